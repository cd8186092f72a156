// Stand-in (not the Sina Weibo SDK): the signed-in account follows others; following twice gets error 20506.
package com.weibo.sdk.android.api;

import java.util.HashSet;
import java.util.Set;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInAccount;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Follows live only in a static in-memory set here, not on the server as with the SDK.
 */
public class FriendshipsAPI extends WeiboAPI {
	private static final Set<String> following = new HashSet<String>();

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(final String screen_name, RequestListener listener) {
		request(listener, new Call() {
			public String answer() throws WeiboException {
				if (screen_name == null || screen_name.length() == 0) {
					throw error(20003, "User does not exists!");
				}
				synchronized (following) {
					if (!following.add(screen_name)) {
						throw error(20506, "Already followed");
					}
				}
				return StandInAccount.json("screen_name", screen_name).toString();
			}
		});
	}
}
