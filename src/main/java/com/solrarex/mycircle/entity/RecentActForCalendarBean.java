/*
 * Pairs an int date with an int array of subject ids; the array is stored and returned as the same
 * object, not copied.
 */
package com.solrarex.mycircle.entity;

public class RecentActForCalendarBean {

	private int date;
	private int[] subjects_id;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int[] getSubjects_id() {
		return subjects_id;
	}

	public void setSubjects_id(int[] subjects_id) {
		this.subjects_id = subjects_id;
	}
}
