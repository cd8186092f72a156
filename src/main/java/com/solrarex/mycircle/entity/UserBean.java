/*
 * Serializable record for one user's profile: name variants, avatar URLs, birthday, contact
 * numbers and emails, office and home details, hometown and zone places, linked account ids and
 * tokens, status and times, plus session and paging values. Most fields are strings stored as
 * given. The int fields f_enable_change_password, f_special_follow, hasnextpage, registration, uid
 * and user_circle_size read 0 until set. Many fields have only setters here, so the class accepts
 * more data than it returns through getters.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;

public class UserBean implements Serializable {

	/**
	 * Avatar URLs come as two strings, f_avatar_big and f_avatar_url, each set on its own; neither
	 * is derived from the other.
	 */
	private String f_avatar_big;
	private String f_avatar_url;
	/**
	 * Birthday and its show flag are strings with setters only; this class does no date parsing or
	 * flag checking.
	 */
	private String f_birthday;
	private String f_birthday_show_flag;
	/**
	 * f_circle_id has a getter but no setter here.
	 */
	private String f_circle_id;
	private String f_company_name;
	private String f_constellation;
	private String f_email;
	/**
	 * An int, not a boolean; this class puts no limit on its value, so any int that is set comes
	 * back unchanged.
	 */
	private int f_enable_change_password;
	private String f_home_addr;
	private String f_home_post_code;
	/**
	 * Hometown and zone places are each split into country, province, city and distract strings,
	 * filled by separate setters; nothing here checks that they agree with each other.
	 */
	private String f_hometown_city;
	private String f_hometown_country;
	private String f_hometown_distract;
	private String f_hometown_province;
	private String f_login_time;
	private String f_logout_time;
	/**
	 * Phone and email fields are plain strings with no format check, so a malformed number is
	 * stored as is.
	 */
	private String f_mobile_num;
	private String f_msn;
	/**
	 * Office address, fax and post code have setters only, while office email and phone have both
	 * getter and setter.
	 */
	private String f_office_addr;
	private String f_office_email;
	private String f_office_fax;
	private String f_office_phone;
	private String f_office_post_code;
	private String f_post;
	private String f_qq;
	/**
	 * Token and linked-account id strings are ordinary fields, so Java serialization of a UserBean
	 * writes them along with the rest.
	 */
	private String f_qq_weibo_access_token;
	private String f_qq_weibo_uid;
	private String f_register_time;
	private String f_sex;
	private String f_sina_weibo_access_token;
	private String f_sina_weibo_uid;
	/**
	 * Int with no range check; it reads 0 until setF_special_follow runs.
	 */
	private int f_special_follow;
	private String f_status;
	private String f_update_time;
	private String f_user_hobby;
	private String f_user_id;
	private String f_user_introduce;
	/**
	 * The three name forms f_user_name, f_user_name_en and f_user_name_pinyin, plus f_user_nick,
	 * are kept separate; only the first two have getters here.
	 */
	private String f_user_name;
	private String f_user_name_en;
	private String f_user_name_pinyin;
	private String f_user_nick;
	private String f_zone_city;
	private String f_zone_country;
	private String f_zone_distract;
	private String f_zone_province;
	/**
	 * Paging and registration values are ints, so an unset bean returns 0 from getHasnextpage and
	 * getRegistration.
	 */
	private int hasnextpage;
	private int registration;
	/**
	 * session_id and usecret are non-transient strings, so they travel with any serialized copy of
	 * this bean and come back from their getters unchanged.
	 */
	private String session_id;
	/**
	 * uid has only a setter in this class, while f_user_id is the string id that has both a getter
	 * and a setter.
	 */
	private int uid;
	private String usecret;
	/**
	 * This class stores user_circle_size as given and does not compute it.
	 */
	private int user_circle_size;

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

	public void setF_birthday(String f_birthday) {
		this.f_birthday = f_birthday;
	}

	public void setF_birthday_show_flag(String f_birthday_show_flag) {
		this.f_birthday_show_flag = f_birthday_show_flag;
	}

	public String getF_circle_id() {
		return f_circle_id;
	}

	public String getF_company_name() {
		return f_company_name;
	}

	public void setF_company_name(String f_company_name) {
		this.f_company_name = f_company_name;
	}

	public void setF_constellation(String f_constellation) {
		this.f_constellation = f_constellation;
	}

	public String getF_email() {
		return f_email;
	}

	public void setF_email(String f_email) {
		this.f_email = f_email;
	}

	public int getF_enable_change_password() {
		return f_enable_change_password;
	}

	public void setF_enable_change_password(int f_enable_change_password) {
		this.f_enable_change_password = f_enable_change_password;
	}

	public void setF_home_addr(String f_home_addr) {
		this.f_home_addr = f_home_addr;
	}

	public void setF_home_post_code(String f_home_post_code) {
		this.f_home_post_code = f_home_post_code;
	}

	public void setF_hometown_city(String f_hometown_city) {
		this.f_hometown_city = f_hometown_city;
	}

	public void setF_hometown_country(String f_hometown_country) {
		this.f_hometown_country = f_hometown_country;
	}

	public void setF_hometown_distract(String f_hometown_distract) {
		this.f_hometown_distract = f_hometown_distract;
	}

	public void setF_hometown_province(String f_hometown_province) {
		this.f_hometown_province = f_hometown_province;
	}

	public void setF_login_time(String f_login_time) {
		this.f_login_time = f_login_time;
	}

	public void setF_logout_time(String f_logout_time) {
		this.f_logout_time = f_logout_time;
	}

	public String getF_mobile_num() {
		return f_mobile_num;
	}

	public void setF_mobile_num(String f_mobile_num) {
		this.f_mobile_num = f_mobile_num;
	}

	public void setF_msn(String f_msn) {
		this.f_msn = f_msn;
	}

	public void setF_office_addr(String f_office_addr) {
		this.f_office_addr = f_office_addr;
	}

	public String getF_office_email() {
		return f_office_email;
	}

	public void setF_office_email(String f_office_email) {
		this.f_office_email = f_office_email;
	}

	public void setF_office_fax(String f_office_fax) {
		this.f_office_fax = f_office_fax;
	}

	public String getF_office_phone() {
		return f_office_phone;
	}

	public void setF_office_phone(String f_office_phone) {
		this.f_office_phone = f_office_phone;
	}

	public void setF_office_post_code(String f_office_post_code) {
		this.f_office_post_code = f_office_post_code;
	}

	public String getF_post() {
		return f_post;
	}

	public void setF_post(String f_post) {
		this.f_post = f_post;
	}

	public void setF_qq(String f_qq) {
		this.f_qq = f_qq;
	}

	public void setF_qq_weibo_access_token(String f_qq_weibo_access_token) {
		this.f_qq_weibo_access_token = f_qq_weibo_access_token;
	}

	public void setF_qq_weibo_uid(String f_qq_weibo_uid) {
		this.f_qq_weibo_uid = f_qq_weibo_uid;
	}

	public void setF_register_time(String f_register_time) {
		this.f_register_time = f_register_time;
	}

	public void setF_sex(String f_sex) {
		this.f_sex = f_sex;
	}

	public void setF_sina_weibo_access_token(String f_sina_weibo_access_token) {
		this.f_sina_weibo_access_token = f_sina_weibo_access_token;
	}

	public void setF_sina_weibo_uid(String f_sina_weibo_uid) {
		this.f_sina_weibo_uid = f_sina_weibo_uid;
	}

	public int getF_special_follow() {
		return f_special_follow;
	}

	public void setF_special_follow(int f_special_follow) {
		this.f_special_follow = f_special_follow;
	}

	public void setF_status(String f_status) {
		this.f_status = f_status;
	}

	public void setF_update_time(String f_update_time) {
		this.f_update_time = f_update_time;
	}

	public void setF_user_hobby(String f_user_hobby) {
		this.f_user_hobby = f_user_hobby;
	}

	public String getF_user_id() {
		return f_user_id;
	}

	public void setF_user_id(String f_user_id) {
		this.f_user_id = f_user_id;
	}

	public void setF_user_introduce(String f_user_introduce) {
		this.f_user_introduce = f_user_introduce;
	}

	public String getF_user_name() {
		return f_user_name;
	}

	public void setF_user_name(String f_user_name) {
		this.f_user_name = f_user_name;
	}

	public String getF_user_name_en() {
		return f_user_name_en;
	}

	public void setF_user_name_en(String f_user_name_en) {
		this.f_user_name_en = f_user_name_en;
	}

	public void setF_user_name_pinyin(String f_user_name_pinyin) {
		this.f_user_name_pinyin = f_user_name_pinyin;
	}

	public void setF_user_nick(String f_user_nick) {
		this.f_user_nick = f_user_nick;
	}

	public void setF_zone_city(String f_zone_city) {
		this.f_zone_city = f_zone_city;
	}

	public void setF_zone_country(String f_zone_country) {
		this.f_zone_country = f_zone_country;
	}

	public void setF_zone_distract(String f_zone_distract) {
		this.f_zone_distract = f_zone_distract;
	}

	public void setF_zone_province(String f_zone_province) {
		this.f_zone_province = f_zone_province;
	}

	public int getHasnextpage() {
		return hasnextpage;
	}

	public void setHasnextpage(int hasnextpage) {
		this.hasnextpage = hasnextpage;
	}

	public int getRegistration() {
		return registration;
	}

	public void setRegistration(int registration) {
		this.registration = registration;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsecret() {
		return usecret;
	}

	public void setUsecret(String usecret) {
		this.usecret = usecret;
	}

	public int getUser_circle_size() {
		return user_circle_size;
	}

	public void setUser_circle_size(int user_circle_size) {
		this.user_circle_size = user_circle_size;
	}
}
