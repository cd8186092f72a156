/*
 * Pairs a category string with a list of CategoriesBean, stored and returned as given, with a
 * getter and a setter for each.
 */
package com.solrarex.mycircle.entity;

import java.util.List;

public class SystemFieldsBean {

	private String category;
	private List<CategoriesBean> list;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<CategoriesBean> getList() {
		return list;
	}

	public void setList(List<CategoriesBean> list) {
		this.list = list;
	}
}
