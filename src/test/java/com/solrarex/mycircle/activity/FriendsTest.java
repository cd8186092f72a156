/*
 * Robolectric tests for the Friends tab, its three segments (all friends, special follows, recent
 * contacts), people search and a person's profile. seed() is called by each test rather than run
 * as @Before. It puts two users in one circle so that each can see the other. Requests go straight
 * to the backend through MessagesTest.call; rows, row and text, also from MessagesTest, read the
 * list. Contacts, a small SQLite ContentProvider, takes the place of the phone's contacts for the
 * import test. The profile sends results back to the tab with result code 5, which two tests check
 * from both sides.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;

import static com.solrarex.mycircle.activity.MessagesTest.call;
import static com.solrarex.mycircle.activity.MessagesTest.rows;
import static com.solrarex.mycircle.activity.MessagesTest.row;
import static com.solrarex.mycircle.activity.MessagesTest.text;

/** The Friends tab, people search and a person's profile. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Backend state plus the signed-in user a, the other user b and a's circle c, all set by
	 * seed().
	 */
	State s;
	State.User a, b;
	State.Circle c;

	/**
	 * b gets company, position and personal email profile fields and joins c, so a and b share
	 * exactly one circle.
	 */
	void seed() {
		s = App.server();
		a = s.addUser("13800000001", "secret1", "张三");
		b = s.addUser("13800000002", "secret2", "李四");
		b.f.put("公司名称", "星辰科技");
		b.f.put("职位", "工程师");
		b.f.put("个人邮箱", "lisi@example.com");
		c = s.addCircle(a, "读书会");
		// addMember returns the membership; its values map holds per-circle fields, and this
		// in-circle nickname is what CustomFieldsActivity shows later.
		s.addMember(c, b).values.put("圈内昵称", "小李");
	}

	/** Signs in as a and opens the Friends tab. */
	FriendsActivity friends() {
		// Signs in as a; the intent from App.signIn carries the session into the tab host.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, App.signIn("13800000001", "secret1")).setup().get();
		main.rb_friends.performClick();
		return (FriendsActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The friends list once the segment (null: the one shown) holds n people. */
	static ListView list(FriendsActivity f, Integer segment, int n) {
		// segment is the id of one of the tab's RadioButtons; clicking it switches which list is
		// loaded.
		if (segment != null) ((RadioButton) f.findViewById(segment)).performClick();
		ListView lv = (ListView) f.findViewById(R.id.lv_friendlist);
		// Loads run in the background, so the wait on the row count also marks the end of the
		// load.
		App.waitFor(() -> rows(lv) == n);
		return lv;
	}

	/** The list's search bar is the way into people search. */
	@Test
	public void allFriendsPageAndOpenAProfile() throws Exception {
		seed();
		// Twenty more members make 21 people besides a, one more than the first page holds.
		for (int i = 0; i < 20; i++) s.addMember(c, s.addUser(null, null, "成员" + i));
		FriendsActivity f = friends();
		// The first page shows 20 of the 21 people.
		ListView lv = list(f, null, 20);
		// Row 1 is the search bar (see searchPeople), so b, as the first person, sits at position
		// 2.
		assertEquals("李四", text(row(lv, 2), R.id.tv_menber_name_ch));
		lv.performItemClick(row(lv, 2), 2, 0);
		Intent next = App.nextStarted(f);
		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("" + b.id, next.getStringExtra("target_uid"));
		// Reports rows 0 to 22 of 23 as visible, meaning the whole list is on screen; the idle
		// scroll state then asks for the next page.
		f.onScroll(lv, 0, 23, 23);
		f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the 21st person.
		App.waitFor(() -> rows(lv) == 21);
		// With a 22nd person added, a pull-to-refresh reloads only the first page: 20 rows, and
		// the footer is back because more remain.
		s.addMember(c, s.addUser(null, null, "新人"));
		MessagesTest.pull(lv);
		App.waitFor(() -> rows(lv) == 20 && lv.getFooterViewsCount() == 1);
	}

	@Test
	public void specialFollowsAndUnfollowFromTheProfile() throws Exception {
		seed();
		// Following b through the backend first puts b in the special-follows segment.
		call("/mobile/user/follow?uid=" + a.id + "&target_uid=" + b.id);
		FriendsActivity f = friends();
		ListView lv = list(f, R.id.rb_friend_center, 1);
		assertEquals("李四", text(row(lv, 2), R.id.tv_menber_name_ch));
		lv.performItemClick(row(lv, 2), 2, 0);
		Intent next = App.nextStarted(f);
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
		// The profile shows the progress dialog pd while it loads; it closing means the fields are
		// filled in.
		App.waitFor(() -> !p.pd.isShowing());
		// b is already followed, so the button offers to unfollow.
		assertEquals("取消关注", text(p.getWindow().getDecorView(), R.id.tv_profile_follow));
		p.findViewById(R.id.ll_profile_follow).performClick();
		App.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.follows.get(a.id).contains(b.id));
		p.findViewById(R.id.btn_profile_back).performClick();
		// The profile result goes back to the tab by hand, since Robolectric does not deliver it;
		// the list drops b at once without reloading.
		shadowOf(f).receiveResult(next, 5, shadowOf(p).getResultIntent());
		assertEquals(0, rows(lv));
	}

	@Test
	public void recentContactIsCalledAgainInOneTap() throws Exception {
		seed();
		// type=11 records a phone call, which the recent list labels as 电话.
		call("/mobile/user/call?uid=" + a.id + "&target_uid=" + b.id + "&type=11");
		FriendsActivity f = friends();
		ListView lv = list(f, R.id.rb_friend_right, 1);
		assertEquals("电话", text(row(lv, 2), R.id.tv_recent_type));
		lv.performItemClick(row(lv, 2), 2, 0);
		Intent dial = App.nextStarted(f);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		// Dialling from the recent row records the call again, so the backend then holds two.
		App.waitFor(() -> s.calls.size() == 2);
		// The arrow on the row opens the profile instead of dialling.
		row(lv, 2).findViewById(R.id.iv_recent_arrows).performClick();
		assertEquals("" + b.id, App.nextStarted(f).getStringExtra("target_uid"));
	}

	/** More than a page of contact records: the whole recent list on screen loads the rest. */
	@Test
	public void recentContactsLoadTheNextPage() throws Exception {
		seed();
		// Eleven records are one more than the first page of ten.
		for (int i = 0; i < 11; i++) call("/mobile/user/call?uid=" + a.id + "&target_uid=" + b.id + "&type=11");
		FriendsActivity f = friends();
		ListView lv = list(f, R.id.rb_friend_right, 10);
		// Visible count equals total count, meaning the end of the list is on screen, so the idle
		// state below loads the 11th record.
		f.onScroll(lv, 0, lv.getCount(), lv.getCount());
		f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		App.waitFor(() -> rows(lv) == 11);
	}

	@Test
	public void searchPeople() throws Exception {
		seed();
		FriendsActivity f = friends();
		ListView lv = list(f, null, 1);
		lv.performItemClick(row(lv, 1), 1, 0); // the search bar
		// The search screen is built from the intent recorded on the tab.
		SearchMenberActivity sm = Robolectric.buildActivity(SearchMenberActivity.class, App.nextStarted(f)).setup().get();
		// With no keyword, no new dialog appears, so the latest one stays the same object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		sm.findViewById(R.id.btn_cSearch).performClick(); // an empty keyword asks nothing
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		((EditText) sm.findViewById(R.id.mactv_circle_seaerch)).setText("李");
		sm.findViewById(R.id.btn_cSearch).performClick();
		ListView res = (ListView) sm.findViewById(R.id.lv_csearch);
		App.waitFor(() -> res.getAdapter() != null);
		// The row view is taken from the adapter directly, so its text can be read without laying
		// out the list.
		assertEquals("李四", text(res.getAdapter().getView(0, null, res), R.id.tv_menber_name_ch));
		res.performItemClick(null, 0, 0);
		assertEquals("" + b.id, App.nextStarted(sm).getStringExtra("target_uid"));
	}

	/** Opens b's profile from the all-friends list and waits for it to load. */
	UserProfileActivity profile() {
		// The list holds only b, at position 2 after the two leading rows.
		FriendsActivity f = friends();
		ListView lv = list(f, null, 1);
		lv.performItemClick(row(lv, 2), 2, 0);
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, App.nextStarted(f)).setup().get();
		App.waitFor(() -> !p.pd.isShowing());
		return p;
	}

	@Test
	public void profileShowsFieldsCommonCirclesAndCategories() throws Exception {
		seed();
		UserProfileActivity p = profile();
		View v = p.getWindow().getDecorView();
		assertEquals("星辰科技", text(v, R.id.tv_profile_cname));
		assertEquals("工程师", text(v, R.id.tv_profile_position));
		// The mobile number comes from b's account and the email from b's profile fields.
		assertEquals("13800000002", text(v, R.id.ll_pf_mobile));
		assertEquals("lisi@example.com", text(v, R.id.ll_pf_email));
		// This contact row has no seeded value and stays hidden.
		assertEquals(View.GONE, v.findViewById(R.id.ll_pf_bgdh).getVisibility());
		View job = ((ViewGroup) p.findViewById(R.id.ll_profile)).getChildAt(1); // the 工作 category
		assertEquals("职位 工程师", text(job, R.id.tv_cf_name) + " " + text(job, R.id.tv_cf_value));
		ListView common = (ListView) p.findViewById(R.id.lv_profile_cinfo);
		// Common circles are those both users belong to; here only c.
		assertEquals("读书会", text(common.getAdapter().getView(0, null, common), R.id.tv_mycircle_name));
		common.performItemClick(null, 0, 0);
		CustomFieldsActivity cf = Robolectric.buildActivity(CustomFieldsActivity.class, App.nextStarted(p)).setup().get();
		assertEquals("读书会", text(cf.getWindow().getDecorView(), R.id.tv_cf_title));
		// The circle's custom fields show b's in-circle nickname from the membership values.
		assertEquals("小李", text(cf.findViewById(R.id.lv_cf), R.id.tv_cf_value));
		p.findViewById(R.id.ll_profile_sendmsg).performClick();
		Intent talk = App.nextStarted(p);
		assertEquals(PrivateMsgTalkActivity.class.getName(), talk.getComponent().getClassName());
		// The private chat is keyed by the other user's id.
		assertEquals("" + b.id, talk.getStringExtra("dialog_id"));
		ActivityController<PrivateMsgTalkActivity> tc = Robolectric.buildActivity(PrivateMsgTalkActivity.class, talk).setup();
		PrivateMsgTalkActivity t = tc.get();
		((EditText) t.findViewById(R.id.et_privatemsg)).setText("你好");
		t.findViewById(R.id.btn_privatemsg_send).performClick();
		// The sent message reaches the backend, and the local entry gets an id back from the
		// server.
		App.waitFor(() -> s.msgs.size() == 1 && t.list.get(0).getF_comment_id() != null);
		tc.destroy(); // stops the 3 s poll
	}

	@Test
	public void profileOfSomeoneWhoLeftCloses() throws Exception {
		seed();
		FriendsActivity f = friends();
		ListView lv = list(f, null, 1);
		// b's rows were already loaded, so the list still shows b after leaving; only the profile
		// request finds no shared circle.
		s.members.removeIf(m -> m.uid == b.id); // b leaves the circle
		lv.performItemClick(row(lv, 2), 2, 0);
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, App.nextStarted(f)).setup().get();
		// Without a shared circle the profile toasts the reason and closes itself.
		App.waitFor(p::isFinishing);
		assertEquals("当前用户和目标用户之间没有加入共同的圈子", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callTextMailOrCopyFromTheProfile() throws Exception {
		seed();
		UserProfileActivity p = profile();
		p.findViewById(R.id.ll_pf_yddh).performClick();
		// Item 0 of the phone menu dials the number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = App.nextStarted(p);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		// The dial is also recorded as a contact of type 11, the phone type seen in the recent
		// list.
		App.waitFor(() -> s.calls.size() == 1 && s.calls.get(0).type == 11);
		p.findViewById(R.id.ll_pf_yddh).performClick();
		// Item 1 opens an SMS to the same number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("smsto:13800000002", App.nextStarted(p).getDataString());
		App.waitFor(() -> s.calls.size() == 2);
		assertEquals(12, s.calls.get(1).type); // recorded as the text it is
		p.findViewById(R.id.ll_pf_gryx).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // a copy is no contact
		assertEquals("lisi@example.com", ((ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		p.findViewById(R.id.ll_pf_gryx).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = App.nextStarted(p);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"lisi@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		App.waitFor(() -> s.calls.size() == 3);
		// A mail is recorded as type 13, after 11 for a call and 12 for a text.
		assertEquals(13, s.calls.get(2).type);
	}

	@Test
	public void followFromTheProfile() throws Exception {
		seed();
		UserProfileActivity p = profile();
		assertEquals("特别关注", text(p.getWindow().getDecorView(), R.id.tv_profile_follow));
		p.findViewById(R.id.ll_profile_follow).performClick();
		App.waitFor(() -> "特别关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(s.follows.get(a.id).contains(b.id));
		assertEquals("取消关注", text(p.getWindow().getDecorView(), R.id.tv_profile_follow));
		p.findViewById(R.id.btn_profile_back).performClick();
		// Leaving the profile returns code 5 with follow=true, the result that
		// specialFollowsAndUnfollowFromTheProfile feeds back to the tab.
		assertEquals(5, shadowOf(p).getResultCode());
		assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("follow", false));
	}

	@Test
	public void postsAndCirclesOfAPerson() throws Exception {
		seed();
		// b posts one subject in c, with the content URL-encoded as UTF-8, so b's timeline holds
		// one entry.
		call("/mobile/pub/subject?uid=" + b.id + "&cid=" + c.id + "&type=0&content=" + java.net.URLEncoder.encode("读后感", "UTF-8"));
		UserProfileActivity p = profile();
		((RadioButton) p.findViewById(R.id.rb_profile_feed)).performClick();
		ViewGroup tl = (ViewGroup) p.findViewById(R.id.ll_profile_timeline);
		// The timeline adds one child view for each post.
		App.waitFor(() -> tl.getChildCount() == 1);
		((RadioButton) p.findViewById(R.id.rb_profile_circle)).performClick();
		ListView circles = (ListView) p.findViewById(R.id.lv_profile_circle);
		App.waitFor(() -> circles.getAdapter() != null);
		assertEquals("读书会", text(circles.getAdapter().getView(0, null, circles), R.id.tv_mycircle_name));
		// A circle row opens that circle's details with its id as the cid extra.
		circles.performItemClick(null, 0, 0);
		Intent next = App.nextStarted(p);
		assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("" + c.id, next.getStringExtra("cid"));
	}

	/** The phone's contacts provider in this host: raw contacts and their data rows, in SQLite. */
	public static class Contacts extends ContentProvider {
		/**
		 * An in-memory database, because SQLiteDatabase.create(null) opens no file; it exists only
		 * for the life of this provider.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Only the columns the import uses: the account of a raw contact and the generic data
			// columns, where mimetype says what data1, data2 and so on mean.
			db.execSQL("create table raw_contacts (_id integer primary key, account_type, account_name)");
			db.execSQL("create table data (_id integer primary key, raw_contact_id integer, mimetype, data1, data2 integer, data4, data9, data15)");
			return true;
		}

		/**
		 * The first path segment of the URI names the table, so the ContactsContract Data and
		 * RawContacts URIs map to the data and raw_contacts tables.
		 */
		String table(Uri u) { return u.getPathSegments().get(0); }

		@Override
		public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) { return db.query(table(u), cols, sel, args, null, null, order); }

		@Override
		public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert(table(u), null, v)); }

		@Override
		public int delete(Uri u, String sel, String[] args) { return db.delete(table(u), sel, args); }

		@Override
		public int update(Uri u, ContentValues v, String sel, String[] args) { return db.update(table(u), v, sel, args); }

		/**
		 * No MIME types are reported; the tests never ask for them.
		 */
		@Override
		public String getType(Uri u) { return null; }
	}

	/** Presses 导入通讯录 (again while the contact check is still running) until the answer comes. */
	static void importContact(UserProfileActivity p, String answer) {
		// While the app is still checking whether the contact is up to date, a press only toasts
		// "please retry", so the press is repeated until another toast appears.
		App.waitFor(() -> {
			p.findViewById(R.id.ll_profile_import).performClick();
			// Idling the main looper runs the posted click work so that its toast is visible
			// before the check.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			return !"正在检查更新状态,请稍候重试".equals(ShadowToast.getTextOfLatestToast());
		});
		// The first toast after the retry phase may still be a progress message, so the test waits
		// for the expected answer.
		App.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void saveThePersonIntoThePhoneContacts() throws Exception {
		seed();
		// Registering under the contacts authority routes the app's ContentResolver calls into the
		// Contacts class above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		UserProfileActivity p = profile();
		// The first import writes b; the second finds nothing changed.
		importContact(p, "写入成功");
		importContact(p, "亲,已是最新了哟!");
		// a second mobile number in the phone stays through the update
		Cursor contact = p.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"raw_contact_id"}, null, null, null);
		contact.moveToFirst();
		ContentValues second = new ContentValues();
		second.put("raw_contact_id", contact.getLong(0));
		second.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		second.put("data1", "13900000009");
		second.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		// Adds a second mobile number to the same contact, outside the app.
		p.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, second);
		// Changing b's position gives the next import something to update.
		b.f.put("职位", "经理");
		// A fresh profile is opened so that it loads b's changed position.
		importContact(profile(), "更新成功");
		// The update keeps the extra number rather than rewriting all phone rows.
		assertEquals(1, p.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "data1 = ?", new String[] {"13900000009"}, null).getCount());
		Cursor org = p.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1", "data4"}, "mimetype = ?",
				new String[] {ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
		// Organization rows store the company in data1 and the title in data4; the update leaves
		// exactly one such row, holding the new title.
		assertEquals(1, org.getCount());
		org.moveToFirst();
		assertEquals("星辰科技 经理", org.getString(0) + " " + org.getString(1));
	}
}
