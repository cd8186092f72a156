/*
 * Runs the first registration step: the user enters a phone number, requests a verification code,
 * and then enters the 4-character code to reach Regist3Activity. Each server call runs on its own
 * thread through GetDataFromService and reports back to handler with an empty message: 0 after
 * requesting a code, 1 after checking one. The next button sends message 3 so that input
 * validation runs on the UI thread. The map returned by the code request is kept in result. Its
 * session_id must be present before a check is allowed, and it is passed both to the check and to
 * the next screen. The activity is also the Runnable that drives the once-a-second resend
 * countdown.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;

import java.util.Map;

/**
 * 注册第一步
 *
 */
public class Regist1Activity extends YouMengBaseActivity implements View.OnClickListener,Runnable{
	private Button btn_back,btn_agree;
	private TextView btn_getVeri,tv_agreeregist,tv_err,tv_sendmessage;
	private Button btn_next;
	private EditText et_verificationcode,et_phone;
	/**
	 * regCode holds the typed code until checkVeriCode replaces it with the Secrect.getMD5Str
	 * form, and that form is what reaches Regist3Activity.
	 */
	private String mobile,regCode,session;
	private RelativeLayout rl_help,rl_reg;
	/**
	 * Reply map from the code request, written by a worker thread and read in messages 0, 1 and 3.
	 * Its keys are result, msg and session_id.
	 */
	private Map<String, String> result;
	private Handler handler;
	private String checkResult;
	private ProgressDialog pd;
	/**
	 * Seconds left on the resend countdown, reset to 180 once the countdown ends.
	 */
	private int getVerTime = 180;
	/**
	 * Whether a code may be requested. It is false while the countdown runs.
	 */
	private boolean isClickable = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist1);
		isClickable = true;
		getVerTime = 180;
		btn_back = (Button)findViewById(R.id.btn_reg1_back);
		btn_getVeri = (TextView)findViewById(R.id.btn_reg_getveri);
		et_verificationcode = (EditText)findViewById(R.id.et_verificationcode);
	    tv_sendmessage = (TextView) findViewById(R.id.tv_sendmessage);
	    tv_sendmessage.setOnClickListener(this);
	    btn_next = (Button)findViewById(R.id.btn_next);
	    btn_next.setOnClickListener(this);
		tv_err = (TextView)findViewById(R.id.tv_step1_err);
	    et_phone = (EditText)findViewById(R.id.et_step1_phone);
		rl_reg = (RelativeLayout)findViewById(R.id.rl_reg1);
		btn_back.setOnClickListener(this);
		btn_getVeri.setOnClickListener(this);
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					pd.dismiss();
					// A null map or a missing result key is reported as a network problem.
					if(result != null && result.get("result")!=null){
						if(result.get("result").equals("201")){
							tv_err.setVisibility(View.VISIBLE);
							tv_err.setText("该手机号码已被注册,请使用其它手机号码！");
							Toast.makeText(Regist1Activity.this, "该手机号码已被注册,请使用其它手机号码！", Toast.LENGTH_SHORT).show();
						}else{
							if(result.get("result").equals("-2")){
								tv_err.setVisibility(View.VISIBLE);
								tv_err.setText("获取验证码次数太频繁，请稍后再试！");
							}else if(result.get("result").equals("0")){
								// The countdown is started only when it is not already running,
								// because run() clears isClickable on its first tick.
								if(isClickable){
									tv_err.setText("");
									handler.postDelayed(Regist1Activity.this,1000);
									btn_getVeri.setBackgroundResource(R.drawable.btn_registok_press);
									btn_getVeri.setTextColor(Color.rgb(110, 110, 110));
								}
							}else{
								tv_err.setVisibility(View.VISIBLE);
								tv_err.setText(result.get("msg"));
							}
						}
						
					}else{
						Toast.makeText(Regist1Activity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
					}
					break;
				case 1:
					pd.dismiss();
					if(checkResult == null){
						Toast.makeText(Regist1Activity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
					}else if(checkResult.equals("-1")){
						tv_err.setVisibility(View.VISIBLE);
						tv_err.setText("无效注册码或注册码已过期,请重新获取注册码！");
						tv_err.setTextColor(Color.rgb(186, 98, 0));
					}else{
						Intent intent = new Intent(Regist1Activity.this,
								Regist3Activity.class);
						// The session comes from the earlier code request stored in result.
						intent.putExtra("session", result.get("session_id"));
						intent.putExtra("mobile", mobile);
						intent.putExtra("regCode", regCode);
						startActivity(intent);
						finish();
					}
					break;
				case 3:
					regCode = et_verificationcode.getText().toString();
					mobile = et_phone.getText().toString();
					// Numbers shorter than 11 characters are refused, and longer ones are
					// accepted.
					if(mobile.length() < 11){
						Toast.makeText(Regist1Activity.this, "请输入正确的手机号码", 1000).show();
					}else{
						if(regCode.length() != 4){
							Toast.makeText(Regist1Activity.this, "验证码有误", 1000).show();		
						 }else{ 
							 // A check needs the session_id from an earlier successful code
							 // request.
							 if(result != null && result.get("session_id") != null){
								if(pd != null && pd.isShowing()){
				             			pd.dismiss();
				             		}
				             		pd = new ProgressDialog(Regist1Activity.this);
				             		pd.setMessage("请稍后...");
				             		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				             		if(pd != null && !pd.isShowing())
				             		pd.show();
				             		checkVeriCode();
								}else{
									Toast.makeText(Regist1Activity.this, "请先获取验证码", 1000).show();
								}
							}
					}
					
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){//返回
			back();
		}else if(v == btn_getVeri){//获取验证码
			if(isClickable){
				getVeriCode();
			}
		}else if(v == btn_agree){
			rl_help.setVisibility(View.GONE);
			rl_reg.setVisibility(View.VISIBLE);
		}else if(btn_next == v){
			handler.sendEmptyMessage(3);
		}else if(tv_sendmessage == v){
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:13000000000"));
			sendIntent.putExtra("sms_body", "无法获取验证码，请尽快将验证码发送到我的手机。谢谢！");
			startActivity(sendIntent);
		}
	}
	/**
	* 获取验证码
	*/
	private void getVeriCode(){
		mobile = et_phone.getText().toString();
		if(mobile.length() < 11){
			Toast.makeText(Regist1Activity.this, "请输入正确的手机号码", 1000).show();
		}else{
			pd = new ProgressDialog(Regist1Activity.this);
			pd.setMessage("请稍后...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			new Thread(){
				public void run() {
					GetDataFromService get = new GetDataFromService(Regist1Activity.this);
					result = get.getVeriCode(mobile);
					handler.sendEmptyMessage(0);
				};
			}.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending countdown ticks so that run() does not update views after the activity
		// is destroyed.
		if(handler!= null && getVerTime>0){
			handler.removeCallbacks(this);
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the first press of the back key is handled. Repeats from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  
        {  
            back();  
        }  
        return false;  
    }  
	
	private void back(){
		//回到登陆界面
		Intent intent = new Intent(Regist1Activity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void run() {
		// Each tick shows the current count and reposts itself one second later. Starting from
		// 180, the button shows 180 down to 1. The tick that finds 0 restores the button, allows a
		// new request and resets the count.
		isClickable =false;
		btn_getVeri.setText("获取中" + "(" + getVerTime + ")");
		if(getVerTime>0){
			getVerTime--;
			handler.postDelayed(this, 1000);
		}else{
			btn_getVeri.setText("重新获取");
			btn_getVeri.setBackgroundResource(R.drawable.btn_registok_selector);
			btn_getVeri.setTextColor(Color.rgb(174, 173, 169));
			isClickable = true;
			getVerTime = 180;
		}
	}
	
	/**
	* 检查验证码是否正确
	*/
	private void checkVeriCode(){
		// regCode is overwritten here. Message 3 re-reads the typed text before every call, so
		// each check starts from what the user entered.
		regCode = Secrect.getMD5Str(regCode);
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						Regist1Activity.this);
				// Reads session_id from result on the worker thread. Message 3 has already
				// confirmed it is present.
				checkResult = get.checkVeriCode(result.get("session_id"),
						mobile, regCode);
				handler.sendEmptyMessage(1);
			}
		}.start();
		 
	}
	
	
	
}
