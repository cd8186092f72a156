/*
 * Robolectric tests for the Find tab and the screens it opens: banners and modules, circle search,
 * hot circles, joining by QR code, and the older Find and other-circles screens. seed() builds the
 * backend State before each test. Each test signs in, clicks through the UI, then reads the
 * recorded start intent with App.nextStarted and builds the next activity from it by hand. Data
 * loads in the background, so App.waitFor polls a condition instead of asserting at once. png()
 * writes the QR image that the capture screen is pointed at through the capture.image system
 * property.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.robo.App;
import com.zxing.activity.CaptureActivity;

/** The Find tab, circle search, hot circles, joining by QR code; the older Find and other-circles screens. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
	/**
	 * Backend state from App.server(); seed() replaces it and the users and circles below before
	 * every test.
	 */
	State s;
	State.User me, other;
	State.Circle books, run;
	MainTabActivity main;

	/**
	 * Each of the two users owns one circle, and run gets one more member, so sorting by members
	 * puts run ahead of books.
	 */
	@Before
	public void seed() {
		s = App.server();
		me = s.addUser("13800000001", "secret1", "张三");
		other = s.addUser("13800000002", "secret2", "李四");
		books = s.addCircle(me, "读书会");
		run = s.addCircle(other, "跑步团");
		// The third user only joins run and never signs in.
		s.addMember(run, s.addUser("13800000003", "secret3", "王五"));
	}

	/** Signs in and opens the Find tab. */
	Activity find() {
		// main is kept because the Find tab runs inside it: the tests read its started intents
		// from main, not from the embedded activity.
		main = Robolectric.buildActivity(MainTabActivity.class, App.signIn("13800000001", "secret1")).setup().get();
		main.rb_find.performClick();
		// The tab's activity is hosted by the LocalActivityManager, so the current activity after
		// the click is the Find screen.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void findTabShowsBannersAndModulesThatOpen() {
		State.Banner b = new State.Banner();
		b.cid = run.id;
		s.banners.add(b);
		Activity square = find();
		Gallery banners = (Gallery) square.findViewById(R.id.gly_square_ads);
		LinearLayout left = (LinearLayout) square.findViewById(R.id.ll_square_left);
		// Banners and modules come from separate loads, so the test waits until both have arrived.
		App.waitFor(() -> banners.getAdapter() != null && left.getChildCount() > 0);
		assertEquals(1, ((LinearLayout) square.findViewById(R.id.lyt_curpoint_show)).getChildCount());
		banners.performItemClick(null, banners.getSelectedItemPosition(), 0);
		// The circle id goes into the detail intent as a string extra, hence the "" + run.id in
		// the comparison.
		Intent detail = App.nextStarted(main);
		assertEquals(CircleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + run.id, detail.getStringExtra("cid"));
		assertEquals("用户协议", ((TextView) left.getChildAt(0).findViewById(R.id.tv_square_item)).getText().toString());
		left.getChildAt(0).performClick();
		Intent web = App.nextStarted(main);
		// A module row opens its page in an external browser through ACTION_VIEW instead of
		// starting an activity of the app.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.circlehub.example/xy", web.getDataString());
		s.modules.get(0).title = "使用协议"; // tapping Find again reloads it
		main.rb_find.performClick();
		App.waitFor(() -> "使用协议".equals(((TextView) left.getChildAt(0).findViewById(R.id.tv_square_item)).getText().toString()));
		s.modules.get(0).title = "协议"; // and so does its refresh button, which then shows again
		square.findViewById(R.id.btn_square_refresh).performClick();
		App.waitFor(() -> "协议".equals(((TextView) left.getChildAt(0).findViewById(R.id.tv_square_item)).getText().toString()));
		assertEquals(View.VISIBLE, square.findViewById(R.id.btn_square_refresh).getVisibility());
	}

	@Test
	public void searchCirclesByKeywordEmptyKeywordDoesNothing() {
		// The search screen is not started by Robolectric, so it is built from the intent that the
		// Find tab recorded on main.
		find().findViewById(R.id.btn_search).performClick();
		Activity search = Robolectric.buildActivity(SearchCircleActivity.class, App.nextStarted(main)).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lv_csearch);
		App.waitFor(() -> list.getAdapter() != null);
		// Before any keyword is typed, the list shows both seeded circles.
		assertEquals(2, list.getAdapter().getCount());
		// The latest dialog is remembered so that assertSame can show that an empty keyword opens
		// no new progress dialog.
		Dialog searching = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.btn_cSearch).performClick();
		assertSame(searching, ShadowDialog.getLatestDialog());
		EditText keyword = (EditText) search.findViewById(R.id.mactv_circle_seaerch);
		keyword.setText("跑步"); // searched with the Enter key
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The keyword matches only run's name, so one row remains.
		App.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The row's circle id goes to the next screen as the cid string extra.
		assertEquals("" + run.id, shadowOf(search).getNextStartedActivity().getStringExtra("cid"));
		// This search also ends with one row, so the wait below also needs a new adapter;
		// otherwise the old single result would satisfy it.
		Object before = list.getAdapter();
		keyword.setText("" + books.id); // a circle's number (圈号)
		search.findViewById(R.id.btn_cSearch).performClick();
		App.waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter() != before);
		list.performItemClick(null, 0, 0);
		assertEquals("" + books.id, shadowOf(search).getNextStartedActivity().getStringExtra("cid"));
		((EditText) search.findViewById(R.id.mactv_circle_seaerch)).setText("没有这个");
		search.findViewById(R.id.btn_cSearch).performClick();
		App.waitFor(() -> search.findViewById(R.id.tv_csearch_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void hotCirclesByActivityOrByMembers() {
		// One post in books makes it the most active circle, so it comes first in the default
		// order.
		HomeTest.post(s, books, me, 0, "第一次读书");
		find().findViewById(R.id.rlt_hot_circle).performClick();
		HotCircleListActivity hot = Robolectric.buildActivity(HotCircleListActivity.class, App.nextStarted(main)).setup().get();
		App.waitFor(() -> hot.list.size() == 2);
		assertEquals("读书会", hot.list.get(0).getCircle_name());
		// The right segment orders by members, and run has the extra member from seed().
		hot.findViewById(R.id.rb_squarecirclelist_right).performClick();
		App.waitFor(() -> hot.list.size() == 2 && hot.list.get(0).getCircle_name().equals("跑步团"));
		hot.lv.performItemClick(null, 0, 0); // the pull-to-refresh header opens nothing
		assertNull(shadowOf(hot).getNextStartedActivity());
		// Position 0 is the header, so position 1 is list entry 0, which is run after the member
		// sort.
		hot.lv.performItemClick(null, 1, 0);
		assertEquals("" + run.id, shadowOf(hot).getNextStartedActivity().getStringExtra("cid"));
	}

	@Test
	public void scanningCircleQrCodeAppliesToJoin() throws Exception {
		Activity square = find();
		// The capture screen decodes this file instead of the camera; it holds run's id as QR
		// text.
		System.setProperty("capture.image", png("" + run.id));
		square.findViewById(R.id.rlt_friend_circle).performClick();
		Activity scan = Robolectric.buildActivity(CaptureActivity.class, App.nextStarted(main)).setup().get();
		// After a successful decode the capture screen finishes on its own, so its finishing marks
		// the end of the join request.
		App.waitFor(scan::isFinishing);
		assertEquals("已申请加入，等待圈主审核", ShadowToast.getTextOfLatestToast());
		// The newest member row is the request: my user id, run's id and the pending type
		// "unconfirm".
		State.Member m = s.members.get(s.members.size() - 1);
		assertEquals(Arrays.asList(me.id, run.id, "unconfirm"), Arrays.asList(m.uid, m.cid, m.type));

		// A blank image holds no code, so the capture screen reports that no QR code was found.
		System.setProperty("capture.image", png(null));
		Robolectric.buildActivity(CaptureActivity.class).setup();
		App.waitFor(() -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A PNG holding a QR code of text (blank without text); returns its path. */
	static String png(String text) throws Exception {
		// The bitmap and the QR matrix share one size, so each matrix cell maps to exactly one
		// pixel.
		int size = 240;
		Bitmap img = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// White background; only set matrix bits are painted black below.
		img.eraseColor(0xffffffff);
		if (text != null) {
			BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			for (int x = 0; x < size; x++)
				for (int y = 0; y < size; y++)
					if (bits.get(x, y)) img.setPixel(x, y, 0xff000000);
		}
		File f = File.createTempFile("qrcode", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument of 100 has no effect; the decoder sees
			// exact pixels.
			img.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void olderFindAndOtherCirclesScreensOpen() {
		App.signIn("13800000001", "secret1");
		// The screen is built without an intent and relies on the session that App.signIn has just
		// set up.
		ActivityController<FindActivity> shown = Robolectric.buildActivity(FindActivity.class).setup();
		Activity older = shown.get();
		ListView list = (ListView) older.findViewById(R.id.lv_findcircle);
		App.waitFor(() -> list.getAdapter().getCount() == 3);
		// refreshed, the emptied list may be laid out before the first page is back
		older.findViewById(R.id.btn_find_refresh).performClick();
		// Laying the list out again, one pixel taller, forces a layout pass while the list is
		// empty, the case the comment above describes.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
		App.waitFor(() -> list.getAdapter().getCount() == 3);
		// The action of the refresh broadcast that the screen listens for.
		Intent refresh = new Intent("com.solrarex.mycircle.refresh.find");
		shown.pause().resume();
		// The receiver is registered once while resumed and is gone after destroy, so repeated
		// pause and resume do not stack receivers.
		assertEquals(1, shadowOf(older.getApplication()).getReceiversForIntent(refresh).size());
		shown.pause().stop().destroy();
		assertEquals(0, shadowOf(older.getApplication()).getReceiversForIntent(refresh).size());
		CircleBean c = new CircleBean();
		c.setCircle_name("读书会");
		((ApplicationCfg) older.getApplication()).setOther_circle_list(Arrays.asList(c));
		Activity others = Robolectric.buildActivity(OtherCircleActivity.class).setup().get();
		assertEquals(1, ((ListView) others.findViewById(R.id.lv_other_circle)).getAdapter().getCount());
	}
}
