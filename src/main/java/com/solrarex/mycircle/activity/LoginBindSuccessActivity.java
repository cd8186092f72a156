/*
 * Shows the result of binding a Tencent Weibo, Sina Weibo or QQ account and, when the enter button
 * is pressed, can follow the app's account and post a share image before it opens the main tab
 * screen. The login type and tokens come from the "logindata" preferences, and the bound user and
 * provider bean come from the intent extras. The button posts message 6, which shows a progress
 * dialog and starts run() on a new thread; run() picks the follow and share steps from the type
 * and the checkbox states. Completion is signalled by posting message 7, which stores the user in
 * the application object, the database and the "USER" preferences, then opens MainTabActivity.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.SinaUseBean;
import com.solrarex.mycircle.entity.TXUseInfoList;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.DBUtil;
import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.api.RequestAPI;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Request;
import com.tencent.weibo.utils.QArrayList;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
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

import org.apache.http.message.BasicNameValuePair;

public class LoginBindSuccessActivity extends YouMengBaseActivity implements
		View.OnClickListener, Handler.Callback, Runnable {
	private TextView tv_opname;
	private ImageView img_oplogo;
	/**
	 * Read from preferences in onCreate; every branch in run() and saveinfo() depends on it, and
	 * onCreate closes the activity for any value other than 1, 2 or 4.
	 */
	private int loginType=0;
	/**
	 * Sina token that send_sina uploads with. It is set only by shout_sina or by the share-only
	 * branch of run, so it stays null when neither checkbox was ticked.
	 */
	public Oauth2AccessToken accessToken;
	/**
	 * Created together with the activity, so handleMessage runs messages 6 and 7 on that thread's
	 * looper, even when they are posted from the worker thread or from SDK callbacks.
	 */
	Handler mHandler = new Handler(this);
	private Button btn_enter;
	private CheckBox chk_guanzhuapp;
	private CheckBox chk_share;
	private ProgressDialog dialog;
	private TXUseInfoList tx_bean;
	private SinaUseBean sinaBean;
	private UserBean userBean;
	private String qqopenid;
	private String qqaccesstoken;
	private String qqnick;
	private String qqtitle;
	// 腾讯授权保存内容
	public static final String OAUTH = "oauth";
	// 登录的类型
	public static final String Type = "type";
	public String sina_uid;
	public String sina_token;
	public String sina_expire_in;
	/**
	 * Filled by getTXOauth from the stored serialized login; it stays null when that string cannot
	 * be read back, which shout_tx and saveinfo check before use.
	 */
	public OAuthV2 oauth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginbindsucess);
		tv_opname = (TextView) findViewById(R.id.tv_opname);
		img_oplogo = (ImageView) findViewById(R.id.img_oplogo);
		
		SharedPreferences sp=this.getSharedPreferences("logindata", Context.MODE_PRIVATE);
		qqopenid=sp.getString("qq_openid", "");
		qqaccesstoken=sp.getString("qq_accesstoken", "");
		loginType=sp.getInt(Type, 0);
		
		// Must run before the branch below, because the QQ case hides the checkboxes that it looks
		// up; calling it later would throw a NullPointerException there.
		initView();
		
		// Message 7 and saveinfo dereference this bean, and getSerializableExtra returns null when
		// the extra is absent.
		userBean=(UserBean) this.getIntent().getSerializableExtra("userBean");
		// 1: 腾讯微博, 2: 新浪微博, 4: QQ
		if (loginType!=2&&loginType!=1&&loginType!=4) {
			Toast.makeText(this, "登录类型未定义", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			if (loginType==1) {
				img_oplogo.setBackgroundResource(R.drawable.txlogo);
				tv_opname.setText("腾讯微博账号绑定成功！");
				if (this.getIntent().getSerializableExtra("bean")!=null) {
					tx_bean=(TXUseInfoList) this.getIntent().getSerializableExtra("bean");
				}
			}else if (loginType==2) {
				img_oplogo.setBackgroundResource(R.drawable.sinalogo);
				tv_opname.setText("新浪微博账号绑定成功！");
				if (this.getIntent().getSerializableExtra("bean")!=null) {
					sinaBean=(SinaUseBean) this.getIntent().getSerializableExtra("bean");
				}
			}else if (loginType==4) {
				img_oplogo.setBackgroundResource(R.drawable.qq);
				tv_opname.setText("QQ账号绑定成功！");
				qqnick=this.getIntent().getStringExtra("nick");
				qqtitle=this.getIntent().getStringExtra("title");
				// QQ offers neither follow nor share, and run() goes straight to message 7 for
				// type 4.
				chk_guanzhuapp.setVisibility(View.GONE);
				chk_share.setVisibility(View.GONE);
			}
			
		}
	}
	
	void initView(){
		btn_enter=(Button) findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(this);
		chk_guanzhuapp=(CheckBox) findViewById(R.id.chk_guanzhuapp);
		chk_share=(CheckBox) findViewById(R.id.chk_share);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			// Routed through the handler, so the dialog and the worker thread are both started
			// from handleMessage.
			mHandler.sendEmptyMessage(6);
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			// Not cancelable, so the user cannot dismiss it while run() or the network callbacks
			// are still pending; only message 7 closes it.
			dialog =new ProgressDialog(this);
			dialog.setMessage("数据提交中...");
			dialog.setCancelable(false);
			dialog.show();
			// The activity itself is the Runnable, so the network calls in run() stay off the UI
			// thread.
			new Thread(this).start();
			break;
		case 7:
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}
			// Message 7 copies the bound user into the application object first, so the later
			// screens can read uid, session and secret from it.
			ApplicationCfg appCfg = (ApplicationCfg) getApplication();
			appCfg.setUid(userBean.getF_user_id());
			appCfg.setUserName(userBean.getF_user_name());
			appCfg.setAvatar(userBean.getF_avatar_url());
			appCfg.setU_secret(userBean.getUsecret());
			appCfg.setSession_id(userBean.getSession_id());
			appCfg.setUser_circle_size(userBean.getUser_circle_size());

			// saveUserInfo is called statically, while saveSession needs the instance built here.
			DBUtil dbUtil  = new DBUtil(this);
			DBUtil.saveUserInfo(userBean);
			dbUtil.saveSession(userBean.getSession_id(),
					userBean.getUsecret(), userBean.getF_user_id());
			//保存信息
			saveinfo(userBean);
			Intent intent=new Intent(this, MainTabActivity.class);
			// CLEAR_TOP drops any activities stacked above an existing MainTabActivity, and
			// finish() then removes this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}
	
	
	/**
	 * The "oauth" preference holds Base64 text of a Java-serialized OAuthV2, and this method
	 * reverses both steps. Every deserialization failure is only printed and leaves oauth at its
	 * previous value.
	 */
	void getTXOauth(){
		//从SharedPreferences中读取序列化的oauth实例
		String personBase64 =this.getSharedPreferences("logindata", MODE_PRIVATE).getString(LoginBindSuccessActivity.OAUTH, "");
		if (personBase64.equals("")) {
			finish();
		}
		byte[] base64Bytes =Base64.decode(personBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			oauth =  (OAuthV2) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	//收听腾讯账号
	void shout_tx(){	
		// Follows Constants.TX_ACCOUNT through the Tencent friends API. Success is judged only by
		// the reply containing "ok", and a failure is just logged, so the caller carries on either
		// way.
		getTXOauth();
		if (oauth!=null) {
			FriendsAPI api = new FriendsAPI("2.a");
			String result = null;
			try {
				result = api.add(oauth,"json",Constants.TX_ACCOUNT, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// result stays null when api.add throws, and that case is logged as a failure.
			if (result!=null&&result.indexOf("ok")!=-1) {
                Log.e("Tag", "腾讯收听成功");
            }else {
            	Log.e("Tag", "腾讯收听失败");
            }
		}
	}
	//发送带图片链接的腾讯微博
	String sendPicWeibo() throws Exception {
		// Posts ShareString with the remote image Constants.SharePic through the oauth field, so
		// getTXOauth must have run first. Latitude and longitude stay empty strings when no
		// last-known location exists, and request exceptions propagate to the caller.
		Location l = getLocation(this);
		String lat = "";
		String lon = "";
		if (l != null) {
			lat = String.valueOf(l.getLatitude());
			lon = String.valueOf(l.getLongitude());
		}
		
		String result = null;

		RequestAPI api = new OAuthV2Request();
		QArrayList paramsList = new QArrayList();
		paramsList.add(new BasicNameValuePair("format", "json"));
		paramsList.add(new BasicNameValuePair("content", Constants.ShareString));
		paramsList.add(new BasicNameValuePair("clientip", "203.0.113.10"));
		paramsList.add(new BasicNameValuePair("longitude", lon));
		paramsList.add(new BasicNameValuePair("latitude", lat));
		paramsList.add(new BasicNameValuePair("pic_url", Constants.SharePic));
		paramsList.add(new BasicNameValuePair("syncflag", "0"));
		paramsList.add(new BasicNameValuePair("compatibleflag", "0"));

		result = api.postContent("https://open.t.qq.com/api/t/add_pic_url",
				paramsList, oauth);
		return result;

	}
	//分享腾讯账号
	void send_tx(){
		// Uploads ShareString with the locally cached image. Any exception logs its message and
		// ends the method; otherwise the reply is checked for "ok".
		String result;
		try {
			TAPI api = new TAPI("2.a");
			// shout_tx loads oauth only when following is also checked, so load it here if it is
			// still null. Any exception ends up in the catch below.
			if (oauth==null) {
				getTXOauth();
			}
			result = api.addPic(oauth, "json",Constants.ShareString,"127.0.0.1",getImageFromAssetsFile());
		} catch (Exception e) {
			Log.e("result", ""+e.getMessage());
			e.printStackTrace();
			return;
		}
		if (result!=null&&result.indexOf("ok")!=-1) {
            Log.e("Tag", "腾讯分享成功");
        }else {
        	Log.e("Tag", "腾讯分享失败");
        }
	}
	//收听sina账号
	 void shout_sina(){
		// Rebuilds accessToken from the stored Sina token and expiry so that send_sina can reuse
		// it. The follow request is asynchronous: each of the three callbacks chains to send_sina
		// when share is checked and otherwise posts message 7, so the outcome of the follow never
		// stops the flow.
		SharedPreferences sp = getSharedPreferences("logindata", MODE_PRIVATE);
		sina_uid = sp.getString("uid", "");
		sina_token = sp.getString("token", "");
		sina_expire_in = sp.getString("expire_in", "");
		accessToken = new Oauth2AccessToken(sina_token, sina_expire_in);
		FriendshipsAPI api=new FriendshipsAPI(accessToken);
		api.create(Constants.SINA_ACCOUNT, new RequestListener() {
		            @Override
		            public void onComplete(String response) {
		                Log.e("Tag","sina收听成功");
		                if (chk_share.isChecked()) {
		    				//分享
		    				send_sina();
		    			}else {
		    				mHandler.sendEmptyMessage(7);
		    			}
		            }
		  
		            @Override
		            public void onIOException(IOException e) {
		                Log.e("token","onIOException:"+e.getMessage());
		                Log.e("Tag","sina收听失败");
		                if (chk_share.isChecked()) {
		                	//分享
		    				send_sina();
		    			}else {
		    				mHandler.sendEmptyMessage(7);
		    			}
		            }
		  
		            @Override
		            public void onError(WeiboException e) {
		                Log.e("token","WeiboException:"+e.getMessage());	
		                // An error message that contains 20506 is logged as a successful follow;
		                // the flow continues the same way in both cases.
		                if (e.getMessage().indexOf("20506")!=-1) {
							Log.e("Tag", "sina收听成功");
						}else{
							Log.e("Tag", "sina收听失败");
						}
		                if (chk_share.isChecked()) {
		                	//分享
		    				send_sina();
		    			}else {
		    				mHandler.sendEmptyMessage(7);
		    			}
		            }
		});
	}
	//将assets中的分享图片缓存到SD卡，返回缓存路径
	private String getImageFromAssetsFile() {
		// Returns null only when createNewFile returns false or the asset cannot be decoded. In
		// every other case it returns the path, even after a caught IOException.
		String s = null;
		AssetManager am = this.getResources().getAssets();
		// A fixed path under external storage; once the file exists, its contents are never
		// checked or rewritten.
		File cachefile=new File(Environment.getExternalStorageDirectory().toString()+"/MyCircle/user/data/.img/Cache/"+"weiboshare.jpg");  
		//如果缓存存在
        if (cachefile.exists()) {
        	//返回缓存图片地址
			s=cachefile.getAbsolutePath();
		}
        else {//缓存不存在
        	//创建新的缓存图片地址
        	try {
				if (!cachefile.createNewFile()) {
					return s;
				}
			} 
        	catch (IOException e1) {
				e1.printStackTrace();
			}
			InputStream is;
			try {
				is = am.open("weiboshare.jpeg");
				Bitmap image = BitmapFactory.decodeStream(is);
				//创建文件输出流
				FileOutputStream fos=new FileOutputStream(cachefile);
				if (image == null) {
					return s;
				}
				//压缩图片
				image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			s=cachefile.getAbsolutePath();
		}
        return s;
	}	
	//分享sina账号
	void send_sina(){
		// Uses accessToken as it is, so the caller must build it first. When the image path is
		// null, message 7 is posted at once and the upload is still attempted with an empty path.
		StatusesAPI api=new StatusesAPI(accessToken);
		
		Location l = getLocation(this);
		String lat="";
		String lon="";
		if (l != null) {
			lat = String.valueOf(l.getLatitude());
			lon = String.valueOf(l.getLongitude());
		}
		String fname=getImageFromAssetsFile();
		if (fname==null) {
			Log.e("file", "gfname is null");
			mHandler.sendEmptyMessage(7);
			fname="";
		}
        // Uses accessToken as built before this call.
        api.upload(URLEncoder.encode(Constants.ShareString), fname, lat, lon, new RequestListener() {
            @Override
            public void onComplete(String response) {
                Log.e("Tag","sina分享成功");
                mHandler.sendEmptyMessage(7);
            }
  
            @Override
            public void onIOException(IOException e) {
                Log.e("token","onIOException:"+e.getMessage());
                Log.e("Tag","sina分享失败");
                mHandler.sendEmptyMessage(7);
            }
  
            @Override
            public void onError(WeiboException e) {
                Log.e("token","WeiboException:"+e.getMessage());
                Log.e("Tag","sina分享失败");
                mHandler.sendEmptyMessage(7);
            }
        }); 

	}
	 /**
	  * Returns the last known GPS fix and falls back to the network provider's; it returns null
	  * when neither has one. No new fix is requested, so the position can be old.
	  */
	 public static Location getLocation(Context context) {
			Location location = null;
			LocationManager loctionManager;
			String contextService = Context.LOCATION_SERVICE;
			// 获取系统服务LOCATION_SERVICE
			loctionManager = (LocationManager) context
					.getSystemService(contextService);
			// 通过GPS获取位置
			location = loctionManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				// 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
				location = loctionManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location == null) {
				Log.e("aa", "location is null");
			} else {
				Log.e("aa", "getLatitude:" + location.getLatitude());
			}
			return location;
		}
	@Override
	public void run() {

		// Runs on the worker thread started by message 6. QQ, and the case with both boxes
		// unchecked, finish at once. Sina hands completion to asynchronous callbacks, while
		// Tencent follows and shares synchronously and then posts message 7 itself.
		if (loginType==4) {
			mHandler.sendEmptyMessage(7);
		}else {
			if (!(chk_guanzhuapp.isChecked()||chk_share.isChecked())) {
				mHandler.sendEmptyMessage(7);
			}else {
				if (loginType==2) {
					if (chk_guanzhuapp.isChecked()&&chk_share.isChecked()) {//如果收听和分享都选中
						//收听，在回调中会执行分享
						shout_sina();
					}else if (chk_guanzhuapp.isChecked()) {//如果只选中收听
						//收听
						Log.e("token", "关注");
						shout_sina();
					}else if (chk_share.isChecked()){//如果只选中分享
						//直接分享
						Log.e("token", "共享");
						// send_sina is reached here without shout_sina, so accessToken is built
						// here first.
						SharedPreferences sp = getSharedPreferences("logindata", MODE_PRIVATE);
						sina_token = sp.getString("token", "");
						sina_expire_in = sp.getString("expire_in", "");
						accessToken = new Oauth2AccessToken(sina_token, sina_expire_in);
						send_sina();
					}
				}else if (loginType==1) {
					if (chk_guanzhuapp.isChecked()) {//收听
						shout_tx();
					}
					if (chk_share.isChecked()) {//分享
						send_tx();
					}
					mHandler.sendEmptyMessage(7);
				}
			}
		}
	}
	
	/**
	 * Writes the binding to the "USER" preferences. loginout = 0 marks the user as logged in. Type
	 * 2 needs sinaBean and type 1 needs tx_bean, or a NullPointerException is thrown. For type 1 the
	 * access token is skipped if oauth cannot be loaded.
	 */
	private void saveinfo(UserBean bean){
		SharedPreferences sp=this.getSharedPreferences("USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		
		editor.putString("uid", bean.getF_user_id());
		if (loginType==2) {
			// The Sina token is read from preferences again instead of from accessToken, because
			// accessToken is unset when neither box was ticked.
			SharedPreferences sp1 = getSharedPreferences("logindata", MODE_PRIVATE);
			sina_token = sp1.getString("token", "");
				editor.putString("accesstoken", sina_token);
			editor.putString("openid", sinaBean.getIdstr());
			editor.putInt("logintype", 2);
		}else if (loginType==1) {
				// Reloads oauth from preferences even when shout_tx or send_tx already loaded it,
				// so the field is simply reassigned.
				getTXOauth();
			if (oauth!=null) {
				editor.putString("accesstoken", oauth.getAccessToken());
			}
			editor.putString("openid", tx_bean.getData().getOpenid());
			editor.putInt("logintype", 1);
		}else if (loginType==4) {
			editor.putString("accesstoken", qqaccesstoken);
			editor.putString("openid", qqopenid);
			editor.putInt("logintype", 4);
		}
		editor.putInt("loginout", 0);
		// commit() writes synchronously, so the preferences are on disk before MainTabActivity is
		// started.
		editor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginOptionsActivity and closes this screen; every other key goes to the
		// default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {//返回键(返回登录方式界面)
			Intent intent=new Intent(this, LoginOptionsActivity.class);
			startActivity(intent);
			finish();
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
