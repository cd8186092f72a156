/*
 * Hosts the app's five-tab main screen, starts push registration and shows a floating notice
 * banner over the home tab. Radio-button checks switch the TabHost page through onCheckedChanged,
 * while each button's click listener restyles all five icons and text colours and, on a repeat tap
 * of the current tab, broadcasts a refresh action for that page. Push setup hashes the Wi-Fi MAC
 * address into a token, registers it on a background thread that retries until it succeeds or the
 * activity is destroyed, and starts the AndroidPush service if it is not already running.
 * Background threads fetch notices and mark them read, then hand results to the main-thread
 * handler by message code. Three broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, drive notice loading, the unread marker on the message tab, and jumps to the find
 * tab.
 */
package com.solrarex.mycircle.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melralin.apps.xmpp.service.AndroidPush;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.NoticeBean;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;

import java.util.List;

public class MainTabActivity extends TabActivity implements
		OnCheckedChangeListener {
	/**
	 * App key passed to AndroidPush.start when no running AndroidPushService from this package is
	 * found.
	 */
	public static final String MAI_QUAN_APP_KEY = "YOUR_PUSH_APP_KEY";
	private RadioGroup mainTab;
	public RadioButton rb_home, rb_find, rb_message, rb_friends, rb_setting;
	private TabHost mTabHost;
	private Intent homeIntent, findIntent, messageIntent, friendsIntent,
			ownIntent;
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_FIND = "tab_tag_find";
	private static final String TAB_TAG_MESSAGE = "tab_tag_message";
	private static final String TAB_TAG_FRIENDS = "tab_tag_friends";
	private static final String TAB_TAG_SETTING = "tab_tag_setting";
	/**
	 * Tab whose styling was last applied by a click; click handlers compare against it before
	 * updating it, to tell a repeat tap (refresh) from a switch.
	 */
	private String curr_tab = TAB_TAG_HOME;
	private String uid;
	private boolean newIntent = false;

	private LinearLayout ll_notice;
	private RelativeLayout rl_notice_float;

	private int todoCount;
	/**
	 * notice_count is the list size when notices were fetched and stays as the label denominator;
	 * notice_count_now is the current size, and index notice_count_now - 1 is the notice on
	 * display.
	 */
	private int notice_count, notice_count_now;

	List<NoticeBean> notice_list;
	private String del_result;

	/**
	 * ic_msg is the message-tab icon used whenever that tab is not selected; it switches to
	 * ic_msg_unread through handler code 0 and back to ic_msg_unchecked when counts reach zero.
	 */
	private Drawable ic_msg, ic_msg_unchecked, ic_msg_unread;
	private int feed_count, msg_count;

	private ApplicationCfg appCfg;

	/**
	 * Selected tabs are drawn with white text and unselected ones with grey rgb(141,141,141).
	 */
	private final int color_checked = 0xffffffff;
	private final int color_uncheck = Color.rgb(141, 141, 141);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!newIntent) {
			// requestWindowFeature must be called before setContentView, or Android throws when
			// the feature is requested.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main_tablehost);
		}

		appCfg = (ApplicationCfg) getApplication();

		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush

		// Keeps only the most recent JPush notification in the notification bar.
		JPushInterface.setLatestNotifactionNumber(this, 1);

		// init needs the layout set above, because it looks up the radio buttons and the notice
		// container by id.
		init();
		// Resets "count" in the "notification" preferences file, which is a different file from
		// "notification_count" that clearPushSetting resets.
		clear(this);

		// Registered once, until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrarex.mycircle.refresh.home");
		registerReceiver(broadcastReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.solrarex.mycircle.change_maintab_msgcount");
		registerReceiver(changeMsgTabStatus, filter2);

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.solrarex.mycircle.checkfind");
		registerReceiver(checkFindBR, filter3);
	}

	/**
	 * 将目标sharedpreference中的通知计数清零
	 * 
	 */
	void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences("notification", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("count", 0);
		editor.commit();
	}

	private void init() {
		DBUtil dbu = new DBUtil(this);
		// uid is read once here and later used by the background threads in getNotice and
		// removeNotice.
		uid = DBUtil.getUid();

		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		// Checking a radio button only switches the TabHost page; icon and colour changes come
		// from the click listeners set below.
		mainTab.setOnCheckedChangeListener(this);

		rb_home = (RadioButton) findViewById(R.id.rdo_home);
		rb_find = (RadioButton) findViewById(R.id.rdo_find);
		rb_message = (RadioButton) findViewById(R.id.rdo_message);
		rb_friends = (RadioButton) findViewById(R.id.rdo_friends);
		rb_setting = (RadioButton) findViewById(R.id.rdo_user);

		ll_notice = (LinearLayout) findViewById(R.id.ll_home_notice);
		// Inflated with no parent so initNotice can attach it to ll_notice and remove it again.
		rl_notice_float = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.notice_float, null);

		ic_msg_unchecked = getResources().getDrawable(R.drawable.ic_message);
		ic_msg_unread = getResources().getDrawable(R.drawable.ic_message_new);
		// The message tab starts with the plain icon until an unread count arrives.
		ic_msg = ic_msg_unchecked;

		prepareIntent();
		// setupIntent uses the intents built by prepareIntent, so this order is required.
		setupIntent();

		checkHome();

		rb_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// curr_tab still holds the previous tab here; for example, with curr_tab
				// "tab_tag_home", tapping home sends refresh.home2 before restyling.
				if (curr_tab.equals(TAB_TAG_HOME)) {
					sendRefreshBroadCast("com.solrarex.mycircle.refresh.home2");
				}
				checkHome();
				curr_tab = TAB_TAG_HOME;
			}
		});

		rb_find.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gotofind();

			}
		});

		rb_message.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the unread marker when the application reports a message count of "0";
				// the message tab itself shows the checked icon, so ic_msg only shows once another
				// tab is chosen.
				if (appCfg.getMsg_count().equals("0")) {
					ic_msg = ic_msg_unchecked;
				}
				if (curr_tab.equals(TAB_TAG_MESSAGE)) {
					sendRefreshBroadCast("com.solrarex.mycircle.refresh.message");
				}
				curr_tab = TAB_TAG_MESSAGE;

				rb_home.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_home), null,
						null);
				rb_home.setTextColor(color_uncheck);

				rb_find.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_find), null,
						null);
				rb_find.setTextColor(color_uncheck);

				rb_message
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.ic_message_checked), null,
								null);
				rb_message.setTextColor(color_checked);

				rb_friends
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.ic_friends), null, null);
				rb_friends.setTextColor(color_uncheck);

				rb_setting.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_user), null,
						null);
				rb_setting.setTextColor(color_uncheck);
			}
		});

		rb_friends.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (curr_tab.equals(TAB_TAG_FRIENDS)) {
					sendRefreshBroadCast("com.solrarex.mycircle.refresh.firend");
				}
				curr_tab = TAB_TAG_FRIENDS;

				rb_home.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_home), null,
						null);
				rb_home.setTextColor(color_uncheck);

				rb_find.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_find), null,
						null);
				rb_find.setTextColor(color_uncheck);

				// The message tab keeps ic_msg so an unread marker survives switching to friends.
				rb_message.setCompoundDrawablesWithIntrinsicBounds(null, ic_msg,
						null, null);
				rb_message.setTextColor(color_uncheck);

				rb_friends
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.ic_friends_checked), null,
								null);
				rb_friends.setTextColor(color_checked);

				rb_setting.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_user), null,
						null);
				rb_setting.setTextColor(color_uncheck);
			}
		});

		rb_setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (curr_tab.equals(TAB_TAG_SETTING)) {
					sendRefreshBroadCast("com.solrarex.mycircle.refresh.own");
				}
				curr_tab = TAB_TAG_SETTING;

				rb_home.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_home), null,
						null);
				rb_home.setTextColor(color_uncheck);

				rb_find.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_find), null,
						null);
				rb_find.setTextColor(color_uncheck);

				rb_message.setCompoundDrawablesWithIntrinsicBounds(null, ic_msg,
						null, null);
				rb_message.setTextColor(color_uncheck);

				rb_friends.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_friends), null,
						null);
				rb_friends.setTextColor(color_uncheck);

				rb_setting.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.ic_user_checked),
						null, null);
				rb_setting.setTextColor(color_checked);

			}
		});

		// Runs last, after the views exist, because a failed registration retries through
		// registerPushService from a background thread.
		registerPushService();
	}

	/**
	 * Styles the find tab as selected, and sends a refresh broadcast if find was already the
	 * current tab; checkFindBR reuses it.
	 */
	private void gotofind() {
		if (curr_tab.equals(TAB_TAG_FIND)) {
			sendRefreshBroadCast("com.solrarex.mycircle.refresh.find");
		}
		curr_tab = TAB_TAG_FIND;

		rb_home.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.ic_home), null, null);
		rb_home.setTextColor(color_uncheck);

		rb_find.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_find_checked), null, null);
		rb_find.setTextColor(color_checked);

		rb_message.setCompoundDrawablesWithIntrinsicBounds(null, ic_msg, null,
				null);
		rb_message.setTextColor(color_uncheck);

		rb_friends.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_friends), null, null);
		rb_friends.setTextColor(color_uncheck);

		rb_setting.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_user), null, null);
		rb_setting.setTextColor(color_uncheck);
	}

	private void getMyCircleList() {
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						MainTabActivity.this);

				List<CircleBean> list = get.getMyCircleList(uid, null);
				if (list != null) {
					DBUtil.saveCircleList(list);
				}
			}
		}.start();
	}

	private String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		return info.getMacAddress();
	}

	void registerPushService() {
		String macAddress = getMacAddress();

		String tokenId = "";
		// With no MAC address, tokenId stays empty and that empty value is still registered below.
		if (macAddress != null && !macAddress.equals(""))
			tokenId = Secrect.getMD5Str(macAddress + Constants.APPID);
		else {
			Log.e("result", tokenId);
		}

		RegisterDeviceTokenThread thread = new RegisterDeviceTokenThread(
				tokenId, tokenId.toUpperCase());
		thread.start();

		boolean findService = false;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runServiceList = am
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runServiceInfo : runServiceList) {
			ComponentName serviceCMP = runServiceInfo.service;
			String serviceName = serviceCMP.getShortClassName();
			String pkgName = serviceCMP.getPackageName();
			// getShortClassName returns the full class name when the class lies outside the
			// component's package, which is why the full name is compared here.
			if (serviceName
					.equals("com.melralin.apps.xmpp.service.AndroidPushService")) {
				if (pkgName.equals(this.getApplicationContext()
						.getPackageName())) {
					findService = true;
					break;
				}
			}
		}
		// Starts the push service only when the scan found no instance of it in this package.
		if (findService == false)
			AndroidPush.start(this, MAI_QUAN_APP_KEY, false);
		// Pushed messages are shown in the notification bar, whether or not the service was just
		// started.
		AndroidPush.setShowNotification(this, true);
	}

	/**
	 * Registers the device token off the main thread; on any server reply other than "ok" it
	 * waits, then reruns the whole registerPushService routine, so retries continue every 20
	 * seconds until one succeeds or the activity is destroyed.
	 */
	class RegisterDeviceTokenThread extends Thread {
		private String md5MacAddress;
		private String tokenId;

		RegisterDeviceTokenThread(String _md5MacAddress, String _tokenId) {
			md5MacAddress = _md5MacAddress;
			tokenId = _tokenId;
		}

		public void run() {
			// Sets the upper-cased token as the JPush alias with no tags, before the server
			// registration is tried.
			JPushInterface.setAliasAndTags(MainTabActivity.this, tokenId, null);

			GetDataFromService service = new GetDataFromService(
					MainTabActivity.this);
			// 注册失败时等待20秒后重新注册
			if (!service.registerTokenId(md5MacAddress, tokenId,
					new DBUtil(MainTabActivity.this).getUid()).equals("ok")) {
				try {
					Thread.sleep(1000 * 20);
				} catch (InterruptedException e) {

				}
				// destroyed is volatile, so this background thread sees the flag set by onDestroy
				// on the main thread and stops retrying.
				if (!destroyed) {
					registerPushService();
				}
			}

		}
	}

	/**
	 * Cancels the notification with id 0 and zeroes "count" in "notification_count"; it only
	 * resets state, so calling it from several lifecycle callbacks changes nothing further.
	 */
	private void clearPushSetting() {
		NotificationManager manager = (NotificationManager) MainTabActivity.this
				.getSystemService(MainTabActivity.this.NOTIFICATION_SERVICE);
		manager.cancel(0);
		SharedPreferences sharedata = getSharedPreferences(
				"notification_count", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putInt("count", 0);
		editor.commit();

	}

	protected void onPostResume() {
		super.onPostResume();
		// onResume also calls clearPushSetting, so each resume clears it twice.
		clearPushSetting();
	}

	protected void onStop() {
		super.onStop();
		clearPushSetting();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		clearPushSetting();
	}

	/**
	 * Marks home as selected and every other tab as unselected, keeping ic_msg so an unread marker
	 * stays on the message tab.
	 */
	private void checkHome() {
		rb_home.setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(R.drawable.ic_home_checked), null,
				null);
		rb_home.setTextColor(color_checked);

		rb_find.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_find), null, null);
		rb_find.setTextColor(color_uncheck);

		rb_message.setCompoundDrawablesWithIntrinsicBounds(null, ic_msg, null,
				null);
		rb_message.setTextColor(color_uncheck);

		rb_friends.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_friends), null, null);
		rb_friends.setTextColor(color_uncheck);

		rb_setting.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_user), null, null);
		rb_setting.setTextColor(color_uncheck);
	}

	private void prepareIntent() {
		homeIntent = new Intent(this, HomeActivity.class);
		findIntent = new Intent(this, SquareActivity.class);
		messageIntent = new Intent(this, MessagesAcivity.class);
		friendsIntent = new Intent(this, FriendsActivity.class);
		ownIntent = new Intent(this, OwnActivity.class);

	}

	private void setupIntent() {
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;

		// Each tag here matches a radio id in onCheckedChanged; a tag missing from either place
		// leaves that button without a page.
		localTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.tab_home,
				R.drawable.ic_home, homeIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_FIND, R.string.tab_find,
				R.drawable.ic_find, findIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_MESSAGE,
				R.string.tab_message, R.drawable.ic_message, messageIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_FRIENDS,
				R.string.tab_friends, R.drawable.ic_friends, friendsIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_SETTING,
				R.string.tab_setting, R.drawable.ic_user, ownIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Reads mTabHost, so it must run after setupIntent has assigned the field.
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id matching none of the five buttons leaves the current tab unchanged.
		if (checkedId == R.id.rdo_home) {
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
		} else if (checkedId == R.id.rdo_find) {
			mTabHost.setCurrentTabByTag(TAB_TAG_FIND);

		} else if (checkedId == R.id.rdo_message) {
			mTabHost.setCurrentTabByTag(TAB_TAG_MESSAGE);

		} else if (checkedId == R.id.rdo_friends) {
			mTabHost.setCurrentTabByTag(TAB_TAG_FRIENDS);

		} else if (checkedId == R.id.rdo_user) {
			mTabHost.setCurrentTabByTag(TAB_TAG_SETTING);
		}

	}

	/**
	 * Fetches notices for uid off the main thread and posts handler code 1, so the list is only
	 * read on the UI thread after the fetch finishes.
	 */
	private void getNotice() {
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						MainTabActivity.this);
				notice_list = get.geteNotice(uid);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Shows the last notice in notice_list, so the list must be non-empty; for example, with 3
	 * fetched it shows element 2 labelled "index/3", and after one is closed it shows element 1
	 * still out of 3.
	 */
	private void initNotice() {
		rl_notice_float.setVisibility(View.VISIBLE);
		TextView tv_count = (TextView) rl_notice_float
				.findViewById(R.id.tv_notice_count);
		TextView tv_content = (TextView) rl_notice_float
				.findViewById(R.id.tv_notice_content);
		Button btn_close = (Button) rl_notice_float
				.findViewById(R.id.btn_notice_close);

		notice_count_now = notice_list.size();
		NoticeBean notice = notice_list.get(notice_count_now - 1);
		String count = notice.getIndex() + "/" + notice_count;
		String content = notice.getF_content();
		String cname = notice.getF_circle_name();
		tv_count.setText(count);
		tv_content.setText(cname + ":" + content);

		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeNotice();
			}
		});

		rl_notice_float.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// notice_count_now is read at click time, so the opened discussion is always the
				// notice currently on screen.
				Intent intent = new Intent(MainTabActivity.this,
						DiscussDetailActivity.class);
				intent.putExtra("subjectid",
						notice_list.get(notice_count_now - 1).getF_subject_id());
				intent.putExtra("content",
						notice_list.get(notice_count_now - 1).getF_content());
				intent.putExtra("type", "notice");
				startActivity(intent);
			}
		});

		// Removing all views first keeps the reused banner from being added twice.
		ll_notice.removeAllViews();
		ll_notice.addView(rl_notice_float);
	}

	/**
	 * Hides the banner at once, marks the displayed notice read on the server in the background,
	 * then posts handler code 2 to drop it locally.
	 */
	private void removeNotice() {
		rl_notice_float.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						MainTabActivity.this);
				del_result = get.readNotice(notice_list.get(notice_count_now-1).getF_subject_id(), uid);
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: 0 marks unread messages, 1 shows fetched notices, 2 drops the notice just
			// closed.
			switch (msg.what) {
			case 0:
				ic_msg = ic_msg_unread;
				// When the message tab is checked its icon is left alone; ic_msg is still updated
				// for later.
				if (!rb_message.isChecked()) {
					rb_message.setCompoundDrawablesWithIntrinsicBounds(null,
							ic_msg, null, null);
				}
				break;
			case 1:
				// A null or empty fetch shows nothing, and any earlier banner stays as it was.
				if (notice_list != null && notice_list.size() > 0) {
					notice_count = notice_list.size();
					initNotice();
				}
				break;
			case 2:
				// The notice at notice_count_now - 1 is the one just marked read; it is removed
				// whatever the server reply was.
				notice_list.remove(notice_count_now-1);
				ll_notice.removeAllViews();
				// Shows the next notice if any remain, otherwise leaves the container empty.
				if (notice_list.size() > 0) {
					initNotice();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context con, Intent intent) {
			waitFlag = true;
			// A home refresh broadcast reloads notices from the server.
			getNotice();
		}
	};

	private BroadcastReceiver changeMsgTabStatus = new BroadcastReceiver() {

		@Override
		public void onReceive(Context con, Intent intent) {
			feed_count = intent.getIntExtra("feed_count", 0);
			msg_count = intent.getIntExtra("msg_count", 0);
			// For example, feed_count 2 and msg_count 0 give 2, so handler code 0 shows the unread
			// icon; with both zero the icon is reset without a redraw and the plain icon appears
			// on the next tab restyle.
			if (feed_count + msg_count == 0) {//如果信息都已读
				ic_msg = ic_msg_unchecked;
			} else {
				handler.sendEmptyMessage(0);
			}

		}
	};

	private BroadcastReceiver checkFindBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// gotofind restyles the buttons and setChecked fires onCheckedChanged, which switches
			// the page to find.
			gotofind();
			rb_find.setChecked(true);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		clearPushSetting();

	}

	@Override
	protected void onDestroy() {
		// Set before unregistering so a pending registration retry stops instead of starting
		// another round.
		destroyed = true;
		// Unregisters the three receivers registered in onCreate; each is registered once, so each
		// is unregistered once.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(changeMsgTabStatus);
		unregisterReceiver(checkFindBR);
		super.onDestroy();
	}

	private boolean waitFlag = true;
	private volatile boolean destroyed = false;

	/**
	 * Sends a broadcast with only an action set; the pages listening for that action refresh their
	 * content.
	 */
	private void sendRefreshBroadCast(String msg) {
		Intent intent = new Intent();
		intent.setAction(msg);
		this.sendBroadcast(intent);
	}

}
