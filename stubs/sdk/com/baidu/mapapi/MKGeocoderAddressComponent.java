// Stand-in for the map SDK's address parts of a reverse-geocode answer (map SDK not available).
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
