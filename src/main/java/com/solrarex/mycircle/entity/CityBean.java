/*
 * Serializable name and code pair that can hold child cities, forming a tree.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;
import java.util.List;

public class CityBean implements Serializable {

	private String name;
	private String code;
	/**
	 * Null until setCityList; a city with no list has no children here.
	 */
	private List<CityBean> cityList;

	public CityBean(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public List<CityBean> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityBean> cityList) {
		this.cityList = cityList;
	}
}
