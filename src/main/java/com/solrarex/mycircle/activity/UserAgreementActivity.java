/*
 * Shows the user agreement as a web page in a WebView, with a back button that closes the screen.
 */
package com.solrarex.mycircle.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class UserAgreementActivity extends YouMengBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_agreement);
		Button btn_back = (Button) this.findViewById(R.id.btn_activity_back);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});;
		WebView web_agreement = (WebView) this
				.findViewById(R.id.user_agreement_web);
		// The page is fetched over the network, so the view stays blank until loading finishes.
		web_agreement.loadUrl("http://m.circlehub.example/xy");
	}

}
