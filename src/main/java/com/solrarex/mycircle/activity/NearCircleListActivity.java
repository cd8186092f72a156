/*
 * Lists circles near the user's position, page by page, in a pull-to-refresh list. A Baidu map
 * manager supplies location fixes, and the first fix stores truncated coordinates and starts a
 * worker thread that calls getNearbyCircles, which fills listload and hasnextpage from the server.
 * handler then rebuilds the list on the UI thread with message 0 or appends a page with message 1.
 * Pull-to-refresh resets page to 1 and reloads, while scrolling to the footer loads the next page.
 * The fields page, refresh, listload and hasnextpage are shared between these threads and the
 * handler.
 */
package com.solrarex.mycircle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.solrarex.mycircle.adapter.SquareCircleListAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.FilterBean;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearCircleListActivity extends MapActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	public SquareCircleListAdapter adapter;
	public TimeLineListView lv;
	public Button btn_back;
	/**
	 * Set in onScroll and compared with the adapter count to tell when the footer row has come
	 * into view.
	 */
	private int lastVisibleIndex;
	public TextView tv_titile;
	public String uid;
	public ProgressBar pb;
	/**
	 * Page number sent with the next request; reset to 1 on refresh and increased after each load
	 * that returned a list.
	 */
	public int page = 1;
	/**
	 * Starts true so the first location fix triggers the initial load.
	 */
	public boolean refresh = true;
	/**
	 * Greater than zero when the server reports more pages; decides whether the footer row is
	 * shown.
	 */
	public int hasnextpage = 0;
	public View footview;
	public BMapManager mapManager;
	public MKLocationManager locationManager;
	public RadioGroup rg;
	public RadioButton rb_left;
	public RadioButton rb_right;
	public List<CircleBean> list = new ArrayList<CircleBean>();
	/**
	 * Holds the last page fetched by getNearbyCircles until the handler copies it into list.
	 */
	public List<CircleBean> listload = new ArrayList<CircleBean>();
	public String userLongitude; // 经度
	public String userLatitude; // 纬度
	public String mypoint;
	public String trade_type;// 分类

	public void initView() {
		uid = DBUtil.getUid();
		tv_titile = (TextView) findViewById(R.id.tv_squarecirclelist_title);
		btn_back = (Button) findViewById(R.id.btn_squarecirclelist_back);
		lv = (TimeLineListView) findViewById(R.id.lv_squarecirclelist);
		pb = (ProgressBar) findViewById(R.id.pb_squarecirclelist);
		footview = LayoutInflater.from(this).inflate(
				R.layout.list_loding_footview, null);
		rg = (RadioGroup) findViewById(R.id.rg_squarecirclelist);
		rb_left = (RadioButton) findViewById(R.id.rb_squarecirclelist_left);
		rb_right = (RadioButton) findViewById(R.id.rb_squarecirclelist_right);
		rb_left.setTextColor(Color.rgb(151, 185, 206));
		// trade_type stays null unless the stored trade list exists and has at most six entries.
		getTradeType();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square_circle_list);
		initView();
		mapManager = new BMapManager(getApplication());
		// The map manager is initialised with the key and the general listener before the location
		// manager is taken from it, and updates are requested before start.
		mapManager.init(Constants.BAIDUMAP_KEY, new MyMKGeneralListener());
		locationManager = mapManager.getLocationManager(); // 定位服务
		locationManager.enableProvider(1); // 定位服务
		locationManager.disableProvider(0); // 定位服务
		locationManager.requestLocationUpdates(locationListener);
		mapManager.start();

		lv.setonRefreshListener(new TimeLineListView.OnRefreshListener() {

			public void onRefresh() {
				// The footer is removed first because the handler adds it again when the reloaded
				// first page reports more pages.
				if (hasnextpage > 0) {
					lv.removeFooterView(footview);
				}
				new Thread() {
                   
					public void run() {
						refresh = true;
						page = 1;
						getNearbyCircles();
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		lv.setOnScrollListener(this);

		btn_back.setOnClickListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a circle row and positions past list.size() are the footer, so
				// both are ignored; position 1 maps to list.get(0).
				if (position < 1 || position > list.size()) {
					return;
				}
				Intent intent = new Intent(NearCircleListActivity.this,
						CircleDetailActivity.class);
				intent.putExtra("cid", list.get(position - 1).getCircl_id());
				intent.putExtra("cname", list.get(position - 1)
						.getCircle_name());
				startActivity(intent);
			}
		});

		adapter = new SquareCircleListAdapter(list, this, 0);
		lv.setAdapter(adapter);
		// 判断当前的网络是否可用
		ConnectivityManager mConnectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When offline only a toast is shown and the progress bar hidden; loading still waits for
		// a location fix.
		boolean onInit = HttpUtil.checkNetWork(this, false);
		if (!onInit) {
			Toast.makeText(this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT).show();
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	private LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			// Coordinates are truncated, not rounded, to six decimals: 39.91512345 becomes
			// 39915123 and then 39.915123, and negative values truncate toward zero.
			if (location != null) {
				// 纬度
				userLatitude = new StringBuilder(String.valueOf((int) (location
						.getLatitude() * 1000000) / 1000000.0)).toString();
				// 经度
				userLongitude = new StringBuilder(String.valueOf((int) (location
						.getLongitude() * 1000000) / 1000000.0)).toString();
				// Location updates keep arriving, but only the first fix, or one following a
				// pull-to-refresh, starts a fetch; refresh is cleared as the fetch starts.
				if (refresh) {
					refresh = false;
					new Thread() {
						public void run() {
							getNearbyCircles();
							handler.sendEmptyMessage(0);
						}
					}.start();
				}
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb.setVisibility(View.GONE);
				lv.onRefreshComplete();
				// Cleared after every first-page load so later location fixes do not reload until
				// the next pull-to-refresh sets it again.
				refresh = false;
				if (listload != null) {
					page++;
					// A new list replaces the old one, dropping earlier pages; addFooterView is
					// called before setAdapter, which older ListView versions require.
					list = new ArrayList<CircleBean>();
					list.addAll(listload);
					adapter = new SquareCircleListAdapter(list,
							NearCircleListActivity.this, 0);
					if (hasnextpage > 0) {
						lv.addFooterView(footview);
					} else {
						Toast.makeText(NearCircleListActivity.this, "加载完毕",
								Toast.LENGTH_SHORT).show();
					}
					lv.setAdapter(adapter);
				} else {
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// With no list returned, connectivity is checked again with the flag true,
					// unlike the false passed in onCreate.
					boolean onInit = HttpUtil.checkNetWork(
							NearCircleListActivity.this, true);

				}
				break;
			case 1:
				if (listload != null) {
					page++;
					// Appends the page to the current list; when the server reports no more pages
					// the footer is removed and a finished toast shown.
					list.addAll(listload);
					adapter.list = list;
					adapter.notifyDataSetChanged();
					if (hasnextpage <= 0) {
						lv.removeFooterView(footview);
						Toast.makeText(NearCircleListActivity.this, "加载完毕",
								Toast.LENGTH_SHORT).show();

					}
				}
				// Cleared even when the load returned null, so the next scroll to the bottom can
				// retry.
				isWaitForData = false;
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 正在加载下一页数据时为true，防止滑动时重复执行加载。
	 */
	private boolean isWaitForData = false;

	/**
	 * Tells MapActivity that this screen shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Location updates are removed before the map manager is destroyed.
		locationManager.removeUpdates(locationListener);
		mapManager.destroy();
		super.onDestroy();
	}

	/**
	 * Each search callback has an empty body, so search results are ignored here.
	 */
	class MyMKSearchListener implements MKSearchListener {

		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		}

		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		public void onGetRGCShareUrlResult(String arg0, int arg1) {

		}

		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}
	}

	/**
	 * Passed to mapManager.init; network and permission state errors are ignored.
	 */
	class MyMKGeneralListener implements MKGeneralListener {

		public void onGetNetworkState(int iError) {

		}

		public void onGetPermissionState(int iError) {

		}
	}

	private void getTradeType() {
		List<FilterBean> filterlist = DBUtil.getTradeList(this);
		// With ids "a" and "b" the result is "a", then the converted "|" separator, then "b".
		if (filterlist != null && filterlist.size() <= 6) {
			int i = 0;
			for (FilterBean filter : filterlist) {
				if (i == 0) {
					trade_type = filter.getId();
					i++;
				} else {
					trade_type = trade_type + StringUtil.toUTF8("|")
							+ filter.getId();
				}
			}
		}

	}

	/**
	 * Runs on worker threads and blocks on the server call; it sends the current page, coordinates
	 * and trade_type, and overwrites listload and hasnextpage, which the handler reads afterwards.
	 */
	public void getNearbyCircles() {
		GetDataFromService get = new GetDataFromService(this);
		HashMap<String, Object> map = get.getNearbyCircles(uid, userLongitude,
				userLatitude, trade_type, page);

		listload = (List<CircleBean>) map.get("list");
		hasnextpage = (Integer) map.get("hasnextpage");
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Subtracting 2 discounts the row at position 0 and the footer: with 10 circles, seeing
		// positions 2 to 11 gives 2 + 10 - 2 = 10, equal to the adapter count, which starts the
		// next-page load.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
		// Passes the first visible position on to TimeLineListView.
		lv.setFirstItemIndex(firstVisibleItem);

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			// Ignores the scroll while a page load is in flight, so reaching the bottom starts
			// only one request at a time.
			if (isWaitForData) {
				return;
			}
			isWaitForData = true;
			new Thread() {
				public void run() {
					getNearbyCircles();
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}

}
