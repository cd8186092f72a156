/*
 * Signs the user in through Sina Weibo, Tencent Weibo or QQ, or hands off to phone login. Each
 * route first gets a token, reusing one saved in the "logindata" preferences when the saved type
 * matches, or else running the SDK's web authorization, and then posts a numbered message to
 * mHandler. handleMessage runs on the UI thread and drives the chain: load the provider profile on
 * a worker thread (1, 2, 8), check the account with the backend (4, then 7), then open binding,
 * registration or the main tab. The fields loginType, the tokens, the profile beans and
 * checkLoginMap carry state between the worker threads, SDK callbacks and the handler.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrarex.mycircle.entity.SinaUseBean;
import com.solrarex.mycircle.entity.TXUseInfoList;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOptionsActivity extends YouMengBaseActivity implements
		View.OnClickListener, WeiboAuthListener, Handler.Callback {

	private Button btn_back;
	private RelativeLayout rlt_sina, rlt_tx, rlt_phone, rlt_email, rlt_qq;
	private Weibo weibo;
	public String uid, ACCESS_TOKEN, expire_in;
	/**
	 * Written by the worker thread in checkIsRegist and read only by message 7 on the UI thread.
	 */
	Map<String, Object> checkLoginMap = null;
	private SinaUseBean sinaBean;
	private TXUseInfoList tx_bean;
	public static Oauth2AccessToken accessToken;
	public OAuthV2 oAuth;
	/**
	 * Request code for the Tencent Weibo web view; onActivityResult matches it to recognise that
	 * result.
	 */
	public int TX_CODE = 1;
	/**
	 * Built with this activity as its Callback on the thread that creates the activity, so
	 * messages sent from worker threads and SDK callbacks run handleMessage on the UI thread.
	 */
	private Handler mHandler = new Handler(this);
	private ProgressDialog dialog;
	/**
	 * Decides which bean and token checkIsRegist, message 7 and saveinfo use; any other value,
	 * such as 0 or the -1 written on expiry, reaches the "undefined login type" branch of message
	 * 7.
	 */
	private int loginType = 0; // 1--登录方式为腾讯微博登录， 2---登录方式为新浪微博登录， 4---QQ登录
	private String qq_expires_in;
	public String qq_accesstoken,openid;
	private AuthReceiver receiver;
	private UserInfo userinfo;
	public String CALLBACK = "auth://tauth.qq.com/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginoptions);
		initView();
		// Registered before any QQ flow can start, because the QQ token arrives only as a
		// broadcast to this receiver.
		registerIntentReceivers();
		// With no extra the value is -1, which matches no branch, so the screen just shows the
		// options.
		int expired = getIntent().getIntExtra("tokenexpired", -1); // 4--QQ登录
																	// 1---腾讯微博
																	// 2--新浪微博
		// 处理用户token过期情况
		if (expired == 1) { // 腾讯微博 token过期
			tx_authorize();
		}else if(expired==4){
			qqLoginAuth();
		} else if (expired == 2) { // 新浪微博token过期
			sina_authorize();
		}
	}

	/**
	 * INVISIBLE rows keep their layout space but take no clicks, so no second flow can start while
	 * one is loading; the email row is never hidden.
	 */
	void goneOption() {
		rlt_sina.setVisibility(View.INVISIBLE);
		rlt_qq.setVisibility(View.INVISIBLE);
		rlt_tx.setVisibility(View.INVISIBLE);
		rlt_phone.setVisibility(View.INVISIBLE);
	}

	void showOption() {
		rlt_sina.setVisibility(View.VISIBLE);
		rlt_qq.setVisibility(View.VISIBLE);
		rlt_tx.setVisibility(View.VISIBLE);
		rlt_phone.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			finish();
			break;

		case R.id.rlt_sina: // 新浪微博授权
			sina_authorize();
			break;
		case R.id.rlt_tx: // 腾讯微博授权
			tx_authorize();
			break;
		case R.id.rlt_phone: // 手机登录
			Intent it_phone = new Intent(this, LoginActivity.class);
			startActivity(it_phone);
			finish();
			break;
		case R.id.rlt_qq:
			qqLoginAuth();
			break;
		case R.id.rlt_email: // 邮箱登录
			Toast.makeText(this, "功能正在开发中...", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		rlt_sina = (RelativeLayout) findViewById(R.id.rlt_sina);
		rlt_sina.setOnClickListener(this);

		rlt_tx = (RelativeLayout) findViewById(R.id.rlt_tx);
		rlt_tx.setOnClickListener(this);

		rlt_phone = (RelativeLayout) findViewById(R.id.rlt_phone);
		rlt_phone.setOnClickListener(this);

		rlt_email = (RelativeLayout) findViewById(R.id.rlt_email);
		rlt_email.setOnClickListener(this);

		rlt_qq = (RelativeLayout) findViewById(R.id.rlt_qq);
		rlt_qq.setOnClickListener(this);
	}

	void tx_authorize() {
		SharedPreferences login_sp = getSharedPreferences("logindata", MODE_PRIVATE);
		loginType = login_sp.getInt("type", 0);
		// Type 1 means onActivityResult saved a serialized OAuthV2; if restoring it leaves oAuth
		// null, the code falls through to a fresh web authorization.
		if (loginType == 1) { // 如果之前有授权过，直接取得oauth对象
			getTXOauth();
			if (oAuth != null) {
				mHandler.sendEmptyMessage(1);
				return;
			}
		}
		oAuth = new OAuthV2("http://www.circleapp.example");
		// 设置应用注册时分配到的key，即"App Key"
		oAuth.setClientId(Constants.TX_APP_KEY);
		// 设置应用注册时分配到的密匙，即"App Secret"
		oAuth.setClientSecret(Constants.TX_App_Secret);

		Intent intent = new Intent(this, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", oAuth);

		// The outcome returns in onActivityResult under TX_CODE.
		startActivityForResult(intent, TX_CODE);
	}

	void sina_authorize() {
		SharedPreferences login_sp = getSharedPreferences("logindata",
				MODE_PRIVATE);
		loginType = login_sp.getInt("type", 0);
		if (loginType == 2) { // 之前有授权登录
			uid = login_sp.getString("uid", "");
			ACCESS_TOKEN = login_sp.getString("token", "");
			expire_in = login_sp.getString("expire_in", "");
			// The saved token is reused without checking its expiry here; an expired one is found
			// later in loadSina and leads to message 5.
			accessToken = new Oauth2AccessToken(ACCESS_TOKEN, expire_in);
			if (accessToken != null) {
				mHandler.sendEmptyMessage(2);
				return;
			}
		}

		CookieSyncManager.createInstance(this);
		// 因为web授权需要启动webview，为了避免在切换账号的时候cookie不会清除的问题，可以在启动webview之前，先清除一下cookie。
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();// 清除应用所有cookie。
		// 新建微博实例
		weibo = Weibo.getInstance(Constants.Sina_APP_KEY,
				"http://www.circleapp.example");
		// 调用微博授权方法
		weibo.authorize(this, this);
	}

	private void qqLoginAuth() {
		// No result is requested from TAuthView; the token comes back through AuthReceiver, which
		// is registered for the "com.tencent.auth.BROWSER" action.
		Intent intent = new Intent(this, TAuthView.class);
		intent.putExtra("client_id", Constants.QQ_APP_ID);
		intent.putExtra("scope",
				"get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album");
		intent.putExtra("target", "_slef");
		intent.putExtra("callback",CALLBACK);
		startActivity(intent);
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
	}

	// 授权回调 -- 授权成功
	@Override
	public void onComplete(Bundle value) {
		// Saves the Sina credentials under type 2 so that a later sina_authorize can skip the web
		// dialog and go straight to message 2.
		ACCESS_TOKEN = value.getString("access_token");
		expire_in = value.getString("expires_in");
		uid = value.getString("uid");
		Intent it_bind = new Intent(this, LoginBindPhoneActivity.class);
		SharedPreferences login_sp = getSharedPreferences("logindata",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = login_sp.edit();
		editor.putString("uid", uid);
		editor.putString("token", ACCESS_TOKEN);
		editor.putInt("type", 2);
		editor.putString("expire_in", expire_in);
		editor.commit();
		loginType = 2;
		mHandler.sendEmptyMessage(2);

	}

	@Override
	public void onError(WeiboDialogError arg0) {
		Log.e("token", "onError" + arg0.getMessage());
		Toast.makeText(this, arg0.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		Log.e("token", "onWeiboException" + arg0.getMessage());
		Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 counts as success; any other result is ignored and the options stay
		// visible.
		if (requestCode == TX_CODE && resultCode == 2) {
			oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			SharedPreferences login_sp = getSharedPreferences("logindata",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = login_sp.edit();
			// OAuthV2 is written with Java serialization and then Base64-encoded so it fits in a
			// string preference; getTXOauth reverses both steps.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 字节数组输出流
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(oAuth);
				String personBase64 = new String(Base64.encode(baos
						.toByteArray()));// 转换成字符串
				editor.putString("oauth", personBase64);
				editor.putInt("type", 1);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loginType = 1;
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message codes: 1, 2 and 8 load the Tencent Weibo, Sina or QQ profile; 3 is a load
		// failure; 4 starts the backend check; 5 and 6 re-authorize after token expiry; 7 handles
		// the backend result; 9 and 10 are QQ failures.
		switch (msg.what) {
		case 1: // 加载腾讯微博信息
			goneOption();
			dialog = new ProgressDialog(this);
			dialog.setMessage("加载腾讯微博数据中...");
			dialog.setCancelable(false);
			dialog.show();
			loadTx();
			break;
		case 2: // 微博授权成功-先不返回值，请求新浪微博的userinfo
			goneOption();
			dialog = new ProgressDialog(this);
			dialog.setMessage("加载新浪微博数据中...");
			dialog.setCancelable(false);
			dialog.show();
			loadSina();
			break;
		// Messages 4, 5 and 6 must come after 1, 2 or 8, and 3 after 1 or 2, because they dismiss the dialog
		// created there; without it dismiss() would throw on null.
		case 3: // 加载微博信息失败
			// A failed profile load still leaves this screen, opening LoginGetOPUserInfoActivity
			// and finishing.
			dialog.dismiss();
			showOption();
			Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
			Intent bindphoneIntent = new Intent(LoginOptionsActivity.this,
					LoginGetOPUserInfoActivity.class);
			startActivity(bindphoneIntent);
			finish();
			break;
		case 4: // 检查账号手机是否存在
			// Replaces the loading dialog with the verification dialog before the backend call, so
			// message 7 has a dialog to dismiss.
			dialog.dismiss();
			dialog = new ProgressDialog(this);
			dialog.setMessage("校验账号中...");
			dialog.setCancelable(false);
			dialog.show();
			checkIsRegist();
			break;
		case 5: // token过期 sina重新授权
			dialog.dismiss();
			showOption();
			Toast.makeText(this, "token已过期，请重新授权", Toast.LENGTH_SHORT).show();
			sina_authorize();
			break;
		case 6:// token过期 tx重新授权
			dialog.dismiss();
			showOption();
			Toast.makeText(this, "token已过期，请重新授权", Toast.LENGTH_SHORT).show();
			tx_authorize();
			break;
		case 7: // 后台校验完毕
			dialog.dismiss();
			// A null map, a missing result or an empty result is all treated as a network error,
			// and the options come back for a retry.
			if(checkLoginMap ==null || checkLoginMap.get("result") ==null || checkLoginMap.get("result").equals("")){
				Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
				showOption();
				return false;
			}
			// Result "-11" opens BindOrRegistActivity with the profile for the current loginType;
			// QQ passes only the nickname and the 100-pixel icon instead of a bean.
			if (checkLoginMap.get("result").equals("-11")) { // 帐号对应手机不存在
				Intent bindIntent = new Intent(LoginOptionsActivity.this,
						BindOrRegistActivity.class);
				if (loginType == 2) {
					bindIntent.putExtra("bean", sinaBean);
				} else if (loginType == 1) {
					bindIntent.putExtra("bean", tx_bean);
				}else if(loginType ==4){
					bindIntent.putExtra("nick", userinfo.getNickName());
					bindIntent.putExtra("title", userinfo.getIcon_100());
				} else {
					Toast.makeText(this, "登录类型未定义", Toast.LENGTH_SHORT).show();
					showOption();
					return false;
				}
				startActivity(bindIntent);
				finish();
			} else if (checkLoginMap.get("result").equals("0")) { // 帐号认证成功
				// Result "0" stores the session in ApplicationCfg, the database and the "USER"
				// preferences, in that order, before the main tab opens.
				ApplicationCfg appCfg = (ApplicationCfg) getApplication();
				UserBean user = (UserBean) checkLoginMap.get("user");
				appCfg.setUid(user.getF_user_id());
				appCfg.setUserName(user.getF_user_name());
				appCfg.setAvatar(user.getF_avatar_url());
				appCfg.setU_secret(user.getUsecret());
				appCfg.setSession_id(user.getSession_id());
				appCfg.setUser_circle_size(user.getUser_circle_size());

				DBUtil dbUtil = new DBUtil(this);
				DBUtil.saveUserInfo(user);
				dbUtil.saveSession(user.getSession_id(), user.getUsecret(),
						user.getF_user_id());
				saveinfo(user);
				Intent intent = new Intent(this, MainTabActivity.class);// 主页
				// CLEAR_TOP removes any activities above an existing MainTabActivity in the task,
				// so back does not return to the login screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				// Any other result shows the server's "msg" when there is one, or a generic
				// failure text.
				if (checkLoginMap.get("msg") != null)
					Toast.makeText(this, checkLoginMap.get("msg").toString(),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "数据提交失败", Toast.LENGTH_SHORT).show();
				showOption();
			}
			break;
			case 8:
				goneOption();
				dialog = new ProgressDialog(this);
				dialog.setMessage("加载QQ数据中...");
				dialog.setCancelable(false);
				dialog.show();
				getQQUserInfo();
				break;
			case 9 :
				showOption();
				// QQ failures can come before message 8's dialog exists or after it has closed, so
				// the dialog is checked before dismissing.
				if(dialog !=null &&dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case 10 :
				showOption();
				if(dialog !=null &&dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				break;
		}
		// Returning false also passes the message to Handler.handleMessage, which does nothing for
		// a plain Handler built with this callback.
		return false;
	}


	/**
	 * Saves the token, the provider user id and the login type for the current loginType to the
	 * "USER" preferences; loginout 0 marks the user as signed in.
	 */
	private void saveinfo(UserBean bean) {
		SharedPreferences usp = getSharedPreferences("USER", MODE_PRIVATE);
		SharedPreferences.Editor editor = usp.edit();
		editor.putString("uid", bean.getF_user_id());
		if (loginType == 2) {
			editor.putString("accesstoken", ACCESS_TOKEN);
			// For Sina the saved openid is the bean's idstr, while checkIsRegist sends getId.
			editor.putString("openid", sinaBean.getIdstr());
			editor.putInt("logintype", 2);
		} else if (loginType == 1) {
			editor.putString("accesstoken", oAuth.getAccessToken());
			editor.putString("openid", tx_bean.getData().getOpenid());
			editor.putInt("logintype", 1);
		}else if(loginType ==4){
			editor.putString("accesstoken", qq_accesstoken);
			editor.putString("openid",openid);
			editor.putInt("logintype", 4);
		}
		editor.putInt("loginout", 0);
		editor.commit();
	}

	void checkIsRegist() {
		// The backend call runs off the UI thread; its result goes through the shared
		// checkLoginMap field before message 7 is sent.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(
						LoginOptionsActivity.this);
				if (loginType == 2) {
					checkLoginMap = get.checkLogin(2, null, null, null,
							String.valueOf(sinaBean.getId()), ACCESS_TOKEN);
				} else if (loginType == 1) {
					checkLoginMap = get.checkLogin(1, null, null, null,
							String.valueOf(tx_bean.getData().getOpenid()),
							oAuth.getAccessToken());
				}else if(loginType ==4){
					// If loginType matches none of these branches, checkLoginMap keeps its earlier
					// value, which starts as null and makes message 7 report a network error.
					checkLoginMap = get.checkLogin(4, null, null, null,openid,qq_accesstoken);
				}
				mHandler.sendEmptyMessage(7);
			}
		});
		thread.start();

	}

	void loadSina() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Rebuilds the token from the fields set either by onComplete or from the saved
				// preferences.
				accessToken = new Oauth2AccessToken(ACCESS_TOKEN, expire_in);
				UsersAPI useapi = new UsersAPI(accessToken);
				useapi.show(Long.parseLong(uid), new RequestListener() {
					@Override
					public void onIOException(IOException arg0) {
						Log.e("token", "onIOException");
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onError(WeiboException err) {
						Log.e("token", err.getMessage());
						JSONObject jsonobj;
						try {
							// The Weibo error message is parsed as JSON; a message that is not
							// JSON, or any code other than 21327, ends in message 3.
							jsonobj = new JSONObject(err.getMessage());
							int error_code = jsonobj.getInt("error_code");
							// Code 21327 is treated as an expired token: the saved Sina
							// credentials are blanked and type set to -1, so the sina_authorize
							// called by message 5 goes to the web dialog.
							if (error_code == 21327) { // token过期
								SharedPreferences login_sp = getSharedPreferences(
										"logindata", MODE_PRIVATE);
								SharedPreferences.Editor editor = login_sp.edit();
								editor.putString("uid", "");
								editor.putString("token", "");
								editor.putInt("type", -1);
								editor.putString("expire_in", "");
								editor.commit();
								mHandler.sendEmptyMessage(5);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onComplete(String info) {
						Gson gson = new Gson();
						// The profile JSON is mapped onto SinaUseBean and kept in the field that
						// checkIsRegist and message 7 read next.
						sinaBean = gson.fromJson(info, SinaUseBean.class);
						mHandler.sendEmptyMessage(4);
					}
				});
			}
		});
		thread.start();

	}

	// 获取腾讯微博信息
	void loadTx() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 2.a 请求用户信息，同时检查oauth是否已经过期
				UserAPI userAPI = new UserAPI("2.a");
				String response = null;
				try {
					// Any exception leaves response null, which is reported as a load failure
					// through message 3.
					response = userAPI.info(oAuth, "json");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The connection is shut down on every path, before the response is examined.
				userAPI.shutdownConnection();

				if (response == null) {
					mHandler.sendEmptyMessage(3);
				} else {
					Gson gson = new Gson();
					tx_bean = gson.fromJson(response, TXUseInfoList.class);
					// errcode 0 means success (message 4); a parsed bean with an errcode other
					// than 0 or 1 is a plain failure (message 3); errcode 1, or a null bean, is
					// handled as an expired token.
					if (tx_bean != null && tx_bean.getErrcode() == 0)
						mHandler.sendEmptyMessage(4);
					else {
						if (tx_bean != null && tx_bean.getErrcode() != 1) {
							mHandler.sendEmptyMessage(3);
						} else { // token过期
							// Clearing the saved oauth and setting type to -1 makes the
							// tx_authorize called by message 6 skip the saved-token branch and
							// start the web view.
							SharedPreferences login_sp = getSharedPreferences(
									"logindata", MODE_PRIVATE);
							SharedPreferences.Editor editor = login_sp.edit();
							editor.putString("oauth", "");
							editor.putInt("type", -1);
							editor.commit();
							mHandler.sendEmptyMessage(6);
						}
					}
				}
			}
		});
		thread.start();
	}

	// 反序列化对象oauth
	void getTXOauth() {
		SharedPreferences login_sp = getSharedPreferences("logindata",
				MODE_PRIVATE);
		// Reverses onActivityResult's encoding: Base64 text to bytes, then Java deserialization
		// into OAuthV2.
		String personBase64 = login_sp.getString("oauth", "");
		if (personBase64.equals("")) {
			finish();
		}
		// Execution continues past finish(), so an empty saved value is still decoded here.
		byte[] base64Bytes = Base64.decode(personBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);

		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			// On any read failure the exceptions are only printed and oAuth keeps whatever value
			// it had before.
			oAuth = (OAuthV2) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.auth.BROWSER");
		// From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	// broadcast
	@Override
	protected void onDestroy() {
		// Unregistering pairs with registerIntentReceivers in onCreate and keeps the receiver from
		// outliving the activity.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes the token and expiry from the broadcast extras; without an access_token
			// nothing is sent, and the options stay as they are.
			Bundle exts = intent.getExtras();
			String raw = exts.getString("raw");
			qq_accesstoken = exts.getString("access_token");
			qq_expires_in = exts.getString("expires_in");
			if (qq_accesstoken != null) { // get user info automatically
				mHandler.sendEmptyMessage(8);
			}
		}
	}
	void getQQUserInfo(){
		// Two asynchronous calls are chained: the openid is fetched first, because the profile
		// request needs it.
		TencentOpenAPI.openid(qq_accesstoken, new Callback(){
			@Override
			public void onSuccess(Object obj) {
				Log.e("result", "openid:"+((OpenId) obj).getOpenId());
				openid = ((OpenId) obj).getOpenId();
				// QQ credentials are saved under their own qq_-prefixed keys, with type 4.
				SharedPreferences login_sp = getSharedPreferences("logindata",MODE_PRIVATE);
				SharedPreferences.Editor editor = login_sp.edit();
				editor.putString("qq_openid", openid);
				editor.putString("qq_accesstoken", qq_accesstoken);
				editor.putInt("type", 4);
				editor.putString("qq_expire_in", qq_expires_in);
				editor.commit();
				loginType = 4;
				
				TencentOpenAPI.userInfo(qq_accesstoken, Constants.QQ_APP_ID, openid,new Callback(){
					@Override
					public void onSuccess(Object obj) {
						userinfo = (UserInfo) obj;
						// A loaded profile moves on to the backend check through message 4;
						// failure or cancellation of the profile call sends 10.
						mHandler.sendEmptyMessage(4);
						Log.e("result", "user:"+userinfo.getNickName());
					}

					@Override
					public void onFail(int arg0, String arg1) {
						mHandler.sendEmptyMessage(10);
					}

					@Override
					public void onCancel(int arg0) {
						mHandler.sendEmptyMessage(10);
					}					
				});
			}

			@Override
			public void onFail(int arg0, String arg1) {
				Log.e("result", "onFail");
				// Failure or cancellation of the openid lookup sends 9, which restores the
				// options.
				mHandler.sendEmptyMessage(9);
			}

			@Override
			public void onCancel(int arg0) {
				Log.e("result", "onCancel");
				mHandler.sendEmptyMessage(9);
			}
			
		});
	}
}
