/*
 * Logs in with a phone number and password. The fields are pre-filled from the "USER" preferences,
 * and the password is hashed with MD5 before the server check runs on a worker thread behind a
 * non-cancelable progress dialog. When the server returns result "0", the user's fields are copied
 * into ApplicationCfg, saved through DBUtil and the preferences, and MainTabActivity opens. Any
 * other outcome reaches the handler as message 0, which shows an error toast. Both the back button
 * and the back key go to LoginOptionsActivity.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.ActivityUtil;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;

import java.util.Map;

/**
 * 
 * 登录界面(手机号 和 密码登录)
 * 
 */
public class LoginActivity extends YouMengBaseActivity implements
		OnClickListener {
	
	private EditText et_loginid;
	private EditText et_login_pwd;
	private TextView btn_login;
	private TextView btn_regist;
	private RelativeLayout fl;
	private TextView tv_title;
	private Button btn_back;
	
	/**
	 * uid and result are written by the login worker thread and read by the handler when it
	 * reports a failure.
	 */
	private String uid;
	private String phonenum;
	private String pwd;
	private String savePhone;
	private String savePwd;
	private String pwdMD5;
	private Map<String, Object> loginInfo;
	private String result;
	private int length1;
	private int length2;
	private ProgressDialog pb;
	private ApplicationCfg appCfg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		btn_login = (TextView) findViewById(R.id.btn_login);
		btn_regist = (TextView) findViewById(R.id.btn_login_registor);
		et_loginid = (EditText) findViewById(R.id.et_login_id);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		fl = (RelativeLayout) findViewById(R.id.fl_login);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title_login);
		pb = new ProgressDialog(this);

		// Unsaved values come back as "", so the equals checks below never see null.
		getSaveedInfo();// 获取已经保存的用户信息
		if (!savePhone.equals("")) {
			et_loginid.setText(savePhone);
		}
		if (!savePwd.equals("")) {
			et_login_pwd.setText(savePwd);
		}
		tv_title.requestFocus();
		et_loginid.setSelection(et_loginid.getText().toString().length());
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		
		ActivityUtil.CreatePath();
		
		
	}

	@Override
	public void onClick(View v) {

		if (v == btn_login) {
			login();
		}
		// 点击编辑框
		else if (v == et_loginid) {
		}
		// 跳转到注册
		else if (v == btn_regist ) {
			Intent intent = new Intent(LoginActivity.this, Regist1Activity.class);
			startActivity(intent);
			LoginActivity.this.finish();
			
		} else if (v == btn_back) {
			startActivity(new Intent(LoginActivity.this, LoginOptionsActivity.class));
			finish();
		}
	}

	/**
	 * 
	 * 登录逻辑处理
	 * 
	 */
	private void login() {
		// 隐藏软键盘
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// swallowed so login still goes ahead.
			imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		} catch (Exception e) {
		}
		phonenum = et_loginid.getText().toString();
		pwd = et_login_pwd.getText().toString();
		// 手机号验证
		if (phonenum.equals("")) {
			Toast.makeText(LoginActivity.this, "请输入用户名", 1000).show();
			return;
		}
		// 密码验证
		 else if (pwd.equals("")) {
			Toast.makeText(LoginActivity.this, "请输入密码", 1000).show();
			return;
		}
		 else {
			// 密码MD5加密
			pwdMD5 = Secrect.getMD5Str(pwd);
			pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pb.setMessage("正在登录");
			pb.setCancelable(false);
			pb.show();
			appCfg = (ApplicationCfg) getApplication();
			new Thread() {

				@Override
				public void run() {
					GetDataFromService getDataFromService = new GetDataFromService(LoginActivity.this);
					loginInfo = getDataFromService.checkLogin(0, phonenum,null, pwdMD5, null, null);
					if (loginInfo != null) {
						// The "msg" entry is kept in uid; on failure the handler shows it as the
						// toast text.
						uid = (String) loginInfo.get("msg");

					}
					if (loginInfo != null) {
						result = (String) loginInfo.get("result");
					}
					// 登录成功把相关信息保存到系统动态环境变量里面
					if (loginInfo != null && loginInfo.get("result") != null
							&& loginInfo.get("result").toString().equals("0")) {
						ApplicationCfg appCfg = (ApplicationCfg) getApplication();
						UserBean user = (UserBean) loginInfo.get("user");
						appCfg.setUid(user.getF_user_id());
						appCfg.setUserName(user.getF_user_name());
						appCfg.setAvatar(user.getF_avatar_url());
						appCfg.setU_secret(user.getUsecret());
						appCfg.setSession_id(user.getSession_id());
						appCfg.setUser_circle_size(user.getUser_circle_size());
						//保存用户信息到SharedPreferences  标记为登陆
						DBUtil dbUtil = new DBUtil(LoginActivity.this);
						DBUtil.saveUserInfo(user);
						dbUtil.saveSession(user.getSession_id(),user.getUsecret(),user.getF_user_id());					
						saveinfo();
						// 跳转
						Intent intent = new Intent(LoginActivity.this,MainTabActivity.class);
						// NEW_TASK together with CLEAR_TOP starts the main screen from the worker
						// thread and clears activities above any existing instance of it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK	| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);	
						// Message 1 only dismisses the dialog; the toast is left to the failure
						// path.
						handler.sendEmptyMessage(1);
						LoginActivity.this.finish();
					} else {
						handler.sendEmptyMessage(0);
					}
				}

			}.start();
		}
	}
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb.dismiss();

				// A missing msg or result gives the generic failure text, "-12" gives the
				// wrong-password text, and any other code shows the server's msg.
				if (uid == null || result == null) {
					Toast.makeText(LoginActivity.this, "登录失败", 1000).show();
				} else if (result.equals("-12")) {
					Toast.makeText(LoginActivity.this, "密码错误", 1000).show();
				} else {
					Toast.makeText(LoginActivity.this, uid, 1000).show();
				}
				break;
			case 1:
				pb.dismiss();

				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}

	};

	/**
	 * 保存信息到本地
	 */
	private void saveinfo() {
		// Called from the worker thread; commit writes synchronously, so the values are stored
		// before the activity finishes.
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid", uid);
		editor.putString("phonenum", phonenum);
		editor.putString("pwd", pwd);
		editor.putInt("logintype", 0);
		editor.putInt("loginout", 0);
		editor.commit();
	}

	/**
	 * 获取保存到本地的信息
	 */
	private void getSaveedInfo() {
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		savePhone = sp.getString("phonenum", "");
		savePwd = sp.getString("pwd", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the login options screen and consumes the key; all other keys get the
		// default handling.
		boolean isOk = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(LoginActivity.this, LoginOptionsActivity.class));
			finish();
			isOk = true;
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}

}
