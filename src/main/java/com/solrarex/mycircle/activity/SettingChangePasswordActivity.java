/*
 * Changes the signed-in user's password. checkParameter validates the three fields in a fixed
 * order and stops at the first problem, showing a toast and focusing that field. submit then shows
 * a progress dialog and starts a worker thread. That thread MD5-hashes the old and new passwords
 * with Secrect.getMD5Str and sends them with the uid to changeUserPassword. On an "ok" reply it
 * writes the new password to the "USER" preferences under "pwd" and finishes the activity. In both
 * cases it posts a message to handler, which shows the outcome toast and dismisses the dialog.
 * checkOlderPassword compares the typed old password with that same stored "pwd" value.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;

/**
 * 修改密码的页面
 *
 */
public class SettingChangePasswordActivity extends YouMengBaseActivity implements
        View.OnClickListener {
    private Button submit, backButton;
    private EditText olderP, newP1, newP2;

    // 记录提交的对话框
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_change_password);
        // 返回按钮
        backButton = (Button) findViewById(R.id.btn_setting_back);
        backButton.setOnClickListener(this);
        // 提交按钮
        submit = (Button) findViewById(R.id.btn_setting_submit);
        submit.setOnClickListener(this);

        olderP = (EditText) findViewById(R.id.setting_older_p);
        newP1 = (EditText) findViewById(R.id.setting_new_p1);
        newP2 = (EditText) findViewById(R.id.setting_new_p2);

    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by reference.
        if (view == backButton) {
            finish();
        } else if (view == submit) {
            submit();
        }
    }

    /**
     * 检查输入内容是否符合要求 检查旧密码内容是否符合要求 检查新密码是否重复
     */
    private boolean checkParameter() {
        // The checks run in order, so emptiness and mismatch are reported before length. For
        // example, new passwords "abc" and "abd" give the mismatch message, not the length
        // message.
        boolean checkSuccess = false;
        String olderPassword = olderP.getText().toString();
        String newPassword1 = newP1.getText().toString();
        String newPassword2 = newP2.getText().toString();

        if (olderPassword == null || olderPassword.equals("")) {
            Toast.makeText(SettingChangePasswordActivity.this, "旧密码不能为空",
                    Toast.LENGTH_SHORT).show();
            olderP.requestFocus();
        } else if (newPassword1 == null || newPassword1.equals("")) {
            Toast.makeText(SettingChangePasswordActivity.this, "新密码不能为空",
                    Toast.LENGTH_SHORT).show();
            newP1.requestFocus();
        } else if (newPassword2 == null || newPassword2.equals("")) {
            Toast.makeText(SettingChangePasswordActivity.this, "确认密码不能为空",
                    Toast.LENGTH_SHORT).show();
            newP2.requestFocus();
        } else if (!newPassword1.equals(newPassword2)) {
            Toast.makeText(SettingChangePasswordActivity.this,
                    "两次输入密码不匹配，重新输入", Toast.LENGTH_SHORT).show();
            newP2.requestFocus();
        } else if (olderPassword.length() < 6) {
            Toast.makeText(SettingChangePasswordActivity.this, "旧密码错误" ,
                    Toast.LENGTH_SHORT).show();
            olderP.requestFocus();
        } else if (newPassword1.length() < 6) {
            Toast.makeText(SettingChangePasswordActivity.this, "新密码最少长度为6",
                    Toast.LENGTH_SHORT).show();
            newP1.requestFocus();
        } else if (newPassword2.length() < 6) {
            Toast.makeText(SettingChangePasswordActivity.this, "确认新密码最少长度为6",
                    Toast.LENGTH_SHORT).show();
            newP2.requestFocus();
        } else if (olderPassword.equals(newPassword1)) {
            Toast.makeText(SettingChangePasswordActivity.this, "新旧密码必须不同！",
                    Toast.LENGTH_SHORT).show();
            newP1.requestFocus();
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    /**
     * 检查输入的旧密码是否正确
     */
    boolean checkOlderPassword() {
        // Returns true only when a stored "pwd" exists and equals the typed old password. A
        // missing value and a wrong value show the same toast.
        boolean checkSuccess = false;
        SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
        String rightOlderPassword = sp.getString("pwd", null);
        if (rightOlderPassword != null) {
            String olderPassword = olderP.getText().toString();
            if (rightOlderPassword.equals(olderPassword)) {
                checkSuccess = true;
            } else {
                Toast.makeText(SettingChangePasswordActivity.this, "旧密码输入错误！",
                        Toast.LENGTH_SHORT).show();
                olderP.requestFocus();
            }
        } else {
            Toast.makeText(SettingChangePasswordActivity.this, "旧密码输入错误！",
                    Toast.LENGTH_SHORT).show();
            olderP.requestFocus();
        }
        return checkSuccess;
    }

    /**
     * 提交修改后的密码
     */
    private void submit() {
        if (!checkParameter()) {
            return;
        }
        // A new dialog is made on each valid submit and is kept in pd for the handler.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.setting_password_modifing));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        Thread t = new Thread() {

            @Override
            public void run() {

                // 获取输入的旧密码
                String olderPassword = olderP.getText().toString();
                // 获取输入的新密码
                String newPassword1 = newP1.getText().toString();

                // 将两个密码加密
                String md5olderPassword = Secrect.getMD5Str(olderPassword);
                String md5newPassword = Secrect.getMD5Str(newPassword1);

                //获取保存的usreid
                ApplicationCfg appcfg = (ApplicationCfg) getApplication();
                String userId = appcfg.getUid();

                // 调用接口更新新密码
                GetDataFromService service = new GetDataFromService(
                        SettingChangePasswordActivity.this);
                // The new hash comes first and the old hash second, followed by the uid.
                String s = service.changeUserPassword(md5newPassword, md5olderPassword,
                        userId);

                // 返回结果信息
                Message sendmsg = new Message();
                sendmsg.what = 0;

                // 如果返回ok表示成功
                if (s.equals("ok")) {
                    sendmsg.obj = "修改成功";
                    SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // 将旧密码修改
                    editor.putString("pwd", newPassword1);
                    editor.commit();
                    // The activity finishes here, before the message is posted. The handler still
                    // shows the toast and dismisses the dialog.
                    finish();
                } else {
                    // Any reply other than "ok" is reported as a failure, and the stored "pwd" is
                    // left unchanged.
                    sendmsg.obj = "修改失败，稍后再尝试！";
                }
                handler.sendMessage(sendmsg);
            }
        };
        t.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(SettingChangePasswordActivity.this,
                            (String) msg.obj, 1000)
                            .show();
                    pd.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
