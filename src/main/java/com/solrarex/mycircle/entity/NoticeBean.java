/*
 * Holds one notice with a subject id, content text, circle name and an int index, each stored as
 * given.
 */
package com.solrarex.mycircle.entity;

public class NoticeBean {

	private String f_subject_id;
	private String f_content;
	private String f_circle_name;
	/**
	 * Plain int with no range check; a bean whose index was never set has index 0.
	 */
	private int index;

	public String getF_subject_id() {
		return f_subject_id;
	}

	public void setF_subject_id(String f_subject_id) {
		this.f_subject_id = f_subject_id;
	}

	public String getF_content() {
		return f_content;
	}

	public void setF_content(String f_content) {
		this.f_content = f_content;
	}

	public String getF_circle_name() {
		return f_circle_name;
	}

	public void setF_circle_name(String f_circle_name) {
		this.f_circle_name = f_circle_name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
