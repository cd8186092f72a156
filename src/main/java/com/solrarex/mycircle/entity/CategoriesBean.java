/*
 * Serializable description of one form field: its name, value and type, four int flags, and string
 * arrays for multiple values and select choices.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;

/**
 * Every field is an int, a String or a String array, all of which serialize.
 */
public class CategoriesBean implements Serializable {

	private String name;
	private String value;
	private String type;
	/**
	 * The four flags are plain ints; this class defines no values for them.
	 */
	private int required;
	private int verified;
	private int readonly;
	private int enable_hide;
	/**
	 * The arrays are public with getters only; the getters return the stored array itself, so
	 * changes made through them alter this bean.
	 */
	public String[] mul_values;
	public String[] select_options;
	public String[] select_values;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	public int getReadonly() {
		return readonly;
	}

	public void setReadonly(int readonly) {
		this.readonly = readonly;
	}

	public int getEnable_hide() {
		return enable_hide;
	}

	public void setEnable_hide(int enable_hide) {
		this.enable_hide = enable_hide;
	}

	public String[] getMul_values() {
		return mul_values;
	}

	public String[] getSelect_options() {
		return select_options;
	}

	public String[] getSelect_values() {
		return select_values;
	}
}
