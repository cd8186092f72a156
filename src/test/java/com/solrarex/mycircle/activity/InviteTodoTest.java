package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;
import com.solrarex.mycircle.util.DBUtil;

/** Inviting by SMS, my to-dos, answering an invitation, approving an application. */
@RunWith(RobolectricTestRunner.class)
public class InviteTodoTest {
	/**
	 * JUnit builds a fresh instance for each test method, so these initialisers add the owner, the
	 * second user and the owner's circle anew for every test.
	 */
	State s = App.server();
	State.User owner = s.addUser("13800000001", "secret1", "圈主"), me = s.addUser("13800000002", "secret2", "李四");
	State.Circle c = s.addCircle(owner, "读书会");

	/**
	 * setup() takes the activity through create, start and resume, so its views exist when it is
	 * returned.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Opens the contact picker from the SMS screen, taps these rows once the phone book is read, and confirms. */
	static void pickContacts(SMSInviteActivity a, int... rows) {
		// The click only records the picker intent; that same intent is later used as the request
		// in receiveResult.
		a.findViewById(R.id.sms_add_button).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		VisitContactActivity v = start(VisitContactActivity.class, pick);
		// The picker shows a dialog while it reads the phone book, so rows are clicked only after
		// it closes.
		App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Each click toggles a row: calling with no rows confirms the current picks unchanged, and
		// naming a picked row unpicks it.
		for (int row : rows) ((ListView) v.findViewById(R.id.lv_selectcircle_circle)).performItemClick(null, row, 0);
		v.findViewById(R.id.btn_selectcircle_publish).performClick();
		// The picker's result code and intent reach the SMS screen as its activity result, which
		// updates the recipient chips.
		shadowOf(a).receiveResult(pick, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
	}

	/** The host's phone book: one contact with a mobile number. */
	public static class Phonebook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor m;
			if (uri.getPath().startsWith("/contacts")) {
				m = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
				m.addRow(new Object[] {7, "王五", 1});
			} else {
				m = new MatrixCursor(new String[] {"data1", "data2"});
				m.addRow(new Object[] {"139 0000 0008", 2});
			}
			return m;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String w, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
	}

	@Test
	public void inviteTypedNumbersAndContactsToCircles() {
		// Privacy 2 on the third circle keeps it out of the circle picker below, which then lists
		// only two circles.
		State.Circle c2 = s.addCircle(owner, "摄影会"), closed = s.addCircle(owner, "董事会");
		closed.privacy = 2;
		// Registering under the contacts authority makes the contact picker's queries reach
		// Phonebook.
		Robolectric.setupContentProvider(Phonebook.class, "com.android.contacts");
		Robolectric.buildActivity(MainTabActivity.class, App.signIn("13800000001", "secret1")).setup();
		App.waitFor(() -> DBUtil.getCircleList() != null);
		CircleDetailActivity d = start(CircleDetailActivity.class, new Intent().putExtra("cid", "" + c.id).putExtra("cname", c.name));
		App.waitFor(() -> d.findViewById(R.id.fl_cd_invate).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.fl_cd_invate).performClick();
		FriendInviteActivity fi = start(FriendInviteActivity.class, shadowOf(d).getNextStartedActivity());
		fi.findViewById(R.id.rl_invitefriend_contact).performClick();
		SMSInviteActivity a = start(SMSInviteActivity.class, shadowOf(fi).getNextStartedActivity());
		EditText phone = (EditText) a.findViewById(R.id.sms_invite_name_or_phone);
		ViewGroup chips = (ViewGroup) a.findViewById(R.id.vg_invite_contact);
		// Seven digits do not make a recipient: Enter adds no chip, and sending with no recipients
		// is refused with a toast.
		phone.setText("1390000");
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(0, chips.getChildCount());
		a.findViewById(R.id.btn_invite_publish).performClick();
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) { // typed twice, invited once
			phone.setText("13900000009");
			phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}
		assertEquals(1, chips.getChildCount());

		// The same steps as pickContacts, but waiting for the one contact row instead of the
		// dialog; the picked contact becomes the second chip.
		a.findViewById(R.id.sms_add_button).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		VisitContactActivity v = start(VisitContactActivity.class, pick);
		ListView contacts = (ListView) v.findViewById(R.id.lv_selectcircle_circle);
		App.waitFor(() -> contacts.getCount() == 1);
		contacts.performItemClick(null, 0, 0);
		v.findViewById(R.id.btn_selectcircle_publish).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals(2, chips.getChildCount());
		pickContacts(a); // the picked contact is shown picked and stays
		assertEquals(2, chips.getChildCount());
		pickContacts(a, 0); // unpicked, its chip goes
		assertEquals(1, chips.getChildCount());
		pickContacts(a, 0);
		assertEquals(2, chips.getChildCount());

