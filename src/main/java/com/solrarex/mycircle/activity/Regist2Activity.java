/*
 * Runs a registration step that checks a 4-character verification code for the mobile and session
 * passed in the Intent, and opens Regist3Activity with them on success. A Wait thread counts
 * timewait down once a second and posts message 0, on which handler updates the resend button. The
 * check runs on a worker thread that stores the reply in result and posts message 1. Resending
 * restarts the countdown and, on a "0" reply, swaps in the new session_id for later checks.
 */
package com.solrarex.mycircle.activity;

import java.util.Map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;

/**
 * 注册第二步，输入注册码
 *
 */
public class Regist2Activity extends YouMengBaseActivity implements View.OnClickListener{
	private Button btn_back, btn_check, btn_reget;
	private EditText et_vericode;
	private String sessionid , mobile, result;
	private String regCode;
	private TextView tv_err;
	/**
	 * Countdown thread. A new one is started in onCreate and on every resend.
	 */
	private Wait wait;
	
	private static final int MAX_WAIT_TIME = 180;
	/**
	 * Seconds until resending is allowed, shared between the Wait thread and the handler.
	 */
	private int timewait = 180; //秒
	private ProgressDialog pd;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The handler reads timewait when it runs, not when the message was sent, so the
				// button is re-enabled once the count has reached zero or below.
				if(timewait <= 0){
					btn_reget.setText("重新获取验证码");
					btn_reget.setTextColor(Color.rgb(110, 110, 110));
					btn_reget.setClickable(true);
				}else{
					btn_reget.setText("(" + timewait + "秒后)重新获取验证码");	
				}
				break;
			case 1:
				pd.dismiss();
				// A null reply is reported as a network problem, and "-1" as an invalid or expired
				// code. Any other value counts as success.
				if(result == null){
					Toast.makeText(Regist2Activity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
				}else if(result.equals("-1")){
					tv_err.setVisibility(View.VISIBLE);
					tv_err.setText("无效注册码或注册码已过期,请重新获取注册码！");
					tv_err.setTextColor(Color.rgb(186, 98, 0));
				}else{
					Intent intent = new Intent(Regist2Activity.this,
							Regist3Activity.class);
					intent.putExtra("session", sessionid);
					intent.putExtra("mobile", mobile);
					intent.putExtra("regCode", regCode);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist2);
		sessionid = getIntent().getStringExtra("session");
		mobile = getIntent().getStringExtra("mobile");
		btn_back = (Button)findViewById(R.id.btn_reg2_back);
		btn_check = (Button) findViewById(R.id.btn_reg2_checkveri);
		btn_reget = (Button) findViewById(R.id.btn_reg2_reget);
		et_vericode = (EditText) findViewById(R.id.et_step2_vericode);
		tv_err = (TextView) findViewById(R.id.tv_step2_err);
		btn_back.setOnClickListener(this);
		btn_check.setOnClickListener(this);
		btn_reget.setOnClickListener(this);
		// Resending stays blocked and greyed until the first countdown ends.
		btn_reget.setClickable(false);
		btn_reget.setTextColor(Color.rgb(186, 186, 186));
		wait = new Wait();
		wait.start();
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){//返回
			back();
		}else if(v == btn_check){//检查验证码
			checkVeriCode();
		}else if(v == btn_reget){//重新获取验证码
			reget();
		}
	}
	
	/*
	 * 重新获取验证码
	 */
	private void reget(){
		btn_reget.setClickable(false);
		btn_reget.setTextColor(Color.rgb(186, 186, 186));
		// Restarts the count from the full 180 seconds before the new Wait thread starts.
		timewait = MAX_WAIT_TIME;
		wait = new Wait();
		wait.start();		
		new Thread(){
			public void run() {
				Map<String, String> map = new GetDataFromService(
						Regist2Activity.this).getVeriCode(mobile);
				// The server checks the new code against the session that sent it.
				if (map != null && "0".equals(map.get("result"))) {
					sessionid = map.get("session_id");
				}
			}
		}.start();
	}
	
	/*
	 * 检查验证码是否正确
	 */
	private void checkVeriCode(){
		regCode = et_vericode.getText().toString();
		// Codes of any length other than 4 are refused before any request is made.
		if(regCode.length() == 4){
			pd = new ProgressDialog(this);
			pd.setMessage("请稍后...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			// The value returned by Secrect.getMD5Str is both sent for the check and forwarded to
			// Regist3Activity.
			regCode = Secrect.getMD5Str(regCode);
			new Thread(){
				public void run() {
					GetDataFromService get = new GetDataFromService(Regist2Activity.this);
					result = get.checkVeriCode(sessionid,mobile,regCode);
					handler.sendEmptyMessage(1);
				};
			}.start();
		}else{
			Toast.makeText(this, "验证码有误", 1000).show();
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  
        {  
            back();  
        }  
        return false;  
    }  
	
	private void back(){
		//回到重新输入手机界面
		Intent intent = new Intent(Regist2Activity.this, Regist1Activity.class);
		startActivity(intent);
		finish();
	}
	
	class Wait extends Thread{
		public void run() {
			// Sends one tick per second and decrements after each send. Starting at 180, it sends
			// 181 ticks, the last with timewait at 0, and stops once timewait reaches -1.
			while(timewait >= 0){
				try {
					handler.sendEmptyMessage(0);
					timewait--;
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
