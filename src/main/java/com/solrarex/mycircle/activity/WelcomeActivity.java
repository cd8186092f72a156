/*
 * Startup screen that clears notification state, then either restores the previous session or
 * sends the user to the login options screen. With a stored login type and a loginout flag other
 * than 1, checkLogin validates again on a background thread. Phone login sends the stored phone
 * number and the MD5 of the stored password; the other types send openid and access token. Success
 * copies the user into ApplicationCfg and the local database and opens MainTabActivity. A rejected
 * check posts message 0, whose handler shows a toast and falls back to goLogin.
 */
package com.solrarex.mycircle.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.groupcfg.GroupCfg;
import com.solrarex.mycircle.util.ActivityUtil;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;

import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends YouMengBaseActivity {
	private ApplicationCfg appCfg;
	/**
	 * Result of the last check; the keys read are result, user and msg.
	 */
	private Map<String, Object> checkLoginMap;

	private String phonenum, pwd, pwdMD5, savedPhone, savedPwd;
	/**
	 * Stored login type: 0 uses phone and password, 1, 2 and 4 use openid and token, -1 means none
	 * stored.
	 */
	private int loginType = -1;
	private int loginout;
	private HashMap<String, Object> loginInfo;
	/**
	 * Holds the user id after login(), but holds the server's message text after a rejected check,
	 * which the handler then shows.
	 */
	private String uid;
	/**
	 * Result code of a rejected check; "201" selects the generic failure toast instead of the
	 * server message.
	 */
	String errcode;

	/**
	 * Sets the stored notification count to zero and cancels this app's shown notifications.
	 */
	void clear(Context c) {
		SharedPreferences sp = c.getSharedPreferences("notification",
				c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("count", 0);
		editor.commit();

		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				if (errcode != null && errcode.equals("201"))
					Toast.makeText(WelcomeActivity.this, "登录失败",
							1000).show();
				else
					Toast.makeText(WelcomeActivity.this, uid,
							1000).show();

				// Every path to message 0 ends here: the login screen opens and this activity
				// closes.
				goLogin();
				finish();
				break;
			}
			}
			super.handleMessage(msg);

		}
	};

	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcomview);
		GroupCfg.init();
		ActivityUtil.CreatePath();// 创建文件夹
		clear(this);

		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		loginType = sp.getInt("logintype", -1);
		// A missing loginout defaults to 1, so only a saved session that was not logged out is
		// checked automatically.
		int loginout = sp.getInt("loginout", 1);

		if (loginType != -1 && loginout != 1) {
			checkLogin();
		} else
			goLogin();
	}

	/**
	 * Here a missing loginout defaults to 0, unlike the default of 1 in onCreate.
	 */
	private void getSaveedInfo() {
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		savedPhone = sp.getString("phonenum", "");
		savedPwd = sp.getString("pwd", "");
		loginout = sp.getInt("loginout", 0);
	}

	/**
	 * 验证登录是否过期
	 */
	private void checkLogin() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				GetDataFromService get = new GetDataFromService(
						WelcomeActivity.this);
				String openid = sp.getString("openid", "");
				String token = sp.getString("accesstoken", "");
				savedPhone = sp.getString("phonenum", "");
				savedPwd = sp.getString("pwd", "");
				// Hashed before sending; only login type 0 passes it.
				pwdMD5 = Secrect.getMD5Str(savedPwd);

				// A login type not listed here leaves checkLoginMap null, which takes the branch
				// that opens the main tabs without a server result.
				if (loginType == 2)
					checkLoginMap = get.checkLogin(2, null, null, null, openid,
							token);
				else if (loginType == 1)
					checkLoginMap = get.checkLogin(1, null, null, null, openid,
							token);
				else if (loginType == 0)
					checkLoginMap = get.checkLogin(0, savedPhone, null, pwdMD5,
							null, null);
				else if (loginType == 4)
					checkLoginMap = get.checkLogin(4, null, null, null, openid,
							token);
				// Result "0" means accepted, but an accepted result without a user object is still
				// handled as a failure through message 0.
				if (checkLoginMap != null
						&& checkLoginMap.get("result") != null
						&& checkLoginMap.get("result").toString().equals("0")) {
					UserBean user = (UserBean) checkLoginMap.get("user");
					// 登陆成功
					if (user == null) {
						handler.sendEmptyMessage(0);
						return;
					}
					// Session values go into the Application object so other screens can read them
					// from there.
					ApplicationCfg appCfg = (ApplicationCfg) getApplication();
					appCfg.setUid(user.getF_user_id());
					appCfg.setUserName(user.getF_user_name());
					appCfg.setAvatar(user.getF_avatar_url());					
					appCfg.setU_secret(user.getUsecret());
					appCfg.setSession_id(user.getSession_id());
					appCfg.setUser_circle_size(user.getUser_circle_size());

					// 保存到登录库
					DBUtil.saveUserInfo(user);
					DBUtil db = new DBUtil(WelcomeActivity.this);
					db.saveSession(user.getSession_id(), user.getUsecret(),
							user.getF_user_id());

					// 登入成功
					Intent intent = new Intent(WelcomeActivity.this,
							MainTabActivity.class);
					startActivity(intent);
					finish();
				} else if (checkLoginMap == null) {
					ApplicationCfg appCfg = (ApplicationCfg) getApplication();
					appCfg.setUser_circle_size(DBUtil.getCircleList() == null ? 0
							: DBUtil.getCircleList().size());
					Intent intent = new Intent(WelcomeActivity.this,
							MainTabActivity.class);
					intent.setFlags(0x14000000);
					startActivity(intent);
					finish();
				} else {
					uid = (String) checkLoginMap.get("msg");
					errcode = (String) checkLoginMap.get("result");
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	/**
	 * 登录
	 */
	private void login() {
		// Login results whose uid is one of the listed error texts go to message 0.
		pwdMD5 = Secrect.getMD5Str(pwd);
		appCfg = ((ApplicationCfg) getApplication());
		new Thread() {
			public void run() {
				GetDataFromService ss = new GetDataFromService(
						WelcomeActivity.this);
				loginInfo = ss.login(phonenum, pwdMD5);
				uid = (String) loginInfo.get("uid");
				// 判断结果
				if (!uid.equals("密码错误") && !uid.equals("该帐号未注册")
						&& !uid.equals("登录过期") && !uid.equals("登录失败")
						&& !uid.equals("身份验证失败")) {
					UserBean newuser = null;
					// The network-unavailable text is not a failure: the user is loaded from the
					// local database by the saved uid, while secret and session id are still read
					// from loginInfo.
					if (uid.equals("当前网络不可用，请检查您的网络设置")) {
						uid = DBUtil.getUid();
						newuser = DBUtil.getUserInfo(uid);
					} else {
						newuser = (UserBean) loginInfo.get("user");
						// 保存到登录库
						DBUtil.saveUserInfo(newuser);
						DBUtil db = new DBUtil(WelcomeActivity.this);
						db.saveSession((String) loginInfo.get("session_id"),
								(String) loginInfo.get("secret"), uid);
					}

					appCfg.setUid(uid);
					appCfg.setUserName(newuser.getF_user_name());
					appCfg.setAvatar(newuser.getF_avatar_url());
					appCfg.setU_secret((String) loginInfo.get("secret"));
					appCfg.setSession_id((String) loginInfo.get("session_id"));
					appCfg.setUser_circle_size(newuser.getUser_circle_size());

					Intent intent = new Intent(WelcomeActivity.this,
							LoginOptionsActivity.class);
					// A successful login here opens LoginOptionsActivity, not MainTabActivity.
					startActivity(intent);
					finish();

				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

	}

	/**
	 * 跳到登录界面
	 */
	private void goLogin() {
		// Reached when no session is stored, when the user had logged out, or after a rejected
		// check.
		Intent intent = new Intent(this, LoginOptionsActivity.class);
		startActivity(intent);
		finish();
	}

}
