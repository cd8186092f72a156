/*
 * Lets a user who signed in through Tencent Weibo, Sina Weibo or QQ either bind that account to a
 * phone number and password, or skip ahead to the profile screen. onCreate reads the login type
 * from the "logindata" preferences, loads the platform data and posts a message to mHandler.
 * handleMessage runs each step on the main thread: codes 1, 2 and 6 fill the header, 3 validates
 * input and starts binding, 4 handles the bind result, and 5 shows the downloaded avatar.
 * loadImage and bindAcount do network work on new threads and report back through codes 5 and 4,
 * handing over their results in the fields bm and bindAcountMap.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.SinaUseBean;
import com.solrarex.mycircle.entity.TXUseInfoList;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class LoginBindPhoneActivity extends YouMengBaseActivity implements
		View.OnClickListener, Handler.Callback {
	private ImageView img_oplogo;
	private ImageView img_title;
	private TextView tv_opname;
	private TextView tv_nick;
	private EditText ed_phone;
	private EditText ed_pwd;
	private Button btn_bind;
	private Button btn_skip;

	private String qqnick;
	private String qqtitle;
	private String qqaccesstoken;
	private String qqopenid;

	/**
	 * Stays 0 when the preference is missing, and onCreate then sends the user back to
	 * LoginOptionsActivity.
	 */
	private int loginType = 0;

	public Oauth2AccessToken accessToken;

	private TXUseInfoList txBean;
	private SinaUseBean sinaBean;

	/**
	 * Written by the bind thread just before it posts message 4, and read in case 4; it is null
	 * when no request was made or bindPhone returned null, which shows the network-error toast.
	 */
	private Map<String, Object> bindAcountMap;

	ProgressDialog dialog = null;

	/**
	 * Set by the loadImage thread and read both by case 5 and by the skip button, which passes it
	 * on if the download has finished.
	 */
	public Bitmap bm = null;

	/**
	 * The Handler is created while the activity is instantiated, so it is tied to the main looper
	 * and handleMessage runs on the UI thread even for messages posted from worker threads.
	 */
	Handler mHandler = new Handler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginbindphone);
		initView();
		SharedPreferences sp = getSharedPreferences("logindata", MODE_PRIVATE);
		loginType = sp.getInt("type", 0);
		// 1: Tencent Weibo, 2: Sina Weibo, 4: QQ
		if (loginType == 1
				|| loginType == 2
				|| loginType == 4) {
			if (loginType == 1) {
				txBean = (TXUseInfoList) getIntent().getSerializableExtra(
						"bean");
				// Filling the header goes through the message queue, so it runs after onCreate
				// returns rather than inline.
				mHandler.sendEmptyMessage(1);
				
			} else if (loginType == 2) {
				sinaBean = (SinaUseBean) getIntent().getSerializableExtra(
						"bean");
				mHandler.sendEmptyMessage(2);
			} else if (loginType == 4) {
				qqnick = getIntent().getStringExtra("nick");
				qqtitle = getIntent().getStringExtra("title");
				// For QQ the openid and token come from preferences rather than the intent, and
				// default to empty strings when absent.
				qqopenid = sp.getString("qq_openid","");
				qqaccesstoken = sp.getString("qq_accesstoken","");
				mHandler.sendEmptyMessage(6);
			}
		} else {
			Toast.makeText(this, "登录类型未定义", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginOptionsActivity.class));
			finish();
		}
	}
	
	/**
	 * 初始化
	 */
	void initView() {
		img_oplogo = (ImageView) findViewById(R.id.img_oplogo);
		tv_opname = (TextView) findViewById(R.id.tv_opname);
		img_title = (ImageView) findViewById(R.id.img_title);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(this);
		btn_skip = (Button) findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			img_oplogo.setBackgroundResource(R.drawable.txlogo);
			tv_opname.setText("腾讯微博帐号");
			if(txBean.getData() != null) {
				// The avatar URL is the head value with "/180" appended, e.g. head "h" becomes
				// "h/180".
				loadImage(txBean.getData().getHead() + "/" + 180,
						R.id.img_title);
				tv_nick.setText(txBean.getData().getNick() == null ? ""
						: txBean.getData().getNick());
			} else {
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			img_oplogo.setBackgroundResource(R.drawable.sinalogo);
			tv_opname.setText("新浪微博帐号");
			if(sinaBean != null) {
				loadImage(sinaBean.getProfile_image_url(), R.id.img_title);
				tv_nick.setText(sinaBean.getName() == null ? "" : sinaBean
						.getName());
			} else {
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			// Message 3 comes from the bind button; the dialog is not cancelable, so the user
			// waits until case 4 dismisses it.
			if (chenk()) {
				dialog = new ProgressDialog(LoginBindPhoneActivity.this);
				dialog.setMessage("绑定中...");
				dialog.setCancelable(false);
				dialog.show();
				bindAcount();
			}
			break;
		case 4:
			// Case 4 is only posted by the bind thread, which only starts after case 3 created the
			// dialog.
			dialog.dismiss();
			if (bindAcountMap != null && bindAcountMap.get("result") != null
					&& !bindAcountMap.get("result").toString().equals("")) {
				// A result of "0" means success; any other non-empty result shows the server's
				// msg, or a generic failure toast when msg is missing.
				if (bindAcountMap.get("result").equals("0")) {

					// The success screen gets the returned user plus the same platform extras that
					// the skip path sends.
					UserBean bean = (UserBean) this.bindAcountMap.get("user");
					
					Intent intent2 = new Intent(LoginBindPhoneActivity.this,
							LoginBindSuccessActivity.class);
					intent2.putExtra("userBean", bean);
					if (this.loginType == 1) {
						intent2.putExtra("bean", this.txBean);
					} else if (this.loginType == 2) {
						intent2.putExtra("bean", this.sinaBean);
					} else if (loginType == 4) {
						intent2.putExtra("nick", qqnick);
						intent2.putExtra("title", qqtitle);
					}
					startActivity(intent2);
					finish();
				} else {
					if (bindAcountMap.get("msg") != null) {
						Toast.makeText(
								LoginBindPhoneActivity.this,
								bindAcountMap.get("msg").toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginBindPhoneActivity.this, "数据提交失败",
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Toast.makeText(LoginBindPhoneActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			ImageView imageView = (ImageView) findViewById(R.id.img_title);
			// decodeStream can return null for undecodable data, in which case the image view is
			// left unchanged.
			if (bm != null) {
				imageView.setImageBitmap(bm);
			}
			break;
		case 6:
			img_oplogo.setBackgroundResource(R.drawable.qq);
			tv_opname.setText("QQ帐号");
			if(qqtitle != null) {
				loadImage(qqtitle,R.id.img_title);
			}
			if(qqnick != null) {
				tv_nick.setText(qqnick);
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}

	/**
	 * 数据检查
	 */
	boolean chenk() {
		// The phone is checked before the password, so at most one toast appears; text of only
		// spaces counts as filled.
		boolean flag = false;
		if (ed_phone.getText().toString().equals("")) {
			Toast.makeText(LoginBindPhoneActivity.this, "电话号码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (ed_pwd.getText().toString().equals("")) {
			Toast.makeText(LoginBindPhoneActivity.this, "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			Intent intent = new Intent(this, LoginUserInfoCommitActivity.class);
			// bm is still null if the avatar download has not finished or has failed; then only a
			// log line is written.
			if (bm != null) {
				intent.putExtra("bm", bm);
			} else {
				Log.e("result", "bm is null");
			}
			if (this.loginType == 1) {
				intent.putExtra("bean", this.txBean);
			} else if (this.loginType == 2) {
				intent.putExtra("bean", this.sinaBean);
			} else if (loginType == 4) {
				intent.putExtra("nick", qqnick);
				intent.putExtra("title", qqtitle);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.btn_bind:
			mHandler.sendEmptyMessage(3);
			break;
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param id 图片控件id
	 */
	public void loadImage(final String url, final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// On a bad URL or an I/O error only the stack trace is printed, no message 5 is
				// sent and the avatar stays blank.
				try {
					bm = BitmapFactory
							.decodeStream(new URL(url).openStream());
					mHandler.sendEmptyMessage(5);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leads to LoginOptionsActivity instead of the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, LoginOptionsActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 绑定帐号
	 */
	void bindAcount() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(
						LoginBindPhoneActivity.this);
				// The password is sent only as its MD5 string from Secrect.getMD5Str.
				String md5pwd = Secrect.getMD5Str(ed_pwd.getText()
						.toString());
				if (loginType == 2) {
					SharedPreferences sp = getSharedPreferences(
							"logindata", LoginBindPhoneActivity.MODE_PRIVATE);
					// The Sina access token is read from preferences under "token", and the Sina
					// user id comes from sinaBean.
					String accesstoken = sp.getString("token", "");
					bindAcountMap = get.bindPhone(2,
							ed_phone.getText().toString(), md5pwd,
							String.valueOf(sinaBean.getId()), accesstoken);
				} else if (loginType == 1) {
					// The Tencent token comes from the OAuthV2 object restored by getTXOauth; if
					// none could be restored, bindAcountMap becomes null.
					getTXOauth();
					bindAcountMap = oauth == null ? null : get.bindPhone(1,
							ed_phone.getText().toString(), md5pwd,
							String.valueOf(txBean.getData().getOpenid()),
							oauth.getAccessToken());
				} else if (loginType == 4) {
					bindAcountMap = get.bindPhone(4, 
							ed_phone.getText().toString(), md5pwd, qqopenid, qqaccesstoken);
				}

				// Message 4 is sent whatever branch ran, so the progress dialog is always
				// dismissed.
				mHandler.sendEmptyMessage(4);
			}
		});
		thread.start();
	}
	/**
	 * Set by getTXOauth; it keeps its earlier value, null at first, when decoding fails.
	 */
	public OAuthV2 oauth;
	/**
	 * 获取腾讯微博授权对象
	 */
	@SuppressWarnings("deprecation")
	void getTXOauth() {
		SharedPreferences sp = getSharedPreferences("logindata", MODE_PRIVATE);
		// The stored value is Base64 text of a Java-serialized OAuthV2, decoded and then read back
		// with ObjectInputStream.
		String personBase64 = sp.getString("oauth", "");
		if (personBase64.equals("")) {
			// finish() only schedules the activity to close; the method goes on, and an empty
			// string yields an empty stream whose ObjectInputStream header read throws an
			// IOException, leaving oauth unchanged.
			finish();
		}
		byte[] base64Bytes = Base64.decode(personBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			oauth = (OAuthV2) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The checks skip the finish call when BindOrRegistActivity.me is null or already
		// finishing, and it runs before the base onDestroy.
		if (BindOrRegistActivity.me != null
				&& !BindOrRegistActivity.me.isFinishing()) {
			BindOrRegistActivity.me.finish();
		}
		super.onDestroy();
	}
	
}
