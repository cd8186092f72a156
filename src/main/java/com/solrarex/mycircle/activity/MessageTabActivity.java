/*
 * Hosts two tabs, a message list and a to-do list, which are switched by a bottom radio group, and
 * shows a badge with the to-do count. A background thread polls the application object once per
 * second until it reports a count. It then passes any count other than "0" to handler, which shows
 * the badge on the main thread. An exit broadcast opens a two-item dialog, and the first item
 * finishes the activity.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 消息模块
 *
 */
public class MessageTabActivity extends MessageTabFather implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mainTab;// 底部导航按钮区域
    private TabHost mTabHost;// 内容视图
    private Intent msgIntent;
    private Intent todoIntent;
    public RadioButton rb_msg, rb_todo;
    private TextView tv_todoCount;
    /**
     * Keeps the polling loop in getTodoCount running; it is cleared when a count arrives or when
     * the to-do tab is picked, and the loop ends at its next check.
     */
    private boolean waitFlag = true;
    private ApplicationCfg appCfg;
    /**
     * Written by the polling thread and read by handler on the main thread; it stays null until
     * ApplicationCfg returns a value.
     */
    private String todo_count = null;
    private static final String TAB_TAG_MSG = "tab_tag_msg";
    private static final String TAB_TAG_TODO = "tab_tag_todo";
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_todoCount.setText(todo_count);
                    tv_todoCount.setVisibility(View.VISIBLE);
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
        setContentView(R.layout.message_tablehost);
        mainTab = (RadioGroup) findViewById(R.id.rg_message);
        mainTab.setOnCheckedChangeListener(this);
        rb_msg = (RadioButton) findViewById(R.id.rb_message_msg);
        rb_todo = (RadioButton) findViewById(R.id.rb_message_todo);
        tv_todoCount = (TextView) findViewById(R.id.tv_message_todoCount);
        // Polling starts after tv_todoCount is found, so a message posted at any time has a view
        // to update.
        getTodoCount();
        prepareIntent();
        setupIntent();
        // Registered once, until onDestroy.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.solrarex.mycircle.exit");
        registerReceiver(exitBr, filter2);
    }

    private void setupIntent() {
        this.mTabHost = getTabHost();
        TabHost localTabHost = this.mTabHost;
        // These tags must match the ones onCheckedChanged passes to setCurrentTabByTag.
        localTabHost.addTab(buildTabSpec(TAB_TAG_MSG, R.string.tab_home, R.drawable.ic_home, this.msgIntent));
        localTabHost.addTab(buildTabSpec(TAB_TAG_TODO, R.string.tab_find, R.drawable.ic_find, this.todoIntent));
    }

    private void prepareIntent() {
        this.msgIntent = new Intent(this, MessagesAcivity.class);
        this.todoIntent = new Intent(this, TodoListActivity.class);
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
                .setContent(content);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than the two radio buttons are ignored.
        if (checkedId == R.id.rb_message_msg) {
            this.mTabHost.setCurrentTabByTag(TAB_TAG_MSG);
        } else if (checkedId == R.id.rb_message_todo) {
            this.mTabHost.setCurrentTabByTag(TAB_TAG_TODO);
            // Opening the to-do tab stops polling, so the badge is not requested after that point.
            waitFlag = false;
        }
    }

    /**
     * 获取代办数量
     */
    private void getTodoCount() {
        new Thread() {
            @Override
            public void run() {
                // ApplicationCfg is re-read on each pass; a value of "0" ends the loop without
                // showing the badge.
                while (waitFlag) {
                    appCfg = (ApplicationCfg) getApplication();
                    todo_count = appCfg.getTodo_count();
                    if (todo_count != null) {
                        waitFlag = false;
                        if (!todo_count.equals("0")) {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        try {
                            // Waits one second before the next check while no count is available.
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    void createDialog() {
        // Index 0 confirms the exit; choosing the other item only closes the dialog.
        CharSequence[] items = {"确认退出", "取消"};
        new AlertDialog.Builder(this).setTitle("您将要退出应用").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    finish();
                }
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    BroadcastReceiver exitBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            createDialog();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(exitBr);
        super.onDestroy();
    }

}
