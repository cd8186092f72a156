/*
 * Tests the settings screen of a signed-in user with Robolectric, against a stub backend whose
 * State each test resets and then inspects. Most tests start from settings(), which creates a
 * phone user, signs in the way the app does at launch, opens Me and follows the settings button's
 * intent, so it sets s and u before the test reads them. Each test checks the screen's reaction
 * (toasts, dialogs, started activities, visibility) and the lasting effect in server state, shared
 * preferences or files.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.Secrect;

/** Me → 设置, and the square guide. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set by settings() or by the test itself; tests change it (latestVersion) and read it back
	 * (apk bytes, bindings).
	 */
	State s;
	/**
	 * Only settings() sets it; its pwd field is read after the password change.
	 */
	State.User u;

	/** Signs in with a phone account and opens Me → 设置. */
	SettingActivity settings() {
		s = App.server();
		u = s.addUser("13800000001", "secret1", "张三");
		// App.signIn saves the phone login in the USER preferences and runs WelcomeActivity,
		// returning the intent for the main tabs, which MeTest.me turns into the Me screen.
		OwnActivity own = MeTest.me(App.signIn("13800000001", "secret1"));
		own.findViewById(R.id.btn_own_setting).performClick();
		// Built from the intent the Me screen started, so the settings screen gets whatever extras
		// that screen put on it.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, the same mode App and SignInTest use for the "USER" file.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static void type(SettingChangePasswordActivity c, String old, String new1, String new2) {
		((EditText) c.findViewById(R.id.setting_older_p)).setText(old);
		((EditText) c.findViewById(R.id.setting_new_p1)).setText(new1);
		((EditText) c.findViewById(R.id.setting_new_p2)).setText(new2);
		// Submits at once, so each call is one attempt with all three fields replaced.
		c.findViewById(R.id.btn_setting_submit).performClick();
	}

	@Test
	public void passwordIsChanged() {
		SettingActivity set = settings();
		set.findViewById(R.id.fl_updatepwd).performClick();
		SettingChangePasswordActivity c = Robolectric.buildActivity(SettingChangePasswordActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		type(c, "secret1", "secret2", "secret3");
		// The mismatch toast is already there right after the click, with no waiting.
		assertEquals("两次输入密码不匹配，重新输入", ShadowToast.getTextOfLatestToast());
		type(c, "secret1", "secret2", "secret2");
		// The matching attempt answers asynchronously, so the looper is pumped until the success
		// toast appears.
		App.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(c.isFinishing());
		// The server keeps an MD5 hex digest of the password, compared without regard to letter
		// case.
		assertTrue(Secrect.getMD5Str("secret2").equalsIgnoreCase(u.pwd));
		// The new plain password is also saved locally, where the launch sign-in reads it.
		assertEquals("secret2", prefs("USER").getString("pwd", null));
	}

	/** An account made from a Weibo sign-in has no password to change. */
	@Test
	public void noPasswordChangeWithoutPassword() {
		s = App.server();
		State.Binding b = new State.Binding();
		// The bound user has no phone number or password.
		b.type = 2; b.openid = "1850000001"; b.token = "t"; b.uid = s.addUser(null, null, "王五").id;
		s.bindings.add(b);
		// A saved login of type 2 with the binding's openid and token, so the launch signs in
		// through the binding.
		prefs("USER").edit().putInt("logintype", 2).putInt("loginout", 0).putString("openid", b.openid).putString("accesstoken", "t").commit();
		App.nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, set.findViewById(R.id.fl_updatepwd).getVisibility());
	}

	@Test
	public void newVersionIsOfferedAndDownloaded() throws Exception {
		SettingActivity set = settings();
		// another app's update broadcast, without the app's permission, offers nothing
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(set.getPackageManager()).installPackage(other);
		// Sent from another installed package's context; the unchanged latest dialog below shows
		// the receiver offered nothing.
		set.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(SettingActivity.UPDATE_ACTION).putExtra("flag", 1).putExtra("url", "http://elsewhere.example/x.apk"));
		// Delivers the broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		set.findViewById(R.id.fl_updatenotify).performClick();
		// With latestVersion unset, the server reports nothing newer.
		App.waitFor(() -> "您的版本已经是最新".equals(ShadowToast.getTextOfLatestToast()));
		// Once latestVersion is set, the next check offers an update dialog.
		s.latestVersion = "1.1";
		set.findViewById(R.id.fl_updatenotify).performClick();
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update_ok) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update_ok).performClick();
		// Tapping OK downloads the apk and starts an installer intent whose data path is the saved
		// file.
		Intent install = App.nextStarted(set);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(s.apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		// kept in the app's own folder, not in shared storage
		assertTrue(install.getData().getPath().startsWith(set.getExternalFilesDir(null).getPath()));
	}

	@Test
	public void aboutShowsItsPage() throws Exception {
		SettingActivity set = settings();
		set.findViewById(R.id.fl_about).performClick();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/about/about-and.html", shadowOf((WebView) a.findViewById(R.id.about_web)).getLastLoadedUrl());
		// Opening the asset proves the loaded page exists in the package.
		a.getAssets().open("about/about-and.html").close();
	}

	@Test
	public void signOutForgetsTheLogin() {
		SettingActivity set = settings();
		set.findViewById(R.id.fl_logout).performClick();
		assertEquals(LoginOptionsActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
		// After sign-out the stored uid is gone, and a fresh launch goes back to the sign-in
		// options.
		assertNull(DBUtil.getUid());
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginOptionsActivity.class.getName(), App.nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void squareGuideClosesOnATap() {
		ActivityController<GuideGCActivity> g = Robolectric.buildActivity(GuideGCActivity.class).setup();
		g.get().findViewById(R.id.rlt_guide).performClick();
		App.waitFor(() -> g.get().isFinishing());
		// The flag is checked after the activity is destroyed, so it outlives the screen.
		g.destroy();
		assertTrue(prefs("USER").getBoolean("gc_guided", false));
	}
}
