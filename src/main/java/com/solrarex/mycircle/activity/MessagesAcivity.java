/*
 * Shows two tabs, a feed of activity items and a list of private conversations, switched by a
 * radio group, and loads each tab on worker threads from the local database cache and from the
 * service. Worker threads store results in shared fields and post a code to the handler, which
 * updates views on the main thread: 0 for a first page, 1 for a next page, 3 and 4 for
 * unread-count and delete updates, and -1 (handled by default) for an empty feed. Which tab is
 * handled is read from rb_left when each step runs, not when the request starts. refresh() resets
 * the paging cursors, and loadMore() continues from the last item of the current list.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.activity.TimeLineListView.OnRefreshListener;
import com.solrarex.mycircle.adapter.MessageAdapter;
import com.solrarex.mycircle.adapter.PrivateMessageListAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.MessageBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the scroll listener for both lists; the checked tab decides which list's index and
 * paging state each callback updates.
 */
public class MessagesAcivity extends MainFatherActivity implements OnScrollListener {

	private TimeLineListView lv_feed;
	private TimeLineListView lv_msg;
	private Button btn_back;
	private ImageButton btn_refresh;
	MessageAdapter adapter;
	PrivateMessageListAdapter pAdapter;
	/**
	 * feed_list and msg_list are the lists shown; feed_list2 and msg_list2 hold the most recently
	 * fetched page, and fillList copies msg_list2 into msg_list rather than sharing it.
	 */
	private List<MessageBean> feed_list = new ArrayList<MessageBean>();
	private List<CommentBean> msg_list = new ArrayList<CommentBean>();
	List<MessageBean> feed_list2;
	List<CommentBean> msg_list2;
	private String uid;
	/**
	 * lid, ltime and lscore are cursors taken from the last shown item; "0" asks the service for
	 * the first page.
	 */
	private String lid = "0";
	/**
	 * Feed page number, reset to 1 by refresh and advanced only after a non-empty next page
	 * arrives.
	 */
	private int page = 1;
	private String lscore = "0";

	private View feed_footview;
	private View msg_footview;
	private TextView tv_no_msg;
	private TextView tv_no_feed;
	private TextView tv_msg_count;

	private RadioGroup rg;
	private RadioButton rb_left;
	private RadioButton rb_right;

	private ProgressBar pb_msg_load; // 进度条
	private ProgressBar pb_feed_load; // 进度条
	private RelativeLayout rl_msg;
	private RelativeLayout rl_feed;

	private int feed_count;
	private int msg_count;

	private RelativeLayout fl_msg_title; // title
	private int count;
	private boolean isFeedWait = false; // 动态页面 是否正在加载下一页
	private boolean isMsgWait = false; // 私信页面 是否正在加载下一页

	private int feed_lastVisibleIndex;
	private int msg_lastVisibleIndex;
	private String ltime;

	private ProgressDialog pd;
	private String del_result;
	private int position;
	private ApplicationCfg appCfg;

	private ProgressBar pb_refresh;

