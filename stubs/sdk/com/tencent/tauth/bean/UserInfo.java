// Stand-in (not the QQ SDK): the profile of the signed-in account.
package com.tencent.tauth.bean;

public class UserInfo {
	private String nickName, icon_100;

	public UserInfo(String nickName, String icon_100) {
		this.nickName = nickName;
		this.icon_100 = icon_100;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIcon_100() {
		return icon_100;
	}
}
