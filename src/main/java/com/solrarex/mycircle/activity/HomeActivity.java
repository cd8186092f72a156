/*
 * Home screen that shows the user's circles, their ongoing activities and to-do items, and keeps
 * them refreshed. onCreate starts MyCircleService, restores the shared ApplicationCfg and loads
 * the cached circle list: with no cache it runs a first-time fetch behind a blocking dialog,
 * otherwise it fills the screen from the local database. Every fetch runs refresh() on a worker
 * thread, which writes the shared fields, and then posts a code to handler (0 first init, 1 cache
 * load, 2 refresh). On the main thread the handler toggles status views and calls resolveHomedata,
 * which parses the server result and hands off to initdata to rebuild the views. A RefreshThread
 * started in each onResume repeats the fetch every minute, and two broadcast receivers are
 * registered in onCreate and removed in onDestroy.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.HomeCircleFeedBaseAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.service.MyCircleService;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class HomeActivity extends MainFatherActivity implements OnClickListener {

	private Button btn_reinit;// 初始化失败的重新初始化按钮
	private TextView tv_createCircle;// 创建圈子
	private TextView tv_networkerr;// 网络异常状态
	private LinearLayout ll_circleList;// 我的圈子列表，包括顶部和底部
	private LinearLayout ll_toplist;// 包含顶部列表
	private LinearLayout ll_joinguide;// 加入圈子指导
	private LinearLayout ll_initfail;// 初始化失败
	private LinearLayout ll_go_near;// 发现附近的圈子
	private LinearLayout ll_go_find;
	private LinearLayout ll_go_search;
	private LinearLayout ll_go_create;
	private FrameLayout fl_searchbar;// 输入框,发现界面
	private FrameLayout fl_mycircle;// 我的圈子容器
	private ImageButton ib_refresh;// 刷新按钮
	private ProgressBar pb_refresh;// 刷新加载进度条

	private HomeCircleFeedBaseAdapter baseAdapter;

	/**
	 * Written by refresh() on worker threads and read by the handler and resolveHomedata; null
	 * means the last fetch returned nothing.
	 */
	private HashMap<String, Object> homedata;// 首页全部数据
	private SubjectBean activity;// 进行中活动
	private SubjectBean todo;// 待处理
	private List<CircleBean> list_circlefeed;// 圈子列表
	/**
	 * Null at onCreate picks the first-init path instead of loading from the cache.
	 */
	private List<CircleBean> list_circle;// 缓存
	private RefreshThread refreshThread;
	private GetDataFromService getData;
	private ApplicationCfg appCfg;

	private String uid;
	private int user_circle_size;

	private String feed_count = "0";
	private String msg_count = "0";
	/**
	 * Set from the server in resolveHomedata; only the value 1 makes the create-circle entries
	 * visible in initdata.
	 */
	private int enable_create_circle = 0;

	private ProgressDialog pd_init;

	/**
	 * Set true at the start of refresh() and cleared by every handler message; refreshBR ignores
	 * broadcasts while it is true.
	 */
	private boolean isWaitForData = false;// 是否在等待数据
	/**
	 * Set true after a successful refresh and false after the toast, so the network toast shows
	 * once per run of failures: success, fail (toast), fail (no toast).
	 */
	private boolean networkerr = false;
	/**
	 * onResume sets this back to true after reading it, so a false value skips only the next
	 * restart of the refresh thread.
	 */
	public boolean restartRefresh = true;// onResume时是否重新启动刷新线程

	/**
	 * Time in milliseconds of the last accepted create-circle click, used to ignore repeated taps.
	 */
	private long lastClickCreateCircle = 0;

	/**
	 * Natural height of one home_list_item row, measured once in initView and used to size the
	 * feed list.
	 */
	private int circle_item_height;
	private int screen_width, screen_height;

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may touch views.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			isWaitForData = false;

			switch (msg.what) {
			case 0:
				// Only firstinit sends code 0, and it also creates pd_init, so the dialog exists
				// here.
				pd_init.dismiss();

				// A null result means the first fetch failed, so the retry panel is shown instead
				// of the content.
				if (homedata == null) {
					ll_initfail.setVisibility(View.VISIBLE);
				} else {
					ll_initfail.setVisibility(View.GONE);
					resolveHomedata();
				}

				break;
			case 1:
				initdata();// 更新UI
				break;
			case 2:// refresh

				pb_refresh.setVisibility(View.GONE);

				if (homedata == null) {// 没获取到数据
					tv_networkerr.setVisibility(View.VISIBLE);
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

					boolean isNetOK = HttpUtil.checkNetWork(HomeActivity.this, false);

					// When the device has a connection, the manual refresh button is shown with a
					// "not refreshed" label instead of leaving only the error text.
					if (isNetOK) {
						ib_refresh.setVisibility(View.VISIBLE);
						tv_networkerr.setText("未刷新");
					}
					
					pb_refresh.setVisibility(View.GONE);

					if (networkerr) {
						Toast.makeText(HomeActivity.this, "当前网络不可用，请检查您的网络设置", 0).show();
						networkerr = false;
					}

				} else {
					networkerr = true;
					tv_networkerr.setVisibility(View.GONE);
					ib_refresh.setVisibility(View.GONE);
					pb_refresh.setVisibility(View.GONE);

					if ((activity == null && todo == null) || ((activity != null && activity.getTotal() == 0)) && (todo != null && todo.getTotal() == 0)) {
						fl_mycircle.setVisibility(View.GONE);
					} else {
						fl_mycircle.setVisibility(View.VISIBLE);
					}

					resolveHomedata();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	public boolean refresh = true;// 是否执行刷新进程

	/**
	 * On the refresh.home2 broadcast, runs one fetch on a new thread and then posts code 2;
	 * skipped while another fetch is still pending.
	 */
	private BroadcastReceiver refreshBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (!isWaitForData) {
				pb_refresh.setVisibility(View.VISIBLE);
				ib_refresh.setVisibility(View.GONE);

				new Thread() {

					@Override
					public void run() {
						refresh();
						handler.sendEmptyMessage(2);
					};
				}.start();
			}

		}
	};

	/**
	 * Turns a to-do count change into a refresh.home2 broadcast, which refreshBR then handles.
	 */
	private BroadcastReceiver changeToDoCount = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Intent intent1 = new Intent();
			intent1.setAction("com.solrarex.mycircle.refresh.home2");
			sendBroadcast(intent1);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home);

		Intent inent = new Intent(HomeActivity.this, MyCircleService.class);
		startService(inent);

		// The height is later used to make the join guide fill the screen.
		screen_width = getWindowManager().getDefaultDisplay().getWidth();
		screen_height = getWindowManager().getDefaultDisplay().getHeight();

		refreshThread = new RefreshThread();

		// After a process restart, copies the saved configuration fields back into the Application
		// instance so later reads of appCfg see the same values.
		if (savedInstanceState != null) {
			ApplicationCfg appCfgsaved = savedInstanceState.getParcelable("appCfg");
			appCfg = (ApplicationCfg) getApplication();
			appCfg.setAvatar(appCfgsaved.getAvatar());
			appCfg.setSession_id(appCfgsaved.getSession_id());
			appCfg.setU_secret(appCfgsaved.getU_secret());
			appCfg.setUid(appCfgsaved.getUid());
			appCfg.setUserName(appCfgsaved.getUserName());
			appCfg.setAll_circle_list(appCfgsaved.getAll_circle_list());
			appCfg.setMsg_count(appCfgsaved.getMsg_count());
			appCfg.setTodo_count(appCfgsaved.getTodo_count());
			appCfg.setUser_circle_size(appCfgsaved.getUser_circle_size());
		} else {
			appCfg = (ApplicationCfg) getApplication();
		}

		user_circle_size = appCfg.getUser_circle_size();
		uid = DBUtil.getUid();
		list_circle = DBUtil.getCircleList();// 获取缓存

		// Views must be looked up first because both load paths below touch pb_refresh and pd_init
		// or post messages that update views.
		initView();
		if (list_circle == null) {// 首次进入,没有缓存
			firstinit();// 第一次进入软件
		} else {
			initFromCache();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrarex.mycircle.refresh.home2");
		registerReceiver(refreshBR, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.solrarex.mycircle.changetodocount");
		registerReceiver(changeToDoCount, filter2);
	}

	private void initView() {

		tv_createCircle = (TextView) findViewById(R.id.tv_home_creatcircle);
		tv_networkerr = (TextView) findViewById(R.id.tv_home_networkerr);
		ll_circleList = (LinearLayout) findViewById(R.id.ll_home_circlelist);
		ll_toplist = (LinearLayout) findViewById(R.id.ll_home_toplist);
		ll_joinguide = (LinearLayout) findViewById(R.id.ll_home_guide);
		ll_initfail = (LinearLayout) findViewById(R.id.ll_home_initfail);
		fl_searchbar = (FrameLayout) findViewById(R.id.fl_home_searchbar);
		fl_mycircle = (FrameLayout) findViewById(R.id.fl_home_mycircle);// 我的圈子容器
		btn_reinit = (Button) findViewById(R.id.btn_initfail_reinit);
		ib_refresh = (ImageButton) findViewById(R.id.btn_home_refresh);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_home_refresh);
		ll_go_near = (LinearLayout) findViewById(R.id.rl_joinguide_nearby);
		ll_go_find = (LinearLayout) findViewById(R.id.rl_joinguide_find);
		ll_go_search = (LinearLayout) findViewById(R.id.rl_joinguide_search);
		ll_go_create = (LinearLayout) findViewById(R.id.rl_joinguide_creat);
		lv_circlefeed = (ListView) findViewById(R.id.lv_home_circlefeed);

		// list_circlefeed is still null here; initdata assigns baseAdapter.list before the adapter
		// is attached.
		baseAdapter = new HomeCircleFeedBaseAdapter(this, this, list_circlefeed, uid);

		View view = LayoutInflater.from(this).inflate(R.layout.home_list_item, null);
		// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the row reports its natural
		// height without a parent.
		view.measure(0, 0);
		circle_item_height = view.getMeasuredHeight();

		fl_searchbar.setVisibility(View.GONE);

		ll_circleList.setVisibility(View.GONE);

		btn_reinit.setOnClickListener(this);
		tv_createCircle.setOnClickListener(this);
		ib_refresh.setOnClickListener(this);
		fl_searchbar.setOnClickListener(this);
		ll_go_near.setOnClickListener(this);
		ll_go_find.setOnClickListener(this);
		ll_go_search.setOnClickListener(this);
		ll_go_create.setOnClickListener(this);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_joinguide.getLayoutParams(); // 取加入指导布局当前的布局参数
		linearParams.height = screen_height;// 高度设为屏幕高度
		ll_joinguide.setLayoutParams(linearParams); // 应用布局参数

	}

	/**
	 * Also called by the retry button; the non-cancelable dialog stays up until the code 0 message
	 * dismisses it.
	 */
	private void firstinit() {
		pd_init = new ProgressDialog(this);
		pd_init.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
		pd_init.setMessage("执行首次使用初始化");
		pd_init.setCancelable(false);
		pd_init.show();
		new Thread() {
			@Override
			public void run() {
				refresh();
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * Runs off the main thread. The circle list is saved only when non-null, so a failed fetch
	 * keeps the previous cache, but homedata is always overwritten, even with null.
	 */
	private void refresh() {
		isWaitForData = true;
		GetDataFromService get = new GetDataFromService(HomeActivity.this);
		list_circle = get.getMyCircleList(uid, null);

		if (list_circle != null) {
			DBUtil.saveCircleList(list_circle);
		}
		homedata = get.getHomeData(uid);
	}

	/**
	 * Reads the feed list and top items of types 0 and 1 from the database, then posts code 1 so
	 * initdata draws them. The progress bar shown here is hidden only when a code 2 message is
	 * handled.
	 */
	private void initFromCache() {
		pb_refresh.setVisibility(View.VISIBLE);
		new Thread() {

			@Override
			public void run() {
				list_circlefeed = DBUtil.getAllCircleFromDb();
				activity = DBUtil.getHomeTopInfo(0);
				todo = DBUtil.getHomeTopInfo(1);
				handler.sendEmptyMessage(1);
			}
		}.start();

	}

	// 根据当前数据更新界面
	private void initdata() {
		ll_circleList.setVisibility(View.VISIBLE);
		// Cleared first so repeated calls replace the activity and to-do rows instead of adding
		// duplicates.
		ll_toplist.removeAllViews();
		initToplist(activity, 0);// 进行中活动
		initToplist(todo, 1);// 待处理

		// 控制是否能创建圈子
		if (enable_create_circle == 1) {// 能创建
			tv_createCircle.setVisibility(View.VISIBLE);
		} else {
			tv_createCircle.setVisibility(View.INVISIBLE);
		}

		// 控制是否显示我的圈子标题
		if ((activity == null && todo == null) || ((activity != null && activity.getTotal() == 0)) && (todo != null && todo.getTotal() == 0)) {
			fl_mycircle.setVisibility(View.GONE);
		} else {
			fl_mycircle.setVisibility(View.VISIBLE);
		}

		// 更新圈子Feed列表
		if (list_circlefeed != null) {

			if (list_circlefeed.size() > 0) {
				ll_joinguide.setVisibility(View.GONE);

				// For example, 5 circles with a measured row height of 120 px give a list height
				// of 600 px, matching the full row count.
				int listHeight = list_circlefeed.size() * circle_item_height;

				baseAdapter.list = list_circlefeed;
				// The adapter is attached on the first non-empty list; later calls only notify it
				// of the new data.
				if (lv_circlefeed.getAdapter() == null) {// 第一次显示
					lv_circlefeed.setAdapter(baseAdapter);
				} else {
					baseAdapter.notifyDataSetChanged();// 更新列表
				}

				ViewGroup.LayoutParams params = lv_circlefeed.getLayoutParams();
				params.height = listHeight;
				lv_circlefeed.setLayoutParams(params);
			} else {
				// An empty circle list shows the join guide and hides the list and search bar; the
				// create entry is shown only when creation is enabled.
				ll_joinguide.setVisibility(View.VISIBLE);
				if (enable_create_circle == 1) {// 能创建
					ll_go_create.setVisibility(View.VISIBLE);
				} else {
					ll_go_create.setVisibility(View.INVISIBLE);
				}
				ll_circleList.setVisibility(View.GONE);
				fl_searchbar.setVisibility(View.GONE);

			}

			// Writes the shown list back to the database so that initFromCache can restore it on
			// the next start.
			DBUtil.updateAllCircle(list_circlefeed);

		} else {
			ll_joinguide.setVisibility(View.VISIBLE);
			ll_circleList.setVisibility(View.GONE);
			fl_searchbar.setVisibility(View.GONE);
		}

	}

	/**
	 * Saves the subject under its type (0 activities, 1 to-dos) even when null, then adds a row
	 * only when its total is above zero.
	 */
	private void initToplist(final SubjectBean subject, final int type) {
		DBUtil.saveHomeTopInfo(subject, type);

		if (subject != null && subject.getTotal() > 0) {
			View view = LayoutInflater.from(this).inflate(R.layout.home_list_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_homelist_item);
			TextView tv_feed = (TextView) view.findViewById(R.id.tv_homelist_item_feedcount);
			TextView tv_text1 = (TextView) view.findViewById(R.id.tv_homelist_item_text1);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_homelist_item_time);
			TextView tv_text2 = (TextView) view.findViewById(R.id.tv_homelist_item_text2);

			if (type == 0) {
				iv.setImageResource(R.drawable.ic_home_act);
				tv_text1.setText("我的未过期活动(" + subject.getTotal() + ")");
			} else if (type == 1) {
				iv.setImageResource(R.drawable.ic_home_todo);
				if (subject.getTotal() > 0) {
					tv_feed.setVisibility(View.VISIBLE);
					tv_feed.setText(subject.getTotal() + "");
				}

				tv_text1.setText("待处理");
			}

			String time = TimeUtil.formatDate(subject.getF_activity_time());
			tv_time.setText(time);

			tv_text2.setText(subject.getF_content() + "");

			// Type 0 opens the activity list with extra type 4 and type 1 opens the to-do list,
			// both with SINGLE_TOP.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 0) {
						Intent intent = new Intent(HomeActivity.this, ActivityListActvity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("type", 4);
						startActivity(intent);
					} else if (type == 1) {
						Intent intent = new Intent(HomeActivity.this, TodoListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			});

			ll_toplist.addView(view);
		}

	}

	@Override
	public void onClick(View v) {

		if (v == btn_reinit) {// 重新初始化
			firstinit();
		} else if (v == ib_refresh) {
			v.setVisibility(View.GONE);
			pb_refresh.setVisibility(View.VISIBLE);
		} else if (v == fl_searchbar) {
			Intent intent = new Intent(HomeActivity.this, SearchCircleActivity.class);
			startActivity(intent);
		} else if (v == ll_go_near) {
			Intent intent = new Intent();
			intent.setAction("com.solrarex.mycircle.checkfind");
			sendBroadcast(intent);
		} else if (v == ll_go_find) {
			Intent intent = new Intent();
			intent.setAction("com.solrarex.mycircle.checkfind");
			sendBroadcast(intent);
		} else if (v == ll_go_search) {
			Intent intent = new Intent();
			intent.setAction("com.solrarex.mycircle.checkfind");
			sendBroadcast(intent);
		} else if (v == ll_go_create) {
			createCircle();
		} else if (v == tv_createCircle) {
			createCircle();
		}

	}

	/**
	 * Ignores taps within 1000 ms of the last accepted one: taps at 0 ms and 600 ms open one
	 * screen, and a tap at 1000 ms opens another.
	 */
	private void createCircle() {
		if (System.currentTimeMillis() - lastClickCreateCircle >= 1000) {
			lastClickCreateCircle = System.currentTimeMillis();

			Intent intent = new Intent(HomeActivity.this, CreateCircleActivity.class);
			startActivity(intent);

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Clearing the flag ends the RefreshThread loop, but only when it wakes from its current
		// sleep.
		if (refresh) {
			refresh = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		// The flag must be true before the new thread starts. Replacing refreshThread makes any
		// older thread fail its identity check and exit after its sleep.
		refresh = true;

		if (restartRefresh) {
			refreshThread = new RefreshThread();
			refreshThread.start();
		}

		restartRefresh = true;

		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Receivers are registered once in onCreate and unregistered here.
		unregisterReceiver(refreshBR);
		unregisterReceiver(changeToDoCount);
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads this parcel back under the same key.
		outState.putParcelable("appCfg", appCfg);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Polls once a minute while refresh is true. onPause clears the flag, but the loop only sees
	 * it after the current sleep ends. If onResume starts a newer thread within that minute, the
	 * old one stops after its sleep.
	 */
	class RefreshThread extends Thread {

		@Override
		public void run() {
			// Both conditions are checked only between iterations, so a fetch or sleep in progress
			// always finishes first.
			while (refresh && refreshThread == this) {
				refresh();
				handler.sendEmptyMessage(2);
				try {
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	// resolve home data

	private void resolveHomedata() {

		new Thread() {

			@Override
			public void run() {

				// Takes a local copy so a concurrent refresh() that replaces the field cannot
				// change the map during parsing.
				final HashMap<String, Object> homedata = HomeActivity.this.homedata;
				if (homedata != null && homedata.get("result_code") != null) {

					// Codes above 1000 show the server message, 0 means success, and -12 or -13
					// send the user to login; other codes do nothing.
					int result_code = Integer.parseInt(homedata.get("result_code").toString());
					final String result_msg = homedata.get("result_msg") + "";
					if (result_code > 1000) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tv_networkerr.setVisibility(View.GONE);
								Toast.makeText(HomeActivity.this, result_msg, Toast.LENGTH_SHORT).show();
							}
						});

					} else if (result_code == 0) {

						// These casts rely on the value types GetDataFromService puts in the map.
						activity = (SubjectBean) homedata.get("act_now_list");
						todo = (SubjectBean) homedata.get("todo_count");
						list_circlefeed = (List<CircleBean>) homedata.get("all_circle_list");

						feed_count = (String) homedata.get("feed_count");
						msg_count = (String) homedata.get("msg_count");

						enable_create_circle = (Integer) homedata.get("enable_create_circle");

						appCfg.setMsg_count(msg_count);

						// When a feed count is present, both counts are parsed to ints and
						// broadcast so another screen can update its tab badges.
						if (feed_count != null) {// 消息数目变化,告诉Main进行更新
							Intent intent = new Intent();
							intent.setAction("com.solrarex.mycircle.change_maintab_msgcount");
							intent.putExtra("feed_count", Integer.parseInt(feed_count));
							intent.putExtra("msg_count", Integer.parseInt(msg_count));
							sendBroadcast(intent);
						}

						// initdata changes views, so it must run on the UI thread rather than this
						// worker thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initdata();// 更新UI
							}
						});

					} else if (result_code == -12 || result_code == -13) {

						// NEW_TASK with CLEAR_TOP starts login on top of a cleared task, and this
						// activity is finished before the toast is shown.
						Intent intent = new Intent(HomeActivity.this, LoginOptionsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(HomeActivity.this, "身份验证失败", Toast.LENGTH_LONG).show();
							}
						});

					}

				}

			}

		}.start();
	}

	/**
	 * Assigned in initView and used by initdata for the circle feed.
	 */
	private ListView lv_circlefeed;

}
