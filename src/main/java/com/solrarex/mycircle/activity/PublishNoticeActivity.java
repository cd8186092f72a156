/*
 * Lets the user write a text post for a circle and send it to the server. The circle id comes from
 * the "circleid" intent extra, and tapping the circle label lets the user pick another one through
 * SelectCircleActivity. A TextWatcher keeps a remaining-character counter and enables the publish
 * button only while the field has text. Publishing runs the network call on a background thread,
 * stores the reply in result, and signals the main-thread handler, which closes the spinner and
 * finishes the screen on "ok".
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.StringUtil;

public class PublishNoticeActivity extends YouMengBaseActivity implements View.OnClickListener{

    private TextView sp_circle;
    private EditText et_content ;
    private Button btn_publish;
    private Button btn_cancle;
    private ApplicationCfg appCfg;
    private String cid,uid;
    /**
     * Characters left out of 200, recomputed on each text change; for example, 35 typed characters
     * give 200 - 35 = 165.
     */
    private int length=200;
    private TextView tv_content_length;
    /**
     * "0" or null means no circle is chosen, and publish() refuses to send in that case.
     */
    private String curr_cid = "0";
    /**
     * Passed unchanged to publish_discuss as the post's subtype.
     */
    private String subtype="2";
    private String content;
    private ProgressDialog pd;
    /**
     * Written by the worker thread in publish() and read by the handler after message 0 arrives.
     */
    String result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publish_notice);
        appCfg=(ApplicationCfg) getApplication();
        uid = appCfg.getUid();
        pd=new ProgressDialog(this);
        cid=getIntent().getStringExtra("circleid");
        // If the extra is absent, curr_cid is null and publish() shows the "choose a circle" toast
        // until a circle is picked.
        curr_cid = cid ;
        init();
    }

    private void init() {
        sp_circle=(TextView)findViewById(R.id.sp_notice_circle);
        et_content=(EditText)findViewById(R.id.et_notice_content);
        btn_publish=(Button)findViewById(R.id.btn_notice_publish);
        btn_cancle=(Button)findViewById(R.id.btn_notice_back);
        btn_cancle.setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        sp_circle.setOnClickListener(this);
        // The field starts empty, so publishing stays disabled until onTextChanged sees text.
        btn_publish.setClickable(false);
        tv_content_length = (TextView)findViewById(R.id.tv_notice_input_count);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(length >=0 ){
                    length = 200-et_content.getText().length();
                }
                // An empty field restores the disabled look and behaviour, so clearing the text
                // blocks publishing again.
                if (et_content.getText().length()==0){
                    btn_publish.setClickable(false);
                    btn_publish.setBackgroundResource(R.drawable.bg_btn_waitpub);
                    btn_publish.setTextColor(Color.argb(255, 111, 166, 152));
                }else{
                    btn_publish.setClickable(true);
                    btn_publish.setBackgroundResource(R.drawable.btn_enter_title_selector);
                    btn_publish.setTextColor(Color.WHITE);
                }

                if(btn_publish.getText().length()>200){
                    String content = et_content.getText().toString().substring(0,200);
                    btn_publish.setText(content);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Shows the count from the previous onTextChanged, because this callback runs
                // before the new text is measured.
                tv_content_length.setText(length+"");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so the counter shows the updated remaining count.
                tv_content_length.setText(length+"");

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==sp_circle){
            Intent intent = new Intent(this,SelectCircleActivity.class);
            intent.putExtra("curr_cid", curr_cid);
            // Request code 3 is what onActivityResult checks before reading the chosen circle.
            startActivityForResult(intent, 3);
        }else if(v==btn_cancle){
            finish();
        }else if(v==btn_publish){
            publish() ;
        }
    }
    /**
     * 发表
     */
    public void publish(){
        if(curr_cid!=null&&!curr_cid.equals("0")){
            content = et_content.getText().toString();
            // The text is converted with StringUtil.toUTF8 before it is sent.
            content = StringUtil.toUTF8(content);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("正在发表...");
            pd.show();
            // The request runs off the main thread, and the handler brings the outcome back to the
            // main thread.
            new Thread() {
                public void run() {
                    GetDataFromService get = new GetDataFromService(PublishNoticeActivity.this);
                    result = get.publish_discuss(content, subtype, uid, curr_cid, null);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }else{
            Toast.makeText(this, "请选择要发表的圈子", 1000).show();
        }

    }
    /**
     * Created while the activity is constructed on the main thread, so handleMessage can touch
     * views and the dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.dismiss();
                    // Only the exact reply "ok" counts as success; any other reply keeps the
                    // screen open so the text can be sent again.
                    if (result.equals("ok")) {
                        Toast.makeText(PublishNoticeActivity.this, "发表成功", 1000).show();
                        finish();
                    } else {
                        Toast.makeText(PublishNoticeActivity.this, "发表失败", 1000).show();
                    }
                    break;
            }
        };
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only the request code and a non-null intent are checked; resultCode is not.
        if (requestCode == 3 && data != null) {
            // The picked circle id comes back under "cids" and becomes the target used by
            // publish().
            curr_cid = data.getStringExtra("cids");
            String cname = data.getStringExtra("cname");
            sp_circle.setText(cname);
        }

    }
}
