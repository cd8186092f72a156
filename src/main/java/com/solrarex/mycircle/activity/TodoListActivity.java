/*
 * Shows the user's pending to-do items fetched from the server, and opens a detail screen for each
 * one. refresh fetches on a worker thread, replaces the shared list field and posts message 0, so
 * that handler rebuilds the adapter and toggles the empty-state text on the UI thread. onResume
 * calls refresh, so the list reloads each time the screen returns to the front, including after a
 * detail screen closes. A receiver, registered in onCreate and unregistered in onDestroy, removes
 * one entry by index and then broadcasts the new count.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.TodoListAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.List;

public class TodoListActivity extends YouMengBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private TimeLineListView lv;
	private TodoListAdapter adapter;
	/**
	 * Replaced wholesale by each refresh, and may become null if the fetch returns null, so
	 * readers check it for null first.
	 */
	private List<CommentBean> list = new ArrayList<CommentBean>();
	private Button btn_back;
	private TextView tv_title;
	private TextView tv_nofeed;
	private ProgressBar pb;
	private String uid;

	private ApplicationCfg appCfg;

	/**
	 * Compared with each item's comment type to pick the screen that onItemClick opens.
	 */
	public final static String TYPE_APPLY = "7";
	public final static String TYPE_INVITE = "14";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.todo_list);
		appCfg = (ApplicationCfg) this.getApplication();
		uid = appCfg.getUid();
		lv = (TimeLineListView) this.findViewById(R.id.lv_todo);
		btn_back = (Button) this.findViewById(R.id.btn_todolist_back);
		tv_title = (TextView) this.findViewById(R.id.tv_todolist_title);
		tv_nofeed = (TextView) this.findViewById(R.id.tv_todo_nofeed);
		pb = (ProgressBar) this.findViewById(R.id.pb_todo);
		// 点击事件绑定事件监听器·
		btn_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (list != null) {
					// List rows sit one position after their list index, so row 1 maps to
					// list.get(0).
					int i = position - 1;
					CommentBean comm = list.get(i);
					Intent intent = new Intent();
					intent.putExtra("target_uid", comm.getUser()
							.getF_user_id());
					intent.putExtra("uname", comm.getUser().getF_user_name());
					intent.putExtra("cname", comm.getCircle().getCircle_name());
					intent.putExtra("time", comm.getF_pub_time_formated());
					intent.putExtra("avatar", comm.getUser().getF_avatar_big());
					intent.putExtra("circleid", comm.getCircle().getCircl_id());
					// The list index goes along so that a later removetodo broadcast can name the
					// same entry.
					intent.putExtra("position", i);
					intent.putExtra("commid", comm.getF_comment_id());
					intent.putExtra("content", comm.getF_content());
					if (comm.getF_comment_type().equals(TYPE_APPLY)) {
						intent.setClass(TodoListActivity.this,
								ApprovalActivity.class);
						TodoListActivity.this
								.startActivityForResult(intent, 1);
					} else if (comm.getF_comment_type().equals(TYPE_INVITE)) {
						intent.setClass(TodoListActivity.this,
								CircleInviteActivity.class);
						TodoListActivity.this
								.startActivityForResult(intent, 1);
					} else {
						// Any type other than the two known codes gets an upgrade prompt instead
						// of a detail screen.
						new AlertDialog.Builder(TodoListActivity.this)
								.setTitle("未知的类型")
								.setMessage("您的版本可能过低导致无法使用该功能，是否升级到最新版本?")
								.setPositiveButton("升级",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String url = "http://a.circlehub.example/dl/";
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												Uri uri = Uri.parse(url);
												intent.setData(uri);
												try {
													// startActivity throws if no installed app can
													// handle ACTION_VIEW for the link, so the exception
													// is caught.
													startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).setNegativeButton("取消", null).show();
					}
				}
			}
		});
		lv.setonRefreshListener(new TimeLineListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					lv.removeAllViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is not cleared here; rows change only when handler installs a new
				// adapter after the fetch.
				refresh();
			}
		});
		adapter = new TodoListAdapter(this, list);
		lv.setAdapter(adapter);

		// 注册广播，到 onDestroy 为止
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrarex.mycircle.removetodo");
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lv.onRefreshComplete();
				if (list != null) {
					if (list.size() == 0) {
						changeMessageTabToDoCount();
						tv_nofeed.setVisibility(View.VISIBLE);
						// refresh assigns a new list object, and the old adapter still holds the
						// previous list, so a fresh adapter is built in both branches.
						adapter = new TodoListAdapter(TodoListActivity.this,
								list);
						lv.setAdapter(adapter);
					} else {
						if (list != null) {
							changeMessageTabToDoCount();
							tv_nofeed.setVisibility(View.GONE);
							adapter = new TodoListAdapter(TodoListActivity.this,
									list);
							lv.setAdapter(adapter);
						}
					}
				}
				pb.setVisibility(View.GONE);
				break;
			}
		};
	};


	/**
	 * The network call stays off the UI thread; only the list field and message 0 cross over to
	 * handler.
	 */
	private void refresh() {
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						TodoListActivity.this);
				list = get.getTodoList(uid);
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lv.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Expects list to be non-null; every caller checks it before calling.
	 */
	private void changeMessageTabToDoCount() {
		Intent intent = new Intent();
		intent.putExtra("count", list.size());
		intent.setAction("com.solrarex.mycircle.changetodocount");
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		// Runs on first start and on every return to the screen, so changes made in a detail
		// screen show up.
		refresh();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 取消注册广播
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 声明广播接收器
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			// A missing position extra reads as -1, and the range check below then drops it, as it
			// does for any stale index.
			int index = extras.getInt("position", -1);
			if (list == null || index < 0 || index >= list.size()) {
				return;
			}
			list.remove(index);
			// The list is edited in place, so the current adapter sees the change without being
			// rebuilt.
			adapter.notifyDataSetChanged();
			changeMessageTabToDoCount();
		}
	};

}
