/*
 * Runs the settings screen: five menu rows and a back button share one click handler, which opens
 * other screens, logs the user out, or starts an update check. The update check runs on a worker
 * thread that sends the installed version name to the server, stores the reply in the fields map
 * and flag, and posts message 0 to the handler, which dismisses the spinner and shows a toast.
 * When the reply's flag is 1 or 2, the thread also broadcasts UPDATE_ACTION under
 * UPDATE_PERMISSION. The receiver registered in onCreate then shows an update dialog and downloads
 * the package; onDestroy unregisters it.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.downloadTask;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends YouMengBaseActivity implements View.OnClickListener {
    /**
     * Action string of the update broadcast; onCreate filters on it, and checkUpdate sends it with
     * the extras "flag" and "url".
     */
    public static final String UPDATE_ACTION = "com.solrarex.mycircle.update";
    /** Signature permission of the manifest: only this app may send or receive UPDATE_ACTION. */
    public static final String UPDATE_PERMISSION = "com.solrarex.mycircle.activity.permission.UPDATE";
    private Button btn_back;
    private FrameLayout fl_updatepwd, fl_logout, fl_feedback, fl_updatenotify, fl_about;

    private ApplicationCfg appCfg;
    private String uid;

    private ProgressDialog pd;
    private PackageInfo packInfo;

    /**
     * Server reply from the last checkVersion call, written on the worker thread and read by the
     * handler after message 0; null means no reply was obtained.
     */
    private HashMap<String, Object> map;
    /**
     * Copied from the reply's "flag" entry: 0 means the installed version is current, and 1 or 2
     * triggers the update broadcast.
     */
    private int flag;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_setting);

        appCfg = (ApplicationCfg) this.getApplication();
        // The application-wide uid keys the local user lookup below and is sent with the version
        // check.
        uid = appCfg.getUid();
        fl_updatepwd = (FrameLayout) findViewById(R.id.fl_updatepwd);
        fl_logout = (FrameLayout) findViewById(R.id.fl_logout);
        fl_feedback = (FrameLayout) findViewById(R.id.fl_feedback);
        fl_updatenotify = (FrameLayout) findViewById(R.id.fl_updatenotify);
        fl_about = (FrameLayout) findViewById(R.id.fl_about);
        btn_back = (Button) findViewById(R.id.btn_setting_back);

        fl_updatepwd.setOnClickListener(this);
        fl_logout.setOnClickListener(this);
        fl_feedback.setOnClickListener(this);
        fl_updatenotify.setOnClickListener(this);
        fl_about.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // Passing the permission means only senders holding it reach updateBR; this registration
        // is paired with unregisterReceiver in onDestroy.
        registerReceiver(updateBR, new IntentFilter(UPDATE_ACTION), UPDATE_PERMISSION, null);

        // 判断用户是否有权限修改密码
        UserBean u = DBUtil.getUserInfo(uid);
        // A missing user record is handled like any value other than 1: the password row is
        // hidden. The early return keeps the layout's default styling.
        if (u != null && u.getF_enable_change_password() == 1) {
            // 1表示有权限修改密码
            return;
        } else {
            // 修改布局，使用圆角背景
            fl_updatepwd.setVisibility(View.GONE);
            // With the password row gone, logout becomes the first row, so it takes the rounded
            // background and a 22-pixel top margin.
            fl_logout.setBackgroundResource(R.drawable.btn_profile_selector);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 22, 0, 0);
            fl_logout.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; a view matching none of them
        // does nothing.
        if (v == fl_updatepwd) {
            Intent i = new Intent(SettingActivity.this, SettingChangePasswordActivity.class);
            startActivity(i);
        } else if (v == fl_logout) {
            loginout();
        } else if (v == fl_feedback) {
            // 跳转
            Intent intent = new Intent(this, PublishFeedBackActivity.class);
            startActivity(intent);
        } else if (v == fl_updatenotify) {
            checkUpdate();
        } else if (v == fl_about) {

            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (v == btn_back) {
            this.finish();
        }
    }

    /**
     * Order matters: credentials are blanked, "loginout" is set to 1 in the USER preferences,
     * result code 100 is set for the caller, the login options screen opens, the database session
     * is cleared, and only then does the activity finish.
     */
    private void loginout() {

        // 清除本地存储的登录信息
        clearLoginInfo();

        SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("loginout", 1);
        editor.commit();
        // The result must be set before finish() at the end of this method so that the calling
        // activity receives code 100.
        setResult(100, new Intent());

        startActivity(new Intent(SettingActivity.this, LoginOptionsActivity.class));

        // 清除session信息

        DBUtil db = new DBUtil(SettingActivity.this);
        db.clearSession();
        SettingActivity.this.finish();

    }

    /**
     * 清除存储在本地的token等登录信息
     */
    private void clearLoginInfo() {
        // Keys are overwritten with empty strings and type -1 rather than removed, so later reads
        // get these values instead of missing keys.
        SharedPreferences sp = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uid", "");
        editor.putString("token", "");
        editor.putInt("type", -1);
        editor.putString("expire_in", "");
        editor.putString("oauth", "");
        editor.commit();
    }

    /**
     * 检查版本更新
     */
    private void checkUpdate() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在检查更新...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        // 获取包管理器,获取当前版本
        PackageManager packageManager = this.getPackageManager();
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The versionName string, not the version code, is what the server compares.
        version = packInfo.versionName;
        appCfg = (ApplicationCfg) this.getApplication();
        uid = appCfg.getUid();

        // The network call stays off the main thread; results go back through handler because the
        // toast and the dialog must be touched on the main thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    GetDataFromService get = new GetDataFromService(SettingActivity.this);
                    map = get.checkVersion(uid, version, "android");
                    if (map != null) {
                        flag = (Integer) map.get("flag");
                        // Example: flag 0 sends no broadcast, and the handler shows the "already
                        // latest" toast; flag 2 sends the broadcast and the handler shows no
                        // toast.
                        if (flag == 1 || flag == 2) {
                            // 发送广播通知更新程序
                            Intent intent = new Intent();
                            intent.setAction(SettingActivity.UPDATE_ACTION);
                            intent.putExtra("flag", flag);
                            intent.putExtra("url", (String) map.get("url"));
                            // Sending with the permission restricts delivery to receivers that
                            // hold it, which includes updateBR as registered.
                            sendBroadcast(intent, UPDATE_PERMISSION);
                        }
                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

    }

    /**
     * 收到更新广播：弹出更新对话框，确定后下载新版本并打开安装
     */
    private BroadcastReceiver updateBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            View v = getLayoutInflater().inflate(R.layout.appupdate_dialog, null);
            // Broadcasts registered this way are delivered on the main thread, so the dialog can
            // be built here directly with the activity as context.
            final AlertDialog dlg = new AlertDialog.Builder(SettingActivity.this).setView(v).show();
            v.findViewById(R.id.btn_update_cancle).setOnClickListener(new View.OnClickListener() {
                public void onClick(View b) { dlg.dismiss(); }
            });
            v.findViewById(R.id.btn_update_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View b) {
                    dlg.dismiss();
                    final File apk = new File(getExternalFilesDir(null), "MyCircle/mycircle.apk");
                    // Creates the MyCircle folder under the app's external files directory so the
                    // download has somewhere to write.
                    apk.getParentFile().mkdirs();
                    apk.delete(); // downloadTask writes the parts in place
                    // The Handler is created inside the OK click, on the main thread, so
                    // handleMessage runs there. Message 0 opens the finished file with the
                    // package-archive MIME type; any other code shows the download-failed toast.
                    new downloadTask(intent.getStringExtra("url"), 3, apk.getPath(), new Handler() {
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
                            } else {
                                Toast.makeText(SettingActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).start();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate; it must happen before the
        // activity is gone, or the receiver would leak.
        unregisterReceiver(updateBR);
        super.onDestroy();
    }

    /**
     * The handler is created as a field initializer while the activity is constructed on the main
     * thread, so its messages are handled there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.dismiss();
                    // A null map gives the network toast, and flag 0 gives the up-to-date toast.
                    // Flags 1 and 2 give no toast, because the update dialog comes from the
                    // broadcast instead.
                    if (map == null) {
                        Toast.makeText(SettingActivity.this, "当前网络不可用，请检查您的网络设置",
                                1000).show();
                    } else {
                        if (flag == 0) {
                            Toast.makeText( SettingActivity.this, "您的版本已经是最新", 1000).show();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);

        }

    };

}
