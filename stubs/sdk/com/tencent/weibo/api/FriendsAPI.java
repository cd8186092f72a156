// Stand-in (not the Tencent Weibo SDK): the signed-in account follows others.
package com.tencent.weibo.api;

import com.tencent.StandInAccount;
import com.tencent.weibo.oauthv2.OAuthV2;

public class FriendsAPI extends BasicAPI {
	public FriendsAPI(String oauthVersion) {
		super(oauthVersion);
	}

	/** Following nobody (no name and no openid) gets errcode 4. */
	public String add(OAuthV2 oauth, String format, String name, String fopenids) throws Exception {
		if ((name == null || name.length() == 0) && (fopenids == null || fopenids.length() == 0)) {
			return StandInAccount.json("ret", 1, "errcode", 4, "msg", "no user given").toString();
		}
		return StandInAccount.weiboAnswer(oauth, null);
	}
}
