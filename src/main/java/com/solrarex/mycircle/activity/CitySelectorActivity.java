/*
 * Lets the user pick a city and hands it back to the caller as a CityBean extra named "bean" with
 * result code 12. On creation, two worker threads run at once: one loads a popular-city list from
 * the service, the other a province list from a bundled XML resource. Each posts a message that
 * handleMessage turns into a list adapter on the main thread. The current city comes from shared
 * preferences or, when none is stored, from a Baidu location fix that MyMKSearchListener
 * reverse-geocodes and then stores. Picking a province other than six fixed names opens
 * CityListActivity, whose result is passed straight back.
 */
package com.solrarex.mycircle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.solrarex.mycircle.adapter.CityAdapter;
import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.util.CityParseHandler;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Serves as its own click listener, hot-city loader (as the Runnable), message callback for
 * mHandler and item listener for the province list.
 */
public class CitySelectorActivity extends YouMengBaseActivity implements View.OnClickListener,Runnable,Handler.Callback,AdapterView.OnItemClickListener{

	private ListView lv_state;
	private ListView lv_hotcity;
	private Button btn_discuss_back;
	private TextView btn_fixposition;
	private RelativeLayout rlt_hotcity;
	private RelativeLayout rlt_locations;
	private LinearLayout ll_fixposition;
	/**
	 * Filled by the XML-parsing thread and read only after message 2 reaches handleMessage.
	 */
	private List<CityBean> stateList;
	/**
	 * Taken from the "info" entry of hotListMap once message 1 shows a zero "result"; the hot-city
	 * click listener indexes into it.
	 */
	private List<CityBean> hotlist;
	/**
	 * The city returned by tapping tv_currentcity; its second constructor argument is an empty
	 * string wherever it is built here, and null means no city is known, so the tap does nothing.
	 */
	private CityBean curCity;
	private Map<String, Object> hotListMap;
	private TextView tv_currentcity;
	private BMapManager mapManager;
	private MKLocationManager locationManager;
	/**
	 * Last fixed position in microdegrees; fixLocation geocodes it again when a location manager
	 * already exists.
	 */
	private GeoPoint mypoint;
	/**
	 * Name of the current city, mirrored in the "curcity" preference; null or empty means a fix is
	 * needed.
	 */
	private String city;
	private double userLatitude;
	private double userLongitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_selector);
		
		btn_discuss_back = (Button) findViewById(R.id.btn_discuss_back);
		rlt_hotcity = (RelativeLayout) findViewById(R.id.rlt_hotcity);
		btn_discuss_back.setOnClickListener(this);
		
		btn_fixposition = (TextView) findViewById(R.id.btn_invitefriend_fixposition);
		ll_fixposition = (LinearLayout) findViewById(R.id.ll_invitefriend_fixposition);
		btn_fixposition.setOnClickListener(this);
		ll_fixposition.setOnClickListener(this);
		
		tv_currentcity = (TextView) findViewById(R.id.tv_currentcity);
		tv_currentcity.setOnClickListener(this);
		
		lv_state = (ListView) findViewById(R.id.lv_state);
		lv_hotcity = (ListView) findViewById(R.id.lv_hotcity);
		
		// Hot-city rows return the tapped entry at once; positions match hotlist because the same
		// list backs the adapter.
		lv_hotcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("bean", hotlist.get(position));
				setResult(12, intent);
				finish();
			}
		});
		lv_state.setOnItemClickListener(this);
		
		// The map manager must be initialised before fixLocation asks it for a location manager or
		// an MKSearch is bound to it.
		mapManager = new BMapManager(getApplication());
		mapManager.init(Constants.BAIDUMAP_KEY, new MyMKGeneralListener());
		loadHotCity();
		loadState();
		city = getCurCity();
		// A stored city skips locating entirely; only an absent or empty preference starts a fix.
		if(city == null  || city.equals("")){
			fixLocation();	
		}else{
			ll_fixposition.setVisibility(View.GONE);
			btn_fixposition.setVisibility(View.VISIBLE);
			curCity = new CityBean(city, "");
			tv_currentcity.setText(city);
		}
	}

	/**
	 * Persists city under "curcity" so the next opening can skip locating; commit writes
	 * synchronously.
	 */
	void setCurCity(){
		SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("curcity", city);
		editor.commit();
	}
	
	String getCurCity(){
		SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
		String city = sp.getString("curcity", null);
		return city;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_discuss_back:
			finish();
			break;
		case R.id.btn_invitefriend_fixposition:
			// isLocationing blocks a second request while a fix or reverse geocode is still
			// pending.
			if(!isLocationing){
				fixLocation();
			}
			break;
		case R.id.tv_currentcity:
			Log.e("result", "rlt_location");
			if(curCity != null){
				Intent intent = new Intent();
				intent.putExtra("bean", curCity);
				setResult(12, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set by fixLocation and cleared only when a reverse-geocode result arrives, whether it found
	 * an address or not.
	 */
	public boolean isLocationing = false;
	
	private void fixLocation(){
		isLocationing = true;
		ll_fixposition.setVisibility(View.VISIBLE);
		btn_fixposition.setVisibility(View.GONE);
		tv_currentcity.setText("正在定位中...");
		// With a location manager already running, the last point is geocoded again instead of
		// registering for updates. The two branches differ only in how city is tested: a stored
		// empty string matches neither, so it falls through to registering again.
		if(city != null && !city.equals("") && locationManager != null){
			MKSearch search = new MKSearch();
			search.init(mapManager, new MyMKSearchListener());
			search.reverseGeocode(mypoint);
		}
		else  if(city == null  && locationManager != null){
			MKSearch search = new MKSearch();
			search.init(mapManager, new MyMKSearchListener());
			search.reverseGeocode(mypoint);
		}else{
			// First request: provider 1 is enabled and provider 0 disabled, the listener is
			// registered, and the manager is started so fixes begin arriving.
			locationManager = mapManager.getLocationManager();
			locationManager.enableProvider(1);
			locationManager.disableProvider(0);
			locationManager.requestLocationUpdates(locationListener);
			mapManager.start();
		}
	}
	
	/**
	 * Built with the activity as its callback while the activity is constructed on the main
	 * thread, so messages from the worker threads are handled there.
	 */
	private Handler mHandler = new Handler(this);
	private LocationListener locationListener =new LocationListener(){  
		  
        @Override  
        public void onLocationChanged(Location location) {  
           if(location!=null){  
        	   // GeoPoint takes integer microdegrees, so degrees are scaled by a million and
        	   // truncated: 39.915 becomes 39915000. Every fix starts its own reverse geocode.
        	   userLatitude = location.getLatitude()*1E6;  
        	   userLongitude = location.getLongitude()*1E6;
        	   mypoint = new GeoPoint((int)userLatitude,( int)userLongitude);
        	   MKSearch search = new MKSearch();
				search.init(mapManager, new MyMKSearchListener());
				search.reverseGeocode(mypoint);
            }  
        }  
  
    };  
	
	void loadState(){
		// Parsing runs off the main thread; the resource must be XML that CityParseHandler
		// understands.
		new Thread(new Runnable() {
			public void run() {
				Resources res = getResources();
				AssetManager am = res.getAssets(); 
				CityParseHandler cityHandler = new CityParseHandler();
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();  //得到解析器工厂对象
					SAXParser parser = factory.newSAXParser();  //获得SAXParser对象
					XMLReader xmlReader = parser.getXMLReader(); 
					xmlReader.setContentHandler(cityHandler); 
					InputSource is = new InputSource(getResources().openRawResource(R.raw.citylist));  //读取Document
					xmlReader.parse(is); 
					stateList = cityHandler.getList();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Sent even when parsing throws, in which case stateList is never assigned and
				// handleMessage leaves the province list empty.
				mHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	void loadHotCity(){
		new Thread(this).start();
	}

	/**
	 * Runs on the thread started by loadHotCity; the service call blocks there, then message 1
	 * hands the map to handleMessage.
	 */
	public void run() {
		GetDataFromService get = new GetDataFromService(this);
		hotListMap = 	get.getHotCity();
		mHandler.sendEmptyMessage(1);
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The reply must hold an Integer "result" equal to 0 and a non-null "info"; any other
			// reply hides the hot-city section rather than showing an empty list.
			if(hotListMap == null || hotListMap.get("result") == null || (Integer) hotListMap.get("result") != 0 ||hotListMap.get("info") == null){
				rlt_hotcity.setVisibility(View.GONE);
				break;
			}
			hotlist = (List<CityBean>) hotListMap.get("info");
			if(hotlist == null || hotlist.size() == 0){
				rlt_hotcity.setVisibility(View.GONE);
				break;
			}
			lv_hotcity.setAdapter(new CityAdapter(this, hotlist, false));
			break;
		case 2:
			if(stateList == null || stateList.size() == 0){
				Log.e("result", "stateList is null");
				break;
			}
			lv_state.setAdapter(new CityAdapter(this, stateList, true));
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which for a plain
		// Handler does nothing.
		return false;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CityBean bean = stateList.get(position);
		// These six names are returned as the selection directly; every other province opens
		// CityListActivity with request code 12.
		if(bean.getName().equals("北京市") || bean.getName().equals("上海市") || bean.getName().equals("天津市") || bean.getName().equals("重庆市") 
				|| bean.getName().equals("香港") || bean.getName().equals("澳门")){
			//是直辖市、港时的处理
			Intent intent = new Intent();
			intent.putExtra("bean", bean);
			setResult(12, intent);
			finish();
		}else{
			Intent intent = new Intent(this, CityListActivity.class);
			intent.putExtra("bean", bean);
			startActivityForResult(intent, 12);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a city chosen in CityListActivity (request and result 12) closes this screen too,
		// forwarding that activity's intent unchanged; backing out of it leaves this screen open.
		if(requestCode == 12 && resultCode == 12){
			setResult(12, data);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The listener is registered only by the last branch of fixLocation, so locationManager
		// may still be null here.
		if(locationManager != null){
			locationManager.removeUpdates(locationListener);
		}
		mapManager.destroy();
		super.onDestroy();
	}
	
	class MyMKSearchListener implements MKSearchListener{

		/**
		 * Every result ends the locating state and restores the locate button, so a new attempt
		 * can be made.
		 */
		public void onGetAddrResult(MKAddrInfo info, int error) {
			isLocationing = false;
			ll_fixposition.setVisibility(View.GONE);
			btn_fixposition.setVisibility(View.VISIBLE);
			// No address: the city is forgotten in memory, while the stored preference keeps its
			// old value.
			if(info == null){
				curCity = null;
				city = null;
				tv_currentcity.setText("无定位信息");
				Toast.makeText(CitySelectorActivity.this, "定位失败，请重试!", Toast.LENGTH_SHORT).show();
			}else{
				
				city = info.addressComponents.city;
				String state = info.addressComponents.province;
				Log.e("result", state+"    "+city);
				// An empty city name leaves curCity and the displayed text untouched and writes
				// nothing to preferences.
				if(city == null || city.equals("")){
				}else{
					setCurCity();
					tv_currentcity.setText(city);
					curCity = new CityBean(city, "");
				}
			}
		}

		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
		
	}

	class MyMKGeneralListener implements MKGeneralListener{

		public void onGetNetworkState(int arg0) {
		}

		public void onGetPermissionState(int arg0) {
		}
	}

}
