// Stand-in (not the Tencent Weibo SDK): authorizing signs in the Tencent Weibo account of signin-accounts.properties, with no web page.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.StandInAccount;
import com.tencent.weibo.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (oauth == null) {
			setResult(RESULT_CANCELED);
		} else {
			oauth.setAccessToken(StandInAccount.get("tx.token"));
			setResult(2, // the SDK's result code for an authorized OAuthV2
					 new Intent().putExtra("oauth", oauth));
		}
		finish();
	}
}
