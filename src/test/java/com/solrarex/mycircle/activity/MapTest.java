/*
 * Robolectric tests for screens driven by location: circles near me, the square's industry filter,
 * placing a circle on the map, picking a city and picking an activity's place. fix() feeds a
 * location into the shadow LocationManager, and the screens under test react to it, so a test can
 * move the device between steps. Circles store latitude in zbY, longitude in zbX and a place name
 * in zbAddr. Results between screens are handed over with receiveResult and the result code and
 * intent of the finishing screen. Most checks wait with App.waitFor because locating, geocoding
 * and loading finish later.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.entity.MapAddressBean;
import com.solrarex.mycircle.robo.App;

/** K: circles near me, my city, an activity's place; D: my circle on the map; the square's industry filter. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/** The host's network fix, which the map SDK stand-in reads and passes on. */
	static void fix(double lat, double lon) {
		// Enables the network provider and simulates a location there, time-stamped now so that it
		// counts as fresh.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Find → 附近的圈子 lists located circles nearest first with their distance; scrolling to the end loads the next page; a row opens its circle. */
	@Test
	public void circlesNearMe() {
		State s = App.server();
		State.User u = s.addUser("13800000001", "secret1", "张三");
		// Circles 圈10 down to 圈0 lie i × 0.01° of latitude north of the fix; inserting them
		// farthest first means the nearest-first order must come from sorting.
		for (int i = 10; i >= 0; i--) {
			State.Circle c = s.addCircle(u, "圈" + i);
			c.zbY = "" + (39.9087 + i * 0.01);
			c.zbX = "116.3975";
			c.zbAddr = c.name;
		}
		// A circle without coordinates, which is never listed: eleven located circles fill the
		// list to exactly 11.
		s.addCircle(u, "无位置");
		App.signIn("13800000001", "secret1");
		fix(39.9087, 116.3975);
		SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		square.findViewById(R.id.rlt_rearby).performClick();
		NearCircleListActivity near = Robolectric.buildActivity(NearCircleListActivity.class, App.nextStarted(square)).setup().visible().get();
		// The first page holds 10 circles.
		App.waitFor(() -> near.list.size() == 10);
		assertEquals("圈0", near.list.get(0).getCircle_name());
		// 圈1 is 0.01° of latitude north, about 1.11 km, shown rounded as 1.1km.
		assertEquals("1.1km", near.list.get(1).getF_nearby_distance());
		// Selecting row 10 and waiting until it is visible puts the end of the list on screen, so
		// the idle state below loads the next page.
		near.lv.setSelection(10);
		App.waitFor(() -> near.lv.getLastVisiblePosition() >= 10);
		near.onScrollStateChanged(near.lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		App.waitFor(() -> near.list.size() == 11);
		// The second page brings the last circle and a toast that all circles are loaded.
		assertEquals("加载完毕", ShadowToast.getTextOfLatestToast());
		// Position 0 is the header, so position 1 opens list entry 0, the nearest circle.
		shadowOf(near.lv).performItemClick(1);
		assertEquals(near.list.get(0).getCircl_id(), App.nextStarted(near).getStringExtra("cid"));
	}

	/** The square's industry filter takes up to six (7th → "行业不能超过6个"), saves them to the server and the phone; hot circles then show only those industries. */
	@Test
	public void filterSquareByIndustry() {
		State s = App.server();
		State.User u = s.addUser("13800000001", "secret1", "张三");
		// Only these two circles have an industry, codes 2 and 9.
		s.addCircle(u, "银行圈").trade = "2";
		s.addCircle(u, "机关圈").trade = "9";
		App.signIn("13800000001", "secret1");
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().visible().get();
		ListView lv = (ListView) filter.findViewById(R.id.lv_filter);
		// Ten industries are offered.
		App.waitFor(() -> lv.getAdapter().getCount() == 10);
		// Seven taps: the first six are kept and the seventh is refused with the toast checked
		// below.
		for (int i = 0; i < 7; i++) shadowOf(lv).performItemClick(i);
		assertEquals("行业不能超过6个", ShadowToast.getTextOfLatestToast());
		filter.findViewById(R.id.btn_filter_finish).performClick();
		App.waitFor(() -> filter.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The six kept codes, 1 to 6, are stored per user on the server.
		assertEquals("[1, 2, 3, 4, 5, 6]", s.userTrades.get(u.id).toString());
		HotCircleListActivity hot = Robolectric.buildActivity(HotCircleListActivity.class).setup().visible().get();
		App.waitFor(() -> hot.list.size() == 1);
		// Code 2 is among the kept ones and code 9 is not, so only 银行圈 remains in the hot list.
		assertEquals("银行圈", hot.list.get(0).getCircle_name());
	}

	/** A fix that names no place → "定位失败，请重试!"; the next fix puts the creator's circle at its address; then it is cleared, and closing the page returns the circle and stops locating. */
	@Test
	public void myCircleOnTheMap() throws Exception {
		State s = App.server();
		State.User u = s.addUser("13800000001", "secret1", "张三");
		State.Circle c = s.addCircle(u, "读书会");
		App.signIn("13800000001", "secret1");
		Intent open = new Intent().putExtra("cid", "" + c.id).putExtra("cname", c.name);
		CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, open).setup().get();
		// The invite entry shows once the details have loaded, here for the circle's creator.
		App.waitFor(() -> detail.findViewById(R.id.fl_cd_invate).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.fl_cd_invate).performClick();
		FriendInviteActivity invite = Robolectric.buildActivity(FriendInviteActivity.class, App.nextStarted(detail)).setup().get();
		TextView addr = (TextView) invite.findViewById(R.id.tv_invitefriend_addr);
		// A fix at 0,0 resolves to no place, so locating fails with a toast.
		fix(0, 0);
		invite.findViewById(R.id.btn_invitefriend_fixposition).performClick();
		App.waitFor(() -> "定位失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
		// The same location request is still live, so this later fix is picked up without another
		// tap.
		fix(39.9087, 116.3975);
		App.waitFor(() -> c.zbAddr != null);
		assertEquals("北京市东城区东长安街", c.zbAddr);
		assertEquals("北京市东城区东长安街", addr.getText().toString());
		// The latitude is stored as a string in zbY.
		assertEquals("39.9087", c.zbY);
		invite.findViewById(R.id.btn_invitefriend_fixposition).performClick();
		// Item 1 of the position menu clears the circle's location.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		App.waitFor(() -> "清除位置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, c.zbAddr);
		assertEquals("无圈子定位信息", addr.getText().toString());
		invite.findViewById(R.id.btn_invitefriend_back).performClick();
		assertEquals(1, shadowOf(invite).getResultCode()); // the circle goes back to its details
		fix(31.2397, 121.4905); // and the closed page no longer moves it
		// Ten rounds of 100 ms sleep and main-looper idle give a still-registered listener about a
		// second to react to the new fix.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(null, c.zbAddr);
	}

	/** Locating names my city (kept for next time); a province opens its cities and the pick comes back with code 12. */
	@Test
	public void chooseMyCity() {
		App.server();
		// This fix resolves to the city asserted below as 上海市.
		fix(31.2397, 121.4905);
		CitySelectorActivity selector = Robolectric.buildActivity(CitySelectorActivity.class).setup().visible().get();
		TextView current = (TextView) selector.findViewById(R.id.tv_currentcity);
		ListView hot = (ListView) selector.findViewById(R.id.lv_hotcity), states = (ListView) selector.findViewById(R.id.lv_state);
		App.waitFor(() -> "上海市".equals(current.getText().toString()) && hot.getAdapter() != null && states.getAdapter() != null);
		// The located city is saved in the location preferences under curcity.
		assertEquals("上海市", selector.getSharedPreferences("location", Context.MODE_PRIVATE).getString("curcity", null));
		assertEquals("北京", ((CityBean) hot.getAdapter().getItem(0)).getName());
		// Tapping a province starts the city list for a result.
		shadowOf(states).performItemClick(4);
		ShadowActivity.IntentForResult toCities = shadowOf(selector).getNextStartedActivityForResult();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toCities.intent).setup().visible().get();
		shadowOf((ListView) cities.findViewById(R.id.lv_citylist)).performItemClick(1);
		// The city list's result is handed back by hand, and the selector then finishes with code
		// 12 and the chosen CityBean.
		shadowOf(selector).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals(12, shadowOf(selector).getResultCode());
		assertEquals("深圳市", ((CityBean) shadowOf(selector).getResultIntent().getSerializableExtra("bean")).getName());
	}

	/** Located, the nearest place is picked; a fix with no place around drops it, so finishing returns the typed text. */
	@Test
	public void nothingAroundDropsThePickedPlace() {
		App.server();
		fix(39.9087, 116.3975);
		// The map screen is built without a city and locates from the fix.
		MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class).setup().visible().get();
		ListView places = (ListView) map.findViewById(R.id.lv_address);
		App.waitFor(() -> places.getVisibility() == View.VISIBLE && places.getAdapter().getCount() > 0);
		fix(40.0, 116.3975); // 9 km north of the nearest place
		App.waitFor(() -> "没有周边信息".equals(((TextView) map.findViewById(R.id.tv_dialog)).getText().toString()));
		((EditText) map.findViewById(R.id.ed_activity_address)).setText("昌平");
		map.findViewById(R.id.btn_finish).performClick();
		// No place is picked, so bean is null and only the typed address is returned.
		assertEquals(null, shadowOf(map).getResultIntent().getSerializableExtra("bean"));
		assertEquals("昌平", shadowOf(map).getResultIntent().getStringExtra("address"));
	}

	/** The map needs a city first ("请先选择城市"); the map searches places in the city, a long press lists the places around the pin, the pick comes back with its map image. */
	@Test
	public void placeOfAnActivity() {
		App.server();
		ActivityAddressActivity address = Robolectric.buildActivity(ActivityAddressActivity.class).setup().visible().get();
		// Without a city the map does not open, only a toast.
		address.findViewById(R.id.rlt_map).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		address.findViewById(R.id.rlt_activity_city).performClick();
		ShadowActivity.IntentForResult toCity = shadowOf(address).getNextStartedActivityForResult();
		CitySelectorActivity selector = Robolectric.buildActivity(CitySelectorActivity.class, toCity.intent).setup().visible().get();
		ListView hot = (ListView) selector.findViewById(R.id.lv_hotcity);
		App.waitFor(() -> hot.getAdapter() != null);
		// The first hot city, 北京 in chooseMyCity, sets the city for the map.
		shadowOf(hot).performItemClick(0);
		shadowOf(address).receiveResult(toCity.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		address.findViewById(R.id.rlt_map).performClick();
		ShadowActivity.IntentForResult toMap = shadowOf(address).getNextStartedActivityForResult();
		MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, toMap.intent).setup().visible().get();
		ListView places = (ListView) map.findViewById(R.id.lv_address);
		// Opening the map lists four places.
		App.waitFor(() -> places.getVisibility() == View.VISIBLE && places.getAdapter().getCount() == 4);
		EditText search = (EditText) map.findViewById(R.id.ed_activity_address);
		search.setText("故宫");
		// Only an Enter ACTION_UP is dispatched; that alone starts the search in the city.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		App.waitFor(() -> places.getAdapter().getCount() == 1);
		View mapView = map.findViewById(R.id.map_baidu);
		int[] at = new int[2];
		mapView.getLocationInWindow(at);
		// A point in the middle of the map horizontally and one third down from its top.
		float x = at[0] + mapView.getWidth() / 2, y = at[1] + mapView.getHeight() / 3;
		// The wait runs between ACTION_DOWN and ACTION_UP, so the press is held long enough to
		// count as a long press, which lists the three places around the pin.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		App.waitFor(() -> places.getAdapter().getCount() == 3);
		// The UP event is stamped 700 ms after the down event.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, x, y, 0));
		int pick = 0;
		while (!"天安门广场".equals(((MapAddressBean) places.getAdapter().getItem(pick)).getName())) pick++;
		shadowOf(places).performItemClick(pick);
		map.findViewById(R.id.btn_finish).performClick();
		shadowOf(address).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		ImageView image = (ImageView) address.findViewById(R.id.img_map);
		// The map image of the pick is loaded later, so the test waits for the drawable.
		App.waitFor(() -> image.getDrawable() != null);
		address.findViewById(R.id.btn_finish).performClick();
		Intent result = shadowOf(address).getResultIntent();
		// The address screen finishes with code 22 and returns the city, the full address and the
		// picked bean.
		assertEquals(22, shadowOf(address).getResultCode());
		assertEquals("北京", result.getStringExtra("city"));
		// The address is the street address followed by the place name.
		assertEquals("北京市东城区东长安街天安门广场", result.getStringExtra("address"));
		// The latitude is only checked to within 0.02.
		assertEquals(39.916, ((MapAddressBean) result.getSerializableExtra("bean")).getLat(), 0.02);
	}
}
