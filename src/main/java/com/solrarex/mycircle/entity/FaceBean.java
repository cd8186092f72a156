/*
 * Holds a face entry's id, avatar string, user and a Bitmap, with accessors that store values as
 * given.
 */
package com.solrarex.mycircle.entity;

import android.graphics.Bitmap;

public class FaceBean {

	private String faceId;
	private String avatar;
	private UserBean user;
	/**
	 * An in-memory Bitmap; no code in this class fills it from the avatar string.
	 */
	private Bitmap bmp_avatar;

	public String getFaceId() {
		return faceId;
	}

	public void setFaceId(String faceId) {
		this.faceId = faceId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public Bitmap getBmp_avatar() {
		return bmp_avatar;
	}
}
