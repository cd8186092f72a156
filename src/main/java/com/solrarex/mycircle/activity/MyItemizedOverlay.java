/*
 * Holds the markers shown on a Baidu map and gives them to the ItemizedOverlay base. Each add or
 * remove calls populate, and the base then reads the markers back through size and createItem.
 */
package com.solrarex.mycircle.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * 地图上的标记层: the markers MapLocationActivity puts on the map, all drawn with one marker.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> list = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable marker, Context context) {
		super(marker);
	}

	public void addOverlay(OverlayItem item) {
		list.add(item);
		// populate runs after every change so the map's items match list.
		populate();
	}

	public void removeOverlay(int index) {
		// index must be a valid position in list.
		list.remove(index);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return list.get(i);
	}

	@Override
	public int size() {
		return list.size();
	}
}
