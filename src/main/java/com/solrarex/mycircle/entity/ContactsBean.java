/*
 * Mutable holder for one contact entry with name, company, job, office location, phone and email
 * maps and a byte array, each set and read through plain accessors that do no checks.
 */
package com.solrarex.mycircle.entity;

import java.util.Map;

public class ContactsBean {

	private String id;
	private String name;
	private String conpany;
	private String jobdescription;
	private String offLocation;
	/**
	 * Keys are Integer and values String; the map is stored and returned as the same object, so a
	 * caller's later edits show through this bean.
	 */
	private Map<Integer, String> phoneInfo;
	private Map<Integer, String> emailInfo;
	/**
	 * getTitle returns this same array, not a copy, so writing into the returned array changes the
	 * bean.
	 */
	private byte[] title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConpany() {
		return conpany;
	}

	public void setConpany(String conpany) {
		this.conpany = conpany;
	}

	public String getJobdescription() {
		return jobdescription;
	}

	public void setJobdescription(String jobdescription) {
		this.jobdescription = jobdescription;
	}

	public String getOffLocation() {
		return offLocation;
	}

	public void setOffLocation(String offLocation) {
		this.offLocation = offLocation;
	}

	public Map<Integer, String> getPhoneInfo() {
		return phoneInfo;
	}

	public void setPhoneInfo(Map<Integer, String> phoneInfo) {
		this.phoneInfo = phoneInfo;
	}

	public Map<Integer, String> getEmailInfo() {
		return emailInfo;
	}

	public void setEmailInfo(Map<Integer, String> emailInfo) {
		this.emailInfo = emailInfo;
	}

	public byte[] getTitle() {
		return title;
	}

	public void setTitle(byte[] title) {
		this.title = title;
	}
}
