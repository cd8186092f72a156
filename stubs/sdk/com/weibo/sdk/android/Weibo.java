// Stand-in (not the Sina Weibo SDK): authorizing signs in the account of signin-accounts.properties, with no web dialog.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	private static final Weibo instance = new Weibo();

	/**
	 * Both arguments are ignored, whereas the SDK keeps the app key and redirect URL.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return instance;
	}

	/** Answers on the main thread, as the SDK's dialog does once the user has signed in. */
	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", StandInAccount.get("token"));
				values.putString("expires_in", StandInAccount.get("expires_in"));
				values.putString("uid", StandInAccount.get("uid"));
				listener.onComplete(values);
			}
		});
	}
}
