// Stand-in (not the Sina Weibo SDK): the profile of the signed-in account.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInAccount;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Only the account's own uid has a profile here, while the SDK returns any existing user.
 */
public class UsersAPI extends WeiboAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(final long uid, RequestListener listener) {
		request(listener, new Call() {
			public String answer() throws WeiboException {
				if (!String.valueOf(uid).equals(StandInAccount.get("uid"))) {
					throw error(20003, "User does not exists!");
				}
				String uid = StandInAccount.get("uid");
				return StandInAccount.json("id", Long.parseLong(uid), "idstr", uid,
						"screen_name", StandInAccount.get("name"), "name", StandInAccount.get("name"),
						"profile_image_url", StandInAccount.get("avatar")).toString();
			}
		});
	}
}
