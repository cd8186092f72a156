/*
 * Tests the Messages tab's feed and private-message lists, the chat screen and the standalone
 * MessageTabActivity. seed() builds two users a and b in one circle; other users' actions go
 * straight to the server's HTTP endpoints through call(), and the app then signs in as a. The
 * static helpers read ListViews by data position: rows subtracts headers and footers, row idles
 * the main looper and maps an adapter position to an on-screen child, and pull fakes a drag
 * gesture. The tests then compare what the screens show with the server's State.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import backend.State;

import com.solrarex.mycircle.robo.App;

/** The Messages tab (feed, conversations) and the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * The server state seeded by seed(); tests read msgs and other tables to check what the app
	 * sent.
	 */
	State s;
	/**
	 * a is the user the app signs in as; b is a member of a's circle who writes to a.
	 */
	State.User a, b;
	/**
	 * The circle that a owns and that b (and d in one test) belongs to.
	 */
	State.Circle c;

	/** What another user does, through the server's own endpoints. */
	static String call(String pathAndQuery) throws Exception {
		// Server.BASE is prefixed to the given path, so these requests reach the same server the
		// app talks to without going through the app.
		HttpURLConnection h = (HttpURLConnection) new URL(Server.BASE + pathAndQuery).openConnection();
		// The whole response body is read and decoded as UTF-8; callers either ignore it or pull a
		// value out of it.
		return new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	void seed() {
		s = App.server();
		a = s.addUser("13800000001", "secret1", "张三");
		b = s.addUser("13800000002", "secret2", "李四");
		c = s.addCircle(a, "读书会");
		s.addMember(c, b);
	}

	/** Signs in as a and opens the Messages tab. */
	MessagesAcivity messages() {
		// The tab host is built with the sign-in intent and the Messages radio button is clicked,
		// so the current child activity is the Messages screen.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, App.signIn("13800000001", "secret1")).setup().get();
		main.rb_message.performClick();
		return (MessagesAcivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** from sends to a private message, as the app does. */
	static void send(State.User from, State.User to, String text) throws Exception {
		// type=4 is the message type these tests send for private messages; the content is
		// appended to the query as given.
		call("/mobile/message/send?uid=" + from.id + "&target_uid=" + to.id + "&type=4&content=" + text);
	}

	/** The Messages tab's 私信 segment once it shows n conversations. */
	ListView dialogs(MessagesAcivity m, int n) {
		((RadioButton) m.findViewById(R.id.rb_msg_right)).performClick();
		ListView lv = (ListView) m.findViewById(R.id.lv_msg);
		App.waitFor(() -> rows(lv) == n);
		return lv;
	}

	/** Data rows of a list (its headers and footers left out). */
	static int rows(ListView lv) {
		// With no adapter yet, this gives 0. For example, an adapter count of 12 with one header
		// and one footer gives 10 data rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Pulls the list down past its refresh header and lets go. */
	static void pull(ListView lv) {
		// Down at y=10, then moves from y=50 to 970 in steps of 40 (24 moves), then up at 1000,
		// which drags far enough past the refresh header to trigger it.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 50; y < 1000; y += 40) lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	/** The row on screen at adapter position pos. */
	static View row(ListView lv, int pos) {
		// Idling the main looper runs pending layout and posts first, so the children match the
		// current adapter.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Children are indexed from the first visible position; the tests pass 1 for the first
		// data row, with the header at 0.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

	@Test
	public void feedShowsWhatOthersDidAndOpensThePost() throws Exception {
		seed();
		// The regex pulls the digits of "sid" out of the JSON reply, e.g. a reply holding
		// "sid":"42" yields "42"; with no match the reply stays as it is.
		String sid = call("/mobile/pub/subject?uid=" + a.id + "&cid=" + c.id + "&type=0&content=hello").replaceAll(".*\"sid\":\"(\\d+)\".*", "$1");
		call("/mobile/pub/comment?uid=" + b.id + "&sid=" + sid + "&type=0&content=nice");
		MessagesAcivity m = messages();
		ListView lv = (ListView) m.findViewById(R.id.lv_feed);
		App.waitFor(() -> rows(lv) == 1);
		View row = row(lv, 1);
		assertEquals("李四", text(row, R.id.tv_message_name));
		assertTrue(text(row, R.id.tv_message_text2).endsWith("评论了你的话题"));
		assertEquals("nice", text(row, R.id.tv_message_text3));
		// Position 1 is the first data row, so the click opens the one comment's post.
		lv.performItemClick(row, 1, 0);
		Intent next = App.nextStarted(m);
		assertEquals(DiscussDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(sid, next.getStringExtra("subjectid"));
		// refresh and paging: 11 more rows, the first page holds 10
		for (int i = 0; i < 11; i++) call("/mobile/pub/comment?uid=" + b.id + "&sid=" + sid + "&type=0&content=c" + i);
		m.findViewById(R.id.btn_msg_refresh).performClick();
		App.waitFor(() -> rows(lv) == 10);
		// First visible 2 plus 10 visible reaches the total of 12 items, i.e. the end of the list;
		// the idle state change then asks for the next page, giving 1 + 11 = 12 rows.
		m.onScroll(lv, 2, 10, 12);
		m.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		App.waitFor(() -> rows(lv) == 12);
		// the post is deleted: its rows say so
		call("/mobile/pub/deletesubject?uid=" + a.id + "&sid=" + sid);
		pull(lv);
		// After deletion, the pull reloads only the first page of 10 rows, whose entries now point
		// at a deleted post.
		App.waitFor(() -> rows(lv) == 10);
		lv.performItemClick(row, 1, 0);
		assertEquals("主题已被删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void conversationsWithUnreadCountsOpenTheChat() throws Exception {
		seed();
		State.User d = s.addUser("13800000003", "secret3", "王五");
		s.addMember(c, d);
		send(b, a, "hi");
		send(b, a, "there");
		send(d, a, "yo");
		MessagesAcivity m = messages();
		ListView lv = dialogs(m, 2);
		// The badge counts all unread messages: two from b and one from d.
		assertEquals("3", text(m.getWindow().getDecorView(), R.id.tv_msg_msgcount));
		View row = row(lv, 2);
		assertEquals("李四", text(row, R.id.tv_homelist_item_text1));
		// Row 2 is b's conversation, with 2 unread and its latest text last; d's newer
		// conversation sits in row 1.
		assertEquals("2", text(row, R.id.tv_homelist_item_feedcount));
		assertEquals("there", text(row, R.id.tv_homelist_item_text2));
		row.performClick();
		Intent next = App.nextStarted(m);
		assertEquals(PrivateMsgTalkActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("" + b.id, next.getStringExtra("dialog_id"));
		// Opening b's chat marks b's two messages read, leaving d's one.
		App.waitFor(() -> "1".equals(text(m.getWindow().getDecorView(), R.id.tv_msg_msgcount)));
	}

	@Test
	public void chatSendsAndShowsTheReply() throws Exception {
		seed();
		send(b, a, "hi");
		MessagesAcivity m = messages();
		row(dialogs(m, 1), 1).performClick();
		// The controller is kept so the screen can be destroyed at the end.
		ActivityController<PrivateMsgTalkActivity> tc = Robolectric.buildActivity(PrivateMsgTalkActivity.class, App.nextStarted(m)).setup();
		PrivateMsgTalkActivity talk = tc.get();
		App.waitFor(() -> talk.list.size() == 1);
		assertTrue(talk.list.get(0).isSended()); // a delivered message offers no 重新发送
		assertEquals("李四", text(talk.getWindow().getDecorView(), R.id.tv_privatemsg_title));
		EditText et = (EditText) talk.findViewById(R.id.et_privatemsg);
		et.setText("  \n ");
		talk.findViewById(R.id.btn_privatemsg_send).performClick();
		assertEquals("私信内容不能为空", ShadowToast.getTextOfLatestToast());
		et.setText("你好");
		talk.findViewById(R.id.btn_privatemsg_send).performClick();
		// The server holds b's "hi" and a's 你好, and the new bubble has an id once the server has
		// answered.
		App.waitFor(() -> s.msgs.size() == 2 && talk.list.get(1).getF_comment_id() != null);
		assertEquals("你好", s.msgs.get(1).content);
		send(b, a, "reply"); // the poll brings it in
		App.waitFor(() -> talk.list.size() == 3);
		assertEquals("reply", talk.list.get(2).getF_content());
		// a message that cannot be sent is kept, then sent again from its bubble
		ConnectivityManager cm = (ConnectivityManager) talk.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be restored after each offline send.
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		et.setText("again");
		talk.findViewById(R.id.btn_privatemsg_send).performClick();
		// Offline, the fourth bubble, at index 3, is kept as not sent rather than dropped.
		App.waitFor(() -> !talk.list.get(3).isSended());
		net.setActiveNetworkInfo(on);
		ListView chat = (ListView) talk.findViewById(R.id.lv_privatemsg);
		// The item click on the failed bubble's position opens the resend/delete menu; no row view
		// is needed.
		chat.performItemClick(null, 3, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 重新发送
		// The four messages on the server are hi, 你好, reply and again.
		App.waitFor(() -> s.msgs.size() == 4);
		assertEquals("again", s.msgs.get(3).content);
		net.setActiveNetworkInfo(null); // another one is deleted
		et.setText("lost");
		talk.findViewById(R.id.btn_privatemsg_send).performClick();
		App.waitFor(() -> talk.list.size() == 5 && !talk.list.get(4).isSended());
		chat.performItemClick(null, 4, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
		// Deleting the unsent fifth bubble removes it from the list only; the server never had it.
		assertEquals(4, talk.list.size());
		net.setActiveNetworkInfo(on);
		tc.destroy(); // stops the 3 s poll
	}

	@Test
	public void longPressDeletesAConversation() throws Exception {
		seed();
		send(b, a, "hi");
		ListView lv = dialogs(messages(), 1);
		row(lv, 1).performLongClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除这条私信对话？", shadowOf(dlg).getMessage().toString());
		// The negative button cancels, so the conversation stays.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, rows(lv));
		row(lv, 1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deletion is per user: the message stays on the server with a's id in its gone set.
		assertTrue(s.msgs.get(0).gone.contains(a.id));
	}

	/** Nothing opens MessageTabActivity; started, it hosts the messages and the to-dos. */
	@Test
	public void messageTabOpensWithTheMessages() {
		seed();
		App.signIn("13800000001", "secret1");
		// Built with no intent; sign-in above supplies the session it needs.
		ActivityController<MessageTabActivity> shown = Robolectric.buildActivity(MessageTabActivity.class).setup();
		MessageTabActivity tab = shown.get();
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof MessagesAcivity);
		// left and come back to, it still asks once on the exit broadcast
		shown.pause().resume();
		int dialogs = ShadowDialog.getShownDialogs().size();
		tab.sendBroadcast(new Intent("com.solrarex.mycircle.exit"));
		// The broadcast is delivered on the main looper, so it is idled before counting dialogs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		// The to-do button swaps the hosted child activity to the to-do list.
		tab.rb_todo.performClick();
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof TodoListActivity);
	}
}
