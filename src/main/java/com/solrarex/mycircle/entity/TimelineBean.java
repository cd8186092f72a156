/*
 * Mutable holder for one timeline entry: subject ids, title, content, address, type, status,
 * score, times, counts, picture URLs, the poster, a circle and a comment list. Setters store
 * values as given and getters hand back the same objects, with no parsing or checks. Counts, times
 * and score are strings, while active_enrolled, f_act_in_happen, f_activity_time_expired and
 * hasnextpage are ints that read 0 until set.
 */
package com.solrarex.mycircle.entity;

import java.util.List;

public class TimelineBean {

	private int active_enrolled;
	/**
	 * circle and comment are held by reference; adding to the list returned by getComment changes
	 * this bean, and a null list stays null.
	 */
	private CircleBean circle;
	private List<CommentBean> comment;
	/**
	 * Int flags default to 0, so a bean where they were never set looks the same as one explicitly
	 * set to 0.
	 */
	private int f_act_in_happen;
	private String f_activity_time;
	private int f_activity_time_expired;
	/**
	 * Counts are strings; a caller must parse them, and Integer.parseInt throws on null or
	 * non-numeric text.
	 */
	private String f_comment_count;
	private String f_content;
	private String f_enroll_count;
	private String f_face_count;
	private String f_pic_count;
	/**
	 * The picture URL strings are kept apart; none is derived from another here, so each needs its
	 * own setter call.
	 */
	private String f_pic_download_url;
	private String f_pic_url_big;
	private String f_pic_url_ori;
	private String f_pic_url_small;
	/**
	 * Holds the publish time text exactly as supplied; this class does no formatting of its own.
	 */
	private String f_pub_time_formated;
	/**
	 * f_score is a String, so sorting by it compares text: "10" sorts before "9".
	 */
	private String f_score;
	private String f_status;
	private String f_subject_addr;
	/**
	 * Start and end times are strings with no order check, so an end time before the start time is
	 * stored as is.
	 */
	private String f_subject_end_time;
	private String f_subject_id;
	private String f_subject_start_time;
	private String f_subject_type;
	private String f_title;
	/**
	 * hasnextpage is an int, not a boolean, so callers compare it against a number; it stays 0
	 * until setHasnextpage runs.
	 */
	private int hasnextpage;
	/**
	 * Held by reference, so changes to the UserBean passed in show through getUser.
	 */
	private UserBean user;

	public int getActive_enrolled() {
		return active_enrolled;
	}

	public void setActive_enrolled(int active_enrolled) {
		this.active_enrolled = active_enrolled;
	}

	public CircleBean getCircle() {
		return circle;
	}

	public void setCircle(CircleBean circle) {
		this.circle = circle;
	}

	public List<CommentBean> getComment() {
		return comment;
	}

	public void setComment(List<CommentBean> comment) {
		this.comment = comment;
	}

	public int getF_act_in_happen() {
		return f_act_in_happen;
	}

	public void setF_act_in_happen(int f_act_in_happen) {
		this.f_act_in_happen = f_act_in_happen;
	}

	public String getF_activity_time() {
		return f_activity_time;
	}

	public void setF_activity_time(String f_activity_time) {
		this.f_activity_time = f_activity_time;
	}

	public int getF_activity_time_expired() {
		return f_activity_time_expired;
	}

	public void setF_activity_time_expired(int f_activity_time_expired) {
		this.f_activity_time_expired = f_activity_time_expired;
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

	public String getF_pic_count() {
		return f_pic_count;
	}

	public void setF_pic_count(String f_pic_count) {
		this.f_pic_count = f_pic_count;
	}

	public String getF_pic_download_url() {
		return f_pic_download_url;
	}

	public void setF_pic_download_url(String f_pic_download_url) {
		this.f_pic_download_url = f_pic_download_url;
	}

	public String getF_pic_url_big() {
		return f_pic_url_big;
	}

	public void setF_pic_url_big(String f_pic_url_big) {
		this.f_pic_url_big = f_pic_url_big;
	}

	public String getF_pic_url_ori() {
		return f_pic_url_ori;
	}

	public void setF_pic_url_ori(String f_pic_url_ori) {
		this.f_pic_url_ori = f_pic_url_ori;
	}

	public String getF_pic_url_small() {
		return f_pic_url_small;
	}

	public void setF_pic_url_small(String f_pic_url_small) {
		this.f_pic_url_small = f_pic_url_small;
	}

	public String getF_pub_time_formated() {
		return f_pub_time_formated;
	}

	public void setF_pub_time_formated(String f_pub_time_formated) {
		this.f_pub_time_formated = f_pub_time_formated;
	}

	public String getF_score() {
		return f_score;
	}

	public void setF_score(String f_score) {
		this.f_score = f_score;
	}

	public String getF_status() {
		return f_status;
	}

	public void setF_status(String f_status) {
		this.f_status = f_status;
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

	public String getF_subject_type() {
		return f_subject_type;
	}

	public void setF_subject_type(String f_subject_type) {
		this.f_subject_type = f_subject_type;
	}

	public String getF_title() {
		return f_title;
	}

	public void setF_title(String f_title) {
		this.f_title = f_title;
	}

	public int getHasnextpage() {
		return hasnextpage;
	}

	public void setHasnextpage(int hasnextpage) {
		this.hasnextpage = hasnextpage;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
