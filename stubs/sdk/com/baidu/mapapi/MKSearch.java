// Stand-in for the map SDK's search service (map SDK not available): answers from the places in places.tsv on the class path.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	/** error code of an answer that found nothing */
	private static final int NOT_FOUND = 100;
	/** farthest the nearest place may be to name the point, and a place may be to be listed around it, in metres */
	private static final double NAME_RANGE = 50000, AROUND_RANGE = 5000;

	/** name, address (without the city), city, province, latitude, longitude */
	private static List<String[]> places;

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Answers onGetAddrResult on the main thread: the nearest place's address and the places around the point. */
	public int reverseGeocode(final GeoPoint point) {
		if (listener == null) {
			return -1;
		}
		MKAddrInfo info = null;
		if (point != null) {
			List<String[]> list = new ArrayList<String[]>(places());
			Collections.sort(list, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					return Double.compare(distance(point, a), distance(point, b));
				}
			});
			if (!list.isEmpty() && distance(point, list.get(0)) <= NAME_RANGE) {
				String[] p = list.get(0);
				info = new MKAddrInfo();
				info.geoPt = point;
				info.addressComponents = new MKGeocoderAddressComponent();
				info.addressComponents.city = p[2];
				info.addressComponents.province = p[3];
				info.strAddr = (p[3].equals(p[2]) ? "" : p[3]) + p[2] + p[1];
				info.poiList = new ArrayList<MKPoiInfo>();
				for (String[] q : list) {
					if (distance(point, q) <= AROUND_RANGE) {
						info.poiList.add(poi(q));
					}
				}
			}
		}
		final MKAddrInfo answer = info;
		post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(answer, answer == null ? NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** Answers onGetPoiResult on the main thread: places of the city (any city if none is given) whose name or address holds key, or all of it when key names the city. */
	public int poiSearchInCity(String city, String key) {
		if (listener == null) {
			return -1;
		}
		final ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		if (key != null && key.length() > 0) {
			for (String[] p : places()) {
				if ((city == null || city.length() == 0 || sameCity(p[2], city))
						&& (p[0].contains(key) || p[1].contains(key) || sameCity(p[2], key))) {
					found.add(poi(p));
				}
			}
		}
		post(new Runnable() {
			public void run() {
				if (found.isEmpty()) {
					listener.onGetPoiResult(null, 0, NOT_FOUND);
				} else {
					listener.onGetPoiResult(new MKPoiResult(found), 0, 0);
				}
			}
		});
		return 0;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** "上海" and "上海市" are the same city. */
	private static boolean sameCity(String a, String b) {
		return a.replaceFirst("市$", "").equals(b.replaceFirst("市$", ""));
	}

	private static double distance(GeoPoint point, String[] p) {
		double lat = point.getLatitudeE6() / 1E6;
		double dy = Double.parseDouble(p[4]) - lat;
		double dx = (Double.parseDouble(p[5]) - point.getLongitudeE6() / 1E6) * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dx * dx + dy * dy) * 111195;
	}

	private static MKPoiInfo poi(String[] p) {
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = p[0];
		poi.address = p[1];
		poi.city = p[2];
		poi.pt = new GeoPoint((int) Math.round(Double.parseDouble(p[4]) * 1E6),
				(int) Math.round(Double.parseDouble(p[5]) * 1E6));
		return poi;
	}

	private static synchronized List<String[]> places() {
		if (places == null) {
			List<String[]> list = new ArrayList<String[]>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						MKSearch.class.getResourceAsStream("/places.tsv"), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						list.add(line.split("\t"));
					}
				}
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("places.tsv", e);
			}
			places = list;
		}
		return places;
	}
}