	/**
	 * Created on the thread that builds the activity, so every case below runs on the main thread
	 * even when a worker thread posts the code.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btn_refresh.setVisibility(View.VISIBLE);
				pb_refresh.setVisibility(View.GONE);
				if (rb_left.isChecked()) {
					pb_feed_load.setVisibility(View.GONE);
					// 动态
					lv_feed.onRefreshComplete();
					if (feed_list == null) {
						HttpUtil.checkNetWork(MessagesAcivity.this, true); // 联网失败
					} else if (feed_list.size() == 0) {
						tv_no_feed.setVisibility(View.VISIBLE);
					} else if (feed_list.size() > 0) {
						tv_no_feed.setVisibility(View.GONE);
						fillList();
					}
				} else {
					pb_msg_load.setVisibility(View.GONE);
					// 私信
					lv_msg.onRefreshComplete();
					// refresh sends 0 for the message tab whether or not the fetch worked, so this
					// branch tells failure (null) from no conversations (empty) from data.
					if (msg_list2 == null) {
						HttpUtil.checkNetWork(MessagesAcivity.this, true); // 联网失败
					} else if (msg_list2.size() == 0) {
						tv_no_msg.setVisibility(View.VISIBLE);
					} else if (msg_list2.size() > 0) {
						tv_no_msg.setVisibility(View.GONE);
						fillList();
					}
				}
				break;
			case 1:// 加载下一页

				if (rb_left.isChecked()) {
					// 动态
					if (feed_list2 == null) {
						HttpUtil.checkNetWork(MessagesAcivity.this, true);
						return;
					}
					// A non-empty page advances page; a page of fewer than 10 items is taken as
					// the last, so the footer goes. Example: 7 items gives page++ and no footer; 0
					// items only shows the toast and leaves page unchanged.
					if (feed_list2.size() > 0) {
						page++;

						feed_list.addAll(feed_list2);
						adapter.list = feed_list;
						adapter.notifyDataSetChanged();
						
						if(feed_list2!=null&&feed_list2.size()<10){
							lv_feed.removeFooterView(feed_footview);
						}
					} else {
						Toast.makeText(MessagesAcivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 私信
					if (msg_list2 == null) {
						HttpUtil.checkNetWork(MessagesAcivity.this, true);
						return;
					}
					// The next-page flag is read from the first item of the returned page. An
					// empty non-null msg_list2 is treated as the last page.
					if (msg_list2.size() == 0 || msg_list2.get(0).getHasnextpage() <= 0) {
						lv_msg.removeFooterView(msg_footview);
						Toast.makeText(MessagesAcivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
					}

					// The page is appended even when it is the last, so its items still appear
					// after the footer is removed.
					msg_list.addAll(msg_list2);
					pAdapter.list = msg_list;
					pAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(MessagesAcivity.this, "下面没有了", 1000).show();
				lv_feed.removeFooterView(feed_footview);
			case 3:
				// Subtracts the "count" extra from the unread total and stores it in appCfg as a
				// string, which onCreate parses back. Example: 5 unread and count 2 shows and
				// stores "3".
				int removecount = msg.getData().getInt("count");
				msg_count = msg_count - removecount;
				appCfg.setMsg_count(msg_count + "");
				showMessageCount();
				break;
			case 4:
				// Reached after delMsg; position was set by showDelDialog. The conversation's
				// unread count is subtracted before removal, because afterwards the index refers
				// to another item. With 10 or fewer left, the first page is reloaded.
				pd.dismiss();
				if (del_result != null && del_result.equals("ok")) {
					msg_count = msg_count - msg_list.get(position).getF_message_count();
					showMessageCount();
					msg_list.remove(position);
					pAdapter.list = msg_list;
					pAdapter.notifyDataSetChanged();
					Toast.makeText(MessagesAcivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					if (msg_list.size() <= 10) {
						refresh();
					}
				} else {
					Toast.makeText(MessagesAcivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;

			// Reached with -1 from refresh when the feed came back null (network check) or empty
			// (no-feed text).
			default:
				lv_feed.onRefreshComplete();
				btn_refresh.setVisibility(View.VISIBLE);
				pb_refresh.setVisibility(View.GONE);
				pb_feed_load.setVisibility(View.GONE);
				if (feed_list == null) {
					HttpUtil.checkNetWork(MessagesAcivity.this, true); // 联网失败
				} else {
					tv_no_feed.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	/**
	 * Only the message tab loads lazily: the first time it is shown, msg_list2 is still null, so
	 * the cache and a service refresh start; both threads see rb_right checked and take the
	 * message branch.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rb_msg_left) {
				rb_left.setTextColor(0xffffffff);
				rb_right.setTextColor(Color.rgb(151, 185, 206));

				rl_msg.setVisibility(View.GONE);
				rl_feed.setVisibility(View.VISIBLE);
			} else if (checkedId == R.id.rb_msg_right) {
				rb_right.setTextColor(0xffffffff);
				rb_left.setTextColor(Color.rgb(151, 185, 206));

				rl_feed.setVisibility(View.GONE);
				rl_msg.setVisibility(View.VISIBLE);
				if (msg_list2 == null) {
					pb_msg_load.setVisibility(View.VISIBLE);
					getDataFromCache();
					refresh();
				}
			}
		}
	};

	private BroadcastReceiver refreshBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	/**
	 * Both extras default to 0; feed_count is stored but only msg_count is shown by
	 * showMessageCount.
	 */
	private BroadcastReceiver changeMsgTabStatus = new BroadcastReceiver() {
		// 更新未读消息数
		public void onReceive(Context context, Intent intent) {
			msg_count = intent.getIntExtra("msg_count", 0);
			feed_count = intent.getIntExtra("feed_count", 0);
			showMessageCount();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages_list);

		lv_feed = (TimeLineListView) findViewById(R.id.lv_feed);
		lv_msg = (TimeLineListView) findViewById(R.id.lv_msg);
		btn_back = (Button) findViewById(R.id.btn_msg_back);
		btn_refresh = (ImageButton) findViewById(R.id.btn_msg_refresh);
		rl_msg = (RelativeLayout) findViewById(R.id.rl_msg_msg);
		rl_feed = (RelativeLayout) findViewById(R.id.rl_msg_feed);
		fl_msg_title = (RelativeLayout) findViewById(R.id.rl_msg_title);
		pb_msg_load = (ProgressBar) findViewById(R.id.pb_msg_msg);
		pb_feed_load = (ProgressBar) findViewById(R.id.pb_msg_feed);
		// Each list gets its own footer view, since one view can be attached to only one parent.
		feed_footview = getLayoutInflater().inflate(R.layout.list_loding_footview, null);
		msg_footview = getLayoutInflater().inflate(R.layout.list_loding_footview, null);
		tv_no_msg = (TextView) findViewById(R.id.tv_msg_nomsg);
		tv_no_feed = (TextView) findViewById(R.id.tv_msg_nofeed);
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_msgcount);
		rg = (RadioGroup) findViewById(R.id.rg_feed);
		rb_left = (RadioButton) findViewById(R.id.rb_msg_left);
		rb_right = (RadioButton) findViewById(R.id.rb_msg_right);
		pd = new ProgressDialog(this);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_msg_refresh);

		lv_feed.setOnScrollListener(this);
		lv_msg.setOnScrollListener(this);

		appCfg = (ApplicationCfg) getApplication();
		// The count is kept as a string in appCfg; a non-numeric value makes parseInt throw here.
		msg_count = Integer.parseInt(appCfg.getMsg_count());
		showMessageCount();

		uid = DBUtil.getUid();

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}

		});
		// The footer is removed before reloading so fillList decides again whether to add it.
		lv_feed.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					lv_feed.removeFooterView(feed_footview);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refresh();
			}
		});
		lv_msg.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					lv_msg.removeFooterView(msg_footview);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				refresh();
			}
		});
		// These adapters wrap the field lists; fillList later replaces both adapters.
		adapter = new MessageAdapter(this, feed_list);
		adapter.activity = this;
		lv_feed.setAdapter(adapter);
		pAdapter = new  PrivateMessageListAdapter(this, this, msg_list);
		lv_msg.setAdapter(pAdapter);
		// Cache and network loads run on separate threads, so their handler messages can arrive in
		// either order, and whichever is handled last sets the list.
		getDataFromCache(); // 尝试从数据库取数据加载填充
		refresh();

		rg.setOnCheckedChangeListener(checkedChangeListener);

		// The receivers are registered once and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrarex.mycircle.refresh.message");
		registerReceiver(refreshBR, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.solrarex.mycircle.change_maintab_msgcount");
		registerReceiver(changeMsgTabStatus, filter2);
	}

	/**
	 * Zero or a negative count hides the badge.
	 */
	private void showMessageCount() {
		if (msg_count > 0) {
			tv_msg_count.setVisibility(View.VISIBLE);
			tv_msg_count.setText(msg_count + "");
		} else {
			tv_msg_count.setVisibility(View.GONE);
			tv_msg_count.setText("0");
		}
	}

	// 刷新进程
	private void refresh() {
		// The spinner replaces the refresh button until the handler's case 0 or default restores
		// it.
		btn_refresh.setVisibility(View.GONE);
		pb_refresh.setVisibility(View.VISIBLE);
		lid = "0";
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						MessagesAcivity.this);
				if (rb_left.isChecked()) {
					page = 1;
					// lid "0", time "0" and page 1 request the newest feed page; null or empty
					// results are sent as -1 so the default case handles them.
					feed_list = get.getMessage(uid, lid, "0", page);
					if (feed_list == null || feed_list.size() == 0) {
						handler.sendEmptyMessage(-1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					lscore = "0";
					// A non-empty first page is saved to the database, so getDataFromCache shows
					// it on the next start.
					msg_list2 = get.getMessageList(uid, lscore);
					if (msg_list2 != null && msg_list2.size() > 0) {
						DBUtil.savePrivateMsgList(uid, msg_list2);

						// The unread total comes from the first conversation and is applied with
						// runOnUiThread, because showMessageCount changes views.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								msg_count = msg_list2.get(0).getMessage_unread_total();
								showMessageCount();

							}
						});
					}
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	// 从数据库里获取缓存数据
	private void getDataFromCache() {
		new Thread() {
			public void run() {
				// Posts 0 only for a non-empty cache, so an empty cache leaves the screen to the
				// network refresh.
				if (rb_left.isChecked()) {
					feed_list = DBUtil.getMesssageList(uid);
					if (feed_list != null && feed_list.size() != 0) {
						handler.sendEmptyMessage(0);
					}
				} else {
					msg_list2 = DBUtil.getPrivateMsgList(uid);
					if (msg_list2 != null && msg_list2.size() != 0) {
						handler.sendEmptyMessage(0);
					}
				}
			};
		}.start();
	}

	// 填充列表
	private void fillList() {
		// The feed adapter is rebuilt on every fill. The footer is added before setAdapter, which
		// older Android versions require, and only when at least 10 items suggest another page: 10
		// items gives a footer, 9 none.
		if (rb_left.isChecked()) {
			adapter = new MessageAdapter(this, feed_list);
			adapter.activity = this;

			count = feed_list.size();

			try {
				lv_feed.removeFooterView(feed_footview);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (feed_list.size() >= 10) {
				feed_footview = getLayoutInflater().inflate(R.layout.list_loding_footview, null);
				lv_feed.addFooterView(feed_footview);
			}
			lv_feed.setAdapter(adapter);

			lv_feed.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Click positions are one ahead of feed_list, so position 1 reads index 0.
					if (feed_list.size() >= arg2) {
						String type = feed_list.get(arg2 - 1).getStype();
						String sid = feed_list.get(arg2 - 1).getSid();
						int ctype = feed_list.get(arg2 - 1).getCtype();
						String status = feed_list.get(arg2 - 1).getStatus();

						if (ctype == 21) {
							return; // ctype 为 21 的消息不作处理
						}
						// stype "0" opens a discussion, "1" an activity and "2" a notice in the
						// discussion screen; a status of "1" or null shows the deleted-topic toast
						// instead.
						if (type != null) {
							if (type.equals("0")) {
								if (status != null && !status.equals("1")) {
									Intent intent = new Intent(MessagesAcivity.this, DiscussDetailActivity.class);
									intent.putExtra("subjectid", sid);
									intent.putExtra("type", "discuss");
									startActivity(intent);
								} else {
									Toast.makeText(MessagesAcivity.this, "主题已被删除", Toast.LENGTH_SHORT).show();
								}
							} else if (type.equals("1")) {
								if (status != null && !status.equals("1")) {
									Intent intent = new Intent(MessagesAcivity.this, ActivityDetailActivity.class);
									intent.putExtra("subjectid", sid);
									startActivity(intent);
								} else {
									Toast.makeText(MessagesAcivity.this, "主题已被删除", Toast.LENGTH_SHORT).show();
								}
							} else if (type.equals("2")) {
								if (status != null && !status.equals("1")) {
									Intent intent = new Intent(MessagesAcivity.this, DiscussDetailActivity.class);
									intent.putExtra("subjectid", sid);
									intent.putExtra("type", "notice");
									startActivity(intent);
								} else {
									Toast.makeText(MessagesAcivity.this, "主题已被删除", Toast.LENGTH_SHORT).show();
								}
							}
						}

					}
				}
			});
		} else {
			// msg_list is refilled in place, so it stays the list that loadMore reads its cursor
			// from. fillList is reached here only with a non-empty msg_list2, so get(0) has an
			// item.
			msg_list.clear();
			msg_list.addAll(msg_list2);
			pAdapter = new  PrivateMessageListAdapter(this, this, msg_list);
			try {
				lv_msg.removeFooterView(msg_footview);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The first conversation's hasnextpage decides whether the footer for loading more is
			// shown.
			if (msg_list.get(0).getHasnextpage() > 0) {
				lv_msg.addFooterView(msg_footview);
			} else {
				Toast.makeText(this, "加载完毕", Toast.LENGTH_SHORT).show();
			}
			lv_msg.setAdapter(pAdapter);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (rb_left.isChecked()) {
			// The -2 discounts two non-item rows, so with 10 items the end test below passes once
			// first plus visible reaches 12.
			feed_lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
			lv_feed.setFirstItemIndex(firstVisibleItem);
		} else {
			msg_lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
			lv_msg.setFirstItemIndex(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (rb_left.isChecked()) {
			// A load starts only when scrolling stops at the end; isFeedWait keeps a second load
			// from starting while one runs.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && feed_lastVisibleIndex == adapter.getCount()) {
				if (!isFeedWait) {
					isFeedWait = true;
					loadMore();
				}
			}
		} else {
			// Same end test for the message list against pAdapter's count, guarded by isMsgWait.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && msg_lastVisibleIndex == pAdapter.getCount()) {
				if (!isMsgWait) {
					isMsgWait = true;
					loadMore();
				}
			}
		}
	}

	/**
	 * The cursor comes from the last shown item: lid and time for the feed, lscore for messages.
	 * The result is posted as 1.
	 */
	private void loadMore() {
		new Thread() {
			public void run() {
				// 加载下一页，结果交给 handler 处理
				try {
					GetDataFromService getDataFromService = new GetDataFromService(MessagesAcivity.this);
					if (rb_left.isChecked()) { // 动态
						// An empty list makes get(size() - 1) throw; the catch logs it and no
						// message is posted.
						lid = feed_list.get(feed_list.size() - 1).getLid();
						ltime = feed_list.get(feed_list.size() - 1).getTime();
						feed_list2 = getDataFromService.getMessage(uid, lid, ltime, page);
					} else { // 私信
						lscore = msg_list.get(msg_list.size() - 1).getLscore();
						msg_list2 = getDataFromService.getMessageList(uid, lscore);

					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Both wait flags are cleared as soon as the fetch returns, whichever tab
					// started it.
					isFeedWait = false;
					isMsgWait = false;
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The first back press, not its key repeats, broadcasts the exit action; the key still
		// goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 退出整个程序
			Intent intent = new Intent();
			intent.setAction("com.solrarex.mycircle.exit");
			sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		// Matches the two registrations made in onCreate.
		unregisterReceiver(refreshBR);
		unregisterReceiver(changeMsgTabStatus);
		super.onDestroy();
	}

	@Override
	public void finish() {
	}

	private void gotop() {
		lv_feed.setSelection(0);
	}

	// 显示删除消息弹出框
	public void showDelDialog(int position) {
		// Called from outside this class with a list position; the stored position is read later
		// by delMsg and by handler case 4. Only the confirm button deletes.
		this.position = position;
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除这条私信对话？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delMsg();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void delMsg() {
		// A new dialog is built for each delete, and handler case 4 dismisses it. The worker
		// stores the server's reply in del_result, where "ok" means success.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在删除...");
		pd.show();
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(MessagesAcivity.this);
				String dialog_id = msg_list.get(position).getDialog_id();
				del_result = get.delListPrivateMsg(uid, dialog_id);
				handler.sendEmptyMessage(4);
			};
		}.start();

	}

}
