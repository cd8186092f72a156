/*
 * Robolectric tests of the circle screens against the backend State from App.server(). Each test
 * adds data to that state, signs in through App, drives activities by clicking views, and checks
 * both the screen and what the backend recorded. Field initialisers run again for each test
 * instance, adding an owner, a second user and a circle owned by the owner.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;

/** A circle's details, joining, members, removing a member, creating a circle. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	State s = App.server();
	/**
	 * addUser takes phone, password and display name; the signIn calls use the same phone and
	 * password pairs.
	 */
	State.User owner = s.addUser("13800000001", "secret1", "圈主"), me = s.addUser("13800000002", "secret2", "李四");
	State.Circle c = s.addCircle(owner, "读书会");

	/**
	 * setup takes the activity through create, start, resume and visible before returning it.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	CircleDetailActivity detail() {
		CircleDetailActivity a = start(CircleDetailActivity.class, new Intent().putExtra("cid", "" + c.id).putExtra("cname", c.name));
		App.waitFor(() -> a.findViewById(R.id.ll_cd_setting).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void detailsShowTheButtonsMembershipAllows() {
		c.introduce = "每月读一本书";
		// Privacy 1 shows a non-member the join frame, but unclickable and with text saying only
		// members' invitations allow applying.
		c.privacy = 1;
		App.signIn("13800000002", "secret2");
		CircleDetailActivity a = detail();
		// The owner counts as a member, so the circle starts with a size of 1.
		assertEquals("1人", ((TextView) a.findViewById(R.id.tv_cd_size)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_cd_join).getVisibility());
		assertEquals("圈子成员邀请方可申请加入", ((TextView) a.findViewById(R.id.tv_cd_join)).getText().toString());
		assertFalse(a.findViewById(R.id.fl_cd_join).isClickable());
		assertEquals(View.GONE, a.findViewById(R.id.fl_cd_cmenber).getVisibility());
		a.findViewById(R.id.rl_circle_introduce).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		CircleIntroduceActivity intro = start(CircleIntroduceActivity.class, next);
		assertEquals("每月读一本书", ((TextView) intro.findViewById(R.id.tv_circle_introducedetail)).getText().toString());
		// After joining on the backend, reopening shows the member and invite frames and hides
		// join; privacy 2 then hides invite as well.
		s.addMember(c, me);
		a = detail();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_cd_cmenber).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_cd_invate).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.fl_cd_join).getVisibility());
		c.privacy = 2;
		assertEquals(View.GONE, detail().findViewById(R.id.fl_cd_invate).getVisibility());
	}

	@Test
	public void applyToJoinThroughTheTermsAndTheForm() {
		c.demand = "须为本市读者";
		// Two multi-select circle fields follow the system fields, whose first row is the name
		// field.
		c.fields.add(new State.Field("圈子资料", "擅长", "select:multi", 0, "书法", "绘画"));
		c.fields.add(new State.Field("圈子资料", "爱好", "select:multi", 0, "跑步", "游泳"));
		App.signIn("13800000002", "secret2");
		CircleDetailActivity a = detail();
		a.findViewById(R.id.fl_cd_join).performClick();
		JoinArgumentActivity terms = start(JoinArgumentActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("须为本市读者", ((TextView) terms.findViewById(R.id.tv_cja_content)).getText().toString());
		terms.findViewById(R.id.btn_cja_ok).performClick();
		JoinActivity join = start(JoinActivity.class, shadowOf(terms).getNextStartedActivity());
		LinearLayout sys = (LinearLayout) join.findViewById(R.id.ll_reg_sysinfo);
		App.waitFor(() -> sys.getChildCount() > 0);
		EditText name = (EditText) sys.getChildAt(0).findViewById(R.id.tv_rf_etvalue);
		// With the name cleared, submit is refused with the name-required toast.
		name.setText("");
		join.findViewById(R.id.btn_join_submit).performClick();
		assertEquals("姓名是必填项", ShadowToast.getTextOfLatestToast());
		name.setText("李四");
		((EditText) MeTest.row(join, "所在部门").findViewById(R.id.tv_rf_etvalue)).setText("\"校友\"办\\");
		assertEquals("书法", MeTest.pickMulti(join, "擅长", 0));
		((EditText) join.findViewById(R.id.et_join_remark)).setText("我爱读书");
		join.findViewById(R.id.btn_join_submit).performClick();
		App.waitFor(() -> join.isFinishing());
		assertEquals("资料已提交,请耐心等待圈主审核", ShadowToast.getTextOfLatestToast());
		// The applicant is stored as an unconfirm membership holding the form values, and the
		// remark becomes the first to-do.
		assertEquals("unconfirm", s.members.get(s.members.size() - 1).type);
		assertEquals("\"校友\"办\\", s.members.get(s.members.size() - 1).values.get("所在部门"));
		assertEquals(Arrays.asList("书法"), s.members.get(s.members.size() - 1).values.get("擅长"));
		assertEquals("我爱读书", s.todos.get(0).content);
	}

	MenberListActivity members(boolean manager) {
		MenberListActivity a = start(MenberListActivity.class, new Intent().putExtra("circleid", "" + c.id).putExtra("cname", c.name)
				.putExtra("hideInvite", true).putExtra("isManager", manager));
		App.waitFor(() -> a.findViewById(R.id.pb_loadmenberlist).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void membersArePagedAndOpenProfileSearchAndInvite() {
		s.addMember(c, me);
		// Besides the owner, 10 members are added, 11 in all.
		for (int i = 0; i < 9; i++) s.addMember(c, s.addUser(null, null, "成员" + i));
		App.signIn("13800000002", "secret2");
		MenberListActivity a = members(false);
		ListView lv = (ListView) a.findViewById(R.id.lv_menbertlist);
		assertEquals(10 + 2, lv.getCount()); // search bar, 10 rows, the loading footer
		lv.setSelection(lv.getCount() - 1);
		// 11 + 1 is the search bar and all 11 rows once the footer has gone.
		App.waitFor(() -> lv.getCount() == 11 + 1);
		// Position 0 is the search bar, so 2 is the second listed member, which the profile extra
		// shows to be the signed-in user.
		lv.performItemClick(null, 2, 0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("" + me.id, profile.getStringExtra("target_uid"));
		a.findViewById(R.id.btn_menber_invite).performClick();
		assertEquals(FriendInviteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.et_menber_serach).performClick();
		assertEquals(SearchMenberActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void managerRemovesAMember() {
		s.addMember(c, me);
		App.signIn("13800000001", "secret1");
		MenberListActivity a = members(true);
		ListView lv = (ListView) a.findViewById(R.id.lv_menbertlist);
		// Builds row 2's view directly and taps its arrow, which opens a choice dialog; item 1 is
		// the removal, confirmed with the positive button.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.btn_menber_arrows).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The drop to 2 shows the removed row has left the list.
		App.waitFor(() -> lv.getCount() == 2);
		assertEquals("已将该成员移出圈子", ShadowToast.getTextOfLatestToast());
		assertFalse(s.members.stream().anyMatch(m -> m.uid == me.id));
	}

	@Test
	public void createACircleThenInvite() {
		App.signIn("13800000002", "secret2");
		CreateCircleActivity a = start(CreateCircleActivity.class, new Intent());
		((EditText) a.findViewById(R.id.ed_circlename)).setText("摄影爱好者");
		((EditText) a.findViewById(R.id.ed_introdution)).setText("周末外拍");
		a.findViewById(R.id.btn_build_circle).performClick();
		// Submitting before a trade is chosen is refused with a choose-trade toast.
		assertEquals("请选择行业", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rlt_hangy).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The picker is opened in create-circle mode.
		assertEquals(FilterActivity.CREATE_CIRCLE, pick.getIntExtra(FilterActivity.FLAG, 0));
		FilterActivity f = start(FilterActivity.class, pick);
		ListView lv = (ListView) f.findViewById(R.id.lv_filter);
		App.waitFor(() -> lv.getCount() > 0);
		// Position 2 in the filter list becomes trade 3 on the backend and the label 教育 on the
		// form.
		lv.performItemClick(null, 2, 0);
		f.findViewById(R.id.btn_filter_finish).performClick();
		// The picker's result is handed back to the form by hand through receiveResult.
		shadowOf(a).receiveResult(pick, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals("教育", ((TextView) a.findViewById(R.id.tv_hangy)).getText().toString());
		((Spinner) a.findViewById(R.id.sp_join_type)).setSelection(1);
		a.findViewById(R.id.btn_build_circle).performClick();
		Intent invite = App.nextStarted(a);
		State.Circle made = s.circles.values().stream().filter(x -> x.name.equals("摄影爱好者")).findFirst().get();
		assertEquals("3", made.trade);
		assertEquals(1, made.privacy);
		// The newest membership records the creator as manager.
		assertEquals("manager", s.members.get(s.members.size() - 1).type);
		// After creation the app goes straight to inviting friends, with the new circle's name on
		// that screen.
		assertEquals(FriendInviteActivity.AUTOLOCATION, invite.getIntExtra("type", 0));
		FriendInviteActivity fi = start(FriendInviteActivity.class, invite);
		assertEquals("摄影爱好者", ((TextView) fi.findViewById(R.id.tv_invitefriend_cname)).getText().toString());
	}
}
