/*
 * Shows a paged list of circles from a service under a search header, with a refresh button and a
 * loading footer. refresh resets the paging state and calls load, which fetches on a new thread
 * using uid and the cursor lid and posts message 0. The handler appends the page, manages the
 * footer and advances page. Stopping a scroll at the bottom loads the next page, with
 * isWaitForData allowing one fetch at a time, and a broadcast to a fixed action triggers refresh.
 */
package com.solrarex.mycircle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.MyCircleListAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends MainFatherActivity implements OnScrollListener, OnClickListener {

	private ApplicationCfg appCfg;
	private ImageButton btn_refresh;
	private TextView tv_title, tv_serach;
	private ListView lv;
	private MyCircleListAdapter adapter;
	private List<CircleBean> list = new ArrayList<CircleBean>();
	/**
	 * Latest page from the load thread, written there and read by message 0 on the UI thread.
	 */
	private List<CircleBean> listload = new ArrayList<CircleBean>();
	private LinearLayout ll_loading;
	private View footView;
	private ProgressBar pb;
	private RotateAnimation am;
	private View searchBar;
	/**
	 * Paging cursor: "0" asks for the first page, otherwise it holds the id of the last circle
	 * shown.
	 */
	private String uid, lid = "0";
	/**
	 * Counts the non-empty pages appended since the last refresh; 0 means the next page is the
	 * first one.
	 */
	private int page = 0;
	private int lastVisibleIndex; // 已经显示在屏幕的List的最后一条记录
	/**
	 * Taken from the first item of each page; 0 means there is no further page, so the footer is
	 * removed.
	 */
	private int hasnextpage = 0;
	/**
	 * True while a fetch is in flight; the load thread clears it, and the scroll handler starts a
	 * new fetch only when it is false.
	 */
	private boolean isWaitForData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_find);

		btn_refresh = (ImageButton) findViewById(R.id.btn_find_refresh);
		pb = (ProgressBar) findViewById(R.id.pb_find_refresh);
		btn_refresh.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_find_toptitle);
		lv = (ListView) findViewById(R.id.lv_findcircle);
		footView = LayoutInflater.from(this).inflate(R.layout.list_loding_footview, null);
		ll_loading = (LinearLayout) footView.findViewById(R.id.ll_timeline_loading);
		fl_navibar = (FrameLayout) findViewById(R.id.fl_find_navbar);
		appCfg = (ApplicationCfg) getApplication();
		LayoutInflater inflater = LayoutInflater.from(this);
		searchBar = inflater.inflate(R.layout.search_bar, null);
		uid = DBUtil.getUid();
		adapter = new MyCircleListAdapter(list, this);
		tv_serach = (TextView) searchBar.findViewById(R.id.tv_circle_serach);
		tv_serach.setOnClickListener(this);
		refresh();
		lv.setOnScrollListener(this);
		lv.addHeaderView(searchBar);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				// position 0 is the search bar header
				if (location > 0 && location < list.size() + 1) {
					Intent intent = new Intent(FindActivity.this, CircleDetailActivity.class);
					intent.putExtra("cid", list.get(location - 1).getCircl_id());
					intent.putExtra("cname", list.get(location - 1).getCircle_name());
					startActivity(intent);

				}
			}
		});

		// Registered once, until onDestroy; broadcasts to this action trigger a full reload.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.solrarex.mycircle.refresh.find");
		registerReceiver(refreshBR, iFilter);
	}

	/**
	 * Created on the main thread, so message 0 is handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btn_refresh.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				// An empty or null page leaves the list unchanged and stops further paging.
				if (listload != null && listload.size() > 0) {
					hasnextpage = listload.get(0).getHasnextpage();
					list.addAll(listload);
					// refresh removes the footer, so it is added again only for the first page
					// after a refresh.
					if (page == 0) {
						lv.addFooterView(footView);
						lv.setAdapter(adapter);
					}
					if (hasnextpage == 0) {
						lv.removeFooterView(footView);
					}
					adapter.notifyDataSetChanged();
					page++;
				} else {
					hasnextpage = 0;
				}

				break;
			}
		}
	};

	private void load() {
		new Thread() {
			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(FindActivity.this);
				listload = get.findCircle(uid, lid);
				// Cleared before the message is posted, so the next bottom-of-list scroll can
				// fetch again.
				isWaitForData = false;
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One less than the last visible row position, to offset the search header, e.g. first row
		// 10 with 5 visible gives 13; it is compared with adapter.getCount() to detect the bottom.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ll_loading.setVisibility(View.VISIBLE);
		// 滚动停止在列表底部时加载下一页
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
			if (isWaitForData == false) {
				// The cursor becomes the last circle's id so the service returns the following
				// page, and the flag is set before load so further idle events wait.
				lid = list.get(list.size() - 1).getCircl_id();
				isWaitForData = true;
				load();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_refresh) {
			refresh();
		} else if (v == tv_serach) {
			Intent intent = new Intent(this, SearchCircleActivity.class);
			// Search opens for a result with request code 101, and the inherited navigation bar is
			// hidden meanwhile.
			startActivityForResult(intent, 101);
			fl_navibar.setVisibility(View.GONE);
		}
	}

	private void refresh() {
		lv.removeFooterView(footView);
		btn_refresh.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		page = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		lid = "0";
		load();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts reload the list only
	 * while the activity exists.
	 */
	private BroadcastReceiver refreshBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			btn_refresh.invalidate();
			refresh();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshBR);
		super.onDestroy();
	}
}
