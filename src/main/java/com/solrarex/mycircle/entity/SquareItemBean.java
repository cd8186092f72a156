/*
 * Holds one item's name, type, URL and image strings; type has only a setter, while the other
 * three have both getter and setter.
 */
package com.solrarex.mycircle.entity;

public class SquareItemBean {

	private String name;
	private String type;
	private String url;
	private String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
