/*
 * Shows a circle's full introduction text, passed in by the "introduce" extra, with a back button
 * that closes the screen.
 */
package com.solrarex.mycircle.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CircleIntroduceActivity extends YouMengBaseActivity {
	private TextView tv_introduce;
	private Button btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_introduce);
		// This may be null when the caller sent no extra; setText then shows an empty view.
		String introduce = this.getIntent().getStringExtra("introduce");
		
		tv_introduce = (TextView) findViewById(R.id.tv_circle_introducedetail);
		tv_introduce.setText(introduce);
		
		btn_back = (Button) this.findViewById(R.id.btn_circle_introduce);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CircleIntroduceActivity.this.finish();
				
			}
		});
	}

	
}
