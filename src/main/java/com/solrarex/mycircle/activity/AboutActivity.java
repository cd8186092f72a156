/*
 * Shows a title-less screen whose web view loads a static HTML page bundled in the app's assets,
 * with a back button that closes the screen.
 */
package com.solrarex.mycircle.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class AboutActivity extends YouMengBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_about_activity);
		Button btnBack = (Button) findViewById(R.id.btn_activity_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.about_web);
		webView.loadUrl("file:///android_asset/about/about-and.html");
	}
}
