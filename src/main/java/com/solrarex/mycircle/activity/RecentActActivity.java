/*
 * Shows a month calendar grid and the upcoming activities for the selected day in the chosen city.
 * switchMonth moves MonthDisplayHelper and the month offset td together, rebuilds the day cells in
 * getCalendar, and then loads activities. For the current month it loads the local cache first and
 * then the server; for other months it loads the server only. Background threads put their result
 * in the shared field map, and resolveData attaches activity lists to matching cells and posts to
 * handler. The handler refreshes the grid and reselects today, and after a cache load it starts
 * the server request. Choosing another city from the title reloads the current month.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.CalendarAdapter;
import com.solrarex.mycircle.adapter.RecentActAdapter;
import com.solrarex.mycircle.entity.CalendarDayBean;
import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.entity.RecentActForCalendarBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 日历
 */
public class RecentActActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	/**
	 * Type codes for switchMonth; onClick passes the literal values -1, 1 and 0, which match
	 * these.
	 */
	public static final int PREVIOUS_MOUNT = -1;
	public static final int CURRENT_MOUNT = 0;
	public static final int NEXT_MOUNT = 1;
	/**
	 * Sent as the "type" extra when opening an activity's details.
	 */
	public static final int TYPE_FUTURE_ACTIVITY = 5;

	private MonthDisplayHelper mHelper;
	private Calendar mRightNow;
	private TextView btn_left, btn_right, tv_month, btn_goback_today,
			tv_title, tv_noact;
	private GridView gv_calendar;
	private CalendarAdapter adapter;
	private Button btn_back;
	private LinearLayout ll_week;
	private List<CalendarDayBean> list;
	/**
	 * Position of today's cell in list, or -1 when the shown month is not the current one; set by
	 * getCalendar.
	 */
	private int todayIndex = -1;
	/**
	 * Month offset passed to TimeUtil.getLastSofMonth; 1 is the current month, and it moves in
	 * step with mHelper.
	 */
	private int td = 1;
	/**
	 * date[0] is shown in tv_month and used as the month prefix in timeToSeconed; date[1] is sent
	 * to the server.
	 */
	private String[] date;
	private ListView lv;
	/**
	 * Activities keyed by the string form of their subject id.
	 */
	private HashMap<String, TimelineBean> actMap;
	private String uid,cityname;
	private RecentActAdapter act_adapter;
	private int screenWidth ;
	/**
	 * Set by resolveData; choiceDay uses it to show "加载失败" instead of "当日无活动".
	 */
	private boolean loadfail ;
	private ProgressBar pb ;
	List<RecentActForCalendarBean> whichHasActList ;
	/**
	 * Written by the cache and server threads and read by resolveData and saveData; it holds "map"
	 * and "list" entries.
	 */
	HashMap<String, Object> map ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recent_activity);
		list = new ArrayList<CalendarDayBean>();
		loadfail = false ;
		uid = DBUtil.getUid();
		initView();

	}

	private void initView() {
		gv_calendar = (GridView) findViewById(R.id.gv_recentact_calendar);
		ll_week = (LinearLayout) findViewById(R.id.ll_recentact_week);
		btn_back = (Button) findViewById(R.id.btn_recentact_back);
		tv_title = (TextView) findViewById(R.id.tv_recentact_title);
		btn_left = (TextView) findViewById(R.id.btn_recentact_left);
		btn_right = (TextView) findViewById(R.id.btn_recentact_right);
		tv_month = (TextView) findViewById(R.id.tv_recentact_month);
		tv_noact = (TextView) findViewById(R.id.tv_recentact_noact);
		btn_goback_today = (TextView) findViewById(R.id.tv_recentact_gobacktoday);
		lv = (ListView) findViewById(R.id.lv_recentact_act);
		pb=(ProgressBar) findViewById(R.id.pb_recentact_load);
		btn_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_goback_today.setOnClickListener(this);
        setWeek();
		getCurCity();
		mRightNow = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH), mRightNow.getFirstDayOfWeek());
		date = TimeUtil.getLastSofMonth(td);//获取当前月日历
		tv_month.setText(date[0] + "");
		tv_title.setText("近期的活动-"+cityname);
		adapter = new CalendarAdapter(list, this);
		gv_calendar.setAdapter(adapter);
		// Rebuilds mHelper from today and sets td to 1 before building the grid.
		switchMonth(CURRENT_MOUNT);
		gv_calendar.setOnItemClickListener(calendarClickListener);
		lv.setOnItemClickListener(actListItemListener);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_left) {
			switchMonth(-1);
		} else if (v == btn_right) {
			switchMonth(1);
		} else if (v == btn_goback_today) {
			switchMonth(0);
		}else if(v == tv_title){
			Intent intent = new Intent(this,CitySelectorActivity.class);
			startActivityForResult(intent, 12);
		}
	}

	/**
	 * 根据type获取月日历
	 * 
	 * @param type
	 */
	public void switchMonth(int type) {
		lv.setVisibility(View.GONE);
		tv_noact.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		if (type == PREVIOUS_MOUNT) {
			mHelper.previousMonth();
			td--;
		} else if (type == CURRENT_MOUNT) {
			mRightNow = Calendar.getInstance();
			mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
					mRightNow.get(Calendar.MONTH),mRightNow.getFirstDayOfWeek());
			td = 1;
		} else if (type == NEXT_MOUNT) {
			mHelper.nextMonth();
			td++;
		}

		// Recomputed after the offset changes, so timeToSeconed in getCalendar uses the new month.
		date = TimeUtil.getLastSofMonth(td);//获取到的日历
		tv_month.setText(date[0] + "");
		getCalendar();
		adapter.list = list;
		adapter.notifyDataSetChanged();
		// Only the current month is cached, so only it starts from the cache.
		if(td == 1){
			getDataFromCache();
		}else{
			getActivityList();
		}
		
	}

	private void getActivityList() {
		// The first and last grid cells include days from the neighbouring months, so the query
		// covers all six shown rows.
		final int stime = timeToSeconed(list.get(0));//开始时间与结束时间跨度为42天
		final int etime = timeToSeconed(list.get(list.size() - 1));
		new Thread() {
			public void run() {
				// The month offset is captured before the request; if the user switched months
				// meanwhile, the result is not applied.
				int currMonthIndex = td ;
				
				GetDataFromService get = new GetDataFromService(RecentActActivity.this);
				map = get.getRecentActivityForCalendar(uid,
						date[1], stime, etime,cityname);
				if(currMonthIndex == td){
					resolveData(false);
				}
			}

			
		}.start();
	}
