/*
 * Shows one circle's timeline as rows built into a scroll view, with tabs for all, activity and
 * notice items, month paging on the activity tab, a popup to switch circle, a publish menu and a
 * pager of current activities. Background threads set shared fields (timeline_list, list2,
 * actnow_list, regist_result) and then post numbered messages to the handler, which does every
 * view update on the main thread. A load first reads the local cache (message 7), which fills the
 * list and starts a server fetch whose result replaces it (message 8). Scrolling to the bottom
 * fetches the next page, anchored on the last loaded item (message 9). Uploading a photo for an
 * activity chains activity results: pick or capture, rotate, then upload.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.ActNowAdapter;
import com.solrarex.mycircle.adapter.HomeCircleAdapter;
import com.solrarex.mycircle.adapter.TimeLineListAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.service.MyCircleService;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.TimeUtil;
import com.solrarex.mycircle.widget.MyScrollView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子时间轴主页面
 */
public class Home2Activity extends YouMengBaseActivity implements
		View.OnClickListener {

	/**
	 * Index into timeArr of the month label shown in tv_selected_month.
	 */
	private static final int SELECTED_MONTH = 0;

	/**
	 * Index into timeArr of the time bound used as ltime and stime for queries.
	 */
	private static final int LAST_SECONED_OF_MONTH = 1;

	/**
	 * Page size sent to the server; message 9 compares against the literal 10, so the two must
	 * match for the end-of-list toast.
	 */
	private static final int limit = 10; // 每页加载多少条

	private ListView lv_pop_circle;

	/**
	 * Advanced by fullList on each non-empty fill and sent with server page requests; reset to 1
	 * on a tab change and in the server-load thread.
	 */
	private int page = 1;

	/**
	 * Month offset passed to TimeUtil.getLastSofMonth; the left and right arrows step it by one
	 * and switching circle resets it to 1.
	 */
	private int td = 1; // 当前选择的月份标记

	private ViewPager vp_act;

	private ActNowAdapter actnow_adapter;

	private ImageButton btn_menber;

	private ImageButton btn_refresh;

	private TextView tv_cirles;

	private TextView tv_selected_month;

	private TextView tv_feedcount;

	private TextView tv_nofeed;

	private String cid;

	private HashMap<String, Object> homeMap;

	private TextView btn_month_left;

	private TextView btn_month_right;

	private TableRow tr_pubDis;

	private TableRow tr_pubAct;

	private TableRow tr_pubNot;

	private LinearLayout ll_sv;

	private LinearLayout ll_home2;

	private LinearLayout ll_circle_pop;

	private LinearLayout ll_title;

	private PopupWindow circle_pop;

	private MyScrollView sv;

	private RadioGroup rg_type;

	/**
	 * Set by the loadMore worker while it fetches, so onBottom calls that arrive during a fetch
	 * return at once.
	 */
	private boolean isWaitForData = false;

	private View loading_footview;

	private GetDataFromService getData;

	private ImageButton btn_publish;

	private PopupWindow publish_pop;

	private HomeCircleAdapter circleAdapter;

	private ProgressBar pb_timeline;

	private ProgressBar pb_refresh;

	/**
	 * Taken from the first item's next-page flag in fullList; when false, loadMore does nothing.
	 */
	private boolean hasnextpage = true;

	private FrameLayout fl_pub_pop;

	private FrameLayout fl_search;

	private int screen_width;

	private int screen_height;

	/**
	 * Current filter, always one of the three STYPE constants, passed to both the cache and the
	 * server queries.
	 */
	private String mod = "all";

	private final String STYPE_ALL = "all";

	private final String STYPE_ACT = "act";

	private final String STYPE_NOT = "notice";

	private List<CircleBean> circle_list;

	private List<SubjectBean> actnow_list;

	/**
	 * Lower query bound; reset to ltime whenever the month changes, as in onCreate.
	 */
	private String stime;

	private String ltime;

	private String regist_result;

	/**
	 * Item position from the last check-in or close message; message 3 reads it to mark the
	 * checked-in item.
	 */
	private int act_now_index;

	private ImageButton btn_back;

	private RelativeLayout rl_choicemonth;

	private String close_result;

	private String[] timeArr;

	private ApplicationCfg appCfg;

	private boolean hasfootView = false;

	private ProgressDialog pd;

	private Button btn_gotop;

	private List<TimelineBean> timeline_list;

	/**
	 * Subject and circle for the pending photo upload; also saved in the "IMG" preferences before
	 * the camera starts and read back in onActivityResult.
	 */
	private String sid_upload;

	private String cid_upload;

	private String sdpath;

	private String picpath;

	private CircleBean currCircle;

	private boolean hideInvite = false;

	private boolean isManager = false;

	private int feedcount;

	private String uid;

	private Animation am = new RotateAnimation(0.0f, 360.0f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
			0.5f);

	/**
	 * Dispatches by message code: 0 loads the circle list, 1 shows the activity pager, 2 starts a
	 * check-in, 3 reports it, 4 hides an activity, 5 starts a photo upload, 6 clears unread
	 * counts, 7 shows cached rows and starts a server load, 8 shows server rows, 9 appends a page,
	 * 10 scrolls to top, 11 clears animing, 12 hides the title, 13 and 14 slide the title out and
	 * in, 15 goes to login, 16 shows the server error text.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				init();
				break;

			case 1:
				// The pager is shown only when there is at least one current activity; 0 is
				// View.VISIBLE.
				if (actnow_list != null && actnow_list.size() > 0) {
					vp_act.setVisibility(0);
					actnow_adapter = new ActNowAdapter(actnow_list,
							Home2Activity.this, Home2Activity.this);
					vp_act.setAdapter(actnow_adapter);
				}
				break;
			// 签到
			case 2:

				Bundle bundle = msg.getData();
				String cid = bundle.getString("circleid");
				String sid = bundle.getString("subjectid");
				act_now_index = bundle.getInt("index");
				checkin(cid, sid);
				break;
			case 3:
				pd.dismiss();
				// Only this exact result text marks the item as checked in; any other text is only
				// shown as a toast.
				if (regist_result.equals("签到成功")) {
					SubjectBean subject = actnow_list.get(act_now_index);
					subject.setActive_checkin(1);
					actnow_list.set(act_now_index, subject);
					actnow_adapter.notifyDataSetChanged();
				}
				Toast.makeText(Home2Activity.this, regist_result,
						1000).show();
				break;
			// 取消显示活动公告消息
			case 4:
				if (actnow_list == null) {
					return;
				}
				Bundle bundle_close = msg.getData();
				String sid_close = bundle_close.getString("subjectid");
				act_now_index = bundle_close.getInt("index");
				// Moves the pager one page forward before the removal, unless the closed item is
				// last; with 3 items, closing index 1 moves to page 2, closing index 2 stays on 2.
				int item = act_now_index;
				if (act_now_index < actnow_list.size() - 1) {
					item = act_now_index + 1;
				}
				vp_act.setCurrentItem(item, true);
				// The server delete runs on its own thread; the item is removed locally without
				// waiting for it.
				closeActNow(sid_close);
				actnow_list.remove(act_now_index);
				if (actnow_list.size() == 0) {
					vp_act.setVisibility(View.GONE);
				}
				Toast.makeText(Home2Activity.this, "取消显示成功",
						1000).show();
				actnow_adapter.notifyDataSetChanged();
				break;
			case 5:
				Bundle data_upload = msg.getData();
				sid_upload = data_upload.getString("subjectid");
				cid_upload = data_upload.getString("circleid");
				tekePhoto(cid_upload, sid_upload);
				break;
			case 6:
				cleanFeed();
				break;
			case 7:
				// Clears the rows, starts the server fetch in the background, then fills the list
				// with the cached rows; message 8 later rebuilds it from the server result.
				ll_sv.removeAllViews();
				loadTimelineFromServer();
				fullList(timeline_list);
				break;
			case 8:
				loadOver = true;
				pb_timeline.setVisibility(View.GONE);
				pb_refresh.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.VISIBLE);
				if (timeline_list != null) {
					ll_sv.removeAllViews();
					fullList(timeline_list);
				}
				break;
			case 9:
				// Appends without clearing; a page shorter than 10 rows is the last one, so the
				// end-of-list toast is shown.
				if (list2 != null && list2.size() > 0) {
					fullList(list2);
					if (list2.size() < 10) {
						Toast.makeText(Home2Activity.this, "加载完毕", 2000).show();
					}
				}
				break;

			case 10:
				// Posting defers the scroll until the scroll view has laid out the rows just
				// added.
				sv.post(new Runnable() {
					@Override
					public void run() {
						sv.fullScroll(View.FOCUS_UP);
					}

				});
				break;

			case 11:
				animing = false;
				break;
			case 12:
				ll_title.setVisibility(View.GONE);
				break;

			case 13:
				// Code 13 hides the title bar and code 14 shows it; showtitleAnim ignores a
				// request that matches the current state.
				showtitleAnim(1);
				break;
			case 14:
				showtitleAnim(0);
				break;
			case 15:
				Intent intent = new Intent(Home2Activity.this,
						LoginActivity.class);
				// Clearing the task returns to a fresh login screen so Back cannot return to this
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				Toast.makeText(Home2Activity.this, "身份验证失败", 1).show();
				break;
			case 16:
				Toast.makeText(Home2Activity.this,
						(String) homeMap.get("error_code_content"), 1).show();
				break;

			}
			super.handleMessage(msg);
		}

	};

	private RadioGroup.OnCheckedChangeListener rg_typeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the activity tab shows the month chooser and its label; every tab resets to
			// page 1 and reloads from the cache with the current ltime.
			if (checkedId == R.id.rb_all) {
				mod = STYPE_ALL;
				rl_choicemonth.setVisibility(View.GONE);
			} else if (checkedId == R.id.rb_act) {
				mod = STYPE_ACT;
				rl_choicemonth.setVisibility(View.VISIBLE);
				tv_selected_month.setText(timeArr[SELECTED_MONTH]);
			} else if (checkedId == R.id.rb_notice) {
				mod = STYPE_NOT;
				rl_choicemonth.setVisibility(View.GONE);
			}
			page = 1;
			LoadTimelineFromCache();
		}

	};

	private boolean actionBarVisiable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home2);
		// The "circle" extra is required: its id becomes cid, and a missing extra throws on the
		// next line.
		currCircle = (CircleBean) getIntent().getSerializableExtra("circle");
		hideInvite = getIntent().getBooleanExtra("hideInvite", false);
		isManager = getIntent().getBooleanExtra("isManager", false);
		cid = currCircle.getCircl_id();

		// Starts MyCircleService each time this screen is created.
		Intent inent = new Intent(Home2Activity.this, MyCircleService.class);
		startService(inent);

		screen_width = getWindowManager().getDefaultDisplay().getWidth();
		screen_height = getWindowManager().getDefaultDisplay().getHeight();

		// Copies the saved session and user fields back into the Application object so the rest of
		// the app sees them again.
		if (savedInstanceState != null) {
			ApplicationCfg appCfgsaved = (ApplicationCfg) savedInstanceState
					.getParcelable("appCfg");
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
		tv_cirles = (TextView) findViewById(R.id.tv_home_circles);
		tv_feedcount = (TextView) findViewById(R.id.tv_home2_feedcount);
		tv_selected_month = (TextView) findViewById(R.id.tv_home_month);
		tv_nofeed = (TextView) findViewById(R.id.tv_timeline_nofeed);
		btn_month_left = (TextView) findViewById(R.id.btn_home_month_left);
		btn_month_right = (TextView) findViewById(R.id.btn_home_month_right);
		btn_refresh = (ImageButton) findViewById(R.id.btn_home2_refresh);
		btn_menber = (ImageButton) findViewById(R.id.btn_home2_more);
		btn_publish = (ImageButton) findViewById(R.id.btn_home2_publish);
		btn_back = (ImageButton) findViewById(R.id.btn_home2_back);
		btn_gotop = (Button) findViewById(R.id.btn_home_gotop);
		vp_act = (ViewPager) findViewById(R.id.vp_home2_actnow);
		pb_timeline = (ProgressBar) findViewById(R.id.pb_homeload);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_home2_refresh);
		sv = (MyScrollView) findViewById(R.id.sv_hometimeline);
		rg_type = (RadioGroup) findViewById(R.id.rg_home);
		// Both popup layouts are inflated without a parent; they are shown later as PopupWindow
		// content.
		fl_pub_pop = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.publish_pop, null);
		ll_sv = (LinearLayout) findViewById(R.id.ll_homesvtimeline);
		rl_choicemonth = (RelativeLayout) findViewById(R.id.rl_home_choicemonth);
		ll_circle_pop = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.home_circle_popup, null);
		lv_pop_circle = (ListView) ll_circle_pop
				.findViewById(R.id.lv_pop_home_circle);
		ll_title = (LinearLayout) findViewById(R.id.ll_home2_title);
		ll_home2 = (LinearLayout) findViewById(R.id.ll_home2);

		tr_pubDis = (TableRow) fl_pub_pop.findViewById(R.id.tr_pubDis);
		tr_pubAct = (TableRow) fl_pub_pop.findViewById(R.id.tr_pubAct);
		tr_pubNot = (TableRow) fl_pub_pop.findViewById(R.id.tr_pubNot);

		loading_footview = getLayoutInflater().inflate(
				R.layout.list_loding_footview, null);

		rg_type.setOnCheckedChangeListener(rg_typeListener);
		tr_pubDis.setOnClickListener(this);
		tr_pubAct.setOnClickListener(this);
		tr_pubNot.setOnClickListener(this);
		btn_menber.setOnClickListener(this);
		btn_gotop.setOnClickListener(this);
		btn_month_left.setOnClickListener(this);
		btn_month_right.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_cirles.setOnClickListener(this);

		// Measuring with 0 (unspecified) gives the title height before layout; showtitleAnim
		// slides the content by that height.
		ll_title.measure(0, 0);
		titleHight = ll_title.getMeasuredHeight();

		uid = DBUtil.getUid();
		// The circle list is loaded through the handler, so it runs on the main thread after
		// onCreate returns.
		handler.sendEmptyMessage(0);
		// td is 1 here, so the first screen uses the month that getLastSofMonth returns for offset
		// 1.
		timeArr = TimeUtil.getLastSofMonth(td);

		ltime = timeArr[LAST_SECONED_OF_MONTH];
		// The first request uses the same bound for both ends. loadMore anchors later pages on the
		// last loaded item's score.
		stime = ltime;
		tv_cirles.setText(currCircle.getCircle_name());
		// Shows cached rows first; message 7 then starts the server fetch.
		LoadTimelineFromCache();
	}

	private void init() {
		// The popup adapter is created only when the database returns a list; showCirclePop reuses
		// circleAdapter.
		circle_list = DBUtil.getCircleList();
		if (circle_list != null) {
			circleAdapter = new HomeCircleAdapter(circle_list, Home2Activity.this,
					Home2Activity.this);
			lv_pop_circle.setAdapter(circleAdapter);
		}
	}

	private void setFeedCount() {
		// Caps the badge text: a count of 150 shows "99+", 42 shows "42".
		if (feedcount > 99) {
			tv_feedcount.setText("99+");
		} else {
			tv_feedcount.setText(feedcount + "");
		}
		tv_feedcount.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Compares view identities, so each branch matches only the exact view registered in
		// onCreate.
		if (v == tv_cirles) {
			popdismissed = true;
			popdismissed = false;
			showCirclePop();
		} else if (v == btn_menber) {
			Intent intent = new Intent(this, MenberListActivity.class);
			intent.putExtra("circleid", cid);
			intent.putExtra("cname", currCircle.getCircle_name());
			intent.putExtra("hideInvite", hideInvite);
			intent.putExtra("isManager", isManager);
			startActivity(intent);
		} else if (v == btn_month_left) {
			// Steps the month offset with no bound here; switchActMonth recomputes the range and
			// reloads.
			td--;
			switchActMonth();
		} else if (v == btn_month_right) {
			td++;
			switchActMonth();
		} else if (v == btn_publish) {
			showPubPop();
		} else if (v == tr_pubDis) {
			Intent intent = new Intent(Home2Activity.this,
					PublishDiscussActivity.class);
			intent.putExtra("circleid", cid);
			startActivity(intent);
			publish_pop.dismiss();
		} else if (v == tr_pubAct) {
			Intent intent = new Intent(Home2Activity.this,
					PublishSubjectActivity.class);
			intent.putExtra("circleid", cid);
			intent.putExtra("cname", currCircle.getCircle_name());
			startActivity(intent);
			publish_pop.dismiss();
		} else if (v == tr_pubNot) {
			// Only the circle's creator may publish a notice; uid comes from DBUtil in onCreate
			// and must not be null here.
			if (uid.equals(currCircle.getF_create_user_id())) {
				Intent intent = new Intent(Home2Activity.this,
						PublishNoticeActivity.class);
				intent.putExtra("circleid", cid);
				startActivity(intent);
			} else {
				Toast.makeText(Home2Activity.this, "抱歉您不是圈主，不能发表公告", Toast.LENGTH_SHORT)
						.show();
			}
			publish_pop.dismiss();
		} else if (v == btn_refresh) {
			refresh();
		} else if (v == btn_gotop) {
			// Scrolls to top now, resets the scroll tracking, shows the title after 200 ms and
			// clears animing after 500 ms.
			handler.sendEmptyMessage(10);
			sv.y1 = 0;
			move = 0;
			handler.sendEmptyMessageDelayed(14, 200);
			handler.sendEmptyMessageDelayed(11, 500);

		} else if (v == fl_search) {
			Intent intent = new Intent();
			intent.setAction("com.solrarex.mycircle.checkfind");
			sendBroadcast(intent);

		} else if (v == btn_back) {
			finish();
		}
	}

	private void switchActMonth() {
		// Recomputes both time bounds for the new offset, sets the label and reloads from the
		// cache.
		pb_timeline.setVisibility(View.VISIBLE);
		timeArr = TimeUtil.getLastSofMonth(td);
		tv_selected_month.setText(timeArr[SELECTED_MONTH]);
		ltime = timeArr[LAST_SECONED_OF_MONTH];
		stime = ltime;
		LoadTimelineFromCache();

	}

	private boolean popdismissed = true;

	private void showCirclePop() {

		// Sizes the popup to 98% by 78% of the screen and centres it; on a 1080-pixel-wide screen
		// popwidth is 1058 and tx is 11.
		int popwidth = (int) (screen_width * 0.98);
		int popheight = (int) (screen_height * 0.78);
		// A new layout and PopupWindow are built on every call; only the adapter is shared.
		ll_circle_pop = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.home_circle_popup, null);
		lv_pop_circle = (ListView) ll_circle_pop
				.findViewById(R.id.lv_pop_home_circle);
		lv_pop_circle.setAdapter(circleAdapter);

		circle_pop = new PopupWindow(ll_circle_pop, popwidth, popheight);
		circle_pop.setFocusable(true);
		// A background drawable lets outside touches dismiss the focusable popup.
		circle_pop.setBackgroundDrawable(new BitmapDrawable());
		circle_pop.setOutsideTouchable(true);
		int tx = (screen_width - popwidth) / 2;

		circle_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popdismissed = true;
			}

		});
		lv_pop_circle.setOnItemClickListener(lv_circleOnitemClick);
		circle_pop.showAsDropDown(ll_title, tx, 0);
		circle_pop.update();
	}

	private AdapterView.OnItemClickListener lv_circleOnitemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Switches to the tapped circle, subtracts its unread count from the badge total,
			// zeroes it in the list and resets to month offset 1 before reloading.
			currCircle = circle_list.get(arg2);
			tv_cirles.setText(currCircle.getCircle_name());
			circle_pop.dismiss();
			cid = currCircle.getCircl_id();
			setCount(currCircle.getFeed_count());
			currCircle.setFeed_count(0);
			circle_list.set(arg2, currCircle);
			circleAdapter.notifyDataSetChanged();
			td = 1;
			switchActMonth();
			LoadTimelineFromCache();

		}

	};

	private void showPubPop() {
		try {
			// Measuring with 0 gives the content's natural size, used as the popup size.
			fl_pub_pop.measure(0, 0);
			int width = fl_pub_pop.getMeasuredWidth();
			int height = fl_pub_pop.getMeasuredHeight();
			publish_pop = new PopupWindow(fl_pub_pop, width, height);
			publish_pop.setFocusable(true);
			publish_pop.setBackgroundDrawable(new BitmapDrawable());
			publish_pop.setOutsideTouchable(true);
			// Shifts the menu left by 70% of its width, so a 300-pixel menu is placed at -210
			// relative to the publish button.
			int xoff = (int) (0 - (width * 0.7));
			int yoff = 0;

			publish_pop.showAsDropDown(btn_publish, xoff, yoff);
		}catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	private void checkin(final String cid, final String sid) {
		// The spinner stays up until message 3 dismisses it after the network call returns.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在签到...");
		pd.show();

		new Thread() {
			@Override
			public void run() {
				getData = new GetDataFromService(Home2Activity.this);
				// Runs off the main thread; the result text is passed back through regist_result
				// and message 3.
				regist_result = getData.regist(cid, 5, sid, uid);
				handler.sendEmptyMessage(3);
			}
		}.start();
	}

	private void closeActNow(final String sid) {
		// Sends the delete in the background; message 4 has already updated the pager.
		new Thread() {
			@Override
			public void run() {
				getData = new GetDataFromService(Home2Activity.this);
				close_result = getData.deleteAct(sid, uid);
			}
		}.start();

	}

	/**
	 * 拍照
	 */
	private void tekePhoto(String cid, String sid) {
		// Dialog position 0 opens the gallery (request 0) and position 1 the camera (request 1).
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg_choose = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式
						if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							sdpath = Environment.getExternalStorageDirectory()
									.toString();
							// The file name is the current time in seconds, so two captures in the
							// same second use the same path.
							picpath = sdpath + "/MyCircle/user/data/.img/photo/"
									+ new Date().getTime() / 1000 + ".jpeg";
							getImageByCamera.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(picpath)));
							// The path and ids are stored in preferences so onActivityResult can
							// read them even if the activity was recreated while the camera ran.
							SharedPreferences sp = getSharedPreferences("IMG",
									Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("path", picpath);
							editor.putString("cid", cid_upload);
							editor.putString("sid", sid_upload);
							editor.commit();
							startActivityForResult(getImageByCamera, 1);
						} else {
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/jpeg");
							startActivityForResult(getImage, 0);
						}
					}
				}).create();
		dlg_choose.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是直接从相册获取
		if (requestCode == 0 && data != null) {
			try {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Queries the media store for the file path behind the returned content Uri.
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);

				Intent intent = new Intent(Home2Activity.this,
						ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", path);
				intent.putExtras(bundle);
				startActivityForResult(intent, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// 如果是调用相机拍照时
		else if (requestCode == 1 && resultCode == RESULT_OK) {

			SharedPreferences sp = getSharedPreferences("IMG",
					Activity.MODE_PRIVATE);
			// Restores the values saved before the camera started, keeping the current fields as
			// defaults.
			picpath = sp.getString("path", "");
			cid_upload = sp.getString("cid", cid_upload);
			sid_upload = sp.getString("sid", sid_upload);

			Intent intent = new Intent(Home2Activity.this,
					ImageRoateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("picPath", picpath);
			intent.putExtras(bundle);
			startActivityForResult(intent, 4);
		}

		else if (requestCode == 100 && data != null) {
			finish();
		} else if (requestCode == 4 && resultCode == RESULT_OK) {

			Intent intent = new Intent(Home2Activity.this,
					UploadImageActivity.class);
			intent.putExtra("uri", picpath);
			// Type 1 is sent with the camera file path; the gallery path below sends type 0 with
			// no uri.
			intent.putExtra("type", 1);
			intent.putExtra("subjectid", sid_upload);
			intent.putExtra("circleid", cid_upload);
			intent.putExtra("uid", uid);
			startActivityForResult(intent, 5);
		} else if (requestCode == 6 && resultCode == RESULT_OK) {

			Intent intent = new Intent(Home2Activity.this,
					UploadImageActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("subjectid", sid_upload);
			intent.putExtra("circleid", cid_upload);
			intent.putExtra("uid", uid);
			startActivityForResult(intent, 5);
		}

	}

	private void setCount(int singlecount) {
		// Subtracts one circle's unread count from the total; a total of 120 minus 30 shows "90",
		// and zero or below hides the badge.
		feedcount = feedcount - singlecount;
		if (feedcount <= 0) {
			tv_feedcount.setVisibility(View.GONE);
		} else {
			setFeedCount();
		}
	}

	/**
	 * 清空所有消息
	 */
	private void cleanFeed() {
		// Zeroes every circle's count locally at once; the server is told in the background
		// without waiting. circle_pop and circleAdapter must already exist, as after the popup has
		// been shown.
		int i = 0;
		for (CircleBean circle : circle_list) {
			circle.setFeed_count(0);
			circle_list.set(i, circle);
			i++;
		}
		tv_feedcount.setVisibility(View.GONE);
		feedcount = 0;
		circle_pop.dismiss();
		circleAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				GetDataFromService getData = new GetDataFromService(
						Home2Activity.this);
				getData.cleanfeed(uid);
			}
		}.start();

	}

	/**
	 * 主动从服务器获取圈子时间轴信息
	 */
	private void loadTimelineFromServer() {
		// Clearing list2 makes the next loadMore anchor on timeline_list from this load.
		loadOver = false;
		list2 = null;
		new Thread() {
			@Override
			public void run() {
				String currMod = mod;
				GetDataFromService get = new GetDataFromService(
						Home2Activity.this);
				// Current activities are fetched first and shown through message 1 before the
				// timeline request.
				actnow_list = get.getActNow(uid);
				handler.sendEmptyMessage(1);
				page = 1;
				// Requests the first page with both id anchors "0" and the month bounds ltime and
				// stime.
				timeline_list = get.getTimelineList(DBUtil.getUid(), cid, mod,
						page, "0", "0", ltime, limit, 1, stime);
				// mod only ever holds one of the three constant strings, so this reference check
				// drops the result when the tab changed during the fetch.
				if (currMod == mod) {
					handler.sendEmptyMessage(8);
				}

			}
		}.start();
		return;
	}

	/**
	 * 从本地缓存读取信息
	 */
	private void LoadTimelineFromCache() {
		// Shows the spinner and hides the empty text; message 7 shows the rows read on the thread.
		pb_timeline.setVisibility(View.VISIBLE);
		tv_nofeed.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				timeline_list = DBUtil.getTimeline(mod, cid, ltime, uid);
				handler.sendEmptyMessage(7);
			}
		}.start();
	}

	/**
	 * 列表填充
	 */
	private void fullList(List<TimelineBean> list) {
		// Non-empty input adds rows and a footer when the first item reports a next page; null
		// shows no footer and stops paging; empty clears the rows and shows the no-feed text.
		if (list != null && list.size() > 0) {
			page++;

			tv_nofeed.setVisibility(View.GONE);
			pb_timeline.setVisibility(View.GONE);
			// A new adapter is bound to ll_sv on each fill; its getView appends each row to that
			// layout.
			ba = new TimeLineListAdapter(Home2Activity.this,
					this, ll_sv);
			addView(list);
			int nextpagecount = list.get(0).getHasnextpage();
			addfootView(nextpagecount);
			if (nextpagecount == 0) {
				hasnextpage = false;
			} else {
				hasnextpage = true;
			}
		} else if (list == null) {
			hasnextpage = false;
			addfootView(0);
		} else if (list.size() == 0) {
			ll_sv.removeAllViews();
			tv_nofeed.setVisibility(View.VISIBLE);
			addfootView(0);
		}
		// page is 1 or 2 just after a first-page or empty fill, so only then does the list scroll
		// to top and re-register the scroll listener.
		if (page == 2 || page == 1) {
			handler.sendEmptyMessage(10);
			sv.getView();
			sv.setOnScrollListener(new MyScrollView.OnScrollListener() {
				@Override
				public void onTop() {
				}

				@Override
				public void onScroll() {
					btn_gotop.setVisibility(View.GONE);
				}

				@Override
				public void onBottom() {
					// Reaching the bottom requests the next page; loadMore ignores it while a
					// fetch runs or when no page remains.
					loadMore();
				}

				@Override
				public void onStop() {
					btn_gotop.setVisibility(View.VISIBLE);
				}

			});
		}
	}

	TranslateAnimation titleAnim;
	int y1, y2;
	int move = 0;

	private void showtitleAnim(int flag) {
		// animing stays true until message 11 clears it.
		animing = true;
		if (flag == 1 && actionBarVisiable) {
			// Hiding slides the content up by the title height over 300 ms; message 12 then hides
			// the title after 400 ms.
			titleAnim = new TranslateAnimation(0, 0, 0, -titleHight);
			actionBarVisiable = false;
			titleAnim.setDuration(300);
			ll_home2.startAnimation(titleAnim);
			handler.sendEmptyMessageDelayed(12, 400);
		} else if (flag == 0 && !actionBarVisiable) {
			// Showing makes the title visible first, then slides the content down from the hidden
			// offset.
			titleAnim = new TranslateAnimation(0, 0, -titleHight, 0);
			ll_title.setVisibility(View.VISIBLE);
			actionBarVisiable = true;
			titleAnim.setDuration(300);
			ll_home2.startAnimation(titleAnim);
		}
	}

	List<TimelineBean> list2;
	private boolean loadOver = false;
	public boolean animing = false;
	int titleHight;

	/**
	 * 列表绑定事件
	 */
	private void addView(List<TimelineBean> arg0) {
		// Rows are added in list order, so the list order is the display order.
		for (int i = 0; i < arg0.size(); i++) {
			TimelineBean timelineBean = arg0.get(i);
			ba.getView(timelineBean);
		}
	}

	private TimeLineListAdapter ba;

	/**
	 * 列表尾部添加加载的动画
	 */
	private void addfootView(int count) {
		try {

			// Removing first keeps at most one footer and moves it below rows added since; it is
			// re-added only when more pages exist.
			ll_sv.removeView(loading_footview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (count > 0) {
			ll_sv.addView(loading_footview);
		}
	}

	/**
	 * 上划刷新
	 */
	private void loadMore() {
		if (isWaitForData)
			return;
		if (hasnextpage) {
			new Thread() {
				@Override
				public void run() {
					isWaitForData = true;
					try {
						GetDataFromService get = new GetDataFromService(
								Home2Activity.this);
						String lid;
						String lscore;
						// Anchors on the last item of the latest page, or of the first page when
						// no page has been appended; timeline_list must then be non-empty.
						if (list2 != null && list2.size() > 0) {
							lid = list2.get(list2.size() - 1).getF_subject_id();
							lscore = list2.get(list2.size() - 1).getF_score();
						} else {
							lid = timeline_list
									.get(timeline_list.size() - 1)
									.getF_subject_id();
							lscore = timeline_list.get(timeline_list.size() - 1)
									.getF_score();
						}
						// Only the activity tab sends the last item's score as the bound; other
						// tabs send "0".
						if (!mod.equals(STYPE_ACT)) {
							list2 = get.getTimelineList(uid, cid, mod, page,
									lid, lid, "0", limit, 1, stime);
						} else {
							list2 = get.getTimelineList(uid, cid, mod, page,
									lid, lid, lscore, limit, 1, stime);
						}

						handler.sendEmptyMessage(9);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after both success and a caught exception, so a failed fetch does not
					// block later pages.
					isWaitForData = false;
				}
			}.start();
		}
	}

	// 刷新时间轴
	private void refresh() {

		new LinearInterpolator();
		// Swaps the refresh button for a spinner until message 8 restores it.
		pb_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setVisibility(View.INVISIBLE);
		loadTimelineFromServer();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the app configuration so onCreate can restore its session fields.
		outState.putParcelable("appCfg", appCfg);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		DBUtil.getCircleList();

		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
