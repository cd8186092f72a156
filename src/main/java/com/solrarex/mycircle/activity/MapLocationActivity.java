/*
 * Lets the user pick a place on a Baidu map and hands it back to the calling screen as a result.
 * The start point is a passed address or city, searched as a POI keyword, or else the network
 * location fix, which is reverse-geocoded into nearby places. The search listeners fill the shared
 * addressList and post message codes to handleMessage. handleMessage switches between the loading,
 * list and dialog views, auto-selects the first entry and moves the marker. A still press on the
 * map band starts a 600 ms timer that moves the marker there and reverse-geocodes it; Finish
 * returns either the selected bean or the typed text.
 */
package com.solrarex.mycircle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.solrarex.mycircle.entity.MapAddressBean;
import com.solrarex.mycircle.util.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 地图定位
 */
public class MapLocationActivity extends MapActivity implements View.OnClickListener, Handler.Callback,
		AdapterView.OnItemClickListener {
	private MKLocationManager locationManager;
	private BMapManager mapManager;
	private MapView mapView;
	private MapController mapController;

	private EditText ed_activity_address;
	private String address;

	/**
	 * Built during activity construction on the UI thread, so messages posted from the worker
	 * threads below are handled by handleMessage on that thread.
	 */
	private Handler mHandler = new Handler(this);

	private Drawable marker;
	private OverlayItem overlayItem;
	private MyItemizedOverlay overlay;
	/**
	 * Holds degrees scaled by 1E6 once a value is stored, e.g. 39.915 becomes 39915000.0 before
	 * the int cast.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Set by a location fix, by a touch on the map, or from the selected bean in message 4; it is
	 * the point the marker and reverse geocode use.
	 */
	private GeoPoint curPoint;
	/**
	 * True only while a single-finger press in the map band has neither lifted, moved more than 10
	 * px nor gained a second pointer; the 600 ms timer thread reads it.
	 */
	private boolean clickDown = false;

	private RelativeLayout ll_loading;
	private TextView tv_dialog;
	private ListView lv_address;
	private AddressAdapter addressAdapter;

	private LinearLayout ll_title;

	private Button btn_discuss_back;
	private List<MapAddressBean> addressList = new ArrayList<MapAddressBean>();

	/**
	 * Set by message 2 and cleared by message 6; together with curAddBean it decides whether
	 * Finish returns a bean or the typed text.
	 */
	public boolean isLocation = false;
	private int mapHeight = 0;

	/**
	 * titleHeight is the measured title plus edit box height, taken as the map's top edge; h is
	 * 144 dp in pixels, the height of the band that accepts presses.
	 */
	private int titleHeight, h;
	private String input;

	private MapAddressBean curAddBean;

	private Button btn_finish;

	private String cityName;

	/**
	 * Raised by every search and lowered when a POI result arrives, so the delayed retry only
	 * fires when nothing came back.
	 */
	private boolean isreload = false;
	private String keywork;

	/**
	 * Posted to the UI thread by the 3-second threads, as the search touches the views; it runs
	 * only while no result has come in and the map manager is not destroyed.
	 */
	private final Runnable retrySearch = new Runnable() {
		public void run() {
			if (isreload && mapManager != null) {
				search(keywork);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_location);

		initView();
		
		// With a density of 2.0 this gives 144 * 2.0 + 0.5 = 288 px.
		h = DipToPixels(this, 144);

		cityName = getIntent().getStringExtra("city");

		if (getIntent().getStringExtra("address") != null) {
			address = (String) getIntent().getStringExtra("address");
		}
		// The manager must be initialised with the key before initMapActivity receives it; start()
		// runs only after the search or location request below is issued.
		mapManager = new BMapManager(getApplication());
		mapManager.init(Constants.BAIDUMAP_KEY, new MyMKGeneralListener());
		super.initMapActivity(mapManager);

		marker = getResources().getDrawable(
				R.drawable.map_marker);
		// A Drawable draws nothing until it has bounds, so they are set to its own size.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		overlay = new MyItemizedOverlay(marker, this);

		mapView.setBuiltInZoomControls(false);

		mapController = mapView.getController();
		mapController.setZoom(15);

		if (getIntent().getSerializableExtra("bean") != null) {
			MapAddressBean bean = (MapAddressBean) getIntent().getSerializableExtra(
					"bean");
		}

		// Precedence is a passed address, then a passed city, then the device location.
		if (address != null) {
			ed_activity_address.setText(address);
			ed_activity_address.setSelection(address.length());
			search(address);
			
			// Waits 3 s off the UI thread, then posts retrySearch, which repeats the search only
			// if no POI result has arrived yet.
			new Thread(){
				public void run() {
					super.run();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					runOnUiThread(retrySearch);
				};
			}.start();
		
		} else  if (cityName != null) {
			// With no address, the city name is both the search city and the keyword.
			search(cityName);
			
			new Thread(){
				public void run() {
					super.run();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					runOnUiThread(retrySearch);
				};
			}.start();
			
		} else {
			locationManager = mapManager.getLocationManager();

			// network provider on, GPS provider off
			locationManager.enableProvider(1);
			locationManager.disableProvider(0);

			locationManager.requestLocationUpdates(locationListener);
		}

		mapManager.start();
		// The adapter holds addressList itself, so the listeners' clear and addAll show up once
		// notifyDataSetChanged runs.
		addressAdapter = new AddressAdapter(this, addressList);
		lv_address.setAdapter(addressAdapter);
		lv_address.setOnItemClickListener(this);
	}
	
	void initView() {
		ll_loading = (RelativeLayout) findViewById(R.id.ll_loading);
		btn_discuss_back = (Button) findViewById(R.id.btn_discuss_back);
		btn_discuss_back.setOnClickListener(this);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// measure(0, 0) measures with unspecified size, so getMeasuredHeight returns a value
		// before the first layout pass.
		ll_title.measure(0, 0);
		ed_activity_address = (EditText) findViewById(R.id.ed_activity_address);
		ed_activity_address.setOnKeyListener(onKey);
		ed_activity_address.measure(0, 0);
		mapView = (MapView) findViewById(R.id.map_baidu);
		mapView.measure(0, 0);
		mapHeight = mapView.getMeasuredHeight();
		lv_address = (ListView) findViewById(R.id.lv_address);

		btn_discuss_back = (Button) findViewById(R.id.btn_discuss_back);
		btn_discuss_back.setOnClickListener(this);

		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);

		titleHeight = ll_title.getMeasuredHeight()
				+ ed_activity_address.getMeasuredHeight();
	}

	/**
	 * Runs on the UI thread: the delayed retry threads post their search there, as it changes
	 * the views' visibility.
	 */
	synchronized void search(String key) {
		// Raised before the request goes out, so a retry is still armed unless onGetPoiResult
		// clears it.
		isreload = true;
		
		// A new MKSearch per call; its POI results go to AddressMKSearchListener.
		MKSearch search = new MKSearch();
		search.init(mapManager, new AddressMKSearchListener());

		ll_loading.setVisibility(View.VISIBLE);
		lv_address.setVisibility(View.GONE);
		tv_dialog.setVisibility(View.GONE);
		
		// The Enter key passes null, so the keyword is read from the edit box.
		if (key == null) {
			key = ed_activity_address.getText().toString();			
		}
		
		// Kept so retrySearch can repeat the same keyword.
		keywork = key;
		
		// An empty city name is sent when none was passed in; a return of 0 only means the request
		// was issued.
		if (search.poiSearchInCity(cityName == null ? "" : cityName, key) == 0) {
			Log.e("result", "sucess");
		} else {
			Log.e("result", "fail");
		}
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the Enter release is consumed; the Enter press and every other key return false
			// and go on to the edit box.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				search(null);

				input = ed_activity_address.getText().toString();
				// The soft keyboard is hidden only when some text was typed.
				if (input != null && !input.equals("")) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			
				return true;
			} else {
				return false;
			}
		}
	};

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// Scaled to the integer microdegrees GeoPoint takes, e.g. 116.404 becomes
				// 116404000.
				latitude *= 1E6;
				longitude *= 1E6;

				curPoint = new GeoPoint((int) latitude, (int) longitude);
				mapLocation();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			Intent i = new Intent();
			// A bean is returned only when a result list was shown and an entry is still selected;
			// otherwise the edit box text is returned, under result code 111.
			if (curAddBean != null && isLocation) {
				i.putExtra("bean", curAddBean);
			} else {
				i.putExtra("address", ed_activity_address.getText().toString());
			}
			setResult(111, i);
			finish();
			break;
		case R.id.btn_discuss_back:
			finish();
			break;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Centres the map on the located point and reverse-geocodes it; MyMKSearchListener turns the
	 * answer into nearby places.
	 */
	void mapLocation() {
		overlayItem = new OverlayItem(curPoint, "", "");
		mHandler.sendEmptyMessage(3);
		overlay.addOverlay(overlayItem);
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(overlay);
		mapController.setCenter(curPoint);

		MKSearch search = new MKSearch();
		search.init(mapManager, new MyMKSearchListener());

		ll_loading.setVisibility(View.VISIBLE);
		lv_address.setVisibility(View.GONE);
		tv_dialog.setVisibility(View.GONE);

		search.reverseGeocode(curPoint);
	}

	/**
	 * Same as mapLocation but without re-centring, so a touched point keeps the map where the user
	 * left it; called by message 0 after the markers are cleared.
	 */
	void updateMarket() {
		overlayItem = new OverlayItem(curPoint, "", "");
		overlay.addOverlay(overlayItem);
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(overlay);

		MKSearch search = new MKSearch();
		search.init(mapManager, new MyMKSearchListener());

		ll_loading.setVisibility(View.VISIBLE);
		lv_address.setVisibility(View.GONE);
		tv_dialog.setVisibility(View.GONE);

		search.reverseGeocode(curPoint);
	}

	class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo mKAddrInfo, int arg1) {
			// No address info goes to message 6; a result with no POIs goes to message 2 with an
			// empty list, which shows the no-nearby text.
			if (mKAddrInfo == null) {
				addressList.clear();
				mHandler.sendEmptyMessage(6);
			} else {

				ArrayList<MKPoiInfo> list = mKAddrInfo.poiList;

				List<MapAddressBean> tmpList = new ArrayList<MapAddressBean>();

				if (list == null || list.size() == 0) {
					addressList.clear();
					mHandler.sendEmptyMessage(2);
					return;
				}
				Iterator<MKPoiInfo> iterator = list.iterator();
				while (iterator.hasNext()) {
					MKPoiInfo bean = iterator.next();

					// When a POI address lacks the city name, a prefix is added: with province P,
					// a POI city equal to P gives P + address, otherwise P + POI city + address.
					if (bean.address.indexOf(mKAddrInfo.addressComponents.city) == -1) {
						if (mKAddrInfo.addressComponents.province
								.equals(bean.city)) {
							// All entries take the geocoded point's coordinates rather than each
							// POI's own, e.g. 39915000 / 1E6 = 39.915.
							tmpList.add(new MapAddressBean(bean.name,
									bean.city + bean.address, false,
									mKAddrInfo.geoPt.getLongitudeE6() / 1E6,
									mKAddrInfo.geoPt.getLatitudeE6() / 1E6));
						} else {
							tmpList.add(new MapAddressBean(bean.name,
									mKAddrInfo.addressComponents.province
											+ bean.city + bean.address, false,
									mKAddrInfo.geoPt.getLongitudeE6() / 1E6,
									mKAddrInfo.geoPt.getLatitudeE6() / 1E6));
						}
					} else {

						tmpList.add(new MapAddressBean(bean.name, bean.address,
								false, mKAddrInfo.geoPt.getLongitudeE6() / 1E6,
								mKAddrInfo.geoPt.getLatitudeE6() / 1E6));
					}
				}

				// The shared list is swapped only after tmpList is complete, so the adapter never
				// sees a half-built list.
				addressList.clear();
				addressList.addAll(tmpList);
				mHandler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

	}
	
	class AddressMKSearchListener implements MKSearchListener {

	
		@Override
		public void onGetAddrResult(MKAddrInfo mKAddrInfo, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			Log.e("result", "onGetBusDetailResult");
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			Log.e("result", "onGetDrivingRouteResult");
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// Cleared first, so a pending retrySearch does nothing once any answer, good or bad,
			// has arrived.
			isreload = false;
			Log.e("result", "onGetPoiResult");
			
			// A non-zero error, a null result or no POIs all lead to message 6.
			if (error != 0 || res == null || res.getAllPoi() == null || res.getAllPoi().size() == 0) {
				addressList.clear();
				mHandler.sendEmptyMessage(6);
			} else {

				List<MapAddressBean> tmpList = new ArrayList<MapAddressBean>();

				List<MKPoiInfo> list = res.getAllPoi();

				MKPoiInfo bean;
				Iterator<MKPoiInfo> iterator = list.iterator();
				while (iterator.hasNext()) {
					bean = iterator.next();
					// Only POIs with ePoiType 0 are kept; if none are, message 2 gets an empty
					// list and shows the no-nearby text.
					if(bean.ePoiType == 0){						
						tmpList.add(new MapAddressBean(bean.name, bean.address,
								false, bean.pt.getLongitudeE6() / 1E6,
								bean.pt.getLatitudeE6() / 1E6));
					}
				}

				addressList.clear();
				addressList.addAll(tmpList);
				mHandler.sendEmptyMessage(2);

			}
		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			Log.e("result", "onGetTransitRouteResult");
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			Log.e("result", "onGetWalkingRouteResult");
		}

	}

	/**
	 * The + 0.5 rounds to the nearest pixel before truncation, e.g. 144 dp at density 1.5 gives
	 * 216.5, cast to 216.
	 */
	public int DipToPixels(Context context, int dip) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		return valuePixels;
	}

	/**
	 * Where the last tracked press went down, used to measure drift on ACTION_MOVE.
	 */
	int x = 0, y = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int count = ev.getPointerCount();

		// A second finger, as in a pinch, cancels the pending press-to-move.
		if (clickDown && count > 1) {
			clickDown = false;
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only presses inside the band from titleHeight to titleHeight + h are tracked; e.g.
			// with 200 and 288, y from 200 to 488.
			if ((int) ev.getY() < titleHeight || (int) ev.getY() > titleHeight + h) {
				return super.dispatchTouchEvent(ev);
			}

			if (count == 1) {
				clickDown = true;
			}

			Projection projection = mapView.getProjection();

			x = (int) ev.getX();
			y = (int) ev.getY();
			// Subtracting titleHeight turns the screen y into a y inside the map view before
			// projecting it to a GeoPoint.
			curPoint = projection.fromPixels((int) ev.getX(), (int) ev.getY() - titleHeight);

			// a press held still for 600 ms moves the marker there
			new Thread() {
				public void run() {
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.e("result", clickDown + "");
					// Sent from the timer thread; the handler runs message 0 on the UI thread,
					// where the views may be changed.
					if (clickDown) {
						mHandler.sendEmptyMessage(0);
						interrupted();
					}
				};
			}.start();

			break;
		case MotionEvent.ACTION_UP:
			clickDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int offX = ((int) ev.getX() - x);
			int offY = ((int) ev.getY() - y);
			// Drifting more than 10 px on either axis counts as a drag, not a press.
			if (Math.abs(offX) > 10 || Math.abs(offY) > 10) {
				clickDown = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Every path hands the event on, so the map and list still receive it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Nulling the manager also stops a late retrySearch from searching after destroy.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message 2 means a result list is ready. The first entry is auto-selected and message 4
		// moves the marker to it; an empty list drops an earlier pick, so finishing returns the
		// typed text.
		case 2:
			isLocation = true;
			if (addressList == null || addressList.size() == 0) {
				curAddBean = null;
				lv_address.setVisibility(View.GONE);
				tv_dialog.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				tv_dialog.setText("没有周边信息");
			} else {
				curAddBean = addressList.get(0);
				mHandler.sendEmptyMessage(4);
				addressList.get(0).setSelect(true);
				lv_address.setVisibility(View.VISIBLE);
				tv_dialog.setVisibility(View.GONE);
				ll_loading.setVisibility(View.GONE);
			}

			ed_activity_address.requestFocus();
			ed_activity_address.setSelection(ed_activity_address.getText()
					.toString().length());

			addressAdapter.notifyDataSetChanged();
			break;
		case 6:
			isLocation = false;
			ll_loading.setVisibility(View.GONE);
			tv_dialog.setVisibility(View.VISIBLE);
			lv_address.setVisibility(View.GONE);
			tv_dialog.setVisibility(View.VISIBLE);
			tv_dialog.setText("没有找到");
			addressAdapter.notifyDataSetChanged();
			ed_activity_address.requestFocus();
			ed_activity_address.setSelection(ed_activity_address.getText()
					.toString().length());
			break;
		// Clears the markers, then updateMarket places one at the touched point and
		// reverse-geocodes it.
		case 0:
			if (overlay != null) {
				// Removed from the last index down, so no item shifts past the loop.
				for (int i = overlay.size() - 1; i >= 0; i--) {
					overlay.removeOverlay(i);
				}
			}
			updateMarket();
			break;
		// Only clears the markers; mapLocation sends it.
		case 3:
			if (overlay != null) {
				for (int i = overlay.size() - 1; i >= 0; i--) {
					overlay.removeOverlay(i);
				}
			}
			break;
		// Moves the single marker to curAddBean and centres on it; both senders set curAddBean
		// before sending.
		case 4:
			if (overlay != null) {
				for (int i = overlay.size() - 1; i >= 0; i--) {
					overlay.removeOverlay(i);
				}
			}
			// Degrees back to microdegrees, e.g. 39.915 becomes 39915000.
			latitude = curAddBean.getLat() *1E6;
			longitude = curAddBean.getLon() *1E6;
			curPoint = new GeoPoint((int) latitude, (int) longitude);

			overlayItem = new OverlayItem(curPoint, "", "");
			overlay.addOverlay(overlayItem);
			List<Overlay> mapOverlays = mapView.getOverlays();
			mapOverlays.add(overlay);
			mapController.setCenter(curPoint);
			break;
		}
		return false;
	}

	class MyMKGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int arg0) {
			Log.e("result", "net err");

		}

		@Override
		public void onGetPermissionState(int arg0) {
			Log.e("result", "Permission err");
		}
	}

	/**
	 * Reads the activity's addressList directly; the item id is just the position.
	 */
	private class AddressAdapter extends BaseAdapter {

		private List<MapAddressBean> list;
		private Context context;

		public AddressAdapter(Context context, List<MapAddressBean> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewgroup) {

			ViewHolder holder;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.address_item, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_adddress);
				holder.img_isselect = (ImageView) convertView
						.findViewById(R.id.img_isselect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(list.get(position).getName());
			holder.tv_address.setText(list.get(position).getAddress());

			// The check icon shows only on the selected entry.
			if (list.get(position).isSelect()) {
				holder.img_isselect.setVisibility(View.VISIBLE);
			} else {
				holder.img_isselect.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_address;
		TextView tv_name;
		ImageView img_isselect;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Tapping an entry toggles it and clears all others, so at most one stays selected;
		// tapping the selected one deselects it.
		for (int i = 0; i < addressList.size(); i++) {
			if (i == position) {
				addressList.get(i).setSelect(!addressList.get(i).isSelect());
			} else {
				addressList.get(i).setSelect(false);
			}
		}
		if (addressList.get(position).isSelect()) {
			curAddBean = addressList.get(position);
			mHandler.sendEmptyMessage(4);
		} else {
			// With nothing selected, Finish returns the typed text instead of a bean.
			curAddBean = null;
		}

		addressAdapter.notifyDataSetChanged();
	}
}
