// Stand-in (not the QQ SDK): the openid of the signed-in account.
package com.tencent.tauth.bean;

public class OpenId {
	private String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