@SuppressWarnings("unchecked")
	private void resolveData(boolean isCache) {
		// With no data, loadfail is set; a failed cache read still sends message 1 so the server
		// request follows, while a failed server read calls HttpUtil.checkNetWork.
		if(map == null){
			runOnUiThread(new Runnable() {
				public void run() {
					if(!isCache){
						HttpUtil.checkNetWork(RecentActActivity.this, true);
					}
					pb.setVisibility(View.GONE);
				}
			});
			loadfail = true ;
			if(isCache){
				handler.sendEmptyMessage(1);
			}
			return ;
		}
		loadfail = false ;
		actMap = (HashMap<String, TimelineBean>) map
				.get("map");
		whichHasActList = (List<RecentActForCalendarBean>) map
				.get("list");
		/**
		 * 有活动的日期
		 */
		if (actMap != null && whichHasActList != null) {
			for (int i = 0; i < list.size(); i++) {
				CalendarDayBean cdb = list.get(i);
				// The server's answer replaces what the cache (of any city) put on the days.
				if (!isCache) {
					cdb.setActList(null);
				}
				for (RecentActForCalendarBean racb : whichHasActList) {
					// Days are matched by equal second values, as produced by timeToSeconed.
					if (racb.getDate() == cdb.getsOfDay()) {
						int[] subjects_id = racb.getSubjects_id();
						List<TimelineBean> act_list = new ArrayList<TimelineBean>();
						for (int j = 0; j < subjects_id.length; j++) {
							// Subject ids are looked up by their string form, the same key shape
							// actMap uses.
							act_list.add(actMap.get(subjects_id[j] + ""));
						}
						cdb.setActList(act_list);
						list.set(i, cdb);
						break;
					}
				}
			}
		}
		if(isCache){
			handler.sendEmptyMessage(1);
		}else{
			handler.sendEmptyMessage(0);
		}
	}
	

	/**
	 * Chooses the month label by the cell's month (-1 uses td - 1, 0 uses date[0], 1 uses td + 1),
	 * then appends the day and "日" and converts the text with TimeUtil.formartToSecond.
	 */
	public int timeToSeconed(CalendarDayBean cdb) {
		String monthOfDay;
		if (cdb.whichMonth == -1) {
			monthOfDay = TimeUtil.getLastSofMonth(td - 1)[0];
		} else if (cdb.whichMonth == 0) {
			monthOfDay = date[0];
		} else {
			monthOfDay = TimeUtil.getLastSofMonth(td + 1)[0];
		}
		return TimeUtil.formartToSecond(monthOfDay + cdb.getDay() + "日");
	}

	public Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Server result: the grid refreshes only when a list arrived, and the current month
			// (td == 1) is saved to the cache.
			case 0:
				pb.setVisibility(View.GONE);
				if (whichHasActList != null) {
					adapter.list = list;
					adapter.notifyDataSetChanged();
					if (todayIndex != -1) {
						choiceDay(todayIndex);
					}
					if(td == 1){
						saveData() ;
					}
				}
				break;
			// After a cache load, getActivityList always runs, so the server still updates the
			// month.
			case 1:  //从缓存加载活动
				pb.setVisibility(View.GONE);
				if (whichHasActList != null && whichHasActList.size() > 0) {
					adapter.list = list;
					adapter.notifyDataSetChanged();
					if (todayIndex != -1) {
						choiceDay(todayIndex);
					}
				}
				getActivityList();
				break;
			}
			super.handleMessage(msg);
		};
	};
	

	private AdapterView.OnItemClickListener actListItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// act_adapter is set by choiceDay whenever a day with activities is selected.
			TimelineBean timelineBean = act_adapter.list.get(arg2);
			Intent intent = new Intent(RecentActActivity.this, ActivityDetailActivity.class);
			String title = timelineBean.getF_title();
			String time = timelineBean.getF_activity_time();
			String addr = timelineBean.getF_subject_addr();
			intent.putExtra("subjectid", timelineBean.getF_subject_id());
			intent.putExtra("type", TYPE_FUTURE_ACTIVITY);
			intent.putExtra("uname",timelineBean.getUser().getF_user_name() + "");
			intent.putExtra("circlename",timelineBean.getCircle().getCircle_name() + "");
			intent.putExtra("title", title);
			intent.putExtra("time", time);
			intent.putExtra("addr", addr);
			startActivity(intent);
		}

	};

	/**
	 * Index of the selected cell; choiceDay clears its flag before marking the new one.
	 */
	public int checkedPosition = -1;
	/**
	 * 日历点击
	 */
	private AdapterView.OnItemClickListener calendarClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			choiceDay(arg2);
		}

	};

	/**
	 * 选中某天
	 * 
	 * @param location
	 *            list中的位置
	 */
	public void choiceDay(int location) {
		/* 将上次选中的位置去掉选中效果 */
		if (checkedPosition != -1) {
			CalendarDayBean cdb_p = (CalendarDayBean) list.get(checkedPosition);
			cdb_p.isSelected = false;
			list.set(checkedPosition, cdb_p);
		}

		CalendarDayBean cdb = (CalendarDayBean) list.get(location);
		cdb.isSelected = true;
		list.set(location, cdb);

		checkedPosition = location;
		adapter.list = list;
		adapter.notifyDataSetChanged();

		/* 活动列表 */
		if (cdb.getActList() != null && cdb.getActList().size() > 0) {
			act_adapter = new RecentActAdapter(cdb.getActList(), this);
			lv.setAdapter(act_adapter);
			lv.setVisibility(View.VISIBLE);
			tv_noact.setVisibility(View.GONE);
		} else {
			// While the progress bar shows, the no-activity text is held back so it does not
			// appear before loading ends.
			if (pb.getVisibility() != View.VISIBLE) {
				tv_noact.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				if(loadfail){
					tv_noact.setText("加载失败");
				}else{
					tv_noact.setText("当日无活动");
				}
				
			}
		}

	}

	private void getCalendar() {
		list = new ArrayList<CalendarDayBean>();
		todayIndex = -1;

		// Six rows of MonthDisplayHelper digits make up the grid.
		for (int i = 0; i < 6; i++) {
			int[] n = mHelper.getDigitsForRow(i);
			for (int d = 0; d < n.length; d++) {
				CalendarDayBean calendar ;
				// whichMonth is 0 for days of the shown month, -1 for leading days in row 0 and 1
				// for trailing days in later rows.
				if (mHelper.isWithinCurrentMonth(i, d)) {
					calendar = new CalendarDayBean(
							n[d], 0);
					Calendar today = Calendar.getInstance();
					// A day is marked as today only when the shown year and month match the device
					// clock.
					if (mHelper.getYear() == today.get(Calendar.YEAR)
							&& mHelper.getMonth() == today.get(Calendar.MONTH)) { // 若当前个月是当前月份
						int thisDay = today.get(Calendar.DAY_OF_MONTH);
						if (thisDay == n[d]) {
							calendar.isToday = true;
							todayIndex = list.size();
						}
					}
				}else{ 
					if(i == 0){
						 calendar = new CalendarDayBean(
								n[d], -1);	
					}else{
						calendar = new CalendarDayBean(
								n[d], 1);	
					}
				}
				// The second value computed here is what resolveData compares with the server
				// dates.
				calendar.setsOfDay(timeToSeconed(calendar));
				list.add(calendar);
			}
		}
	}
