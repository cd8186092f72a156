/*
 * Robolectric tests for the discussion and notice screens, run against the server State from
 * App.server(). Each test calls world() first, which resets the shared static fields s, u, m and c
 * that the helpers read. A test opens each screen with Robolectric.buildActivity, using the intent
 * the previous screen started, and clicks its views. It waits with App.waitFor for background
 * loads, then checks the latest toast and the records in State. The seeding helpers take their ids
 * from one static counter that world() does not reset.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.State;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.robo.App;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

/** Discussions, notices, feedback, comments, emoticons, replies. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
	/** The gallery a picker answers from: one row with the picture's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by pickPhoto before each pick. Any query returns it, whatever the URI.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the projection and selection and always answers with one row in the DATA column,
		 * where a screen looks for the file path of a gallery pick.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		@Override public String getType(Uri u) { return "image/jpeg"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * An 8 by 6 bitmap of one opaque colour, written as PNG. It serves both as the picked picture
	 * and as the bytes of seeded uploads.
	 */
	static void png(OutputStream out) {
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	/** Picks a picture from the album in from's open picker; where the screen asks, rotates it in ImageRoateActivity and hands it back. */
	static void pickPhoto(Activity from) throws Exception {
		// Written to a real file, so a screen that decodes the pick by its path finds it on disk.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) { png(out); }
		Gallery.path = f.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Uri uri = Uri.parse("content://gallery/1");
		// A screen that opens the URI as a stream gets a new stream over the same file on each
		// call.
		shadowOf(from.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try { return new FileInputStream(f); } catch (FileNotFoundException e) { throw new AssertionError(e); }
		});
		// Expects the screen to have shown its choice dialog already, as the camera button click
		// before each call does. Item 0 is the album.
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0); // 相册
		Intent pick = shadowOf(from).getNextStartedActivity();
		// Delivers the picked URI back as the answer to the picker intent the screen started.
		shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent rotate = shadowOf(from).getNextStartedActivity();
		if (rotate == null) return; // the screen reads the picture itself
		ImageRoateActivity r = Robolectric.buildActivity(ImageRoateActivity.class, rotate).setup().get();
		// Turns the picture right once and submits it. Its result code and intent then go back to
		// from, as the answer to the rotate intent.
		r.findViewById(R.id.preview_roate_right).performClick();
		r.findViewById(R.id.btn_preview_submit).performClick();
		shadowOf(from).receiveResult(rotate, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
	}

	/**
	 * Counter shared by post and comment, so seeded subjects and comments never share an id.
	 */
	private static int ids;
	static State s;
	static State.User u, m;
	static State.Circle c;

	/** A fresh server: 张三 created 读书会, 李四 is a member; 张三 has signed in (the main tabs' intent). */
	static Intent world() {
		s = App.server();
		u = s.addUser("13800000001", "secret1", "张三");
		m = s.addUser("13800000002", "secret2", "李四");
		s.addMember(c = s.addCircle(u, "读书会"), m);
		return App.signIn("13800000001", "secret1");
	}

	/** The comment, face or picture added last. */
	static State.Comment last() {
		// Takes the entry with the largest key. That is the newest entry only while new ids keep
		// growing.
		return s.comments.get(s.comments.keySet().stream().max(Integer::compare).get());
	}

	/** Seeds a post (type 0 discussion, 1 activity, 2 notice) by u in c. */
	static State.Subject post(State.User u, int type, String text) {
		State.Subject p = new State.Subject();
		// The time is in seconds, one minute in the past.
		p.id = ++ids; p.cid = c.id; p.type = type; p.author = u.id; p.content = text; p.time = System.currentTimeMillis() / 1000 - 60;
		s.subjects.put(p.id, p);
		return p;
	}

	/** Seeds a comment (type 0), a face (2, fid) or a picture (100, with an uploaded PNG) by u on p. */
	static State.Comment comment(State.Subject p, State.User u, int type, String text) {
		State.Comment c = new State.Comment();
		// Comment times follow their ids. With a post at time T, comments with ids 2 and 3 get T+2
		// and T+3, so seeding order is also time order.
		c.id = ++ids; c.sid = p.id; c.cid = p.cid; c.type = type; c.uid = u.id; c.content = text; c.time = p.time + c.id;
		// Seeded faces use fid 3, the same value that emoticonOnDiscussion expects from the like
		// button.
		if (type == 2) c.fid = 3;
		if (type == 100) {
			State.Upload up = new State.Upload();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png(png);
			// The same name is both the comment's pic and the upload's key, so a reader can go
			// from the comment to its bytes.
			up.name = c.pic = "pic/" + c.id + ".png"; up.type = "image/png"; up.data = png.toByteArray();
			s.uploads.put(up.name, up);
			// Listing the picture's comment id in the subject's images is what
			// readDiscussionAndNotice checks through iv_discuss_photo1.
			p.images.add(c.id);
		}
		s.comments.put(c.id, c);
		return c;
	}

	/** Home2Activity of the user's circle, opened as the home list opens it. */
	@SuppressWarnings("unchecked")
	static Home2Activity home2(State.User who) {
		String uid = "" + who.id;
		// Reads the home data as the app does for this uid and takes the first circle. isManager
		// is true only when the uid matches the circle's creator id.
		List<CircleBean> circles = (List<CircleBean>) new GetDataFromService(RuntimeEnvironment.getApplication()).getHomeData(uid).get("all_circle_list");
		CircleBean c = circles.get(0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Home2Activity.class).putExtra("circle", c)
				.putExtra("isManager", uid.equals(c.getF_create_user_id()));
		return Robolectric.buildActivity(Home2Activity.class, i).setup().get();
	}

	/** A view of the popup window that a is showing last. */
	static View popup(Activity a, int id) {
		// A popup is its own window. The last view the window manager holds belongs to the popup
		// opened last.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		return views.get(views.size() - 1).findViewById(id);
	}

	/** A discussion's detail screen, opened as a timeline row opens it, once loaded. */
	static DiscussDetailActivity detail(State.Subject d) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class).putExtra("subjectid", "" + d.id).putExtra("type", "discuss");
		DiscussDetailActivity a = Robolectric.buildActivity(DiscussDetailActivity.class, i).setup().get();
		// The comment list's adapter is set once the detail data has loaded.
		App.waitFor(() -> ((ListView) a.findViewById(R.id.lv_discuss_comm)).getAdapter() != null);
		return a;
	}

	/** Row i of a list, as its adapter draws it. */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the EditText and returns the same text for later asserts.
	 */
	static String text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
		return s;
	}

	@Test
	public void publishDiscussionWithPhoto() throws Exception {
		world();
		Home2Activity home = home2(u);
		home.findViewById(R.id.btn_home2_publish).performClick();
		popup(home, R.id.tr_pubDis).performClick();
		PublishDiscussActivity pub = Robolectric.buildActivity(PublishDiscussActivity.class, App.nextStarted(home)).setup().get();
		// Text made only of spaces counts as empty and is refused with a toast.
		text(pub, R.id.et_discuss_content, "  ");
		pub.findViewById(R.id.btn_discuss_publish).performClick();
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
		text(pub, R.id.et_discuss_content, "今晚读《围城》");
		pub.findViewById(R.id.btn_discuss_camera).performClick();
		pickPhoto(pub);
		pub.findViewById(R.id.btn_discuss_publish).performClick();
		App.waitFor(pub::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// world() seeds no subjects, so the only one in State is the one just published.
		State.Subject d = s.subjects.values().iterator().next();
		assertEquals("今晚读《围城》", d.content);
		assertEquals(1, d.images.size());
		assertTrue(s.uploads.get(s.comments.get(d.images.get(0)).pic).data.length > 0);
	}

	@Test
	public void noticeOnlyByTheCreator() {
		world();
		// Switches the session to 李四. He is a member, not the creator, so home2 opens with
		// isManager false.
		App.signIn("13800000002", "secret2");
		Home2Activity home = home2(m);
		home.findViewById(R.id.btn_home2_publish).performClick();
		popup(home, R.id.tr_pubNot).performClick();
		assertEquals("抱歉您不是圈主，不能发表公告", ShadowToast.getTextOfLatestToast());
		// The refusal starts no screen.
		assertNull(shadowOf(home).getNextStartedActivity());

		App.signIn("13800000001", "secret1");
		home = home2(u);
		home.findViewById(R.id.btn_home2_publish).performClick();
		popup(home, R.id.tr_pubNot).performClick();
		PublishNoticeActivity pub = Robolectric.buildActivity(PublishNoticeActivity.class, App.nextStarted(home)).setup().get();
		text(pub, R.id.et_notice_content, "周六停课");
		pub.findViewById(R.id.btn_notice_publish).performClick();
		App.waitFor(pub::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		State.Subject n = s.subjects.values().iterator().next();
		// Type 2 marks a notice.
		assertEquals(2, n.type);
		assertEquals("周六停课", n.content);
	}

	@Test
	public void feedbackWithPhoto() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, world()).setup().get();
		// The user tab is opened only after the home tab has filled the circle list.
		App.waitFor(() -> DBUtil.getCircleList() != null); // the home tab has loaded my circles
		tabs.findViewById(R.id.rdo_user).performClick();
		// After the tab click, the current child activity is the user screen that holds the
		// feedback row.
		Activity own = tabs.getLocalActivityManager().getCurrentActivity();
		own.findViewById(R.id.rl_own_feedback).performClick();
		PublishFeedBackActivity fb = Robolectric.buildActivity(PublishFeedBackActivity.class, App.nextStarted(own)).setup().get();
		text(fb, R.id.et_discuss_content, new String(new char[300]).replace('\0', '好'));
		// 300 characters typed, 256 kept: the field caps its input at 256.
		assertEquals(256, ((EditText) fb.findViewById(R.id.et_discuss_content)).length());
		text(fb, R.id.et_discuss_content, "闪退了");
		fb.findViewById(R.id.btn_discuss_camera).performClick();
		pickPhoto(fb);
		fb.findViewById(R.id.btn_discuss_publish).performClick();
		App.waitFor(fb::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		State.Feedback f = s.feedback.get(0);
		assertEquals(u.id, f.uid);
		// The stored text starts with the user's name and circle name, then a newline and what was
		// typed.
		assertTrue(f.content, f.content.startsWith("张三 (读书会)") && f.content.contains("\n闪退了"));
		// pics is a "|"-separated list of upload names. The first one must exist among the
		// uploads.
		assertTrue(f.pics, s.uploads.containsKey(f.pics.split("\\|")[0]));
	}

	@Test
	public void readDiscussionAndNotice() {
		world();
		State.Subject d = post(m, 0, "读完了");
		comment(d, m, 100, "");
		comment(d, u, 0, "好书");
		comment(d, u, 2, "");
		post(u, 2, "周六停课");
		Home2Activity home = home2(u);
		LinearLayout rows = home.findViewById(R.id.ll_homesvtimeline);
		// The timeline needs two rows: the notice at row 0 and the discussion at row 1.
		App.waitFor(() -> rows.getChildCount() >= 2);
		rows.getChildAt(1).performClick();
		DiscussDetailActivity detail = Robolectric.buildActivity(DiscussDetailActivity.class, App.nextStarted(home)).setup().get();
		ListView comms = detail.findViewById(R.id.lv_discuss_comm);
		App.waitFor(() -> comms.getAdapter() != null);
		assertEquals("讨论详情", text(detail, R.id.tv_discuss_title));
		assertEquals("李四", text(detail, R.id.tv_discuss_hostname));
		assertEquals("读完了", text(detail, R.id.tv_discuss_content));
		// Only the type 0 comment appears in the comment list. The face goes to the face grid and
		// the picture to the first photo view.
		assertEquals("好书", text(row(comms, 0), R.id.tv_discuss_item_comment_text));
		assertEquals(1, ((GridView) detail.findViewById(R.id.gd_face)).getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_discuss_photo1).getVisibility());

		rows.getChildAt(0).performClick();
		detail = Robolectric.buildActivity(DiscussDetailActivity.class, App.nextStarted(home)).setup().get();
		assertEquals("公告详情", text(detail, R.id.tv_discuss_title));
		assertEquals("周六停课", text(detail, R.id.tv_discuss_content));
	}

	@Test
	public void commentOnDiscussion() {
		world();
		DiscussDetailActivity detail = detail(post(u, 0, "读完了"));
		detail.findViewById(R.id.btn_discuss_detail_comm).performClick();
		Intent i = App.nextStarted(detail);
		SendCommActivity send = Robolectric.buildActivity(SendCommActivity.class, i).setup().get();
		// The finish button is clickable only while the field has text.
		assertFalse(send.findViewById(R.id.btn_sendcomm_finish).isClickable());
		text(send, R.id.et_comm_content, "同感");
		assertTrue(send.findViewById(R.id.btn_sendcomm_finish).isClickable());
		send.findViewById(R.id.btn_sendcomm_finish).performClick();
		App.waitFor(send::isFinishing);
		assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, last().type);
		assertEquals("同感", last().content);
		// Handing SendCommActivity's result back to the detail screen makes it reload the comment
		// list and its count.
		shadowOf(detail).receiveResult(i, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		ListView comms = detail.findViewById(R.id.lv_discuss_comm);
		App.waitFor(() -> comms.getAdapter().getCount() == 1);
		assertEquals("评论 1", text(detail, R.id.tv_discuss_comm_count));
	}

	@Test
	public void emoticonOnDiscussion() {
		world();
		DiscussDetailActivity detail = detail(post(u, 0, "读完了"));
		detail.findViewById(R.id.btn_discuss_detail_face).performClick();
		popup(detail, R.id.ib_pop_face_zan).performClick();
		App.waitFor(() -> "表情发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, last().type);
		assertEquals(3, last().fid);
		GridView faces = detail.findViewById(R.id.gd_face);
		App.waitFor(() -> faces.getAdapter().getCount() == 1);
	}

	@Test
	public void replyToComment() {
		world();
		State.Subject d = post(u, 0, "读完了");
		comment(d, m, 0, "好书");
		DiscussDetailActivity detail = detail(d);
		row(detail.findViewById(R.id.lv_discuss_comm), 0).findViewById(R.id.btn_commcomm).performClick();
		Intent i = App.nextStarted(detail);
		CommCommActivity reply = Robolectric.buildActivity(CommCommActivity.class, i).setup().get();
		assertEquals("评论回复", text(reply, R.id.tv_sendcomm_title));
		// 141 characters leave the button unclickable. With "同感" the counter shows 138, which is
		// 140 minus the 2 characters typed.
		text(reply, R.id.et_comm_content, "同".repeat(141));
		assertFalse(reply.findViewById(R.id.btn_sendcomm_finish).isClickable());
		text(reply, R.id.et_comm_content, "同感");
		assertEquals("138", text(reply, R.id.tv_comm_input_count));
		reply.findViewById(R.id.btn_sendcomm_finish).performClick();
		App.waitFor(reply::isFinishing);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		State.Comment r = last();
		// A reply is stored as type 1, with prevUid set to the author of the comment it answers,
		// and it adds a feed entry.
		assertEquals(1, r.type);
		assertEquals(m.id, r.prevUid);
		assertEquals("回复了你的评论", s.feeds.get(0).action);
	}
}
