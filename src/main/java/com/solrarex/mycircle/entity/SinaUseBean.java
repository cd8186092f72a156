/*
 * Serializable account record holding an id as a long and as a string, a name, a profile image
 * URL, a token and an expiry. The first four are read-only here and the last two are write-only.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;

public class SinaUseBean implements Serializable {

	private long id;
	private String idstr;
	private String name;
	private String profile_image_url;
	private String accessToken;
	private String expire_in;

	public long getId() {
		return id;
	}

	public String getIdstr() {
		return idstr;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpire_in(String expire_in) {
		this.expire_in = expire_in;
	}
}
