/*
 * Finishes a third-party Weibo sign-in by fetching the user's profile from Sina or Tencent and
 * then asking the app's server whether that account is registered. The login type comes from the
 * "logindata" preferences. Work moves between background threads and the UI thread through one
 * Handler keyed by message codes: 1 and 2 start the Tencent or Sina fetch, 3 reports failure, 4
 * starts the registration check, and 5 acts on its result. Worker threads hand the fetched profile
 * and the server reply to handleMessage through instance fields. An unregistered account goes on
 * to phone binding with its profile, while a registered one is stored before the main tabs open.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrarex.mycircle.entity.SinaUseBean;
import com.solrarex.mycircle.entity.TXUseInfoList;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

/**
 * The activity is its own click listener and Handler callback, so button presses and worker
 * results both arrive in this one object.
 */
public class LoginGetOPUserInfoActivity extends YouMengBaseActivity implements View.OnClickListener, Handler.Callback{

	private Button btn_get;
	private Button btn_relogin;
	private TextView tv_alert;
	
	/**
	 * Read from "logindata" key "type" in onCreate: 2 selects Sina, 1 selects Tencent, and any
	 * other value makes onClick refuse to fetch.
	 */
	private int loginType=0;
	/**
	 * Rebuilt from preferences by getTXOauth; it stays null if the stored value cannot be
	 * deserialized, which checkIsRegist tests for.
	 */
	private OAuthV2 oauth;
	/**
	 * Holds whichever progress dialog is showing; codes 3, 4 and 5 dismiss it, so they rely on an
	 * earlier code 1 or 2 having created one.
	 */
	private ProgressDialog dialog;
	/**
	 * Set on a worker thread by the profile fetch, then read on the UI thread after code 4 for the
	 * bind screen or the saved openid.
	 */
	private TXUseInfoList tx_bean;
	private SinaUseBean sinaBean;
	
	/**
	 * Server reply from checkIsRegist: a "result" of "-11" means not registered, "0" means logged
	 * in with a UserBean under "user", and anything else may carry a "msg".
	 */
	Map<String,Object> checkLoginMap=null;
	String sina_uid,sina_token,sina_expire_in;
	private Oauth2AccessToken accessToken;
	
