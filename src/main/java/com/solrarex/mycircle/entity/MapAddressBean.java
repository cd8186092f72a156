/*
 * Serializable place entry with a name, address, select flag, longitude and latitude, all supplied
 * through one constructor.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;

public class MapAddressBean implements Serializable {

	private String name;
	private String address;
	private boolean select;
	/**
	 * lon and lat are doubles with getters only, so a point's coordinates stay as built while
	 * name, address and select can still change.
	 */
	private double lon;
	private double lat;

	public MapAddressBean(String name, String address, boolean select, double lon, double lat) {
		this.name = name;
		this.address = address;
		this.select = select;
		this.lon = lon;
		this.lat = lat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
