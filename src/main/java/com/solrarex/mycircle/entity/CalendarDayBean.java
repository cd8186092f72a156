/*
 * One grid cell for CalendarAdapter: the day number, a month marker, selection and today flags,
 * and the day's activities.
 */
package com.solrarex.mycircle.entity;

import java.util.List;

public class CalendarDayBean {

	private int day;
	/**
	 * CalendarAdapter treats 0 as the shown month; other values render grey.
	 */
	public int whichMonth;
	public boolean isSelected;
	public boolean isToday;
	private int sOfDay;
	/**
	 * Null until set; CalendarAdapter shows a dot only when the list is non-empty.
	 */
	private List<TimelineBean> actList;

	public CalendarDayBean(int day, int whichMonth) {
		this.day = day;
		this.whichMonth = whichMonth;
	}

	public int getDay() {
		return day;
	}

	public int getsOfDay() {
		return sOfDay;
	}

	public void setsOfDay(int sOfDay) {
		this.sOfDay = sOfDay;
	}

	public List<TimelineBean> getActList() {
		return actList;
	}

	public void setActList(List<TimelineBean> actList) {
		this.actList = actList;
	}
}
