/*
 * Lets the user edit an event address and returns it to the caller with result code 22. The city
 * comes from CitySelectorActivity (request 12), and a map point comes from MapLocationActivity
 * (request 111). When a MapAddressBean with coordinates is known, a background thread fetches a
 * static map image and posts message 1 back through the Callback. The image and its "lon,lat" key
 * are static, so a later instance showing the same point reuses the image instead of downloading
 * it again. tmpStr holds the address text of the last map pick and takes priority when the map is
 * reopened.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.entity.MapAddressBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ActivityAddressActivity extends YouMengBaseActivity implements OnClickListener, Callback {

	private RelativeLayout rlt_activity_city, rlt_map, rlt_mz;
	private Button btn_discuss_back, btn_finish;
	private ImageView img_enter_map, img_marker, img_map;
	private TextView tv_activity_city, tv_marker, tv_address;
	private EditText ed_activity_address;
	private CityBean cityBean;
	private boolean isMX = false;
	private MapAddressBean detailAddressBean;
	private String tmpStr, address, cityName;
	private Handler mHandler = new Handler(this);
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	public static Bitmap mapBitmap;
	private static String mapBitmapKey;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		Log.e("result", Build.PRODUCT);

		initView();
		Intent intent = getIntent();
		address = intent.getStringExtra("address");
		// The optional "bean" extra wins over the plain "address" extra when prefilling the text
		// field.
		if (intent.getSerializableExtra("bean") != null) {
			detailAddressBean = (MapAddressBean) intent
					.getSerializableExtra("bean");
		}
		cityName = intent.getStringExtra("city");
		if (detailAddressBean != null) {
			// The text is address and name joined with no separator; for example, "X Road" and
			// "Cafe" become "X RoadCafe".
			ed_activity_address.setText(detailAddressBean.getAddress()
					+ detailAddressBean.getName());
		} else {
			if (address != null) {
				ed_activity_address.setText(address == null ? "" : address);
			}
		}
		// A missing city becomes an empty label, and the map click checks for that empty label
		// before it opens the map.
		tv_activity_city.setText(cityName == null ? "" : cityName);
		if (detailAddressBean != null) {
			// Reuse the cached image only while it is still usable and shows this point; a recycled
			// bitmap cannot be drawn, so it is fetched again.
			if (mapBitmap != null && !mapBitmap.isRecycled()
					&& (detailAddressBean.getLon() + "," + detailAddressBean.getLat())
							.equals(mapBitmapKey)) {
				img_map.setVisibility(View.VISIBLE);
				img_map.setImageBitmap(mapBitmap);
			} else {
				loadMapPic();
			}
		}

	}

	/**
	 * Binds the views and registers this activity as the click listener for the city row, back
	 * button, map row, finish button and rlt_mz.
	 */
	void initView() {
		img_map = (ImageView) findViewById(R.id.img_map);
		img_enter_map = (ImageView) findViewById(R.id.img_enter_map);
		rlt_activity_city = (RelativeLayout) findViewById(R.id.rlt_activity_city);
		rlt_activity_city.setOnClickListener(this);
		tv_activity_city = (TextView) findViewById(R.id.tv_activity_city);
		btn_discuss_back = (Button) findViewById(R.id.btn_discuss_back);
		btn_discuss_back.setOnClickListener(this);
		rlt_map = (RelativeLayout) findViewById(R.id.rlt_map);
		rlt_map.setOnClickListener(this);
		ed_activity_address = (EditText) findViewById(R.id.ed_activity_address);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);
		rlt_mz = (RelativeLayout) findViewById(R.id.rlt_mz);
		rlt_mz.setOnClickListener(this);
		img_marker = (ImageView) findViewById(R.id.img_marker);
		tv_marker = (TextView) findViewById(R.id.tv_marker);
		tv_address = (TextView) findViewById(R.id.tv_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_activity_city:
			Intent intent = new Intent(this, CitySelectorActivity.class);
			// Request code 12 is paired with result code 12 in onActivityResult.
			startActivityForResult(intent, 12);
			break;
		case R.id.btn_discuss_back:
			finish();
			break;
		case R.id.btn_finish:
			Intent resultIntent = new Intent();
			resultIntent.putExtra("city", tv_activity_city.getText().toString());
			// When a point exists and the field is not blank, the typed text replaces the bean's
			// address and the name is cleared, so the bean's address plus name equals what the
			// user typed.
			if (!ed_activity_address.getText().toString().trim().equals("")) {
				if (detailAddressBean != null) {
					detailAddressBean.setAddress(ed_activity_address.getText()
							.toString());
					detailAddressBean.setName("");
				}
			}

			if (detailAddressBean != null) {
				resultIntent.putExtra("bean", detailAddressBean);
			}
			resultIntent.putExtra("address", ed_activity_address.getText()
					.toString());
			// The caller must check for result code 22 to read "city", "address" and the optional
			// "bean".
			setResult(22, resultIntent);
			finish();
			break;
		case R.id.rlt_map:
			// The map needs a city first; an empty or whitespace label only shows a toast.
			if (tv_activity_city.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
			} else {
				Intent mapIntent = new Intent(this, MapLocationActivity.class);
				if (detailAddressBean != null) {
					mapIntent.putExtra("bean", detailAddressBean);
				}
				if (!ed_activity_address.getText().toString().trim()
						.equals("")) {
					// The address handed to the map is the last map pick if one exists, otherwise
					// the typed text. When the field is blank, it falls back to the bean's address
					// plus name. With neither, no "address" extra is sent.
					if (tmpStr != null) {
						mapIntent.putExtra("address", tmpStr);
					} else {
						mapIntent.putExtra("address", ed_activity_address
								.getText().toString().trim());
					}

				} else {
					if (tmpStr != null) {
						mapIntent.putExtra("address", tmpStr);
					} else if (detailAddressBean != null) {
						mapIntent.putExtra("address",
								detailAddressBean.getAddress()
										+ detailAddressBean.getName());
					}
				}
				mapIntent.putExtra("city", cityName == null ? "" : cityName);
				startActivityForResult(mapIntent, 111);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 12, and data is then read without a null check, so the city screen
		// must return an Intent.
		if (requestCode == 12 && resultCode == 12) {
			cityBean = (CityBean) data.getSerializableExtra("bean");
			if (cityBean != null) {
				tv_activity_city.setText(cityBean.getName());
				cityName = cityBean.getName();
			}
		}
		// A map result with a bean stores the point, fills the field only when it is blank, and
		// reloads the image. Without a bean, the point is dropped, plain address text is used only
		// for a blank field, and the map image is cleared.
		if (requestCode == 111 && resultCode == 111) {
			if (data != null && data.getSerializableExtra("bean") != null) {
				detailAddressBean = (MapAddressBean) data
						.getSerializableExtra("bean");
				tmpStr = detailAddressBean.getAddress()
						+ detailAddressBean.getName();
				if (ed_activity_address.getText().toString().trim().equals("")) {
					ed_activity_address.setText(detailAddressBean.getAddress()
							+ detailAddressBean.getName());
				}

				loadMapPic();
			} else {
				detailAddressBean = null;
				// This branch also reads data directly, so a 111 result is expected to carry an
				// Intent.
				if (data.getStringExtra("address") != null
						&& !data.getStringExtra("address").equals("")) {
					if (ed_activity_address.getText().toString().trim()
							.equals("")) {
						ed_activity_address.setText(data
								.getStringExtra("address"));
					}
				}
				// isMX decides whether the marker views are hidden or the map row gets its plain
				// background back with the image removed.
				if (isMX) {
					tv_marker.setVisibility(View.GONE);
					img_marker.setVisibility(View.GONE);
				} else {
					rlt_map.setBackgroundResource(R.drawable.activity_address_bg);
					img_map.setImageBitmap(null);
				}
			}
			// Focus returns to the field with the cursor placed after the last character.
			ed_activity_address.requestFocus();
			ed_activity_address.setSelection(ed_activity_address.getText()
					.toString().length());

		}
	}

	/**
	 * Requires detailAddressBean to be non-null. The image size follows rlt_map's last measured
	 * size; for example, 600x300 requests width=608&height=300, centered on and marked at the same
	 * lon,lat.
	 */
	private void loadMapPic() {
		img_map.setVisibility(View.VISIBLE);
		final String strurl = "http://api.map.baidu.com/staticimage?zoom=15&width="+(rlt_map.getMeasuredWidth()+8)+"&height="+rlt_map.getMeasuredHeight()+"&center="
				+ detailAddressBean.getLon()
				+ ","
				+ detailAddressBean.getLat()
				+ "&markers="
				+ detailAddressBean.getLon()
				+ ","
				+ detailAddressBean.getLat();
		// The key uses the same "lon,lat" format that onCreate compares against mapBitmapKey.
		final String key = detailAddressBean.getLon() + "," + detailAddressBean.getLat();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Clearing both first means a failed download leaves no stale image, so
				// handleMessage then leaves the view unchanged.
				mapBitmap = null;
				mapBitmapKey = null;
				try {
					URL myFileUrl = new URL(strurl);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					mapBitmap = BitmapFactory.decodeStream(conn
							.getInputStream());
					// The key is set only after decoding returns, so the key always describes the
					// current mapBitmap.
					mapBitmapKey = key;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Message 1 is sent whether or not the download worked. mHandler was created on
				// the main thread, so the view update runs there.
				mHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			if (mapBitmap != null) {
				img_map.setVisibility(View.VISIBLE);
				img_map.setImageBitmap(mapBitmap);
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
