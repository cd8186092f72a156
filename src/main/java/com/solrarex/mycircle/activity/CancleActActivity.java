/*
 * Lets the user cancel an event, optionally with an SMS notice. The confirm button shows a spinner
 * and calls the service from a background thread; the handler then reads the shared result string
 * on the UI thread. On "ok" the activity returns result code 6 to its caller and closes.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.util.GetDataFromService;

public class CancleActActivity extends YouMengBaseActivity implements View.OnClickListener {
	private Button btn_back;
	private TextView btn_ok;
	private CheckBox cb_sms;
	/**
	 * uid and sid come from the launching intent's "uid" and "subjectid" extras and are sent
	 * unchanged to the cancel call.
	 */
	private String uid,sid;
	private ProgressDialog pd;
	private String cancle_result;
	private int isSms;

	/**
	 * Created on the UI thread, so the worker's message 0 is handled here, where the dialog and
	 * toasts can be touched.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				pd.dismiss();
				 // Only the exact string "ok" counts as success; any other reply keeps the screen
				 // open so the user can try again.
				 if (cancle_result.equals("ok")) {
					 setResult(6,new Intent());
					Toast.makeText(CancleActActivity.this, "活动取消成功!", 1000).show();
					finish();
				} else {
					Toast.makeText(CancleActActivity.this, "取消失败，请重试!", 1000).show();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cancle_activity);
		uid = this.getIntent().getStringExtra("uid");
		sid= this.getIntent().getStringExtra("subjectid");
		
		btn_ok = (TextView) this.findViewById(R.id.btn_cancleact_ok);
		btn_back = (Button) this.findViewById(R.id.btn_cancleact_back);
		cb_sms = (CheckBox) this.findViewById(R.id.cb_cancleact_sendsms);
		
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_ok) {
			cancle();
		} else if (v == btn_back) {
			finish();
		}
	}
	private void cancle(){
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在取消活动");
		pd.show();
		
		// The checkbox is read on the UI thread before the worker starts, so the thread only sees
		// the stored 1 or 0.
		if (cb_sms.isChecked()) {
			isSms = 1;
		} else {
			isSms = 0;
		}
		new Thread(){
			public void run() {
				GetDataFromService get = new GetDataFromService(CancleActActivity.this);				
				// Passes the subject id, user id, SMS flag and the fixed value 23. It blocks on
				// the worker thread, and the result is stored before message 0 is posted.
				cancle_result = get.delSubject(sid, uid, isSms, 23);
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
}
