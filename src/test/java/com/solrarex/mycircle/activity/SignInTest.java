package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

/** A refused saved login, phone sign-in, third-party sign-in, binding and new accounts. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String next(Activity a) {
		return App.nextStarted(a).getComponent().getClassName();
	}

	/** The sign-in options, as the launcher opens them with no saved login. */
	static LoginOptionsActivity options() {
		return start(LoginOptionsActivity.class, App.nextStarted(start(WelcomeActivity.class, null)));
	}

	/** The next activity a started for a result, taken from its started activities. */
	static ShadowActivity.IntentForResult forResult(Activity a) {
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Taps a third-party option on the sign-in screen and lets the stand-in SDK's page answer; returns the screen opened next. */
	static Intent thirdParty(LoginOptionsActivity o, int option) throws Exception {
		click(o, option);
		Intent next = App.nextStarted(o);
		if (next.getComponent().getClassName().startsWith("com.tencent.")) {
			ShadowActivity.IntentForResult sdk = shadowOf(o).getNextStartedActivityForResult();
			Activity page = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			if (sdk.requestCode >= 0) shadowOf(o).receiveResult(next, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
			next = App.nextStarted(o);
		}
		return next;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the avatar, chooses the album, hands back a picture as its crop does, and confirms it on ImageRoateActivity. */
	static void pickAvatar(Activity a, int id) throws Exception {
		click(a, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult album = forResult(a);
		File f = new File(((Uri) album.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult rotate = forResult(a);
		ImageRoateActivity r = start(ImageRoateActivity.class, rotate.intent);
		click(r, R.id.btn_preview_submit);
		shadowOf(a).receiveResult(rotate.intent, shadowOf(r).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A saved login the server refuses shows the reason and the sign-in options. */
	@Test
	public void refusedSavedLoginOpensOptions() {
		App.server().addUser("13800000001", "secret1", "张三");
		RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
				.putInt("logintype", 0).putInt("loginout", 0).putString("phonenum", "13800000001").putString("pwd", "wrong").commit();
		assertEquals(LoginOptionsActivity.class.getName(), next(start(WelcomeActivity.class, null)));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	/** Phone and password from the options screen; empty password and wrong password are refused. */
	@Test
	public void phoneSignIn() {
		State s = App.server();
		s.addUser("13800000002", "secret2", "李四");
		LoginOptionsActivity o = options();
		click(o, R.id.rlt_phone);
		LoginActivity l = start(LoginActivity.class, App.nextStarted(o));
		type(l, R.id.et_login_id, "13800000002");
		click(l, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(l, R.id.et_login_pwd, "nope");
		click(l, R.id.btn_login);
		App.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(l, R.id.et_login_pwd, "secret2");
		click(l, R.id.btn_login);
		assertEquals(MainTabActivity.class.getName(), next(l));
		assertEquals("13800000002", l.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("phonenum", ""));
		// the session is kept in the app's own folder, not on the shared storage
		assertTrue(l.getDatabasePath("mycircle.db").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MyCircle/user/data/mycircle.db").exists());
	}

	/** A first-time Sina account is bound to a phone account, then signs in straight away. */
	@Test
	public void sinaFirstTimeBindsPhoneAccount() throws Exception {
		State s = App.server();
		State.User u = s.addUser("13800000003", "secret3", "王五");
		Intent bor = thirdParty(options(), R.id.rlt_sina);
		assertEquals(BindOrRegistActivity.class.getName(), bor.getComponent().getClassName());
		BindOrRegistActivity b = start(BindOrRegistActivity.class, bor);
		click(b, R.id.rlt_bind);
		LoginBindPhoneActivity p = start(LoginBindPhoneActivity.class, App.nextStarted(b));
		click(p, R.id.btn_bind);
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		type(p, R.id.ed_phone, "13800000003");
		type(p, R.id.ed_pwd, "secret3");
		click(p, R.id.btn_bind);
		LoginBindSuccessActivity ok = start(LoginBindSuccessActivity.class, App.nextStarted(p));
		click(ok, R.id.btn_enter);
		assertEquals(MainTabActivity.class.getName(), next(ok));
		assertEquals(u.id, s.bindings.get(0).uid);
		assertEquals(MainTabActivity.class.getName(), thirdParty(start(LoginOptionsActivity.class, null), R.id.rlt_sina).getComponent().getClassName());
	}

	/** A first-time Tencent Weibo account becomes a new account, with a nickname and an avatar from the album. */
	@Test
	public void tencentFirstTimeCreatesAccount() throws Exception {
		State s = App.server();
		Intent bor = thirdParty(options(), R.id.rlt_tx);
		BindOrRegistActivity b = start(BindOrRegistActivity.class, bor);
		click(b, R.id.rlt_regist);
		LoginUserInfoCommitActivity c = start(LoginUserInfoCommitActivity.class, App.nextStarted(b));
		assertEquals("圈友腾讯", ((EditText) c.findViewById(R.id.ed_nick)).getText().toString());
		type(c, R.id.ed_nick, "");
		click(c, R.id.btn_enter);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// entered while the avatar upload waits to try again
		App.whileServerFails(() -> pickAvatar(c, R.id.rlt_usertitle));
		type(c, R.id.ed_nick, "小&腾");
		click(c, R.id.btn_enter);
		assertEquals(MainTabActivity.class.getName(), next(c));
		State.User u = s.users.values().iterator().next();
		assertEquals("小&腾", u.name());
		assertEquals(s.uploads.keySet().iterator().next(), u.avatar);
	}

	/** A Tencent token found expired is authorized again; backing out of that page leaves the options usable. */
	@Test
	public void expiredTencentTokenAuthorizesAgain() throws Exception {
		App.server();
		LoginOptionsActivity o = options();
		click(o, R.id.rlt_tx);
		Intent page = App.nextStarted(o);
		OAuthV2 stale = (OAuthV2) page.getSerializableExtra("oauth");
		stale.setAccessToken("expired");
		shadowOf(o).receiveResult(page, 2, new Intent().putExtra("oauth", stale));
		page = App.nextStarted(o);
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), page.getComponent().getClassName());
		shadowOf(o).receiveResult(page, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, o.findViewById(R.id.rlt_tx).getVisibility());
	}

	/** A first-time QQ account skips binding and becomes a new account. */
	@Test
	public void qqFirstTimeSkipsBinding() throws Exception {
		State s = App.server();
		Intent bor = thirdParty(options(), R.id.rlt_qq);
		assertEquals("圈友QQ", bor.getStringExtra("nick"));
		BindOrRegistActivity b = start(BindOrRegistActivity.class, bor);
		click(b, R.id.rlt_bind);
		LoginBindPhoneActivity p = start(LoginBindPhoneActivity.class, App.nextStarted(b));
		click(p, R.id.btn_skip);
		LoginUserInfoCommitActivity c = start(LoginUserInfoCommitActivity.class, App.nextStarted(p));
		click(c, R.id.btn_enter);
		assertEquals(MainTabActivity.class.getName(), next(c));
		assertEquals(4, s.bindings.get(0).type);
		assertEquals("圈友QQ", s.users.values().iterator().next().name());
	}

	/** On the screen a failed profile load opens, retrying signs a bound Tencent Weibo account in; starting over clears the saved authorization. */
	@Test
	public void retryProfileOrStartOver() throws Exception {
		State s = App.server();
		thirdParty(options(), R.id.rlt_tx);
		State.Binding b = new State.Binding();
		b.type = 1;
		b.openid = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
		b.uid = s.addUser("13800000005", "secret5", "赵六").id;
		s.bindings.add(b);
		LoginGetOPUserInfoActivity g = start(LoginGetOPUserInfoActivity.class, null);
		assertEquals(View.INVISIBLE, g.findViewById(R.id.tv_alert).getVisibility()); // shown only after a failed load
		click(g, R.id.btn_get);
		assertEquals(MainTabActivity.class.getName(), next(g));
		g = start(LoginGetOPUserInfoActivity.class, null);
		click(g, R.id.btn_relogin);
		assertEquals(LoginOptionsActivity.class.getName(), next(g));
		assertEquals(-1, g.getSharedPreferences("logindata", Context.MODE_PRIVATE).getInt("type", 0));
	}
}