		// The circle picker's row 1 is chosen, and its result is handed back like the contact
		// picker's.
		a.findViewById(R.id.sp_invite_circle).performClick();
		pick = shadowOf(a).getNextStartedActivity();
		SelectCircleActivity sc = start(SelectCircleActivity.class, pick);
		ListView circles = (ListView) sc.findViewById(R.id.lv_selectcircle_circle);
		assertEquals(2, circles.getCount()); // the circle only its owner may invite to is left out
		circles.performItemClick(null, 1, 0);
		sc.findViewById(R.id.btn_selectcircle_publish).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
		((EditText) a.findViewById(R.id.sms_invite_content)).setText("读书&品茶");
		a.findViewById(R.id.btn_invite_publish).performClick();
		App.waitFor(() -> a.isFinishing());
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, s.todos.size());
		// The first SMS recorded goes to the picked contact: 139 0000 0008 is sent as 13900000008,
		// and the & in the message is kept.
		assertEquals("13900000008 读书&品茶", s.sms.get(0)[0] + " " + s.sms.get(0)[1]);
	}

	/**
	 * Adds a to-do straight into the backend. Ids are 5000 plus the current count, so three added
	 * in a row get 5000, 5001 and 5002. A null recipient is stored as 0.
	 */
	State.Todo todo(int type, State.User from, State.User to, State.Circle in, String content) {
		State.Todo t = new State.Todo();
		t.id = 5000 + s.todos.size(); t.type = type; t.from = from.id; t.to = to == null ? 0 : to.id; t.cid = in.id; t.content = content;
		s.todos.add(t);
		return t;
	}

	/**
	 * The list gains a header, so its adapter becomes a HeaderViewListAdapter and its count is
	 * rows + 1; to-do rows start at position 1.
	 */
	TodoListActivity todos(int rows) {
		TodoListActivity a = start(TodoListActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_todo);
		App.waitFor(() -> lv.getAdapter() instanceof android.widget.HeaderViewListAdapter && lv.getCount() == rows + 1);
		return a;
	}

	@Test
	public void answerInvitationsFromMyToDos() {
		State.Circle c2 = s.addCircle(owner, "摄影会");
		// These are added oldest first, so the list shows the type-99 to-do at position 1, the 摄影会
		// invitation at 2 and this one at 3.
		State.Todo ignored = todo(14, owner, me, c, "来读书吧");
		todo(14, owner, me, c2, "");
		todo(99, owner, me, c, "");
		App.signIn("13800000002", "secret2");
		TodoListActivity list = todos(3);
		ListView lv = (ListView) list.findViewById(R.id.lv_todo);
		lv.performItemClick(null, 1, 0); // newest first: the unknown type
		assertEquals("未知的类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		lv.performItemClick(null, 3, 0);
		CircleInviteActivity a = start(CircleInviteActivity.class, shadowOf(list).getNextStartedActivity());
		TextView feed = (TextView) a.findViewById(R.id.tv_cja_feed);
		App.waitFor(() -> feed.getText().length() > 0);
		assertEquals("1 成员 | 0 分享 | 0 活动", feed.getText().toString());
		a.findViewById(R.id.btn_cja_gocircledetail).performClick();
		assertEquals("" + c.id, shadowOf(a).getNextStartedActivity().getStringExtra("cid"));
		// Ignoring marks this to-do done, and the list drops to two to-dos plus the header.
		a.findViewById(R.id.btn_cja_ignore).performClick();
		App.waitFor(() -> ignored.done && lv.getCount() == 2 + 1);

		// With the ignored row gone, position 2 is now the 摄影会 invitation.
		lv.performItemClick(null, 2, 0);
		a = start(CircleInviteActivity.class, shadowOf(list).getNextStartedActivity());
		a.findViewById(R.id.btn_cja_join).performClick();
		JoinArgumentActivity terms = start(JoinArgumentActivity.class, shadowOf(a).getNextStartedActivity());
		terms.findViewById(R.id.btn_cja_ok).performClick();
		JoinActivity join = start(JoinActivity.class, shadowOf(terms).getNextStartedActivity());
		// The join form is submitted only after its fields have arrived.
		App.waitFor(() -> ((ViewGroup) join.findViewById(R.id.ll_reg_sysinfo)).getChildCount() > 0);
		join.findViewById(R.id.btn_join_submit).performClick();
		// Only the type-99 to-do remains beside the header, and the newest member record is now a
		// full member.
		App.waitFor(() -> lv.getCount() == 1 + 1);
		assertEquals("member", s.members.get(s.members.size() - 1).type);
	}

	@Test
	public void approveAnApplicationFromMyToDos() {
		// The application the owner sees is made of an unconfirmed membership with one answer, a
		// profile field and a type-7 to-do with no recipient.
		State.Member applied = s.addMember(c, me);
		applied.type = "unconfirm";
		applied.values.put("圈内昵称", "小李");
		me.f.put("公司名称", "书店");
		todo(7, me, null, c, "我爱读书");
		App.signIn("13800000001", "secret1");
		TodoListActivity list = todos(1);
		((ListView) list.findViewById(R.id.lv_todo)).performItemClick(null, 1, 0);
		ApprovalActivity a = start(ApprovalActivity.class, shadowOf(list).getNextStartedActivity());
		// The answers load after the screen opens; the first row joins the field name to the
		// member's answer.
		ViewGroup answers = (ViewGroup) a.findViewById(R.id.lv_approval_cinfo);
		App.waitFor(() -> answers.getChildCount() > 0);
		assertEquals("圈内昵称：小李", ((TextView) answers.getChildAt(0)).getText().toString());
		assertEquals("我爱读书", ((TextView) a.findViewById(R.id.tv_joincomm)).getText().toString());
		// Allowing finishes the screen with a toast and makes the membership full, which leaves
		// only the list's header.
		a.findViewById(R.id.btn_allow).performClick();
		App.waitFor(() -> a.isFinishing());
		assertEquals("已同意该申请", ShadowToast.getTextOfLatestToast());
		assertEquals("member", applied.type);
		App.waitFor(() -> ((ListView) list.findViewById(R.id.lv_todo)).getCount() == 1);
	}
}
