// Stand-in for the map SDK's place record (map SDK not available); filled by MKSearch from places.tsv.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	/** address without the city */
	public String address;
	public String city;
	/** 0: an ordinary place */
	public int ePoiType;
	public GeoPoint pt;
}
