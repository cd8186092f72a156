// Stand-in (not the Tencent Weibo SDK): a POST to the Tencent Weibo API, answered for the account of signin-accounts.properties.
package com.tencent.weibo.oauthv2;

import org.apache.http.NameValuePair;

import com.tencent.StandInAccount;
import com.tencent.weibo.api.RequestAPI;
import com.tencent.weibo.utils.QArrayList;

public class OAuthV2Request implements RequestAPI {
	/** A post with content gets the new weibo's id; one without gets errcode 4 (no text). */
	public String postContent(String url, QArrayList params, OAuthV2 oauth) throws Exception {
		for (NameValuePair p : params) {
			if (p.getName().equals("content") && p.getValue() != null && p.getValue().length() > 0) {
				return StandInAccount.weiboAnswer(oauth, StandInAccount.json("id", String.valueOf(System.currentTimeMillis())));
			}
		}
		return StandInAccount.json("ret", 1, "errcode", 4, "msg", "missing content").toString();
	}
}
