/*
 * Holds four picture URL strings for one image, each with its own getter and setter and no checks,
 * so any of them may be null.
 */
package com.solrarex.mycircle.entity;

public class ImageBean {

	/**
	 * The four variants are kept separate; nothing here derives one from another, so each must be
	 * set on its own.
	 */
	private String f_pic_url;
	private String f_pic_url_big;
	private String f_pic_url_ori;
	private String f_pic_url_ori_down;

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

	public String getF_pic_url_ori() {
		return f_pic_url_ori;
	}

	public void setF_pic_url_ori(String f_pic_url_ori) {
		this.f_pic_url_ori = f_pic_url_ori;
	}

	public String getF_pic_url_ori_down() {
		return f_pic_url_ori_down;
	}

	public void setF_pic_url_ori_down(String f_pic_url_ori_down) {
		this.f_pic_url_ori_down = f_pic_url_ori_down;
	}
}
