/*
 * Mutable holder for one subject record: ids, title, content, address, times, counts, flags,
 * coordinate strings, the publishing user, a circle, and lists of comments, faces and images.
 * Setters store values as given and getters return the same objects, so any list fetched here is
 * shared with the bean. Most counts and all times are strings, while active_checkin,
 * active_enrolled, f_subject_favored and total are ints that read 0 until set.
 */
package com.solrarex.mycircle.entity;

import java.util.List;

public class SubjectBean {

	/**
	 * These int fields default to 0, so a bean where they were never set cannot be told apart from
	 * one set to 0.
	 */
	private int active_checkin;
	private int active_enrolled;
	private CircleBean circleBean;
	/**
	 * Lists are kept by reference: adding to the list returned by getCommList, getFacelist or
	 * getImgList changes this bean, and a null list stays null.
	 */
	private List<CommentBean> commList;
	private String f_activity_time;
	/**
	 * Counts here are strings; a caller must parse them, and Integer.parseInt throws on null or
	 * non-numeric text.
	 */
	private String f_checkin_count;
	private String f_circle_id;
	private String f_comment_count;
	private String f_content;
	private String f_enroll_count;
	private String f_face_count;
	/**
	 * f_checkin_count, f_pic_count, f_pic_url, f_subject_type, f_update_time and the two
	 * coordinate fields have setters but no getters in this class.
	 */
	private String f_pic_count;
	private String f_pic_url;
	private String f_pub_time;
	private String f_pub_user_id;
	private String f_subject_addr;
	/**
	 * Start and end times are strings with no order check, so an end time before the start time is
	 * stored as is.
	 */
	private String f_subject_end_time;
	private int f_subject_favored;
	private String f_subject_id;
	private String f_subject_start_time;
	private String f_subject_type;
	/**
	 * Coordinates are strings, not numbers, so they must be parsed before they can be used as
	 * positions.
	 */
	private String f_subject_zuobiao_x;
	private String f_subject_zuobiao_y;
	private String f_title;
	private String f_update_time;
	private List<FaceBean> facelist;
	private List<ImageBean> imgList;
	/**
	 * total is an int with no link to the list sizes; setting it does not change the lists, and
	 * changing the lists does not update it.
	 */
	private int total;
	/**
	 * Held by reference, so the same UserBean may also be shared with other beans that were given
	 * it.
	 */
	private UserBean userBean;

	public int getActive_checkin() {
		return active_checkin;
	}

	public void setActive_checkin(int active_checkin) {
		this.active_checkin = active_checkin;
	}

	public int getActive_enrolled() {
		return active_enrolled;
	}

	public void setActive_enrolled(int active_enrolled) {
		this.active_enrolled = active_enrolled;
	}

	public CircleBean getCircleBean() {
		return circleBean;
	}

	public void setCircleBean(CircleBean circleBean) {
		this.circleBean = circleBean;
	}

	public List<CommentBean> getCommList() {
		return commList;
	}

	public void setCommList(List<CommentBean> commList) {
		this.commList = commList;
	}

	public String getF_activity_time() {
		return f_activity_time;
	}

	public void setF_activity_time(String f_activity_time) {
		this.f_activity_time = f_activity_time;
	}

	public void setF_checkin_count(String f_checkin_count) {
		this.f_checkin_count = f_checkin_count;
	}

	public String getF_circle_id() {
		return f_circle_id;
	}

	public void setF_circle_id(String f_circle_id) {
		this.f_circle_id = f_circle_id;
	}

	public String getF_comment_count() {
		return f_comment_count;
	}

	public void setF_comment_count(String f_comment_count) {
		this.f_comment_count = f_comment_count;
	}

	public String getF_content() {
		return f_content;
	}

	public void setF_content(String f_content) {
		this.f_content = f_content;
	}

	public String getF_enroll_count() {
		return f_enroll_count;
	}

	public void setF_enroll_count(String f_enroll_count) {
		this.f_enroll_count = f_enroll_count;
	}

	public String getF_face_count() {
		return f_face_count;
	}

	public void setF_face_count(String f_face_count) {
		this.f_face_count = f_face_count;
	}

	public void setF_pic_count(String f_pic_count) {
		this.f_pic_count = f_pic_count;
	}

	public void setF_pic_url(String f_pic_url) {
		this.f_pic_url = f_pic_url;
	}

	public String getF_pub_time() {
		return f_pub_time;
	}

	public void setF_pub_time(String f_pub_time) {
		this.f_pub_time = f_pub_time;
	}

	public String getF_pub_user_id() {
		return f_pub_user_id;
	}

	public void setF_pub_user_id(String f_pub_user_id) {
		this.f_pub_user_id = f_pub_user_id;
	}

	public String getF_subject_addr() {
		return f_subject_addr;
	}

	public void setF_subject_addr(String f_subject_addr) {
		this.f_subject_addr = f_subject_addr;
	}

	public String getF_subject_end_time() {
		return f_subject_end_time;
	}

	public void setF_subject_end_time(String f_subject_end_time) {
		this.f_subject_end_time = f_subject_end_time;
	}

	public int getF_subject_favored() {
		return f_subject_favored;
	}

	public void setF_subject_favored(int f_subject_favored) {
		this.f_subject_favored = f_subject_favored;
	}

	public String getF_subject_id() {
		return f_subject_id;
	}

	public void setF_subject_id(String f_subject_id) {
		this.f_subject_id = f_subject_id;
	}

	public String getF_subject_start_time() {
		return f_subject_start_time;
	}

	public void setF_subject_start_time(String f_subject_start_time) {
		this.f_subject_start_time = f_subject_start_time;
	}

	public void setF_subject_type(String f_subject_type) {
		this.f_subject_type = f_subject_type;
	}

	public void setF_subject_zuobiao_x(String f_subject_zuobiao_x) {
		this.f_subject_zuobiao_x = f_subject_zuobiao_x;
	}

	public void setF_subject_zuobiao_y(String f_subject_zuobiao_y) {
		this.f_subject_zuobiao_y = f_subject_zuobiao_y;
	}

	public String getF_title() {
		return f_title;
	}

	public void setF_title(String f_title) {
		this.f_title = f_title;
	}

	public void setF_update_time(String f_update_time) {
		this.f_update_time = f_update_time;
	}

	public List<FaceBean> getFacelist() {
		return facelist;
	}

	public void setFacelist(List<FaceBean> facelist) {
		this.facelist = facelist;
	}

	public List<ImageBean> getImgList() {
		return imgList;
	}

	public void setImgList(List<ImageBean> imgList) {
		this.imgList = imgList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
}
