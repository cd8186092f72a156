/*
 * Drives the Me tab and the profile form end to end under Robolectric, against a server whose
 * State the tests seed and then read back. Each test calls own() first, which fills s and u, signs
 * u in and returns the Me tab hosted inside MainTabActivity; edit() then opens the profile form
 * from that tab and keeps the starting intent in open, so a result can later be handed back to Me.
 * row, field and pickMulti find form rows by the field name stored as each row's tag and work the
 * same way on the profile form and on the circle form.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

/** The Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	/**
	 * Server state for the current test, set by own(); tests add fields, circles and members to it
	 * and read back what the app saved.
	 */
	State s;
	/**
	 * The signed-in user; its map f holds the custom profile values that the Me tab and the form
	 * show.
	 */
	State.User u;

	/** Signs u in and opens the Me tab. */
	OwnActivity own() {
		s = App.server();
		u = s.addUser("13800000001", "secret1", "张三");
		// Me reads the company and the job from these custom fields, as meTabShowsMyProfile checks
		// against tv_own_cname and tv_own_job.
		u.f.put("公司名称", "星辰科技");
		u.f.put("职位", "工程师");
		return me(App.signIn("13800000001", "secret1"));
	}

	/** Opens the main tabs and taps Me. */
	static OwnActivity me(Intent main) {
		// setup() runs the activity through its create, start and resume steps, so the tab bar
		// exists before the Me button is clicked.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		tabs.findViewById(R.id.rdo_user).performClick();
		// Each tab runs as a child activity, so the Me screen is taken from the local activity
		// manager, not from the started-intents queue.
		return (OwnActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabShowsMyProfile() {
		OwnActivity own = own();
		App.waitFor(() -> text(own, R.id.tv_own_cname).equals("星辰科技"));
		assertEquals("张三", text(own, R.id.tv_own_myname));
		assertEquals("工程师", text(own, R.id.tv_own_job));
		// away to another tab and back: still one refresh receiver
		own.getParent().findViewById(R.id.rdo_home).performClick();
		own.getParent().findViewById(R.id.rdo_user).performClick();
		// Receivers are counted for the refresh action that editedProfileIsSavedAndShown also
		// broadcasts; a second registration on return to the tab would make this 2.
		assertEquals(1, shadowOf(own.getApplication()).getReceiversForIntent(new Intent("com.solrarex.mycircle.refresh.own")).size());
	}

	@Test
	public void albumPictureBecomesMyAvatar() throws Exception {
		OwnActivity own = own();
		own.findViewById(R.id.btn_own_head).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the head-picture dialog is the album choice; it starts the picker intent that
		// is read on the next line.
		shadowOf(pick).clickOnItem(0);
		Intent album = shadowOf(own).getNextStartedActivity();
		// The app stores the target picture path under "picpath" in the "USER" preferences, and
		// the test writes an 80×60 JPEG at that path so that a picture is there when the result
		// comes back.
		String path = own.getSharedPreferences("USER", 0).getString("picpath", "");
		// The directory may not exist yet in the test file system, so the parent directories are
		// created before the write.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK comes back with no data intent, so the only picture on offer is the file at
		// the saved path.
		shadowOf(own).receiveResult(album, Activity.RESULT_OK, null);
		Intent rotate = shadowOf(own).getNextStartedActivity();
		ImageRoateActivity r = Robolectric.buildActivity(ImageRoateActivity.class, rotate).setup().get();
		r.findViewById(R.id.btn_preview_submit).performClick();
		// The rotate screen's own result is not passed on; RESULT_OK alone is returned to Me for
		// the rotate request.
		shadowOf(own).receiveResult(rotate, Activity.RESULT_OK, null);
		App.waitFor(() -> u.avatar != null);
		// The avatar id the user now holds must be a key in the server's upload map, which proves
		// the bytes reached the server.
		assertNotNull(s.uploads.get(u.avatar));
	}

	/** Offline, the avatar upload gives up and closes its dialog, on Me and on the profile form. */
	@Test
	public void failedAvatarUploadClosesItsDialog() throws Exception {
		OwnActivity own = own();
		EditProfileActivity e = edit(own);
		// Setting no active network makes the device look offline for both screens.
		shadowOf((ConnectivityManager) own.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The same pick-and-wait runs on Me and then on the form, each time with that screen's own
		// button id.
		for (Activity a : new Activity[] {own, e}) {
			SignInTest.pickAvatar(a, R.id.btn_own_head);
			App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// Neither attempt may leave an avatar on the user.
		assertNull(u.avatar);
	}

	/** The form row of field name on a profile form. */
	static View row(Activity e, String name) {
		// The three containers are searched in order: base info, system fields, circle fields; a
		// container the screen lacks is null and is skipped by the loop guard.
		for (int id : new int[] {R.id.profile_base_info, R.id.ll_reg_sysinfo, R.id.ll_reg_cirinfo}) {
			ViewGroup g = (ViewGroup) e.findViewById(id);
			// Rows are matched on the tag stored under the key tv_rf_etname, not on any visible
			// text; the first match wins.
			for (int i = 0; g != null && i < g.getChildCount(); i++)
				if (name.equals(g.getChildAt(i).getTag(R.id.tv_rf_etname))) return g.getChildAt(i);
		}
		return null;
	}

	static EditText field(EditProfileActivity e, String name) {
		// row returns null when no row has the name, so this call is meant only for fields known
		// to be on the form.
		return (EditText) row(e, name).findViewById(R.id.tv_rf_etvalue);
	}

	/** Taps the multi-select field name, checks its option at index and closes the dialog; gives that option's label. */
	static String pickMulti(Activity a, String name, int index) {
		row(a, name).findViewById(R.id.tv_rf_etvalue).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The label is read from the adapter before the click, so the caller can compare it with
		// what the server stores later.
		String label = d.getListView().getAdapter().getItem(index).toString();
		shadowOf(d).clickOnItem(index);
		d.dismiss();
		return label;
	}

	/** Me → 编辑资料, once the form has loaded. */
	EditProfileActivity edit(OwnActivity own) {
		own.findViewById(R.id.btn_own_editProfile).performClick();
		// open is kept so that editedProfileIsSavedAndShown can route the form's result back to
		// Me.
		open = shadowOf(own).getNextStartedActivity();
		EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
		// The form fills in asynchronously, and the company row shows that the base-info rows are
		// built.
		App.waitFor(() -> row(e, "公司名称") != null);
		return e;
	}

	Intent open;

	/** The first category is not 基本信息 here: a required multi-select and then 姓名 are asked for in turn. */
	@Test
	public void editedProfileIsSavedAndShown() throws Exception {
		OwnActivity own = own();
		// Inserted at index 0, this category comes before 基本信息; the 1 makes the field required, so
		// its toast comes before the one for 姓名.
		s.systemFields.add(0, new State.Field("其他-个人兴趣", "特长", "select:multi", 1, "唱歌", "跳舞"));
		EditProfileActivity e = edit(own);
		// a refresh that fails keeps the profile that Me shows
		App.whileServerFails(() -> own.sendBroadcast(new Intent("com.solrarex.mycircle.refresh.own")));
		// each multi-select field offers its own options
		assertEquals("运动", pickMulti(e, "兴趣爱好", 1));
		// The failed refresh just above must not have emptied the form's company value.
		assertEquals("星辰科技", field(e, "公司名称").getText().toString());
		field(e, "姓名").setText("");
		e.findViewById(R.id.btn_join_submit).performClick();
		assertEquals("特长是必填项", ShadowToast.getTextOfLatestToast());
		assertEquals("唱歌", pickMulti(e, "特长", 0));
		e.findViewById(R.id.btn_join_submit).performClick();
		assertEquals("姓名是必填项", ShadowToast.getTextOfLatestToast());
		field(e, "姓名").setText("张三丰");
		field(e, "公司名称").setText("月光科技");
		e.findViewById(R.id.btn_join_submit).performClick();
		// A successful save finishes the form, so this waits for the server round trip.
		App.waitFor(() -> e.isFinishing());
		assertEquals("月光科技", u.company());
		assertEquals("张三丰", u.name());
		// Index 1 of 兴趣爱好, picked above, is 运动, and it is stored as a one-element list.
		assertEquals(Arrays.asList("运动"), u.f.get("兴趣爱好"));
		// The form's result code and intent are passed to Me as the answer to the intent kept in
		// open.
		shadowOf(own).receiveResult(open, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("月光科技", text(own, R.id.tv_own_cname));
	}

	@Test
	public void weiboAccountsAreLinked() {
		EditProfileActivity e = edit(own());
		// Binding Sina finishes from the row click alone; no other screen is started.
		row(e, "新浪微博").performClick();
		App.waitFor(() -> "恭喜你，您的新浪微博已绑定".equals(ShadowToast.getTextOfLatestToast()));
		row(e, "腾讯微博").performClick();
		Intent auth = shadowOf(e).getNextStartedActivity();
		// Tencent goes through the OAuth web view, which is built from the started intent, and its
		// result is then handed back to the form.
		Activity web = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, auth).setup().get();
		shadowOf(e).receiveResult(auth, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		App.waitFor(() -> "恭喜你，您的腾讯微博已绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("@circlefriend", ((TextView) row(e, "腾讯微博").findViewById(R.id.tv_rf_etvalue_click)).getText().toString());
		// Each link adds one binding, so there are two, and the second, Tencent, belongs to u.
		assertEquals(2, s.bindings.size());
		assertEquals(u.id, s.bindings.get(1).uid);
	}

	@Test
	public void circleFieldsAreFilledIn() {
		OwnActivity own = own();
		// The circle is owned by a second user, and u is only a member; m holds u's circle values.
		State.Circle c = s.addCircle(s.addUser("13800000002", "secret2", "李四"), "校友会");
		State.Member m = s.addMember(c, u);
		// The 0 leaves 擅长 optional, while 爱好, added with 1, must be chosen before saving.
		c.fields.add(new State.Field("圈子资料", "擅长", "select:multi", 0, "书法", "绘画"));
		c.fields.add(new State.Field("圈子资料", "爱好", "select:multi", 1, "跑步", "游泳"));
		EditProfileActivity e = edit(own);
		((ViewGroup) e.findViewById(R.id.ll_reg_cirinfo)).getChildAt(0).findViewById(R.id.tv_rf_etvalue).performClick();
		// Tapping the first row under circle info starts the circle form, which is built from that
		// started intent.
		CustomCircleActivity cc = Robolectric.buildActivity(CustomCircleActivity.class, shadowOf(e).getNextStartedActivity()).setup().get();
		App.waitFor(() -> row(cc, "所在部门") != null);
		((EditText) row(cc, "所在部门").findViewById(R.id.tv_rf_etvalue)).setText("\"校友\"办\\");
		assertEquals("书法", pickMulti(cc, "擅长", 0));
		cc.findViewById(R.id.btn_join_submit).performClick();
		assertEquals("爱好是必填项", ShadowToast.getTextOfLatestToast()); // nothing checked
		assertEquals("跑步", pickMulti(cc, "爱好", 0));
		cc.findViewById(R.id.btn_join_submit).performClick();
		App.waitFor(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Quotes and a backslash must come back unchanged from the server.
		assertEquals("\"校友\"办\\", m.values.get("所在部门"));
		assertEquals(Arrays.asList("书法"), m.values.get("擅长"));
	}
}
