// Stand-in for the map SDK's map controller (map renderer not available): sets the plain MapView's centre and zoom.
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setZoom(int zoom) {
		view.zoom = zoom;
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
	}
}