	/**
	 * Bound to the thread that creates the activity, so handleMessage runs there even when worker
	 * threads send the codes.
	 */
	private Handler mHandler=new Handler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginopgetuserinfo);
		
		btn_get=(Button) findViewById(R.id.btn_get);
		btn_get.setOnClickListener(this);
		btn_relogin=(Button) findViewById(R.id.btn_relogin);
		tv_alert=(TextView) findViewById(R.id.tv_alert);
		btn_relogin.setOnClickListener(this);
		
		SharedPreferences sp=getSharedPreferences("logindata", 0);
		loginType=sp.getInt("type", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get:
			if(loginType==2){
				// Posting the code, rather than calling directly, keeps dialog creation and thread
				// start in handleMessage.
				mHandler.sendEmptyMessage(2);
			}else if(loginType==1){
				mHandler.sendEmptyMessage(1);
			}else{
				Toast.makeText(this, "未定义登录类型", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_relogin:
			// Wiping the stored login first means the options screen starts a fresh sign-in.
			clearLoginInfo();
			startActivity(new Intent(this,LoginOptionsActivity.class));
			this.finish();
			break;
		}
	}

	private void clearLoginInfo(){
		SharedPreferences sp=getSharedPreferences("logindata", 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("uid", "");
		editor.putString("token","");
		// -1 matches neither 1 nor 2, so onClick would refuse to fetch if this screen were
		// reopened.
		editor.putInt("type", -1);
		editor.putString("expire_in","");
		editor.putString("oauth","");
		editor.commit();
	}
	
	void loadSina(){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				SharedPreferences sp=getSharedPreferences("logindata", 0);
				// The token is kept in a field because checkIsRegist later sends it to the server.
				sina_uid=sp.getString("uid", "");
				sina_token=sp.getString("token", "");
				String sina_expire_in=sp.getString("expire_in", "");
				accessToken = new Oauth2AccessToken(sina_token, sina_expire_in);
				UsersAPI useapi = new UsersAPI(accessToken);
				// Requires the stored uid to be a decimal number; an empty string makes parseLong
				// throw on this worker thread.
				useapi.show(Long.parseLong(sina_uid), new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {
						Log.e("token", "onIOException");
						// Both failure callbacks post code 3, so the UI drops the dialog and shows
						// the retry hint.
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onError(WeiboException err) {
						Log.e("token", err.getMessage());
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void onComplete(String info) {
						Log.e("token", "use:" + info);
						Gson gson = new Gson();
						sinaBean = gson.fromJson(info, SinaUseBean.class);
						// Posted only after sinaBean is assigned, so the handler sees the parsed
						// profile.
						mHandler.sendEmptyMessage(4);
					}
				});
			}
		});
		thread.start();
	}
	
	void loadTx(){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Rebuilds oauth from preferences before the API call uses it.
				getTXOauth();
				UserAPI userAPI=new UserAPI("2.a");
				String response=null;
				try {
					response = userAPI.info(oauth,"json");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The connection is closed whether or not info threw, before the response is
				// examined.
				userAPI.shutdownConnection();
				   
				// Code 4 is posted only for a parsed response with errcode 0; a missing response,
				// a null parse result or a nonzero errcode all post 3.
				if(response==null){
					mHandler.sendEmptyMessage(3);
				}else{
					Gson gson=new Gson();
					tx_bean=gson.fromJson(response, TXUseInfoList.class);
					if(tx_bean==null){
						mHandler.sendEmptyMessage(3);
					}else{
						if(tx_bean.getErrcode()==0){
							mHandler.sendEmptyMessage(4);
						}else{
							mHandler.sendEmptyMessage(3);
						}
					}
				}
			}
		});
		thread.start();
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 1:
			// Hides the failure hint left by an earlier code 3, since a new attempt is starting.
			tv_alert.setVisibility(View.INVISIBLE);
			dialog=new ProgressDialog(LoginGetOPUserInfoActivity.this);
			dialog.setMessage("加载腾讯微博数据中...");
			dialog.setCancelable(false);
			dialog.show();
			loadTx();
			break;
		case 2:
			tv_alert.setVisibility(View.INVISIBLE);
			dialog=new ProgressDialog(LoginGetOPUserInfoActivity.this);
			dialog.setMessage("加载新浪微博数据中...");
			dialog.setCancelable(false);
			dialog.show();
			loadSina();
			break;
		case 3:
			tv_alert.setVisibility(View.VISIBLE);
			dialog.dismiss();
			Toast.makeText(LoginGetOPUserInfoActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			//判断注册
			dialog.dismiss();
			// The fetch dialog is replaced by a new one while the server check runs.
			dialog=new ProgressDialog(LoginGetOPUserInfoActivity.this);
			dialog.setMessage("校验账号中...");
			dialog.setCancelable(false);
			dialog.show();
			checkIsRegist();
			break;
		case 5:
			dialog.dismiss();
			// A null map, or a missing or empty result, is reported as a network error.
			if(checkLoginMap==null || checkLoginMap.get("result")==null || checkLoginMap.get("result").toString().equals("")){
				Toast.makeText(this,"网络错误", Toast.LENGTH_SHORT).show();
			}else{
				if(checkLoginMap.get("result").equals("-11")){
					//User not exist
					Intent bindIntent=new Intent(LoginGetOPUserInfoActivity.this,LoginBindPhoneActivity.class);
					if(loginType==2){
						bindIntent.putExtra("bean", sinaBean);
					}else if(loginType==1){
						bindIntent.putExtra("bean", tx_bean);
					}else{
						Toast.makeText(LoginGetOPUserInfoActivity.this, "登录类型未定义", Toast.LENGTH_SHORT).show();
						// Leaves the switch without starting the bind screen or finishing.
						break;
					}
					startActivity(bindIntent);
					this.finish();
				}else if(checkLoginMap.get("result").equals("0")){
					// Registered account: the UserBean fields are copied into the application
					// object so other screens can read the logged-in user.
					ApplicationCfg appCfg=(ApplicationCfg)getApplication();
					UserBean bean=(UserBean)checkLoginMap.get("user");
					appCfg.setUid(bean.getF_user_id());
					appCfg.setUserName(bean.getF_user_name());
					appCfg.setAvatar(bean.getF_avatar_url());
					appCfg.setU_secret(bean.getUsecret());
					appCfg.setSession_id(bean.getSession_id());
					appCfg.setUser_circle_size(bean.getUser_circle_size());
					DBUtil dbUtil = new DBUtil(LoginGetOPUserInfoActivity.this);
					DBUtil.saveUserInfo(bean);
					
					dbUtil.saveSession(bean.getSession_id(), bean.getUsecret(),bean.getF_user_id());
					saveinfo(bean);
					
					Intent intent = new Intent(LoginGetOPUserInfoActivity.this,MainTabActivity.class);
					// With CLEAR_TOP, any activities above an existing MainTabActivity in the task
					// are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					this.finish();
				}else{
					if(checkLoginMap.get("msg")!=null)
						Toast.makeText(LoginGetOPUserInfoActivity.this, checkLoginMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(LoginGetOPUserInfoActivity.this, "数据提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	/**
	 * Writes the uid to the "USER" preferences, plus the access token, openid and login type for
	 * types 1 and 2, and resets loginout to 0.
	 */
	private void saveinfo(UserBean bean){
		SharedPreferences sp=getSharedPreferences("USER", 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("uid", bean.getF_user_id());
		if(loginType==2){
			// The token is re-read from logindata rather than taken from the field set by
			// loadSina.
			sina_token=getSharedPreferences("logindata", 0).getString("token", "");
			editor.putString("accesstoken", sina_token);
			editor.putString("openid", sinaBean.getIdstr());
			editor.putInt("logintype",2);
		}else if(loginType==1){
			// If deserialization fails here, accesstoken is left unwritten but openid is still
			// stored.
			getTXOauth();
			if(oauth!=null){
				editor.putString("accesstoken", oauth.getAccessToken());
			}
			editor.putString("openid", tx_bean.getData().getOpenid());
			editor.putInt("logintype",1);
		}
		
		editor.putInt("loginout", 0);
		editor.commit();
	}
	
	
	void getTXOauth(){
		// Reads the Base64 text saved under "oauth"; an empty value means no Tencent login was
		// stored, and the activity is finished.
		String personBase64 = getSharedPreferences("logindata", 0).getString("oauth", "");
		if(personBase64.equals("")){
			this.finish();
		}
		// the stored OAuthV2 object is Base64-encoded Java serialization
		byte[] base64Bytes = Base64.decode(personBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			// Any failure is only logged and leaves oauth as it was, or null if it was never set.
			oauth = (OAuthV2)ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	void checkIsRegist(){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread because checkLogin contacts the server; code 5 is posted
				// even when neither branch ran.
				GetDataFromService get=new GetDataFromService(LoginGetOPUserInfoActivity.this);
				if(loginType==2){
					// Sina sends its numeric id as text with the token, while Tencent sends the
					// openid with the OAuth access token.
					checkLoginMap=get.checkLogin(2, null, null, null, String.valueOf(sinaBean.getId()), sina_token);
				}else if(loginType==1){
					// Without a deserialized oauth the check is skipped, and code 5 then reports a
					// network error.
					checkLoginMap=oauth==null ? null : get.checkLogin(1, null, null, null, String.valueOf(tx_bean.getData().getOpenid()), oauth.getAccessToken());
				}
				mHandler.sendEmptyMessage(5);
			}
		});
		thread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the login options instead of the previous screen, without clearing the
		// stored login.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this,LoginOptionsActivity.class));
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
