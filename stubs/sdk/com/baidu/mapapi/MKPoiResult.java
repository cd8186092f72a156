// Stand-in for the map SDK's place-search answer (map SDK not available); made by MKSearch.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> all;

	MKPoiResult(ArrayList<MKPoiInfo> all) {
		this.all = all;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return all;
	}
}