/**
 * 加载日历星期
 */
	private void setWeek() {
		screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(this);
			tv.setTextSize(12);
			tv.setTextColor(getResources().getColor(R.color.calendar_black_text));
			// Each weekday label takes a seventh of the screen; for example, a 1080-pixel width
			// gives 154-pixel labels.
			int width = screenWidth/7;
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(lp);
			switch (i) {
			case 0:
				tv.setText("周日");
				ll_week.addView(tv);
				break;
			case 1:
				tv.setText("周一");
				ll_week.addView(tv);
				break;
			case 2:
				tv.setText("周二");
				ll_week.addView(tv);
				break;
			case 3:
				tv.setText("周三");
				ll_week.addView(tv);
				break;
			case 4:
				tv.setText("周四");
				ll_week.addView(tv);
				break;
			case 5:
				tv.setText("周五");
				ll_week.addView(tv);
				break;
			case 6:
				tv.setText("周六");
				ll_week.addView(tv);
				break;
			}
		}
	}
	
	public void saveData(){
		// Stores the whole server result for uid, which getDataFromCache reads back on the next
		// current-month view.
		DBUtil.saveCalendarAct(uid, map);
	}
	
	/**
	 * 从本地缓存加载本月活动
	 */
	public void getDataFromCache(){
		new Thread(){
			public void run() {
				// The database read runs on a worker thread; resolveData then posts back through
				// the handler.
				map = DBUtil.getCalendarAct(uid);
				resolveData(true);
			}
		}.start();
	}
	
	
/**
 * 获取当前城市
 * @return
 */
	private String getCurCity(){
		SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
		// The "curcity" key is read from the "location" preferences, and "全部" is used when no city
		// is stored.
		cityname = sp.getString("curcity", null);
		if (cityname==null){
			cityname="全部";
		}
		return cityname;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 12 && data != null){
			CityBean city = (CityBean) data.getSerializableExtra("bean");
			// Reloading happens only when the chosen city's name differs from the current one.
			if(city != null && !cityname.equals(city.getName())){
				cityname = city.getName();
				tv_title.setText("近期的活动-"+cityname);
				switchMonth(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
