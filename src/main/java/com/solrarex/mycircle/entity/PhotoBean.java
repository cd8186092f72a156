/*
 * Serializable record for one picture: circle, subject and picture ids, comment and face counts,
 * intro text, four URL variants, publish time, a next-page int and the posting user. Counts and
 * time are strings, so a caller must parse them before any arithmetic or comparison.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;

public class PhotoBean implements Serializable {

	private String f_circle_id;
	/**
	 * Counts are String, not int, so "3" and "03" are different text and are not equal under
	 * equals.
	 */
	private String f_comment_count;
	/**
	 * Setter only in this class; no getter reads it back.
	 */
	private String f_comment_id;
	private String f_face_count;
	private String f_introduce;
	private String f_pic_url;
	private String f_pic_url_big;
	private String f_pic_url_ori_down;
	private String f_pic_url_small;
	private String f_picture_id;
	private String f_pub_time;
	private String f_subject_id;
	/**
	 * Int that stays 0 until setNexpage is called; nothing here checks its range.
	 */
	private int nexpage;
	/**
	 * UserBean is Serializable too, so serializing a PhotoBean also writes the user's fields,
	 * including its session and token strings.
	 */
	private UserBean userBean;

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

	public void setF_comment_id(String f_comment_id) {
		this.f_comment_id = f_comment_id;
	}

	public String getF_face_count() {
		return f_face_count;
	}

	public void setF_face_count(String f_face_count) {
		this.f_face_count = f_face_count;
	}

	public String getF_introduce() {
		return f_introduce;
	}

	public void setF_introduce(String f_introduce) {
		this.f_introduce = f_introduce;
	}

	public String getF_pic_url() {
		return f_pic_url;
	}

	public void setF_pic_url(String f_pic_url) {
		this.f_pic_url = f_pic_url;
	}

	public String getF_pic_url_big() {
		return f_pic_url_big;
	}

	public void setF_pic_url_big(String f_pic_url_big) {
		this.f_pic_url_big = f_pic_url_big;
	}

	public String getF_pic_url_ori_down() {
		return f_pic_url_ori_down;
	}

	public void setF_pic_url_ori_down(String f_pic_url_ori_down) {
		this.f_pic_url_ori_down = f_pic_url_ori_down;
	}

	public String getF_pic_url_small() {
		return f_pic_url_small;
	}

	public void setF_pic_url_small(String f_pic_url_small) {
		this.f_pic_url_small = f_pic_url_small;
	}

	public String getF_picture_id() {
		return f_picture_id;
	}

	public void setF_picture_id(String f_picture_id) {
		this.f_picture_id = f_picture_id;
	}

	public String getF_pub_time() {
		return f_pub_time;
	}

	public void setF_pub_time(String f_pub_time) {
		this.f_pub_time = f_pub_time;
	}

	public String getF_subject_id() {
		return f_subject_id;
	}

	public void setF_subject_id(String f_subject_id) {
		this.f_subject_id = f_subject_id;
	}

	public int getNexpage() {
		return nexpage;
	}

	public void setNexpage(int nexpage) {
		this.nexpage = nexpage;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
}
