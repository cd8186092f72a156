/*
 * Immutable holder of one banner: an image URL, a type string and an untyped item.
 */
package com.solrarex.mycircle.entity;

public class BannersBean {

	private String url;
	private String type;
	/**
	 * Declared as Object, so readers must check its class before casting.
	 */
	private Object item;

	public BannersBean(String url, String type, Object item) {
		this.url = url;
		this.type = type;
		this.item = item;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public Object getItem() {
		return item;
	}
}
