// Stand-in for the map SDK's map view (map renderer not available): a plain view that keeps centre, zoom and overlays; it draws no map.
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The plain view has no zoom controls to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return new MapController(this);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}
}
