// Stand-in for the map SDK's reverse-geocode answer (map SDK not available); filled by MKSearch.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {
	/** the point asked about */
	public GeoPoint geoPt;
	/** full address of the nearest place */
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
	/** places around the point, nearest first */
	public ArrayList<MKPoiInfo> poiList;
}
