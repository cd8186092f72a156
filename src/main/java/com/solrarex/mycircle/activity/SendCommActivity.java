/*
 * Lets the user write a comment of at most 140 characters, posts it on a background thread and
 * returns the outcome to the calling screen. The finish button leads to sendComm, which stores the
 * server reply in send_result and signals handler, which runs on the main thread, closes the
 * progress dialog and either finishes with result code 3 or shows a failure toast. An unsent draft
 * is kept in the SharedPreferences file "comm"+uid under key "content". It is restored in
 * onCreate, saved again in onDestroy unless the last reply was "ok", and cleared after a
 * successful post.
 */
package com.solrarex.mycircle.activity;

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

/**
 * 发表评论
 *
 */
public class SendCommActivity extends YouMengBaseActivity {

    private ApplicationCfg appCfg;
    private EditText et_comm_text;
    private TextView tv_comm_length;

    private ProgressDialog pb;
    private Button btn_back;
    private Button btn_finish;
    private String uid;
    private String sid;

    // 获取发表信息的返回值
    private String send_result;
    private String cid;
    private String content;

    private String pid;

    /**
     * Characters left out of 140, recomputed on every edit and shown in tv_comm_length.
     */
    private int length = 140;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_comm);
        // A null pid selects comment type 0 in sendComm, and a non-null pid selects type 17.
        sid = getIntent().getStringExtra("subjectid");
        cid = getIntent().getStringExtra("circleid");
        pid = getIntent().getStringExtra("pid");
        appCfg = (ApplicationCfg) getApplication();
        // uid must be read before getSavedContent, since the draft file name is "comm"+uid.
        uid = appCfg.getUid();

        btn_back = (Button) findViewById(R.id.btn_sendcomm_back);
        btn_finish = (Button) findViewById(R.id.btn_sendcomm_finish);
        et_comm_text = (EditText) findViewById(R.id.et_comm_content);
        tv_comm_length = (TextView) findViewById(R.id.tv_comm_input_count);
        pb = new ProgressDialog(this);
        btn_finish.setClickable(false);//此时完成按钮不可点击

        et_comm_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // For example, 150 typed characters give 140 - 150 = -10, so the second branch
                // disables the button.
                length = 140 - et_comm_text.getText().length();
                if (length >= 0) {
                    btn_finish.setClickable(true);//此时完成按钮可点击
                    btn_finish
                            .setBackgroundResource(R.drawable.btn_enter_title_selector);
                    btn_finish.setTextColor(Color.WHITE);
                }

                // Empty text also disables the button, even though length is then 140 and the
                // first branch has just enabled it.
                if (length < 0 || et_comm_text.getText().length() == 0) {

                    btn_finish.setClickable(false);//此时完成按钮不可点击
                    btn_finish.setTextColor(Color.argb(255, 111, 166, 152));
                    btn_finish.setBackgroundResource(R.drawable.bg_btn_waitpub);
                }

            }

            // This runs before onTextChanged, so it shows the count from the previous edit.
            // afterTextChanged then shows the updated value.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // 将输入框旁边的数量传过去
                tv_comm_length.setText(String.valueOf(length));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 将输入框旁边的数量传过去
                tv_comm_length.setText(String.valueOf(length));
            }
        });

        // setText fires the TextWatcher, so a restored draft updates the counter and button state.
        content = getSavedContent();
        et_comm_text.setText(content);

        // 返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCommActivity.this.finish();

            }
        });

        // 完成
        btn_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pb.setMessage("正在发表...");
                pb.setCancelable(true);
                pb.show();
                // Stored in the field so the handler can return the sent text in the result
                // intent.
                content = et_comm_text.getText().toString();
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_comm_text.getWindowToken(), 0);
                sendComm(content);
            }
        });
        // setOnClickListener makes the view clickable again, so this re-disables the button after
        // the draft restore. The user must edit the text before sending.
        btn_finish.setClickable(false);//此时完成按钮不可点击
    }

    private void sendComm(String content) {

        // 发表之前将输入的内容转码为utf-8
        String formated = StringUtil.toUTF8(content);

        // The network call runs off the main thread. Its reply reaches the handler only through
        // the send_result field.
        Thread t = new Thread() {
            @Override
            public void run() {
                GetDataFromService get = new GetDataFromService(
                        SendCommActivity.this);
                int type = 0; // 默认类型是评论成员
                if (pid != null) {
                    type = 17; // type为17，表明是评论评论
                }
                send_result = get.sendComm(cid, uid, sid, formated, -1, type,
                        null, pid);

                //根据得到的返回值判断是否发表成功
                handler.sendEmptyMessage(0);
            }

        };
        t.start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage can
     * touch views and dialogs.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pb.dismiss();
                    if (send_result.equals("ok")) {
                        Toast.makeText(SendCommActivity.this, "发表成功!", 2000).show();
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        intent.putExtra("content", content);
                        // The caller receives result code 3 with "result"=true and the posted
                        // "content". The draft is emptied first so it is not restored next time.
                        SendCommActivity.this.setResult(3, intent);
                        saveContent("");
                        SendCommActivity.this.finish();
                    } else {
                        Toast.makeText(SendCommActivity.this, "发表失败,请重试！", 2000).show();
                    }
                    break;

            }
        }
    };

    /**
     * Any exit without an "ok" reply saves the current text as the draft, including the back
     * button and a failed send.
     */
    protected void onDestroy() {
        // 如果不是返回"ok"说明是没有发送评论
        if (send_result == null || !send_result.equals("ok")) {
            saveContent(et_comm_text.getText().toString());
        }
        super.onDestroy();
    }

    private String getSavedContent() {
        SharedPreferences sp = getSharedPreferences("comm" + uid, Context.MODE_PRIVATE);
        return sp.getString("content", "");
    }

    private void saveContent(String savecontent) {

        SharedPreferences sp = getSharedPreferences("comm" + uid, Context.MODE_PRIVATE);
        // 保存评论成员
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("content", savecontent);
        editor.commit();
    }

}
