/*
 * Robolectric tests that drive the activity (event) screens against the in-memory server held in
 * the State returned by App.server(). Each test seeds users, circles and subjects on that State
 * and signs in with App.signIn. It then builds each screen from the intent the previous screen
 * started, clicks its views, and hands results back with receiveResult. Assertions read both what
 * the screens show or toast and the State the app's requests changed. The helpers detail, click,
 * text and pickPhoto carry the steps the tests share, and pickPhoto uses Album as the gallery it
 * picks from.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.robo.App;

/** Activities: publishing, details, enrolling, check-in, cancelling, the calendar, favourites. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	/** The album: one picture, a file on the SD card, answered by path like the media store. */
	public static class Album extends ContentProvider {
		/**
		 * Returning true tells the framework the provider started, so Robolectric can register it.
		 */
		public boolean onCreate() { return true; }
		/**
		 * Every query, whatever URI, projection or selection it gets, writes a new 40x30 blue JPEG
		 * to the external cache directory. It returns a one-row cursor whose only column is
		 * MediaStore's DATA, holding that file's path, so a screen that turns a picked URI into a
		 * path through DATA reaches a real image file.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			try {
				File f = new File(getContext().getExternalCacheDir(), "pick.jpeg");
				Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
				b.eraseColor(Color.BLUE);
				// The try-with-resources closes the stream before the path is handed out, so the
				// file is complete when the screen reads it.
				try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { f.getPath() });
				return c;
			} catch (Exception e) {
				// query cannot throw checked exceptions, so IO failures surface as a
				// RuntimeException that fails the test.
				throw new RuntimeException(e);
			}
		}
		/**
		 * The type is fixed to JPEG, and the write methods below change nothing, since the tests
		 * only read from the album.
		 */
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Picks the album's picture in a screen whose photo button was pressed, and confirms it on the rotate screen. */
	static void pickPhoto(Activity screen) {
		Robolectric.buildContentProvider(Album.class).create("album");
		// Takes the latest alert dialog to be the photo-source chooser opened by the caller's
		// button, and picks item 0, which must start the picker intent read on the next line.
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// Answers the picker with RESULT_OK and the album URI; the screen then starts the rotate
		// screen, whose intent is taken next.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
		Intent rotate = shadowOf(screen).getNextStartedActivity();
		ImageRoateActivity r = Robolectric.buildActivity(ImageRoateActivity.class, rotate).setup().get();
		// Submitting on the rotate screen sets its result code, which is passed back to the caller
		// as the answer to the rotate intent, with no data.
		r.findViewById(R.id.btn_preview_submit).performClick();
		shadowOf(screen).receiveResult(rotate, shadowOf(r).getResultCode(), null);
	}

	/** Home2 publish → 发表活动 → title, place typed with its city, a photo uploaded at once, description → published. */
	@Test
	public void publishActivity() {
		// Changes made to s here are seen by the app's requests, and the app's writes are read
		// back from s in the asserts.
		State s = App.server();
		State.User me = s.addUser("13800000001", "secret1", "张三");
		State.Circle c = s.addCircle(me, "读书会");
		App.signIn("13800000001", "secret1");
		// Fills the circle bean by hand from the seeded circle, with the ids as strings, because
		// Home2Activity reads the circle from the "circle" extra.
		CircleBean b = new CircleBean();
		b.setCircl_id("" + c.id);
		b.setCircle_name(c.name);
		b.setF_create_user_id("" + me.id);
		Home2Activity home2 = Robolectric.buildActivity(Home2Activity.class, new Intent().putExtra("circle", b)).setup().get();
		home2.findViewById(R.id.btn_home2_publish).performClick();
		// The publish button opens a popup window; its tr_pubAct row starts
		// PublishSubjectActivity, whose intent App.nextStarted returns.
		shadowOf(home2.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tr_pubAct).performClick();
		PublishSubjectActivity pub = Robolectric.buildActivity(PublishSubjectActivity.class, App.nextStarted(home2)).setup().get();
		((EditText) pub.findViewById(R.id.publish_activity_title)).setText("读书分享会");
		((EditText) pub.findViewById(R.id.et_discuss_content)).setText("带上书");
		pub.findViewById(R.id.rlt_address).performClick();
		Intent toAddr = App.nextStarted(pub);
		ActivityAddressActivity addr = Robolectric.buildActivity(ActivityAddressActivity.class, toAddr).setup().get();
		addr.findViewById(R.id.rlt_activity_city).performClick();
		// Answers the city picker with code 12 and a CityBean under "bean"; the address screen's
		// finish result then carries both the address and the city back to pub.
		shadowOf(addr).receiveResult(App.nextStarted(addr), 12, new Intent().putExtra("bean", new CityBean("深圳市", "340")));
		((EditText) addr.findViewById(R.id.ed_activity_address)).setText("南山区图书馆3#楼");
		addr.findViewById(R.id.btn_finish).performClick();
		shadowOf(pub).receiveResult(toAddr, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		// These two clicks set the visibility and the whole-day option. The asserts expect
		// visibility 2 and an end 23*3600 + 59*60 = 86340 seconds after the start.
		pub.findViewById(R.id.publish_activity_is_or_no).performClick();
		pub.findViewById(R.id.publish_activity_is_whole_day).performClick();
		// The camera button opens the chooser that pickPhoto answers; the photo is uploaded before
		// publishing, which accounts for the single image asserted.
		pub.findViewById(R.id.btn_discuss_camera).performClick();
		pickPhoto(pub);
		pub.findViewById(R.id.btn_discuss_publish).performClick();
		// Publishing runs asynchronously, so the test polls until the screen finishes before it
		// reads the toast and the State.
		App.waitFor(pub::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// Takes the first subject; it is the only one, because this test seeded none.
		State.Subject a = s.subjects.values().iterator().next();
		assertEquals("读书分享会", a.title);
		assertEquals("南山区图书馆3#楼", a.addr);
		assertEquals("深圳市", a.city);
		assertEquals(1, a.images.size());
		assertEquals(2, a.visibility);
		assertEquals(23 * 3600 + 59 * 60, a.end - a.start);
	}

	/** Publishing's checks, in order: a blank title, no place, a place without a city, an end before the start. */
	@Test
	public void publishChecks() {
		State s = App.server();
		State.User me = s.addUser("13800000001", "secret1", "张三");
		State.Circle c = s.addCircle(me, "读书会");
		App.signIn("13800000001", "secret1");
		// The screen is opened directly with the circleid and cname extras rather than through
		// Home2.
		PublishSubjectActivity pub = Robolectric.buildActivity(PublishSubjectActivity.class,
				new Intent().putExtra("circleid", "" + c.id).putExtra("cname", c.name)).setup().get();
		((EditText) pub.findViewById(R.id.et_discuss_content)).setText("带上书");
		((EditText) pub.findViewById(R.id.publish_activity_title)).setText("  ");
		// A title of only spaces is rejected as blank. Each later step repairs only the failure
		// just reported, so the next toast comes from the next check in order.
		pub.findViewById(R.id.btn_discuss_publish).performClick();
		assertEquals("活动标题必填", ShadowToast.getTextOfLatestToast());
		((EditText) pub.findViewById(R.id.publish_activity_title)).setText("读书分享会");
		pub.findViewById(R.id.btn_discuss_publish).performClick();
		assertEquals("活动地址必填", ShadowToast.getTextOfLatestToast());
		// Sets the address and city fields directly, without going through the address screen.
		pub.activityAddress = "南山区图书馆";
		pub.findViewById(R.id.btn_discuss_publish).performClick();
		assertEquals("活动城市必填", ShadowToast.getTextOfLatestToast());
		pub.cityName = "深圳市";
		// Sets the end date to 1 January 2000 (DatePicker months start at 0) so that the end falls
		// before the start.
		pub.findViewById(R.id.publish_end_year_month_day).performClick();
		DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
		end.updateDate(2000, 0, 1);
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's date callback before publishing is tried.
		shadowOf(Looper.getMainLooper()).idle();
		pub.findViewById(R.id.btn_discuss_publish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		// None of the rejected attempts reached the server.
		assertTrue(s.subjects.isEmpty());
	}

	/**
	 * DAY is in seconds; NOW is epoch seconds taken once when the class loads, and both build the
	 * start and end times seeded on the server.
	 */
	static final long DAY = 86400, NOW = System.currentTimeMillis() / 1000;

	/** Opens an activity's details the way a timeline row does, and waits for them. */
	static ActivityDetailActivity detail(State.Subject a) {
		// Passes the same extras a timeline row does: the subject id as a string, type 1, and the
		// title.
		Intent i = new Intent().putExtra("subjectid", "" + a.id).putExtra("type", 1).putExtra("title", a.title);
		ActivityDetailActivity d = Robolectric.buildActivity(ActivityDetailActivity.class, i).setup().get();
		// The details load asynchronously; the progress bar turning GONE marks their arrival.
		App.waitFor(() -> d.findViewById(R.id.pb_act_detail).getVisibility() == View.GONE);
		return d;
	}

	static String text(Activity a, int id) {
		// Searches from the window's decor view, so it finds the id anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks a button that asks the server, and waits for the toast that answers. */
	static String click(Activity a, int id) {
		// Resetting first keeps a toast from before the click from ending the wait; the text
		// returned is the latest toast once one has appeared.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The details: organiser, circle, title, place, description, how many enrolled, comments. */
	@Test
	public void detailShowsActivity() {
		State s = App.server();
		State.User org = s.addUser("13800000001", "secret1", "张三"), me = s.addUser("13800000002", "secret2", "李四");
		State.Circle c = s.addCircle(org, "读书会");
		s.addMember(c, me);
		State.Subject a = s.addActivity(c, org, "读书分享会", NOW + DAY, NOW + 2 * DAY);
		// enrolled maps a user id to a checked-in flag; the organiser is enrolled but not checked
		// in, which yields one enrolment.
		a.enrolled.put(org.id, false);
		s.addComment(a, org, "记得带书");
		App.signIn("13800000002", "secret2");
		ActivityDetailActivity d = detail(a);
		assertEquals("张三", text(d, R.id.tv_activity_hostname));
		assertEquals("读书会", text(d, R.id.tv_activity_circlename));
		// The address asserted is the one addActivity gives by default.
		assertEquals("会议室", text(d, R.id.tv_activity_addr));
		assertEquals("1人报名", text(d, R.id.tv_registed_count));
		assertEquals("报名", text(d, R.id.btn_activty_registration));
		assertEquals(1, ((ListView) d.findViewById(R.id.lv_activity_comm)).getAdapter().getCount());
		// The viewer is not the organiser, so the manager button is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.btn_activity_manager).getVisibility());
	}

	/** Enrol, then cancel the enrolment; an ended activity can't be enrolled in. */
	@Test
	public void enrolAndCancel() {
		State s = App.server();
		State.User org = s.addUser("13800000001", "secret1", "张三"), me = s.addUser("13800000002", "secret2", "李四");
		State.Circle c = s.addCircle(org, "读书会");
		s.addMember(c, me);
		State.Subject a = s.addActivity(c, org, "读书分享会", NOW + DAY, NOW + 2 * DAY);
		// This activity ended a week ago.
		State.Subject past = s.addActivity(c, org, "上周的会", NOW - 8 * DAY, NOW - 7 * DAY);
		App.signIn("13800000002", "secret2");
		ActivityDetailActivity d = detail(a);
		// Enrolling adds my id to enrolled; the button changes to the cancel text only after the
		// screen reloads, hence the wait.
		assertEquals("活动报名成功!", click(d, R.id.btn_activty_registration));
		assertTrue(a.enrolled.containsKey(me.id));
		App.waitFor(() -> text(d, R.id.btn_activty_registration).equals("取消报名"));
		assertEquals("1人报名", text(d, R.id.tv_registed_count));
		assertEquals("报名取消成功!", click(d, R.id.btn_activty_registration));
		assertTrue(a.enrolled.isEmpty());
		// The ended activity's button shows the ended text and is disabled.
		ActivityDetailActivity ended = detail(past);
		assertEquals("已结束", text(ended, R.id.btn_activty_registration));
		assertTrue(!ended.findViewById(R.id.btn_activty_registration).isEnabled());
	}

	/** At a started activity I enrolled in, a photo checks me in; the enrolled list shows me checked in. */
	@Test
	public void checkInWithPhoto() {
		State s = App.server();
		State.User org = s.addUser("13800000001", "secret1", "张三"), me = s.addUser("13800000002", "secret2", "李四");
		State.Circle c = s.addCircle(org, "读书会");
		s.addMember(c, me);
		State.Subject a = s.addActivity(c, org, "读书分享会", NOW - 3600, NOW + DAY);
		a.enrolled.put(me.id, false);
		App.signIn("13800000002", "secret2");
		ActivityDetailActivity d = detail(a);
		assertEquals("签到", text(d, R.id.btn_activty_registration));
		d.findViewById(R.id.btn_camera).performClick();
		pickPhoto(d);
		// After the photo is picked, the detail screen starts UploadImageActivity; finishing there
		// uploads the image, and forwarding its result makes the detail screen check in.
		Intent up = App.nextStarted(d);
		UploadImageActivity u = Robolectric.buildActivity(UploadImageActivity.class, up).setup().get();
		u.findViewById(R.id.btn_upimg_finish).performClick();
		App.waitFor(u::isFinishing);
		// Resetting here makes the wait below match the check-in toast and not one from the
		// upload.
		ShadowToast.reset();
		shadowOf(d).receiveResult(up, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		App.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// Checking in flips my flag in enrolled to TRUE.
		assertEquals(Boolean.TRUE, a.enrolled.get(me.id));
		App.waitFor(() -> text(d, R.id.btn_activty_registration).equals("已签到"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.gl_activity_photo).getVisibility());
		d.findViewById(R.id.btn_activty_regiest).performClick();
		RegiestListActivity list = Robolectric.buildActivity(RegiestListActivity.class, App.nextStarted(d)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_registlist);
		// The enrolled list loads asynchronously; the wait lasts until its adapter has a row.
		App.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// Builds the first row straight from the adapter, without depending on the ListView's
		// laid-out children.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", text(row, R.id.tv_regist_name_ch));
		// A visible tv_registration marks the row's user as checked in.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_registration).getVisibility());
	}

	/** The organiser cancels the activity and tells the enrolled by SMS. */
	@Test
	public void cancelActivityBySms() {
		State s = App.server();
		State.User org = s.addUser("13800000001", "secret1", "张三"), other = s.addUser("13800000002", "secret2", "李四");
		State.Circle c = s.addCircle(org, "读书会");
		s.addMember(c, other);
		State.Subject a = s.addActivity(c, org, "读书分享会", NOW + DAY, NOW + 2 * DAY);
		a.enrolled.put(other.id, false);
		App.signIn("13800000001", "secret1");
		ActivityDetailActivity d = detail(a);
		// The organiser sees the manager button; item 0 of its menu starts the cancel screen.
		d.findViewById(R.id.btn_activity_manager).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent toCancel = App.nextStarted(d);
		CancleActActivity cancel = Robolectric.buildActivity(CancleActActivity.class, toCancel).setup().get();
		((CheckBox) cancel.findViewById(R.id.cb_cancleact_sendsms)).setChecked(true);
		assertEquals("活动取消成功!", click(cancel, R.id.btn_cancleact_ok));
		// Cancelling sets status 3, and the first SMS recorded is addressed to the enrolled
		// member's number.
		assertEquals(3, a.status);
		assertEquals("13800000002", s.sms.get(0)[0]);
		// Forwards the cancel screen's result so the detail screen updates its button.
		shadowOf(d).receiveResult(toCancel, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
		assertEquals("已取消", text(d, R.id.btn_activty_registration));
	}

	/** Favourite and unfavourite, then delete my activity. */
	@Test
	public void favouriteThenDelete() {
		State s = App.server();
		State.User me = s.addUser("13800000001", "secret1", "张三");
		State.Circle c = s.addCircle(me, "读书会");
		State.Subject a = s.addActivity(c, me, "读书分享会", NOW + DAY, NOW + 2 * DAY);
		App.signIn("13800000001", "secret1");
		ActivityDetailActivity d = detail(a);
		// btn_activity_more toggles the favourite; s.favs maps a user id to that user's favourite
		// subject ids.
		assertEquals("收藏成功!", click(d, R.id.btn_activity_more));
		assertEquals(Arrays.asList(a.id), s.favs.get(me.id));
		assertEquals("已取消收藏!", click(d, R.id.btn_activity_more));
		assertTrue(s.favs.get(me.id).isEmpty());
		d.findViewById(R.id.btn_activity_manager).performClick();
		// Item 1 of the manager menu opens a confirmation dialog, and its positive button deletes
		// the activity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Reset before confirming, so the toast read after the screen finishes comes from the
		// delete.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(d::isFinishing);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// Deleting sets status 1; the subject stays in the State.
		assertEquals(1, a.status);
	}

	/** Find → 近期活动: my city's activities on a calendar; today's are listed and open their details. */
	@Test
	public void calendarByCity() {
		State s = App.server();
		State.User me = s.addUser("13800000001", "secret1", "张三");
		State.Circle c = s.addCircle(me, "读书会");
		// Both activities run today; the second is moved to another city, so it should not be
		// listed.
		State.Subject a = s.addActivity(c, me, "读书分享会", NOW, NOW + 60);
		s.addActivity(c, me, "北京的会", NOW, NOW + 60).city = "北京市";
		App.signIn("13800000001", "secret1");
		// The current city is stored under "curcity" in the "location" preferences, which the
		// calendar uses for its title and query.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit().putString("curcity", "深圳市").commit();
		SquareActivity find = Robolectric.buildActivity(SquareActivity.class).setup().get();
		find.findViewById(R.id.rlt_future_activity).performClick();
		RecentActActivity cal = Robolectric.buildActivity(RecentActActivity.class, App.nextStarted(find)).setup().get();
		assertEquals("近期的活动-深圳市", text(cal, R.id.tv_recentact_title));
		ListView lv = (ListView) cal.findViewById(R.id.lv_recentact_act);
		App.waitFor(() -> lv.getVisibility() == View.VISIBLE && cal.findViewById(R.id.pb_recentact_load).getVisibility() == View.GONE);
		// Only the activity in the current city is listed.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		assertEquals("" + a.id, App.nextStarted(cal).getStringExtra("subjectid"));
		GridView grid = (GridView) cal.findViewById(R.id.gv_recentact_calendar);
		// Clicks the cell before checkedPosition, or cell 1 when the checked cell is first,
		// choosing another day that has no activities.
		shadowOf(grid).performItemClick(cal.checkedPosition == 0 ? 1 : cal.checkedPosition - 1);
		assertEquals("当日无活动", text(cal, R.id.tv_recentact_noact));
		cal.findViewById(R.id.tv_recentact_title).performClick(); // another city: its activities, not the cached ones
		// Answers the city picker with code 12 and another city; the wait ends when that city's
		// empty result shows the no-activity label.
		shadowOf(cal).receiveResult(App.nextStarted(cal), 12, new Intent().putExtra("bean", new CityBean("成都市", "322")));
		App.waitFor(() -> cal.findViewById(R.id.tv_recentact_noact).getVisibility() == View.VISIBLE);
		assertEquals("当日无活动", text(cal, R.id.tv_recentact_noact));
	}
}
