// Stand-in (not the QQ SDK): authorizing signs in the QQ account of signin-accounts.properties, with no web page, and broadcasts the result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.StandInAccount;

public class TAuthView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = StandInAccount.get("qq.token");
		String expiresIn = StandInAccount.get("qq.expires_in");
		Intent result = new Intent("com.tencent.auth.BROWSER");
		result.setPackage(getPackageName());
		result.putExtra("raw", getIntent().getStringExtra("callback") + "#access_token=" + token
				+ "&expires_in=" + expiresIn);
		result.putExtra("access_token", token);
		result.putExtra("expires_in", expiresIn);
		sendBroadcast(result);
		finish();
	}
}
