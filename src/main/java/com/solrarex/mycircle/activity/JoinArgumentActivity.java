/*
 * Shows a circle's join conditions before the user applies. Confirming opens JoinActivity with the
 * circle id and the list position, and any click, either back or confirm, closes this screen.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 加入圈子的条件：同意后填写申请资料
 */
public class JoinArgumentActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_ok;
	private String cid;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.join_agreement);
		cid = getIntent().getStringExtra("circleid");
		// -1：不是从待办列表进入
		position = getIntent().getIntExtra("position", -1);
		String content = getIntent().getStringExtra("content");
		btn_back = (Button) findViewById(R.id.btn_cja_back);
		btn_ok = (Button) findViewById(R.id.btn_cja_ok);
		TextView tv_content = (TextView) findViewById(R.id.tv_cja_content);
		// Treats null, an empty string and the literal text "null" all as no conditions set.
		if (content != null && !content.equals("") && !content.equals("null")) {
			tv_content.setText(content);
		} else {
			tv_content.setText("圈主没有设置加入条件");
		}
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_ok) {
			Intent intent = new Intent(this, JoinActivity.class);
			intent.putExtra("circleid", cid);
			// The position is forwarded unchanged, so it stays -1 when the caller gave none.
			intent.putExtra("position", position);
			startActivity(intent);
		}
		// Runs for both buttons, so after confirming this page is not left on the back stack.
		finish();
	}
}
