package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;
import com.solrarex.mycircle.service.MyCircleService;

/** The main tabs, Home, a circle's timeline, my activities and my circles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	State s;
	State.User me, other;

	/**
	 * Builds a subject without going through a screen. The id is 5000 plus the current count, and
	 * the time is now minus 100 seconds plus the count, so each later post is one second newer:
	 * the third post gets now-98. Its start is its time and its end two hours later, so a post
	 * used as an activity is under way when the test runs.
	 */
	static State.Subject post(State s, State.Circle c, State.User by, int type, String text) {
		State.Subject p = new State.Subject();
		p.id = 5000 + s.subjects.size();
		p.cid = c.id; p.author = by.id; p.type = type; p.content = text; p.title = text;
		p.time = System.currentTimeMillis() / 1000 - 100 + s.subjects.size();
		p.start = p.time; p.end = p.time + 7200;
		s.subjects.put(p.id, p);
		return p;
	}

	/**
	 * Runs before each test, so every test starts with the same two users on the State.
	 */
	@Before
	public void seed() {
		s = App.server();
		me = s.addUser("13800000001", "secret1", "张三");
		other = s.addUser("13800000002", "secret2", "李四");
	}

	/**
	 * App.signIn returns the intent that starts the main tabs as the signed-in user.
	 */
	MainTabActivity main() {
		return Robolectric.buildActivity(MainTabActivity.class, App.signIn("13800000001", "secret1")).setup().get();
	}

	static Activity tab(MainTabActivity main) {
		// The tabs are hosted through a LocalActivityManager, so the current activity is the tab
		// on screen.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static ListView circles(Activity home) {
		return (ListView) home.findViewById(R.id.lv_home_circlefeed);
	}

	@Test
	public void tabsSwitchJoinGuideGoesToFindAndRetapRefreshes() {
		MainTabActivity main = main();
		Activity home = tab(main);
		View guide = home.findViewById(R.id.ll_home_guide);
		// With no circles, Home shows the join guide.
		App.waitFor(() -> guide.getVisibility() == View.VISIBLE);
		home.findViewById(R.id.rl_joinguide_find).performClick();
		App.waitFor(() -> tab(main) instanceof SquareActivity);
		main.rb_message.performClick();
		assertTrue(tab(main) instanceof MessagesAcivity);
		main.rb_friends.performClick();
		assertTrue(tab(main) instanceof FriendsActivity);
		main.rb_setting.performClick();
		assertTrue(tab(main) instanceof OwnActivity);
		main.rb_home.performClick();
		assertTrue(tab(main) instanceof HomeActivity);
		// Adding a circle and tapping Home again reloads the list, and the guide hides once a
		// circle shows.
		s.addCircle(me, "读书会");
		main.rb_home.performClick();
		App.waitFor(() -> circles(home).getAdapter() != null && circles(home).getAdapter().getCount() == 1);
		assertEquals(View.GONE, guide.getVisibility());
	}

	@Test
	public void homeShowsCirclesBadgesAndTopRowsOpeningMyActivities() {
		State.Circle mine = s.addCircle(me, "读书会"), run = s.addCircle(other, "跑步团");
		// 120 unread items, which the row shows capped as "99+".
		s.addMember(run, me).feed = 120;
		post(s, mine, me, 1, "周末读书");
		State.Todo invite = new State.Todo();
		invite.id = 7000; invite.type = 14; invite.from = other.id; invite.to = me.id; invite.cid = s.addCircle(other, "摄影社").id;
		s.todos.add(invite);
		State.Msg m = new State.Msg();
		m.id = 7001; m.from = other.id; m.to = me.id; m.content = "你好";
		// An unread message for me, which switches the Messages tab icon.
		s.msgs.add(m);
		MainTabActivity main = main();
		Activity home = tab(main);
		LinearLayout top = (LinearLayout) home.findViewById(R.id.ll_home_toplist);
		App.waitFor(() -> top.getChildCount() == 2 && circles(home).getChildCount() == 2);
		// The activity posted to my circle ends two hours from now, so it counts as one unexpired
		// activity.
		assertEquals("我的未过期活动(1)", text(top.getChildAt(0), R.id.tv_homelist_item_text1));
		assertEquals("待处理", text(top.getChildAt(1), R.id.tv_homelist_item_text1));
		assertEquals("1", text(top.getChildAt(1), R.id.tv_homelist_item_feedcount));
		assertEquals("跑步团", text(circles(home).getChildAt(1), R.id.tv_homelist_item_text1));
		assertEquals("99+", text(circles(home).getChildAt(1), R.id.tv_homelist_item_feedcount));
		// Unread messages switch the Messages tab icon to "new"
		App.waitFor(() -> shadowOf(main.rb_message.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.ic_message_new);

		top.getChildAt(0).performClick();
		// The list is started from the main tab activity that hosts Home, and carries type 4.
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("type", 0));
		Activity list = Robolectric.buildActivity(ActivityListActvity.class, next).setup().get();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_mycollect);
		App.waitFor(() -> rows.getChildCount() > 0);
		assertEquals("周末读书", text(rows.getChildAt(0), R.id.tv_timeline_activityname));

		// Reading a circle's timeline clears its count for the next Home refresh too
		openCircle(main, 1);
		s.addCircle(me, "摄影圈"); // seen once Home has reloaded
		main.rb_home.performClick();
		// Three rows mean Home has reloaded; the loop finds the circle by name rather than by a
		// fixed position.
		App.waitFor(() -> circles(home).getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = circles(home).getChildAt(i);
			if (text(row, R.id.tv_homelist_item_text1).equals("跑步团"))
				assertEquals(View.GONE, row.findViewById(R.id.tv_homelist_item_feedcount).getVisibility());
		}
	}

	@Test
	public void firstRunInitRetriesAfterFailureAndAuthFailureSignsOut() {
		s.addCircle(me, "读书会");
		Intent signedIn = App.signIn("13800000001", "secret1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// Removes the active network to make first-run initialization fail, keeping the old value
		// to restore before retrying.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, signedIn).setup().get();
		Activity home = tab(main);
		App.waitFor(() -> home.findViewById(R.id.ll_home_initfail).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.tv_home_networkerr).getVisibility() == View.VISIBLE);
		assertEquals("执行首次使用初始化", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		shadowOf(cm).setActiveNetworkInfo(net);
		home.findViewById(R.id.btn_initfail_reinit).performClick();
		App.waitFor(() -> circles(home).getChildCount() == 1);
		assertEquals(View.GONE, home.findViewById(R.id.ll_home_initfail).getVisibility());

		// Removing me from the server makes the next request fail authentication, which toasts and
		// starts the login options screen.
		s.users.remove(me.id);
		main.rb_home.performClick();
		App.waitFor(() -> "身份验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginOptionsActivity.class.getName(), App.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void serviceBringsNoticeBannerClosingItMarksItRead() {
		State.Circle run = s.addCircle(other, "跑步团");
		s.addMember(run, me);
		State.Subject n1 = post(s, run, other, 2, "明早跑步");
		post(s, run, other, 2, "周日比赛");
		MainTabActivity main = main();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyCircleService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the started service without running it, so it is built and given
		// start command flags 0 and start id 1 here.
		Robolectric.buildService(MyCircleService.class, service).create().startCommand(0, 1);
		View banner = main.findViewById(R.id.ll_home_notice);
		App.waitFor(() -> banner.findViewById(R.id.tv_notice_content) != null);
		assertEquals("1/2", text(banner, R.id.tv_notice_count));
		assertEquals("跑步团:明早跑步", text(banner, R.id.tv_notice_content));
		banner.findViewById(R.id.btn_notice_close).performClick();
		App.waitFor(() -> text(banner, R.id.tv_notice_content).equals("跑步团:周日比赛"));
		// Closing the banner records the notice as read as "userId:subjectId", and the banner
		// moves on to the second notice.
		assertEquals("[" + me.id + ":" + n1.id + "]", s.readNotices.toString());
	}

	/** Home → the circle row at index → Home2Activity. */
	static Home2Activity openCircle(MainTabActivity main, int index) {
		ListView list = circles(tab(main));
		// Waits until the list has laid out a child at that index before clicking it.
		App.waitFor(() -> list.getChildCount() > index);
		list.getChildAt(index).performClick();
		// visible() attaches the window so views get laid out, which the scrolling and child
		// counts in the tests rely on.
		return Robolectric.buildActivity(Home2Activity.class, App.nextStarted(main)).setup().visible().get();
	}

	static int rows(Activity a) {
		return ((LinearLayout) a.findViewById(R.id.ll_homesvtimeline)).getChildCount();
	}

	static String firstRow(Activity a, int id) {
		View row = ((LinearLayout) a.findViewById(R.id.ll_homesvtimeline)).getChildAt(0);
		// Returns an empty string when there is no row, so waits can poll before the timeline has
		// loaded.
		return row == null ? "" : text(row, id);
	}

	@Test
	public void circleTimelinePagesFiltersByTypeAndMonthAndRefreshes() {
		State.Circle c = s.addCircle(me, "读书会");
		post(s, c, me, 1, "周末读书");
		post(s, c, me, 2, "下周停课");
		// Eleven discussions plus the two posts above make 13 subjects in the circle.
		for (int i = 0; i < 11; i++) post(s, c, other, 0, "讨论" + i);
		MainTabActivity main = main();
		Home2Activity h2 = openCircle(main, 0);
		assertEquals("读书会", text(h2.getWindow().getDecorView(), R.id.tv_home_circles));
		App.waitFor(() -> rows(h2) >= 11); // 13 at once where the first page fits the screen
		// The newest post comes first, and 讨论10 was posted last.
		assertEquals("讨论10", firstRow(h2, R.id.tv_timeline_mainmsgcontent));
		// Scrolling to the bottom loads the next page; after all 13 the screen toasts that loading
		// is complete.
		h2.findViewById(R.id.sv_hometimeline).scrollTo(0, 100000);
		App.waitFor(() -> rows(h2) == 13);
		assertEquals("加载完毕", ShadowToast.getTextOfLatestToast());

		// The activity filter lists the single activity and shows a month chooser; the previous
		// month has no activities.
		h2.findViewById(R.id.rb_act).performClick();
		App.waitFor(() -> rows(h2) == 1 && firstRow(h2, R.id.tv_timeline_activityname).equals("周末读书"));
		assertEquals(View.VISIBLE, h2.findViewById(R.id.rl_home_choicemonth).getVisibility());
		h2.findViewById(R.id.btn_home_month_left).performClick();
		App.waitFor(() -> h2.findViewById(R.id.tv_timeline_nofeed).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(h2));

		// The notice filter lists one post; clicking it opens DiscussDetailActivity with type
		// "notice".
		h2.findViewById(R.id.rb_notice).performClick();
		App.waitFor(() -> rows(h2) == 1);
		((LinearLayout) h2.findViewById(R.id.ll_homesvtimeline)).getChildAt(0).performClick();
		Intent detail = shadowOf(h2).getNextStartedActivity();
		assertEquals(DiscussDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("notice", detail.getStringExtra("type"));

		h2.findViewById(R.id.rb_all).performClick();
		// Posted after switching back to all; the refresh button shows it at the top.
		post(s, c, other, 0, "新的讨论");
		h2.findViewById(R.id.btn_home2_refresh).performClick();
		App.waitFor(() -> firstRow(h2, R.id.tv_timeline_mainmsgcontent).equals("新的讨论"));
	}

	@Test
	public void currentActivityPagerChecksInAndHidesAndTitleSwitchesCircle() {
		State.Circle c = s.addCircle(me, "读书会"), run = s.addCircle(other, "跑步团");
		s.addMember(run, me);
		State.Subject act = post(s, c, me, 1, "周末读书");
		post(s, run, other, 0, "明早跑步");
		MainTabActivity main = main();
		Home2Activity h2 = openCircle(main, 0);
		View pager = h2.findViewById(R.id.vp_home2_actnow);
		// The pager shows an activity under way in this circle; its enroll button checks me in
		// directly.
		App.waitFor(() -> pager.getVisibility() == View.VISIBLE && pager.findViewById(R.id.btn_actnow_enroll) != null);
		assertEquals("周末读书", text(pager, R.id.tv_actnow_name));
		pager.findViewById(R.id.btn_actnow_enroll).performClick();
		App.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Boolean.TRUE, act.enrolled.get(me.id));
		pager.findViewById(R.id.btn_actnow_close).performClick();
		// Closing hides the pager and records "userId:activityId" in hiddenActs.
		App.waitFor(() -> pager.getVisibility() == View.GONE && s.hiddenActs.contains(me.id + ":" + act.id));

		h2.findViewById(R.id.tv_home_circles).performClick();
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_home_circle);
		pop.performItemClick(null, 1, 0);
		assertEquals("跑步团", text(h2.getWindow().getDecorView(), R.id.tv_home_circles));
		App.waitFor(() -> rows(h2) > 0 && firstRow(h2, R.id.tv_timeline_mainmsgcontent).equals("明早跑步"));
	}

	@Test
	public void myCirclesAllOrManagedOpenDetails() {
		State.Circle c = s.addCircle(me, "读书会");
		s.addMember(s.addCircle(other, "跑步团"), me);
		MainTabActivity main = main();
		main.rb_setting.performClick();
		tab(main).findViewById(R.id.rl_own_mycircle).performClick();
		Activity mine = Robolectric.buildActivity(MycircleActivity.class, App.nextStarted(main)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lv_mycircle);
		App.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		mine.findViewById(R.id.rb_circle_admin).performClick();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Clicking a managed circle starts its details with the circle id as a string under "cid".
		assertEquals("" + c.id, shadowOf(mine).getNextStartedActivity().getStringExtra("cid"));
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
