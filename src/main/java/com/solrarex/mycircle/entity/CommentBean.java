/*
 * Flat record shared by comments, private messages and to-do items, holding ids, texts, times,
 * counters and the related users and circle. Unlike CircleBean it does not implement Serializable,
 * and its getters and setters do no checks.
 */
package com.solrarex.mycircle.entity;

public class CommentBean {

	private CircleBean circle;
	private String dialog_id;
	private String f_avatar_big;
	private String f_avatar_url;
	private String f_circle_id;
	/**
	 * loadMore in SubjectDetailActivity sends the last loaded comment's id as the paging cursor.
	 */
	private String f_comment_id;
	private String f_comment_type;
	private String f_company_name;
	private String f_content;
	private String f_desc;
	private int f_message_count;
	/**
	 * Raw and formatted times are stored separately; nothing here converts one into the other.
	 */
	private String f_pub_time;
	private String f_pub_time_formated;
	private String f_pub_user_name;
	private String f_subject_id;
	private String f_title;
	private String f_user_id;
	/**
	 * An int flag, as in CircleBean.
	 */
	private int hasnextpage;
	private String lscore;
	private int message_unread_total;
	/**
	 * Kept apart from user; nothing here links the two.
	 */
	private UserBean prev_user;
	/** false only for a message of mine whose send failed; those from the server or the cache were delivered */
	private boolean sended = true;
	private UserBean user;

	public CircleBean getCircle() {
		return circle;
	}

	public void setCircle(CircleBean circle) {
		this.circle = circle;
	}

	public String getDialog_id() {
		return dialog_id;
	}

	public void setDialog_id(String dialog_id) {
		this.dialog_id = dialog_id;
	}

	public String getF_avatar_big() {
		return f_avatar_big;
	}

	public void setF_avatar_big(String f_avatar_big) {
		this.f_avatar_big = f_avatar_big;
	}

	public String getF_avatar_url() {
		return f_avatar_url;
	}

	public void setF_avatar_url(String f_avatar_url) {
		this.f_avatar_url = f_avatar_url;
	}

	public String getF_circle_id() {
		return f_circle_id;
	}

	public void setF_circle_id(String f_circle_id) {
		this.f_circle_id = f_circle_id;
	}

	public String getF_comment_id() {
		return f_comment_id;
	}

	public void setF_comment_id(String f_comment_id) {
		this.f_comment_id = f_comment_id;
	}

	public String getF_comment_type() {
		return f_comment_type;
	}

	public void setF_comment_type(String f_comment_type) {
		this.f_comment_type = f_comment_type;
	}

	public String getF_company_name() {
		return f_company_name;
	}

	public void setF_company_name(String f_company_name) {
		this.f_company_name = f_company_name;
	}

	public String getF_content() {
		return f_content;
	}

	public void setF_content(String f_content) {
		this.f_content = f_content;
	}

	public String getF_desc() {
		return f_desc;
	}

	public void setF_desc(String f_desc) {
		this.f_desc = f_desc;
	}

	public int getF_message_count() {
		return f_message_count;
	}

	public void setF_message_count(int f_message_count) {
		this.f_message_count = f_message_count;
	}

	public String getF_pub_time() {
		return f_pub_time;
	}

	public void setF_pub_time(String f_pub_time) {
		this.f_pub_time = f_pub_time;
	}

	public String getF_pub_time_formated() {
		return f_pub_time_formated;
	}

	public void setF_pub_time_formated(String f_pub_time_formated) {
		this.f_pub_time_formated = f_pub_time_formated;
	}

	public String getF_pub_user_name() {
		return f_pub_user_name;
	}

	public void setF_pub_user_name(String f_pub_user_name) {
		this.f_pub_user_name = f_pub_user_name;
	}

	public void setF_subject_id(String f_subject_id) {
		this.f_subject_id = f_subject_id;
	}

	public String getF_title() {
		return f_title;
	}

	public void setF_title(String f_title) {
		this.f_title = f_title;
	}

	public String getF_user_id() {
		return f_user_id;
	}

	public void setF_user_id(String f_user_id) {
		this.f_user_id = f_user_id;
	}

	public int getHasnextpage() {
		return hasnextpage;
	}

	public void setHasnextpage(int hasnextpage) {
		this.hasnextpage = hasnextpage;
	}

	public String getLscore() {
		return lscore;
	}

	public void setLscore(String lscore) {
		this.lscore = lscore;
	}

	public int getMessage_unread_total() {
		return message_unread_total;
	}

	public void setMessage_unread_total(int message_unread_total) {
		this.message_unread_total = message_unread_total;
	}

	public UserBean getPrev_user() {
		return prev_user;
	}

	public void setPrev_user(UserBean prev_user) {
		this.prev_user = prev_user;
	}

	public boolean isSended() {
		return sended;
	}

	public void setSended(boolean sended) {
		this.sended = sended;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
