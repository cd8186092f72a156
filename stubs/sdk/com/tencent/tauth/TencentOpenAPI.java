// Stand-in (not the QQ SDK): open API calls answered for the QQ account of signin-accounts.properties, on a background thread.
package com.tencent.tauth;

import com.tencent.StandInAccount;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
	public static void openid(String accessToken, Callback callback) {
		answer(accessToken, true, new OpenId(StandInAccount.get("qq.openid")), callback);
	}

	public static void userInfo(String accessToken, String appId, String openid, Callback callback) {
		answer(accessToken, StandInAccount.get("qq.openid").equals(openid),
				new UserInfo(StandInAccount.get("qq.nick"), StandInAccount.get("qq.avatar")), callback);
	}

	/** result when the token is the account's and known is true; else fail 100014 or 100016. */
	private static void answer(final String accessToken, final boolean known, final Object result, final Callback callback) {
		new Thread() {
			public void run() {
				if (!StandInAccount.get("qq.token").equals(accessToken)) {
					callback.onFail(100014, "access token is invalid");
				} else if (!known) {
					callback.onFail(100016, "openid is invalid");
				} else {
					callback.onSuccess(result);
				}
			}
		}.start();
	}
}
