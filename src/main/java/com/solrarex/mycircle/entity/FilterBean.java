/*
 * Serializable filter choice: id and industry name are fixed at construction, and a select flag
 * can be flipped later with setIsSelect.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;

public class FilterBean implements Serializable {

	private String id;
	private String industryName;
	/**
	 * Read through getIsSelect, not isSelect, in this class.
	 */
	private boolean isSelect;

	public FilterBean(String id, String industryName, boolean isSelect) {
		this.id = id;
		this.industryName = industryName;
		this.isSelect = isSelect;
	}

	public String getId() {
		return id;
	}

	public String getIndustryName() {
		return industryName;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
