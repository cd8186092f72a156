// Stand-in (not the Sina Weibo SDK): requests answer for the account of signin-accounts.properties, on a background thread.
package com.weibo.sdk.android.api;

import java.io.IOException;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInAccount;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

abstract class WeiboAPI {
	interface Call {
		String answer() throws IOException, WeiboException;
	}

	private final Oauth2AccessToken accessToken;

	WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** Runs call for the listener; a token other than the account's gets error 21327 (expired). */
	void request(final RequestListener listener, final Call call) {
		new Thread() {
			public void run() {
				String response;
				try {
					if (accessToken == null || !StandInAccount.get("token").equals(accessToken.getToken())) {
						throw error(21327, "expired_token");
					}
					response = call.answer();
				} catch (IOException e) {
					listener.onIOException(e);
					return;
				} catch (WeiboException e) {
					listener.onError(e);
					return;
				}
				listener.onComplete(response);
			}
		}.start();
	}

	static WeiboException error(int code, String error) {
		return new WeiboException(StandInAccount.json("error_code", code, "error", error).toString());
	}
}
