/*
 * Composes a reply to a comment, limited to 140 characters, and posts it through
 * GetDataFromService on a worker thread. The result string returns to the main thread through
 * handler message 0. On "ok" the screen sends result code 3 with the text and reply_name; on
 * anything else it stays open for a retry. Unsent text is kept as a draft in shared preferences
 * keyed by the user id. onCreate restores the draft, and onDestroy saves it unless the send
 * succeeded.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.StringUtil;

public class CommCommActivity extends YouMengBaseActivity implements View.OnClickListener{
	private Button btn_back;
	private Button btn_finish;
	
	private EditText et_comm_text;	
	private TextView tv_comm_length,tv_title;
	/**
	 * Characters left. While length is negative the button below stays disabled.
	 */
	private int length = 140;
	private String content,send_result;
	/**
	 * Read from the launching intent, except uid, which comes from ApplicationCfg; pid also
	 * decides the request type in sendComm.
	 */
	private String sid,uid,cid,pid,reply_id,reply_name;
	private ProgressDialog pb;
	private ApplicationCfg appCfg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_comm);
		
		sid=getIntent().getStringExtra("subjectid");
		cid=getIntent().getStringExtra("circleid");
		pid=getIntent().getStringExtra("pid");
		reply_id=getIntent().getStringExtra("reply_id");
		reply_name=getIntent().getStringExtra("reply_name");
		appCfg = (ApplicationCfg)getApplication();
		uid = appCfg.getUid();
		btn_back = (Button)findViewById(R.id.btn_sendcomm_back);
		btn_finish  = (Button)findViewById(R.id.btn_sendcomm_finish);
		btn_finish.setText("发送");
		et_comm_text=(EditText)findViewById(R.id.et_comm_content);
		tv_comm_length=(TextView)findViewById(R.id.tv_comm_input_count);
		tv_title=(TextView)findViewById(R.id.tv_sendcomm_title);
		tv_title.setText("评论回复");
		pb=new ProgressDialog(this);
		
		// Sending stays off until the watcher sees between 1 and 140 characters.
		btn_finish.setClickable(false);
		btn_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);  
		btn_finish.setClickable(false);
		
		et_comm_text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Example: 150 characters give length -10, so the second check disables the
				// button; 0 characters give 140, which the first check enables and the second
				// disables again.
				length = 140 - et_comm_text.getText().length();
				if (length >= 0) {
					btn_finish.setClickable(true);
					btn_finish.setBackgroundResource(R.drawable.btn_enter_title_selector);
					btn_finish.setTextColor(Color.WHITE);
				}
				// An empty field, or one over the limit, disables sending.
				if(length < 0 || et_comm_text.getText().length() == 0){
					btn_finish.setClickable(false);
					btn_finish.setTextColor(Color.argb(0xff, 0x6f, 0xa6,0x98));
					btn_finish.setBackgroundResource(R.drawable.bg_btn_waitpub);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// Shows the count from before this edit; afterTextChanged replaces it with the
				// updated one.
				tv_comm_length.setText(String.valueOf(length));
			}

			public void afterTextChanged(Editable s) {
				tv_comm_length.setText(String.valueOf(length));
			}
		});
		
		content = getSavedContent();
		// Setting the saved draft fires the watcher, so a restored draft of 1 to 140 characters
		// enables sending at once and updates the counter.
		et_comm_text.setText(content);
	}

	public void onClick(View v) {
		if (v == btn_back) {
			// Result code 4 with no data marks a cancel; onDestroy still keeps the text as a
			// draft.
			this.setResult(4, null);
			this.finish();
		} else if (v == btn_finish) {
			pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pb.setMessage("正在发表...");
			pb.setCancelable(true);
			pb.show();
				
			content = et_comm_text.getText().toString();
			InputMethodManager imm = (InputMethodManager) this
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_comm_text.getWindowToken(), 0);
			sendComm(content);
		}
    }
		
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb.dismiss();
				// send_result is written by the worker thread before it sends this message.
				if(send_result.equals("ok")){
					Toast.makeText(CommCommActivity.this, "评论成功!",  2000).show();
					Intent i=new Intent();
					i.putExtra("result", true);
					i.putExtra("content",content);
					i.putExtra("reply_name", reply_name);
					setResult(3,i);
					// The cleared draft stays cleared, because onDestroy skips saving after an
					// "ok".
					saveContent("");
					finish();
				}else{
					Toast.makeText(CommCommActivity.this, "评论失败,请重试！",  2000).show();
				}
				break;
			}
		};
	};
	
	private void sendComm(String content){
		final String formated=StringUtil.toUTF8(content);
		new Thread(){
			public void run() {
				GetDataFromService get=new GetDataFromService(CommCommActivity.this);
				int type;
				// A pid selects request type 18, otherwise type 1.
				if(pid!=null){
					type=18;
				}else{
					type=1;
				}
				send_result=get.sendComm(cid,uid,sid, formated, -1, type, reply_id, pid);
			handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Any outcome but a confirmed "ok", including no send at all, stores the current text as a
		// draft.
		if(send_result==null||!send_result.equals("ok")){
			saveContent(et_comm_text.getText().toString());
		}
		super.onDestroy();
	}
	

	private String getSavedContent(){
		// The preference file name includes uid, so each user keeps a separate draft.
		SharedPreferences sp = getSharedPreferences("commcomm"+uid, Activity.MODE_PRIVATE);
		String content = sp.getString("content", "");
		return content;
	}
	
	private void saveContent(String savecontent){
		SharedPreferences sp = getSharedPreferences("commcomm"+uid, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sedt = sp.edit();
		sedt.putString("content", savecontent);
		sedt.commit();
	}
}
