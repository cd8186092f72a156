/*
 * Mutable holder for one message record: action and content strings, type codes, picture URLs,
 * ids, status, target, time, an attached PhotoBean and a UserBean. Values are stored as given with
 * no parsing or checks, so ids, status and time stay raw strings.
 */
package com.solrarex.mycircle.entity;

public class MessageBean {

	private String action;
	private String ccontent;
	/**
	 * ctype is an int, so a bean whose type was never set reads 0 rather than null.
	 */
	private int ctype;
	/**
	 * f_content, prev_user and scontent have getters but no setters in this class.
	 */
	private String f_content;
	private String f_pic_url;
	private String f_pic_url_small;
	private String faceid;
	/**
	 * Only a setter exists for this int; it holds 0 until setHavanextpage is called.
	 */
	private int havanextpage;
	private String lid;
	private String name;
	/**
	 * photo and user are held by reference, so edits to the PhotoBean or UserBean passed in show
	 * through getPhoto and getUser.
	 */
	private PhotoBean photo;
	private String pic_content;
	private String prev_user;
	private String scontent;
	private String sid;
	private String status;
	private String stype;
	private String target;
	/**
	 * time is kept as a String, so any date arithmetic must parse it first.
	 */
	private String time;
	private UserBean user;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCcontent() {
		return ccontent;
	}

	public void setCcontent(String ccontent) {
		this.ccontent = ccontent;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getF_content() {
		return f_content;
	}

	public String getF_pic_url() {
		return f_pic_url;
	}

	public void setF_pic_url(String f_pic_url) {
		this.f_pic_url = f_pic_url;
	}

	public String getF_pic_url_small() {
		return f_pic_url_small;
	}

	public void setF_pic_url_small(String f_pic_url_small) {
		this.f_pic_url_small = f_pic_url_small;
	}

	public String getFaceid() {
		return faceid;
	}

	public void setFaceid(String faceid) {
		this.faceid = faceid;
	}

	public void setHavanextpage(int havanextpage) {
		this.havanextpage = havanextpage;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PhotoBean getPhoto() {
		return photo;
	}

	public void setPhoto(PhotoBean photo) {
		this.photo = photo;
	}

	public String getPic_content() {
		return pic_content;
	}

	public void setPic_content(String pic_content) {
		this.pic_content = pic_content;
	}

	public String getPrev_user() {
		return prev_user;
	}

	public String getScontent() {
		return scontent;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
