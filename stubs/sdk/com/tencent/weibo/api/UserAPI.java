// Stand-in (not the Tencent Weibo SDK): the profile of the signed-in account.
package com.tencent.weibo.api;

import com.tencent.StandInAccount;
import com.tencent.weibo.oauthv2.OAuthV2;

public class UserAPI extends BasicAPI {
	public UserAPI(String oauthVersion) {
		super(oauthVersion);
	}

	public String info(OAuthV2 oauth, String format) throws Exception {
		return StandInAccount.weiboAnswer(oauth, StandInAccount.json("openid", StandInAccount.get("tx.openid"),
				"name", StandInAccount.get("tx.name"), "nick", StandInAccount.get("tx.nick"),
				"head", StandInAccount.get("tx.head")));
	}
}
