package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shown when a third-party login (prefs logindata "type": 1 Tencent Weibo, 2 Sina Weibo, 4 QQ)
 * has no account here yet. The user binds it to an existing phone account
 * (LoginBindPhoneActivity) or creates a new account from it (LoginUserInfoCommitActivity). Both
 * get the extras this screen was started with: "bean" (TXUseInfoList or SinaUseBean), or "nick"
 * and "title" for QQ. This screen stays open; the next one closes it through me.
 */
public class BindOrRegistActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	/**
	 * Static handle so the bind or register screen can close this one; it stays set while this
	 * instance lives.
	 */
	public static BindOrRegistActivity me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bindorregist);
		me = this;
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rlt_bind).setOnClickListener(this);
		findViewById(R.id.rlt_regist).setOnClickListener(this);
		ImageView tx_logo = (ImageView) findViewById(R.id.tx_logo);
		TextView tv_tx = (TextView) findViewById(R.id.tv_tx);
		// Any other type, including the default 0, keeps the layout's own logo and text.
		int loginType = getSharedPreferences("logindata", MODE_PRIVATE).getInt("type", 0);
		if (loginType == 1) {
			tx_logo.setImageResource(R.drawable.txlogo);
			tv_tx.setText("用腾讯微博帐号创建新帐号");
		} else if (loginType == 2) {
			tx_logo.setImageResource(R.drawable.sinalogo);
			tv_tx.setText("用新浪微博帐号创建新帐号");
		} else if (loginType == 4) {
			tx_logo.setImageResource(R.drawable.qq);
			tv_tx.setText("用QQ帐号创建新帐号");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.rlt_bind: // 绑定已有帐号
			// putExtras(getIntent()) copies every extra this screen got, so the next screen sees
			// the same "bean", or "nick" and "title".
			startActivity(new Intent(this, LoginBindPhoneActivity.class)
					.putExtras(getIntent()));
			break;
		case R.id.rlt_regist: // 创建新帐号
			startActivity(new Intent(this, LoginUserInfoCommitActivity.class)
					.putExtras(getIntent()));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the login options instead of the previous screen; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Like the screens after it, Back returns to the login options.
	private void back() {
		startActivity(new Intent(this, LoginOptionsActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced me, so only our own reference is cleared.
		if (me == this) {
			me = null;
		}
		super.onDestroy();
	}
}
