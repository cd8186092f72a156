/*
 * Finishes a third-party sign-in for Tencent Weibo, Sina Weibo or QQ: the user confirms a nickname
 * and avatar, and the account is then registered with the app's own service. onCreate reads the
 * login type and credentials from the "logindata" preferences. It fills the form from an intent
 * bean, or fetches the profile when no bean is given. Worker threads do every network call and
 * post message codes to mHandler, whose handleMessage runs each step on the main thread.
 * Submitting runs run() on a thread, which may follow the app's account and post a share, then
 * posts code 7, which leads to weiboRegister, code 9 and, for result "-15", checkIsRegist and code
 * 10. Fields such as tx_bean, sinaBean, avatar_url, weiboRegisterMap and checkLoginMap are written
 * on worker threads and read on the main thread once the matching message arrives.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrarex.mycircle.entity.SinaUseBean;
import com.solrarex.mycircle.entity.TXUseInfoList;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncImage;
import com.solrarex.mycircle.util.CallbackImg;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.api.RequestAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Request;
import com.tencent.weibo.utils.QArrayList;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements Callback so mHandler dispatches into handleMessage, and Runnable so the submit step
 * can do its follow and share calls off the main thread.
 */
public class LoginUserInfoCommitActivity extends YouMengBaseActivity
		implements OnClickListener, Callback,Runnable {
	// 登录类型
	public static final int NotLogin = -1, TX = 1, Sina = 2,QQ=4;
	/**
	 * Holds the nickname that is sent to registration; code 6 refuses to submit while it is empty.
	 */
	private EditText ed_nick;
	private RelativeLayout rlt_usertitle;
	/**
	 * Read from "logindata" under Type with a default of 0. Any value other than TX (1), Sina (2)
	 * or QQ (4) makes onCreate finish the activity.
	 */
	private int loginType = 0;
	private CheckBox chk_guanzhuapp, chk_share;
	private TXUseInfoList tx_bean;
	private Button btn_enter;
	/**
	 * Current avatar bitmap. It is replaced by loadImage and by code 8, recycled by code 8 and
	 * onDestroy, and saved to a file by uploadAvatar before the upload.
	 */
	private Bitmap bmTitle;
	/**
	 * A single reference shared by codes 1, 2 and 6; each of them creates a new dialog and
	 * overwrites it, and later codes dismiss whichever dialog it holds.
	 */
	ProgressDialog dialog = null;
	/**
	 * Created during construction on the main thread, so messages posted from worker threads run
	 * handleMessage on the UI thread.
	 */
	Handler mHandler = new Handler(this);
	// 新浪认证
	public static final String token = "token";
	/**
	 * Keys into "logindata" for the Sina credentials; the token key string is also used as a log
	 * tag.
	 */
	public static final String uid = "uid";
	public static final String expire_in = "expire_in";
	// 授权认证类型
	public static final String Type = "type";
	/**
	 * Built in onCreate for Sina only, and used by loadSina, shout_sina and send_sina.
	 */
	public Oauth2AccessToken accessToken;
	public String sina_token, sina_uid, sina_expire_in;
	ImageView imgTitle = null;
	/**
	 * Turns the result code from CreatBmp.SaveImage in uploadAvatar into a toast: 1, 2 and 3 each
	 * show a message, and any other code shows nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				Toast.makeText(LoginUserInfoCommitActivity.this, "sd卡不可用",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 2:
				Toast.makeText(LoginUserInfoCommitActivity.this, "创建文件失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(LoginUserInfoCommitActivity.this, "文件不存在",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// /////////////////腾讯
	public static final String OAUTH = "oauth";
	/**
	 * Tencent credentials deserialized by getTXOauth; they stay null when nothing could be
	 * decoded, and the Tencent paths check for that before use.
	 */
	public OAuthV2 oauth;
	/**
	 * picpath is rebuilt on each photo choice; onActivityResult reads its copy from preferences,
	 * not from this field.
	 */
	String sdpath, picpath;
	// /////////////////QQ
		public static final String qq_openid = "qq_openid";
		public static final String qq_accesstoken = "qq_accesstoken";
		public static final String qq_expire_in = "qq_expire_in";
		/**
		 * The QQ openid and access token come from preferences; the title URL and nick come from
		 * the intent.
		 */
		private String qqopenid,qqaccesstoken,qqtitle,qqnick;
		private SinaUseBean sinaBean;
		private String avatar_url;
		/** The last avatar upload; weiboRegister waits for it to end before it reads avatar_url. */
		private Thread uploadThread;
		/**
		 * Set by the weiboRegister thread just before it posts code 9; null when the Tencent oauth
		 * could not be loaded.
		 */
		private Map<String, Object> weiboRegisterMap;
		Map<String, Object> checkLoginMap = null;
		
	/**
	 * Needs the layout set before initView, and initView before any branch writes to the views;
	 * the branches differ only in where the profile comes from.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginuserinfocommit);
		// Every login type keeps its credentials in the private "logindata" preferences file; the
		// QQ values are read here whatever the type.
		SharedPreferences sp = getSharedPreferences("logindata", MODE_PRIVATE);
		loginType = sp.getInt(Type, 0); 
		qqopenid=sp.getString(qq_openid, "");
		qqaccesstoken=sp.getString(qq_accesstoken, "");
		// The "bm" extra is optional; without it the avatar is loaded from the profile URL.
		if(getIntent().getParcelableExtra("bm")!=null) {
			bmTitle = (Bitmap) getIntent().getParcelableExtra("bm");
		}else {
			Log.e("result", "bmTitle is null");
		}
		initView();
		if (loginType != Sina && loginType != TX&&loginType!=QQ) {
			Toast.makeText(this, "登录类型未定义", Toast.LENGTH_SHORT).show();
			finish();
		} else if (loginType == TX) {
			// Loads oauth before anything else, because loadTx and uploadAvatar both read it.
			getTXOauth();
			if (getIntent().getSerializableExtra("bean") != null) {
				tx_bean = (TXUseInfoList) getIntent().getSerializableExtra(
						"bean");
			}
			// With no bean in the intent, code 1 shows a progress dialog and fetches the profile
			// with loadTx.
			if (tx_bean == null) {
				mHandler.sendEmptyMessage(1);
			} else {
				// load头像
				ed_nick.setText(tx_bean.getData().getNick() == null ? ""
						: tx_bean.getData().getNick());
				ed_nick.setSelection(ed_nick.getText().toString().length());
				if (bmTitle != null && !bmTitle.isRecycled()) {
					imgTitle.setImageBitmap(bmTitle);
					// Code 0 uploads the bitmap that came with the intent; it is handled after
					// onCreate returns, once the looper runs.
					mHandler.sendEmptyMessage(0);
				} else {
					// The profile image URL is the head value with "/180" appended.
					loadImage(tx_bean.getData().getHead() + "/180",
							R.id.img_usertitle);
				}
			}
		} else if (loginType == Sina) {
			sina_uid = sp.getString(uid, "");
			sina_token = sp.getString(token, "");
			sina_expire_in = sp.getString(expire_in, "");
			// Sina credentials are plain strings in "logindata"; the token and expiry form the
			// access token used by the Sina APIs.
			accessToken = new Oauth2AccessToken(sina_token, sina_expire_in);
			if (getIntent().getSerializableExtra("bean") != null) {
				sinaBean = (SinaUseBean) getIntent()
						.getSerializableExtra("bean");
			}
			if (sinaBean == null) {
				// Code 2 fetches the Sina profile with loadSina when no bean was passed.
				mHandler.sendEmptyMessage(2);
			} else {
				ed_nick.setText(sinaBean.getName() == null ? ""
						: sinaBean.getName());
				ed_nick.setSelection(ed_nick.getText().toString().length());
				if (bmTitle != null && !bmTitle.isRecycled()) {
					imgTitle.setImageBitmap(bmTitle);
					mHandler.sendEmptyMessage(0);
				} else {
					loadImage(sinaBean.getProfile_image_url(),
							R.id.img_usertitle);
				}
			}
		}else if(loginType==QQ) {
			   // QQ sends no avatar upload here, so avatar_url stays null unless the user picks a
			   // new photo, which goes through code 8.
			   qqnick=getIntent().getStringExtra("nick");
			   qqtitle=getIntent().getStringExtra("title");
			   if(qqtitle!=null) {
				   loadImage(qqtitle,R.id.img_usertitle);
			   }
			   ed_nick.setText(qqnick == null?"":qqnick);
			   ed_nick.setSelection(ed_nick.getText().toString().length());
			   //QQ分享至QQ空间
			   chk_guanzhuapp.setVisibility(View.GONE);
			   chk_share.setText("分享至空间");
		}
	}

	/**
	 * Wires the two clickable views to onClick.
	 */
	void initView() {
		rlt_usertitle = (RelativeLayout) findViewById(R.id.rlt_usertitle);
		rlt_usertitle.setOnClickListener(this);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(this);
		chk_guanzhuapp = (CheckBox) findViewById(R.id.chk_guanzhuapp);
		chk_share = (CheckBox) findViewById(R.id.chk_share);
		ed_nick = (EditText) findViewById(R.id.ed_nick);
		imgTitle = (ImageView) findViewById(R.id.img_usertitle);
	}

	/**
	 * The enter button only posts code 6, so validation and the progress dialog run inside
	 * handleMessage.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			mHandler.sendEmptyMessage(6);
			break;
		case R.id.rlt_usertitle:
			takePhoto();// 头像
			break;
		}
	}

	/**
	 * Dispatches every step of the flow by message code; it always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 未提交头像上传头像
			// Code 0 starts a background upload of bmTitle and does not wait for it.
			uploadAvatar();
			break;
		case 1:// 加载腾讯用户数据
			dialog = new ProgressDialog(this);
			dialog.setMessage("加载腾讯微博数据中...");
			dialog.setCancelable(false);
			dialog.show();
			loadTx();
			break;
		case 2:// 加载sina用户数据
			dialog = new ProgressDialog(this);
			dialog.setMessage("加载新浪微博数据中...");
			dialog.setCancelable(false);
			dialog.show();
			loadSina();
			break;
		// Code 3 is posted by loadTx and loadSina on failure and closes the dialog that code 1 or
		// 2 opened.
		case 3:// 获取数据失败
			dialog.dismiss();
			Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
			break;
		case 4:// 获取腾讯用户数据
			dialog.dismiss();
			// Code 4 comes from loadTx only after tx_bean was parsed with errcode 0.
			if (tx_bean.getData() != null) {
				loadImage(tx_bean.getData().getHead() + "/180",
						R.id.img_usertitle);
				ed_nick.setText(tx_bean.getData().getNick() == null ? ""
						: tx_bean.getData().getNick());
				ed_nick.requestFocus();
				ed_nick.setSelection(ed_nick.getText().toString().length());
			} else {
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:// 获取新浪用户数据
			dialog.dismiss();
			// sinaBean can be null here when the Sina response did not parse into an object.
			if (sinaBean != null) {
				loadImage(sinaBean.getProfile_image_url(), R.id.img_usertitle);
				ed_nick.setText(sinaBean.getName() == null ? "" : sinaBean
						.getName());
				ed_nick.requestFocus();
				ed_nick.setSelection(ed_nick.getText().toString().length());
			} else {
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case 6:// 提交第三方数据
			if (ed_nick.getText().toString().equals("")) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				dialog = new ProgressDialog(this);
				dialog.setMessage("数据提交中...");
				dialog.setCancelable(false);
				dialog.show();
				// Runs this activity's run() on a new thread, which always ends by posting code 7
				// on some path.
				Thread thread = new Thread(this);
				thread.start();
			}
			break;
		case 7:// 提交注册
					weiboRegister();
		      break;
		case 8:{//旋转头像
			// Clears the view before recycling, so the ImageView never draws a recycled bitmap.
			imgTitle.setImageBitmap(null);
			if (bmTitle != null && !bmTitle.isRecycled()) {
				bmTitle.recycle();
			}
			// Takes the edited bitmap held by ApplicationCfg, passes it through CreatBmp.creatbmp
			// and clears the reference there; uploadAvatar then sends the new image.
			ApplicationCfg cfg=(ApplicationCfg)getApplication();
			bmTitle=cfg.getBitmap();
			bmTitle=CreatBmp.creatbmp(bmTitle);
			cfg.setBitmap(null);
			if(bmTitle != null && !bmTitle.isRecycled()) {
				imgTitle.setImageBitmap(bmTitle);
			}
			uploadAvatar();
			break;
		}
		// Code 9 handles the registration reply. "-17" clears the credentials, "0" signs in, "-15"
		// goes on to checkIsRegist, and anything else shows the service message or a generic
		// failure.
		case 9:{ // 注册返回结果
		if (weiboRegisterMap != null
				&& weiboRegisterMap.get("result") != null
				&&!weiboRegisterMap.get("result").toString().equals("")) {
           if(weiboRegisterMap.get("result").toString().equals("-17")){
        	   if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();		
				}
           	 // BindOrRegistActivity.me is closed on both the expiry and success paths, so no
           	 // earlier sign-in screen is left behind.
           	 if (BindOrRegistActivity.me != null
						&& !BindOrRegistActivity.me.isFinishing()) {
					BindOrRegistActivity.me.finish();}
        	   Toast.makeText(this, "token已过期，请重新授权", Toast.LENGTH_SHORT).show();
        		SharedPreferences sp = getSharedPreferences("logindata",
    					Activity.MODE_PRIVATE);
    			Editor editor = sp.edit();
    			editor.putString(uid, "");
    			editor.putString(token, "");
    			// Setting Type to -1 (NotLogin) means a restart of this activity would not
    			// recognise any login type.
    			editor.putInt(Type, -1);
    			editor.putString(expire_in, "");
    			editor.commit();
        	   Intent intent=new Intent(LoginUserInfoCommitActivity.this,LoginOptionsActivity.class);
        	   // LoginOptionsActivity gets the expired login type so it can start authorization
        	   // for that provider.
        	   intent.putExtra("tokenexpired", loginType);
        	   startActivity(intent);
        	   finish();
        	   break;
           }
			if (weiboRegisterMap.get("result").toString().equals("0")) {	
				// 登录成功
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();		
				}
				 if (BindOrRegistActivity.me != null
							&& !BindOrRegistActivity.me.isFinishing()) {
						BindOrRegistActivity.me.finish();}
				ApplicationCfg appCfg = (ApplicationCfg)getApplication();
				// On success the reply map carries a UserBean under "user". Its id, name, avatar,
				// secret, session and circle size are copied to ApplicationCfg, the database and
				// the "USER" preferences before the main tabs open.
				UserBean user = (UserBean)weiboRegisterMap.get("user");
				appCfg.setUid(user.getF_user_id());
				appCfg.setUserName(user.getF_user_name());
				appCfg.setAvatar(user.getF_avatar_url());
				appCfg.setU_secret(user.getUsecret());
				appCfg.setSession_id(user.getSession_id());
				appCfg.setUser_circle_size(user.getUser_circle_size());
				DBUtil dbUtil = new DBUtil(this);
				//保存用户信息
				DBUtil.saveUserInfo(user);
				dbUtil.saveSession(user.getSession_id(), user.getUsecret(),
						user.getF_user_id());
				saveinfo(user);
				Intent intent = new Intent(LoginUserInfoCommitActivity.this,
						MainTabActivity.class);
				// NEW_TASK together with CLEAR_TOP brings MainTabActivity up over the sign-in
				// activities still on the stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if(weiboRegisterMap.get("result").toString().equals("-15")){
				// Result "-15" does not end the flow: the dialog stays open and checkIsRegist
				// tries to log in with the same credentials, answering with code 10.
				checkIsRegist();
			}else{
				// 注册失败 或null
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (weiboRegisterMap.get("msg") != null) {
					Toast.makeText(this,
							weiboRegisterMap.get("msg").toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据提交失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(this, "提示数据失败", Toast.LENGTH_SHORT).show();
		}
	    break;
		}
		// Code 10 repeats the success steps of code 9 with checkLoginMap. A null map or a missing
		// result is reported as a network error.
		case 10:{
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (checkLoginMap != null && checkLoginMap.get("result") != null
				&& !checkLoginMap.get("result").equals("")) {
			// Here the result is compared as an object, so it only matches when the map holds the
			// String "0".
			if (checkLoginMap.get("result").equals("0")) {
				// 登录成功
				ApplicationCfg appCfg = (ApplicationCfg)getApplication();
				UserBean user = (UserBean)checkLoginMap.get("user");
				appCfg.setUid(user.getF_user_id());
				appCfg.setUserName(user.getF_user_name());
				appCfg.setAvatar(user.getF_avatar_url());
				appCfg.setU_secret(user.getUsecret());
				appCfg.setSession_id(user.getSession_id());
				appCfg.setUser_circle_size(user.getUser_circle_size());
				DBUtil dbUtil = new DBUtil(this);
				//保存用户信息
				DBUtil.saveUserInfo(user);
				dbUtil.saveSession(user.getSession_id(), user.getUsecret(),
						user.getF_user_id());
				saveinfo(user);
				if (BindOrRegistActivity.me != null
						&& !BindOrRegistActivity.me.isFinishing()) {
					BindOrRegistActivity.me.finish();
				}
				Intent intent = new Intent(LoginUserInfoCommitActivity.this,
						MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				// 登录失败
				if (checkLoginMap.get("msg") != null) {
					Toast.makeText(this, checkLoginMap.get("msg").toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
		}
		break;
		 }
		default:
			break;
		}
		return false;
	}
	/**
	 * Runs checkLogin on a worker thread with the provider id and token of the current login type,
	 * then posts code 10.
	 */
	void checkIsRegist() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Log.e("result", "logining...");
				GetDataFromService get = new GetDataFromService(
						LoginUserInfoCommitActivity.this);
				// Sina, Tencent and QQ each fill checkLoginMap here; case 10 reports a network error
				// if the value is null.
				if (loginType == Sina) {
					SharedPreferences sp = getSharedPreferences("logindata",
							Activity.MODE_PRIVATE);
					String accesstoken=sp.getString(token, "");
					checkLoginMap = get.checkLogin(Sina,null, null, null,
							String.valueOf(sinaBean.getId()), accesstoken);
				} else if (loginType == TX) {
					getTXOauth();
					// If oauth is still null after reloading, no request is made and code 10
					// reports a network error.
					checkLoginMap = oauth == null ? null : get.checkLogin(TX, null, null, null,
							tx_bean.getData().getOpenid(), oauth.getAccessToken());
				} else if (loginType == QQ) {
					checkLoginMap = get.checkLogin(QQ, null, null, null,
							qqopenid, qqaccesstoken);
				}
				mHandler.sendEmptyMessage(10);
			}
		});
		thread.start();
	
	}
	/**
	 * Writes the signed-in state to the "USER" preferences: the user id, the provider token and
	 * openid, the login type, and loginout 0.
	 */
	private void saveinfo(UserBean bean) {
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("uid", bean.getF_user_id());
			if(loginType==Sina) {
			 sina_token = getSharedPreferences("logindata", MODE_PRIVATE)
		    		.getString(token, "");
			editor.putString("accesstoken", sina_token);
			editor.putString("openid", sinaBean.getIdstr());
			editor.putInt("logintype", Sina);
			}else if(loginType==TX) {
			// Reloads oauth; if it is still null the access token key is not written, while the
			// openid and type are.
			getTXOauth();
			if (oauth != null) {
				editor.putString("accesstoken", oauth.getAccessToken());
			}
			editor.putString("openid",tx_bean.getData().getOpenid());
			editor.putInt("logintype", TX);
			}else if(loginType==QQ){
				editor.putString("accesstoken", qqaccesstoken);
				editor.putString("openid", qqopenid);
				editor.putInt("logintype", QQ);	
			}
			editor.putInt("loginout", 0);//登录状态
			editor.commit();
	    }
	
	/**
	 * Sends the registration on a worker thread with the provider id, token, current nickname and
	 * avatar_url, then posts code 9.
	 */
	void weiboRegister() {
		Log.e("result", "weiboRegister");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						LoginUserInfoCommitActivity.this);
				// 等待头像上传结束，再带上它的地址
				if (uploadThread != null) {
					try {
						uploadThread.join();
					} catch (InterruptedException e) {
					}
				}
				if (loginType == Sina) {
					SharedPreferences sp = getSharedPreferences("logindata",
							Activity.MODE_PRIVATE);
					String accesstoken=sp.getString(token, "");
					// Sina always registers with share flag 0; the share for Sina was already
					// posted in run().
					weiboRegisterMap = get.weiboRegister(Sina,
							String.valueOf(sinaBean.getId()), accesstoken,
							ed_nick.getText().toString(), avatar_url,0);
				} else if (loginType == TX) {
					getTXOauth();
					weiboRegisterMap = oauth == null ? null : get.weiboRegister(TX,
							tx_bean.getData().getOpenid(),
							oauth.getAccessToken(), ed_nick
							.getText().toString(), avatar_url,0);
				}else if(loginType==QQ) {
					int isshare=0;
					if(chk_share.isChecked()) {
						isshare=1;
					}
					weiboRegisterMap = get.weiboRegister(QQ,
							qqopenid,qqaccesstoken,ed_nick
							.getText().toString(), avatar_url,isshare);
				}
				mHandler.sendEmptyMessage(9);
			}
		});
		thread.start();
	}

	/** 腾讯oauth认证 */
	void getTXOauth() {
		// OAUTH holds a Base64 string of a Java-serialized OAuthV2 object, decoded and read back
		// here.
		String personBase64 = getSharedPreferences("logindata", MODE_PRIVATE)
				.getString(OAUTH, "");
		if(personBase64.equals("")) {
			finish();
		}
		byte[] base64Bytes = Base64.decode(personBase64.getBytes());

		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			// On any exception the stack trace is printed and oauth keeps the value it had before.
			oauth = (OAuthV2) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the Tencent profile on a worker thread and posts 4 on success or 3 on any failure.
	 */
	void loadTx() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// With a null oauth this thread reports a load failure, which closes the progress
				// dialog from case 1.
				if (oauth != null) {
					UserAPI userAPI = new UserAPI("2.a");
					String response = null;
					try {
						response = userAPI.info(oauth, "json");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The connection is shut down whether or not info returned a response.
					userAPI.shutdownConnection();
					if (response == null) {// 获取数据失败
						mHandler.sendEmptyMessage(3);
					} else {
						Gson gson = new Gson();
						tx_bean = gson.fromJson(response, TXUseInfoList.class);
						// A parsed response still counts as a failure unless its errcode is 0.
						if (tx_bean != null && tx_bean.getErrcode() == 0) {
							mHandler.sendEmptyMessage(4);
						} else {
							mHandler.sendEmptyMessage(3);
						}
					}
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Asks the Sina users API for the profile of sina_uid, parsed as a long, and the listener
	 * posts 3 or 5.
	 */
	void loadSina() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				UsersAPI useapi = new UsersAPI(accessToken);
				useapi.show(Long.parseLong(sina_uid), new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						Log.e(token, "onIOException");
						mHandler.sendEmptyMessage(3);// 加载数据失败

					}

					@Override
					public void onError(WeiboException err) {
						Log.e(token, err.getMessage());
						mHandler.sendEmptyMessage(3);// 加载数据失败
					}

					@Override
					public void onComplete(String info) {
						Gson gson = new Gson();
						sinaBean = gson.fromJson(info, SinaUseBean.class);
						mHandler.sendEmptyMessage(5);
					}

				});
			}
		});
		thread.start();
	}

	/**
	 * Follows Constants.TX_ACCOUNT; success is judged only by "ok" appearing in the response, and
	 * the outcome is only logged.
	 */
	void shout_tx() {
		String result = null;
		if (oauth != null) {
			FriendsAPI api = new FriendsAPI("2.a");

			try {
				result = api.add(oauth, "json", Constants.TX_ACCOUNT, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null && result.indexOf("ok") != -1) {
				Log.e("Tag", "腾讯收听成功");
			} else {
				Log.e("Tag", "腾讯收听失败");
			}
		}
	}

	/**
	 * Posts a Tencent picture status with the share text and Constants.SharePic. Latitude and
	 * longitude are empty strings when no last known location exists, and any failure is thrown to
	 * send_tx.
	 */
	String sendPicWeibo() throws Exception {
		String lat = "";
		String lon = "";
		Location l = getLocation(this);
		if (l != null) {
			lat = l.getLatitude() + "";
			lon = l.getLongitude() + "";
		}
		RequestAPI api = new OAuthV2Request();
		QArrayList paramsList = new QArrayList();

		paramsList.add(new BasicNameValuePair("format", "json"));
		paramsList.add(new BasicNameValuePair("content",
				Constants.ShareString));
		// 添加用户客户端公网IP
		paramsList.add(new BasicNameValuePair("clientip", "203.0.113.10"));
		paramsList.add(new BasicNameValuePair("longitude", lon));
		paramsList.add(new BasicNameValuePair("latitude", lat));
		paramsList.add(new BasicNameValuePair("pic_url", Constants.SharePic));
		paramsList.add(new BasicNameValuePair("syncflag", "0"));
		paramsList.add(new BasicNameValuePair("compatibleflag", "0"));
		String response = api.postContent(
				"https://open.t.qq.com/api/t/add_pic_url", paramsList, oauth);
		return response;
	}

	/**
	 * Any exception from sendPicWeibo is logged and ends the share; run() still posts code 7
	 * afterwards.
	 */
	void send_tx() {
		String result = null;
		try {
			result = sendPicWeibo();
		} catch (Exception e) {
			Log.e("result", e.getMessage() + "");
			e.printStackTrace();
			return;
		}
		if (result != null && result.indexOf("ok") != -1) {
			Log.e("Tag", "腾讯分享成功");
		} else {
			Log.e("Tag", "腾讯分享失败");
		}
	}

	/**
	 * Follows Constants.SINA_ACCOUNT. Each of the three callbacks then either shares, when the
	 * share box is checked, or posts code 7, so the chain always reaches registration.
	 */
	void shout_sina() {
		FriendshipsAPI api = new FriendshipsAPI(accessToken);
		api.create(Constants.SINA_ACCOUNT, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				Log.e(token, "onIOException:" + e.getMessage());
				Log.e("Tag", "sina收听失败");
				if(chk_share.isChecked()) {
					send_sina();
				}else{
					mHandler.sendEmptyMessage(7);
				}
			}

			@Override
			public void onError(WeiboException e) {
				Log.e(token, "WeiboException:" + e.getMessage());
				// An error whose message contains "20506" is logged as a successful follow; either
				// way the flow goes on.
				if (e.getMessage().indexOf("20506") != -1) {
					Log.e("Tag", "sina收听成功");
				} else {
					Log.e("Tag", "sina收听失败");
				}
				if(chk_share.isChecked()) {
					send_sina();
				}else{
					mHandler.sendEmptyMessage(7);
				}
			}

			@Override
			public void onComplete(String result) {
				Log.e("Tag", "sina收听成功");
				if(chk_share.isChecked()) {
					send_sina();
				}else{
					mHandler.sendEmptyMessage(7);
				}
			}
		});
	}
	/**
	 * Copies the asset "weiboshare.jpeg" into the cache file "weiboshare.jpg", recompressed as
	 * JPEG at quality 100, and returns its absolute path. It returns null when the file cannot be
	 * created or the asset does not decode.
	 */
	private String getImageFromAssetsFile() {
		String s=null;
		AssetManager am = getResources().getAssets();
		File cachefile = new File(Environment.getExternalStorageDirectory().toString()
				+ "/MyCircle/user/data/.img/Cache/" + "weiboshare.jpg");
		if (cachefile.exists())
			cachefile.delete();
		
		try {
			// An old copy is deleted first, so createNewFile returning false means the file could
			// not be created. An IOException here is only logged, and the copy is still tried.
			boolean result = cachefile.createNewFile();
			if (!result) {
				return s;
			}
		} catch (IOException e1) {	
			e1.printStackTrace();
		}

		try {
			InputStream is = am.open("weiboshare.jpeg");

			Bitmap image = BitmapFactory.decodeStream(is);
			FileOutputStream fos = new FileOutputStream(cachefile);
			if (image == null) {
				return s;
			}
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		s=cachefile.getAbsolutePath();
		return s;
	}

	/**
	 * Uploads the share text, URL-encoded, with the cached image and the last known location; each
	 * of the three callbacks posts code 7.
	 */
	void send_sina() {
		StatusesAPI api = new StatusesAPI(accessToken);
		String lat = "";
		String lon = "";
		Location l = getLocation(this);
		if (l != null) {
			lat = l.getLatitude() + "";
			lon = l.getLongitude() + "";
		}
		String fname=getImageFromAssetsFile();
		if(fname==null){
			Log.e("file", "gfname is null");
			mHandler.sendEmptyMessage(7);
			fname="";
		}
		api.upload(URLEncoder.encode(Constants.ShareString),
				fname
				, lat, lon, new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						Log.e(token, "onIOException:" + e.getMessage());
						Log.e("Tag", "sina分享失败");
						mHandler.sendEmptyMessage(7);
					}

					@Override
					public void onError(WeiboException e) {
						Log.e(token, "WeiboException:" + e.getMessage());
						Log.e("Tag", "sina分享失败");
						mHandler.sendEmptyMessage(7);
					}

					@Override
					public void onComplete(String result) {
						Log.e("Tag", "sina分享成功");
						mHandler.sendEmptyMessage(7);
					}
				});
	}

	/**
	 * bmTitle takes whatever LoadImage returns, null included, and the view is set only when a
	 * bitmap came back right away. Otherwise the image is left to CallbackImg.
	 */
	public void loadImage(String url, int id) {
		AsyncImage imageload = new AsyncImage();
		ImageView imageView = (ImageView) findViewById(id);
		CallbackImg callbackImpl = new CallbackImg(imageView);
		bmTitle = imageload.LoadImage(url, callbackImpl);
		if (bmTitle != null) {
			imageView.setImageBitmap(bmTitle);
		}
	}

	/**
	 * Uses only last known fixes, GPS first and then the network provider, and never requests a
	 * new one; the result may be null.
	 */
	public static Location getLocation(Context context) {
		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = locMan
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locMan
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			Log.e("aa", "location is null");
		} else {
			Log.e("aa", "getLatitude:" + location.getLatitude());
		}
		return location;
	}

	/**
	 * Follow and share work for the submit thread. QQ goes straight to registration. Sina hands
	 * off to the callback chain of shout_sina or send_sina, which posts 7 itself. Tencent calls
	 * synchronously and then posts 7.
	 */
	@Override
	public void run() {
		if(loginType==QQ) {
		  mHandler.sendEmptyMessage(7);
		}else{
		if (!chk_guanzhuapp.isChecked() && !chk_share.isChecked()) {
			mHandler.sendEmptyMessage(7);
		} else if (loginType == Sina) {
			// Both boxes and follow-only take the same call, because shout_sina checks the share
			// box itself when it finishes.
			if (chk_guanzhuapp.isChecked() && chk_share.isChecked()) {
				shout_sina();
			} else if (chk_guanzhuapp.isChecked()) {
				Log.e(token, "关注");
				shout_sina();
			} else if (chk_share.isChecked()) {
				Log.e(token, "共享");
				send_sina();
			}
		} else if (loginType == TX) {
			if (chk_guanzhuapp.isChecked()) {
				shout_tx();
			}
			if (chk_share.isChecked()) {
				send_tx();
			}
			mHandler.sendEmptyMessage(7);
		}
		}
	}

	/**
	 * Offers gallery or camera. The target file is named by the current time in seconds, so 12345
	 * gives "12345.jpeg" under /MyCircle/user/data/.img/photo/.
	 */
	private void takePhoto() {
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg_choose = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						sdpath = Environment.getExternalStorageDirectory()
								.toString();
						picpath = sdpath + "/MyCircle/user/data/.img/photo/"
								+ new Date().getTime() / 1000 + ".jpeg";
						// 保存照片路径
						SharedPreferences sp = getSharedPreferences("USER",
								MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putString("picpath", picpath);
						editor.commit();

						// Item 1 is the camera (request 0). The gallery (request 1) asks for a 1:1
						// crop at 640 by 640.
						if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(picpath)));
							startActivityForResult(getImageByCamera, 0);
						} else {
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(picpath)));
							getImage.putExtra("crop", "true");
							getImage.setType("image/*");
							getImage.putExtra("aspectX", 1); // 设置这个contentProvider URI 只向我们提供 正方形的图片 ，
							getImage.putExtra("aspectY", 1);
							getImage.putExtra("outputX", 640);
							getImage.putExtra("outputY", 640);
							startActivityForResult(getImage, 1);
						}
					}
				}).create();
		dlg_choose.show();
	}

	/**
	 * Both photo sources lead to ImageRoateActivity with the saved path (request 4); a successful
	 * request 4 posts code 8 to show and upload the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getContentResolver();
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				String picpath = getSharedPreferences("USER", MODE_PRIVATE)
						.getString("picpath", "");
				//跳转旋转综合
				Intent intent = new Intent(LoginUserInfoCommitActivity.this,
						ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", picpath);
				intent.putExtras(bundle);
				startActivityForResult(intent,4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				String picpath = getSharedPreferences("USER", MODE_PRIVATE)
						.getString("picpath", "");
				//跳转旋转综合
				Intent intent = new Intent(LoginUserInfoCommitActivity.this,
						ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", picpath);
				intent.putExtras(bundle);
				startActivityForResult(intent,4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(requestCode==4&&resultCode==RESULT_OK){
			mHandler.sendEmptyMessage(8);
		}
	}

	/**
	 * Saves bmTitle under a time-based name, looks the file up under the photo folder by that
	 * name, and uploads it with the current login type's token and openid.
	 */
	private void uploadAvatar() {
		uploadThread = new Thread() {
			@Override
			public void run() {
				Log.e("result", "头像上传中");
				String url = null;
				String photoname = String.valueOf(new Date().getTime() / 1000)
						+ ".jpeg";
				int i = CreatBmp.SaveImage(LoginUserInfoCommitActivity.this,
						bmTitle, photoname);// 保存照片
				// The save result goes to handler, which shows a toast only for codes 1 to 3.
				handler.sendEmptyMessage(i);
				sdpath = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdpath + "/MyCircle/user/data/.img/photo/"
						+ photoname);
				if (file.exists()) {
					GetDataFromService get = new GetDataFromService(
							LoginUserInfoCommitActivity.this);
					// The upload is retried after a short pause, a limited number of times, until
					// the service returns something other than null, "error" or an empty string.
					int tries = 0;
					do {
						// Tries are 1 to 5, with a 2-second pause before each try after the first;
						// an interrupt during the pause ends the loop.
						if (tries++ > 0) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								break;
							}
						}
						if (loginType == Sina) {
							url = get.upload_avatar(file, "0",sina_token,
									sinaBean.getIdstr(), "");
						} else if (loginType == TX) {
							url = get.upload_avatar(file, "0",
									oauth.getAccessToken(), tx_bean.getData().getOpenid(),
									"");
						} else if (loginType == QQ) {
							url = get.upload_avatar(file, "0",
									qqaccesstoken, qqopenid, "");
						}
					} while ((url == null || url.equals("error")
							|| url.equals("")) && tries < 5);
					// The returned avatar address is stored with every slash turned into %2F, so
					// "a/b.jpg" becomes "a%2Fb.jpg"; weiboRegister passes this value on as is, and
					// it stays null if the saved photo file does not exist or every attempt fails.
					if (url != null && !url.equals("error") && !url.equals("")) {
						avatar_url = url.replace("/", "%2F");
					}
				}
			}
		};
		uploadThread.start();
	}
	/**
	 * Detaches the avatar from the view before recycling it, so the view does not keep drawing the
	 * recycled bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imgTitle != null) {
			imgTitle.setImageBitmap(null);
			if (bmTitle != null && !bmTitle.isRecycled()) {
				bmTitle.recycle();
			}
		}
	}
}
