/*
 * Shows a circle's name, number, avatar and stored location, lets the circle's creator locate the
 * circle, and opens the SMS invite screen. onCreate reads the CircleBean from the intent and
 * starts the map manager. fixLocation either reverse-geocodes the last point or starts network
 * location updates, and the location callback builds a GeoPoint and reverse-geocodes it. The
 * address callback updates the screen and calls updateLocation, which passes the data to
 * GetDataFromService.uploadLocation on a background thread and then posts message 0 to the
 * handler; the shared field type (1 to submit, 0 to clear) decides what the handler does with it.
 * close either returns the changed address and time to the caller or broadcasts a refresh when the
 * page was opened with AUTOLOCATION.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.MapActivity;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.text.SimpleDateFormat;
import java.util.Date;

// 邀请好友页面
public class FriendInviteActivity extends MapActivity implements
		View.OnClickListener {
	/**
	 * Value of the "type" intent extra that makes onCreate start locating at once and makes close
	 * broadcast instead of setting a result.
	 */
	public static int AUTOLOCATION = 1; // 启动后自动定位
	/**
	 * Read by updateLocation for the upload and by the handler; only the dialog's clear choice
	 * sets it to 0, and the handler sets it back to 1 when that reply arrives.
	 */
	private int type = 1;// 定位结果提交的类型,0:删除定位信息，1：提交定位信息
	private static final String RESULT_OK = "圈子已定位，可被圈友通过广场\\附近的圈子发现";
	private static final String RESULT_FAIL = "圈子无定位，无法被圈友通过广场\\附近的圈子发现";

	private Button btn_back; // 返回按钮
	private TextView btn_fixposition; // 定位按钮
	private TextView tv_cname; // 圈子名字
	private TextView tv_cid; // 圈子ID
	private TextView tv_addr; // 圈子位置信息
	private TextView tv_updatetime;
	private TextView tv_result;// 定位信息提交结果
	private LinearLayout ll_fixposition;

	private RelativeLayout rl_sina;
	private RelativeLayout rl_tencent;
	private RelativeLayout rl_contact;
	private RelativeLayout rl_maiquan;

	private ImageView iv_avatar; // 圈子头像
	private AsyncBitmapLoader asyncLoader;
	private Bitmap bmp_avatar;

	private CircleBean circleBean; // 圈子bean
	/**
	 * Seconds since the epoch, kept as a string; onCreate takes it from the bean and the address
	 * callback replaces it with the current time.
	 */
	public String updatetime;
	private BMapManager mapManager;
	private MKLocationManager locationManager;
	/**
	 * Degrees multiplied by 1e6, the integer microdegree unit GeoPoint takes.
	 */
	private double userLatitude; // 用户纬度
	private double userLongitude; // 用户经度
	private String addr;
	private String uid;
	/**
	 * Null until the first location update; while null, updateLocation sends empty coordinate
	 * strings.
	 */
	private GeoPoint mypoint;
	/**
	 * Written by the upload thread before it sends message 0, so the handler reads it after the
	 * write.
	 */
	private String result;// 上传定位信息返回结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_friend);
		uid = DBUtil.getUid();
		mapManager = new BMapManager(getApplication());
		// Must run before fixLocation asks the map manager for a location manager or a search.
		mapManager.init(Constants.BAIDUMAP_KEY, new MyMKGeneralListener());
		// The "circle" extra is required, because the getter calls below dereference it.
		circleBean = (CircleBean) getIntent().getSerializableExtra("circle");
		updatetime = circleBean.getF_zuobiao_update_time();
		initView();
		tv_cname.setText(circleBean.getCircle_name() + "");
		tv_cid.setText("圈号：" + circleBean.getCircl_id());
		// Only the circle's creator sees the locate button and its row.
		if (circleBean.getF_create_user_id() != null
				&& circleBean.getF_create_user_id().equals(uid)) {
			btn_fixposition.setVisibility(View.VISIBLE);
			ll_fixposition.setVisibility(View.VISIBLE);
		} else {
			btn_fixposition.setVisibility(View.GONE);
			ll_fixposition.setVisibility(View.GONE);
		}
		addr = circleBean.getF_zuobiao_addr();

		// The literal string "null" counts as no address, the same as an empty string.
		if (addr != null && !addr.equals("") && !addr.equals("null")) {
			tv_addr.setText(addr);
			tv_result.setText("圈子已定位，可被圈友通过广场\\附近的圈子发现");
			tv_updatetime.setVisibility(View.VISIBLE);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The stored value is in seconds: "1000" becomes 1000 * 1000L = 1,000,000 ms before
			// formatting, and the long multiplier keeps the product from overflowing int.
			tv_updatetime.setText("最后更新时间:"
					+ sdf.format(new Date(Integer.parseInt(updatetime) * 1000L))
					+ "");
		} else {
			tv_addr.setText("无圈子定位信息");
			tv_result.setText("圈子无定位，无法被圈友通过广场\\附近的圈子发现");
		}
		// The extra defaults to 0, so a page opened without it does not start locating.
		if (getIntent().getIntExtra("type", 0) == AUTOLOCATION) {
			fixLocation();
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_invitefriend_back);
		btn_fixposition = (TextView) findViewById(R.id.btn_invitefriend_fixposition);
		tv_cname = (TextView) findViewById(R.id.tv_invitefriend_cname);
		tv_cid = (TextView) findViewById(R.id.tv_invitefriend_cid);
		tv_addr = (TextView) findViewById(R.id.tv_invitefriend_addr);
		tv_updatetime = (TextView) findViewById(R.id.tv_invitefriend_updatetime);
		tv_result = (TextView) findViewById(R.id.tv_invitefriend_result);
		ll_fixposition = (LinearLayout) findViewById(R.id.ll_invitefriend_fixposition);

		rl_sina = (RelativeLayout) findViewById(R.id.rl_invitefriend_sina);
		rl_tencent = (RelativeLayout) findViewById(R.id.rl_invitefriend_tencent);
		rl_contact = (RelativeLayout) findViewById(R.id.rl_invitefriend_contact);
		rl_maiquan = (RelativeLayout) findViewById(R.id.rl_invitefriend_maiquan);

		iv_avatar = (ImageView) findViewById(R.id.iv_invitefriend_avatar);

		btn_back.setOnClickListener(this);
		btn_fixposition.setOnClickListener(this);
		ll_fixposition.setOnClickListener(this);

		rl_sina.setOnClickListener(this);
		rl_tencent.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		rl_maiquan.setOnClickListener(this);

		asyncLoader = new AsyncBitmapLoader();
		// The loader may return a bitmap at once, which is set below; otherwise the callback sets
		// the image when loading finishes and skips a null result.
		bmp_avatar = asyncLoader.loadBitmap(null, null, iv_avatar,
				circleBean.getF_avatar_url(), new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(Activity act, TextView tv_name,
							ImageView imgeview, Bitmap bitmap) {
						if (bitmap != null) {
							imgeview.setImageBitmap(bitmap);
						}

					}
				});
		if (bmp_avatar != null) {
			iv_avatar.setImageBitmap(bmp_avatar);
		}
	}

	/**
	 * If the location manager already exists and addr is null or non-empty, the last point is
	 * reverse-geocoded again. Otherwise (first call, or an empty address) it gets the location
	 * manager, enables network location only, registers the listener and starts the map manager.
	 * The button hidden here comes back in onGetAddrResult.
	 */
	private void fixLocation() {
		btn_fixposition.setVisibility(View.GONE);
		ll_fixposition.setVisibility(View.VISIBLE);
		if (addr != null && !addr.equals("") && locationManager != null) {
			MKSearch mSearch = new MKSearch();
			mSearch.init(mapManager, new MyMKSearchListener());
			mSearch.reverseGeocode(mypoint);

		} else if (addr == null && locationManager != null) {
			MKSearch mSearch = new MKSearch();
			mSearch.init(mapManager, new MyMKSearchListener());
			mSearch.reverseGeocode(mypoint);
		} else {
			locationManager = mapManager.getLocationManager();
			locationManager.enableProvider(1); // 网络定位
			locationManager.disableProvider(0); // GPS定位
			locationManager.requestLocationUpdates(locationListener);
			mapManager.start();
		}
	}

	/**
	 * Shown only when an address exists. Item 0 locates again, item 1 clears the stored location
	 * by uploading with type 0, and item 2 just dismisses the dialog.
	 */
	private void showDialog() {
		final CharSequence[] items = { "重新定位", "清除位置信息", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择要进行的操作")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							fixLocation();
						} else if (which == 1) {
							type = 0;
							updateLocation();
						}
					}
				}).show();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Each non-null fix starts a new reverse-geocode, so every update leads to another address
	 * result and another upload while updates stay registered.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Example: latitude 39.9 becomes 39,900,000 here and is then cast to int for
				// GeoPoint.
				userLatitude = location.getLatitude() * 1e6;
				userLongitude = location.getLongitude() * 1e6;
				mypoint = new GeoPoint((int) userLatitude, (int) userLongitude);
				MKSearch mSearch = new MKSearch();
				mSearch.init(mapManager, new MyMKSearchListener());
				mSearch.reverseGeocode(mypoint);
			}

		}
	};

	/**
	 * Runs on the main thread, so it can update views after the upload thread finishes. It acts
	 * only on a clear (type 0); after a submit the message changes nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (type == 0) {
					// Reset before checking the result, so the next upload submits whatever the
					// outcome of this one.
					type = 1;
					// "ok" means the server cleared the location, so the address and time are
					// removed from view and addr becomes null for the next click.
					if (result.equals("ok")) {
						tv_addr.setText("无圈子定位信息");
						tv_updatetime.setVisibility(View.GONE);
						addr = null;
						tv_result.setText("圈子无定位，无法被圈友通过广场\\附近的圈子发现");
						Toast.makeText(FriendInviteActivity.this, "清除位置成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendInviteActivity.this, "清除位置失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 更新定位信息
	private void updateLocation() {
		// A progress toast is shown only for a clear.
		if (type == 0) {
			Toast.makeText(FriendInviteActivity.this, "正在清除位置信息",
					1000).show();
		}
		// The network call runs off the main thread; its outcome reaches the views only through
		// handler.
		new Thread() {
			public void run() {
				GetDataFromService getdata = new GetDataFromService(
						FriendInviteActivity.this);
				String zb_y = ""; // 纬度
				String zb_x = ""; // 经度
				if (mypoint != null) {
					// Microdegrees back to degrees: 39,900,000 / 1E6 gives "39.9". Latitude is
					// sent as zb_y and longitude as zb_x.
					zb_y = (mypoint.getLatitudeE6() / 1E6) + "";
					zb_x = (mypoint.getLongitudeE6() / 1E6) + "";
				}
				result = getdata.uploadLocation(circleBean.getCircl_id(), uid,
						zb_x, zb_y, addr, type);
				// Message 0 is the only what value the handler acts on.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_fixposition) {
			// With a stored address the user chooses between relocating and clearing; without one,
			// locating starts at once.
			if (addr != null && !addr.equals("") && !addr.equals("null")) {
				showDialog();
			} else {
				fixLocation();
			}

		} else if (v == btn_back) {
			close();
		} else if (v == rl_contact) {// 短信邀请
			Intent sendsms = new Intent(this, SMSInviteActivity.class);
			sendsms.putExtra("circleid", circleBean.getCircl_id());
			startActivity(sendsms);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press and skips auto-repeat events; the
		// default handling still runs after close.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 是否触发按键为back键
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close() {
		// A page launched with AUTOLOCATION (a new circle) asks Home to refresh; one opened from a
		// circle returns the circle.
		if (getIntent().getIntExtra("type", 0) == AUTOLOCATION) {
			Intent intent = new Intent();
			intent.setAction("com.solrarex.mycircle.refresh.home2");
			sendBroadcast(intent);
		} else {
			Intent data = new Intent();
			// Copies the latest address and time into the bean so the caller gets them with result
			// code 1.
			circleBean.setF_zuobiao_addr(addr);
			circleBean.setF_zuobiao_update_time(updatetime);
			data.putExtra("circle", circleBean);
			setResult(1, data);
		}
		// Removing updates before finishing stops the listener from starting more searches and
		// uploads.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		FriendInviteActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// The null checks cover a page that closes before any location was requested.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (mapManager != null) {
			mapManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Permission and network state reports from map manager init are ignored.
	 */
	class MyMKGeneralListener implements MKGeneralListener {
		@Override
		public void onGetPermissionState(int arg0) {
		}

		@Override
		public void onGetNetworkState(int arg0) {

		}

	}

	/**
	 * Only onGetAddrResult does work; every other search callback is empty.
	 */
	class MyMKSearchListener implements MKSearchListener { // 反向地理编码查询回调接口
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Shows the button again on both success and failure, after fixLocation hid it.
			btn_fixposition.setVisibility(View.VISIBLE);
			if (res == null) {
				tv_result.setText("圈子无定位，无法被圈友通过广场\\附近的圈子发现");
				Toast.makeText(FriendInviteActivity.this, "定位失败，请重试!",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				tv_addr.setText(res.strAddr);
				addr = res.strAddr;
				tv_result.setText("圈子已定位，可被圈友通过广场\\附近的圈子发现");
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Stores seconds in the same string form that onCreate parses, so a bean returned
				// by close still formats correctly.
				updatetime = (d.getTime() / 1000) + "";
				String time = sdf.format(d.getTime());
				tv_updatetime.setText("最后更新 " + time);
				tv_updatetime.setVisibility(View.VISIBLE);
				// Sets a submit, so the upload carries the new address and point.
				type = 1;
				updateLocation();
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {

		}
	}

}
