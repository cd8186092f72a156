// Stand-in for the map SDK's marker item (map renderer not available).
package com.baidu.mapapi;

public class OverlayItem {
	protected final GeoPoint point;
	protected final String title;
	protected final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}
}
