/*
 * Serializable record of one circle with its creator, field definitions, counts, times, location
 * text and the viewer's membership type. The getters and setters do no checks, so any field may be
 * null or zero until set.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a circle also serializes its createUser and each CategoriesBean, so those types must
 * stay Serializable.
 */
public class CircleBean implements Serializable {

	private String circl_id;
	private String circle_name;
	private UserBean createUser;
	/**
	 * Null until set; each entry is a CategoriesBean field description.
	 */
	private List<CategoriesBean> categories;
	private String f_avatar_url;
	private int f_circle_act_size;
	private int f_circle_share_size;
	/**
	 * MyCircleListAdapter shows it as "N人" and hides it when it is not above zero.
	 */
	private int f_circle_user_size;
	/**
	 * Times are kept as strings; nothing here parses them.
	 */
	private String f_create_time;
	private String f_create_user_id;
	private String f_introduce;
	/**
	 * The distance is a string, not a number, so no arithmetic is done on it here.
	 */
	private String f_nearby_distance;
	/**
	 * Join privacy is a plain int kept next to a demand text; this class defines no values for it.
	 */
	private int f_privacy_join;
	private String f_privacy_join_demand;
	private String f_status;
	private String f_zuobiao_addr;
	private String f_zuobiao_update_time;
	private int feed_count;
	/**
	 * An int flag, not a boolean; the meaning of its values is not set here.
	 */
	private int hasnextpage;
	private String latest_subject_content;
	private String latest_subject_time;
	/**
	 * A string, not an enum; this class does not limit its values.
	 */
	private String user_member_type;

	public String getCircl_id() {
		return circl_id;
	}

	public void setCircl_id(String circl_id) {
		this.circl_id = circl_id;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}

	public UserBean getCreateUser() {
		return createUser;
	}

	public void setCreateUser(UserBean createUser) {
		this.createUser = createUser;
	}

	public List<CategoriesBean> getCategories() {
		return categories;
	}

	public void setCategories(List<CategoriesBean> categories) {
		this.categories = categories;
	}

	public String getF_avatar_url() {
		return f_avatar_url;
	}

	public void setF_avatar_url(String f_avatar_url) {
		this.f_avatar_url = f_avatar_url;
	}

	public int getF_circle_act_size() {
		return f_circle_act_size;
	}

	public void setF_circle_act_size(int f_circle_act_size) {
		this.f_circle_act_size = f_circle_act_size;
	}

	public int getF_circle_share_size() {
		return f_circle_share_size;
	}

	public void setF_circle_share_size(int f_circle_share_size) {
		this.f_circle_share_size = f_circle_share_size;
	}

	public int getF_circle_user_size() {
		return f_circle_user_size;
	}

	public void setF_circle_user_size(int f_circle_user_size) {
		this.f_circle_user_size = f_circle_user_size;
	}

	public String getF_create_time() {
		return f_create_time;
	}

	public void setF_create_time(String f_create_time) {
		this.f_create_time = f_create_time;
	}

	public String getF_create_user_id() {
		return f_create_user_id;
	}

	public void setF_create_user_id(String f_create_user_id) {
		this.f_create_user_id = f_create_user_id;
	}

	public String getF_introduce() {
		return f_introduce;
	}

	public void setF_introduce(String f_introduce) {
		this.f_introduce = f_introduce;
	}

	public String getF_nearby_distance() {
		return f_nearby_distance;
	}

	public void setF_nearby_distance(String f_nearby_distance) {
		this.f_nearby_distance = f_nearby_distance;
	}

	public int getF_privacy_join() {
		return f_privacy_join;
	}

	public void setF_privacy_join(int f_privacy_join) {
		this.f_privacy_join = f_privacy_join;
	}

	public String getF_privacy_join_demand() {
		return f_privacy_join_demand;
	}

	public void setF_privacy_join_demand(String f_privacy_join_demand) {
		this.f_privacy_join_demand = f_privacy_join_demand;
	}

	public void setF_status(String f_status) {
		this.f_status = f_status;
	}

	public String getF_zuobiao_addr() {
		return f_zuobiao_addr;
	}

	public void setF_zuobiao_addr(String f_zuobiao_addr) {
		this.f_zuobiao_addr = f_zuobiao_addr;
	}

	public String getF_zuobiao_update_time() {
		return f_zuobiao_update_time;
	}

	public void setF_zuobiao_update_time(String f_zuobiao_update_time) {
		this.f_zuobiao_update_time = f_zuobiao_update_time;
	}

	public int getFeed_count() {
		return feed_count;
	}

	public void setFeed_count(int feed_count) {
		this.feed_count = feed_count;
	}

	public int getHasnextpage() {
		return hasnextpage;
	}

	public void setHasnextpage(int hasnextpage) {
		this.hasnextpage = hasnextpage;
	}

	public String getLatest_subject_content() {
		return latest_subject_content;
	}

	public void setLatest_subject_content(String latest_subject_content) {
		this.latest_subject_content = latest_subject_content;
	}

	public String getLatest_subject_time() {
		return latest_subject_time;
	}

	public void setLatest_subject_time(String latest_subject_time) {
		this.latest_subject_time = latest_subject_time;
	}

	public String getUser_member_type() {
		return user_member_type;
	}

	public void setUser_member_type(String user_member_type) {
		this.user_member_type = user_member_type;
	}
}
