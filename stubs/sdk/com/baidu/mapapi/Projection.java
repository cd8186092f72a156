// Stand-in for the map SDK's projection (map renderer not available): view pixels to points around the MapView's centre.
package com.baidu.mapapi;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	/** Web-map scale: 256 pixels span 360 degrees of longitude at zoom 0, halving per zoom level. */
	public GeoPoint fromPixels(int x, int y) {
		double degPerPx = 360 / (256 * Math.pow(2, view.zoom));
		double lat = view.center.getLatitudeE6() / 1E6;
		double lon = view.center.getLongitudeE6() / 1E6 + (x - view.getWidth() / 2) * degPerPx;
		lat -= (y - view.getHeight() / 2) * degPerPx * Math.cos(Math.toRadians(lat));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
