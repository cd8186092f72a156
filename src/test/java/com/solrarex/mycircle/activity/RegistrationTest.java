package com.solrarex.mycircle.activity;

import static com.solrarex.mycircle.activity.SignInTest.click;
import static com.solrarex.mycircle.activity.SignInTest.start;
import static com.solrarex.mycircle.activity.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import com.solrarex.mycircle.robo.App;
import com.solrarex.mycircle.util.Secrect;

/** Registration with a phone number and its checks, asking for the code by SMS, the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/** Sign-in options → phone → 注册: step 1 opened from the login screen. */
	static Regist1Activity step1() {
		LoginOptionsActivity o = SignInTest.options();
		click(o, R.id.rlt_phone);
		LoginActivity l = start(LoginActivity.class, App.nextStarted(o));
		click(l, R.id.btn_login_registor);
		return start(Regist1Activity.class, App.nextStarted(l));
	}

	static String err(Regist1Activity r) {
		return ((TextView) r.findViewById(R.id.tv_step1_err)).getText().toString();
	}

	/** The code the server texted, a name, a password and an album avatar make an account and open the main tabs. */
	@Test
	public void registerWithPhone() throws Exception {
		State s = App.server();
		Regist1Activity r1 = step1();
		type(r1, R.id.et_step1_phone, "1380000009");
		click(r1, R.id.btn_reg_getveri);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		Regist3Activity r3 = step2(s, r1, "13800000009");
		click(r3, R.id.btn_finish);
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		SignInTest.pickAvatar(r3, R.id.img_add);
		click(r3, R.id.btn_finish);
		assertEquals(MainTabActivity.class.getName(), App.nextStarted(r3).getComponent().getClassName());
		State.User u = s.users.values().iterator().next();
		assertEquals("新用户", u.name());
		assertEquals(Secrect.getMD5Str("abc123").toLowerCase(), u.pwd);
		assertEquals(s.uploads.keySet().iterator().next(), u.avatar);
	}

	/** Step 1 with the code the server texted to phone; step 2 filled in but for the avatar. */
	static Regist3Activity step2(State s, Regist1Activity r1, String phone) {
		type(r1, R.id.et_step1_phone, phone);
		click(r1, R.id.btn_reg_getveri);
		App.waitFor(() -> ((TextView) r1.findViewById(R.id.btn_reg_getveri)).getText().toString().startsWith("获取中"));
		type(r1, R.id.et_verificationcode, s.codeFor(phone));
		click(r1, R.id.btn_next);
		Regist3Activity r3 = start(Regist3Activity.class, App.nextStarted(r1));
		type(r3, R.id.et_reg3_name, "新用户");
		type(r3, R.id.et_reg3_pwd, "abc123");
		type(r3, R.id.et_reg3_repwd, "abc123");
		return r3;
	}

	/** While the server keeps failing, the avatar upload gives up and finishing ends with the network message. */
	@Test
	public void finishEndsWhileTheServerFails() throws Exception {
		State s = App.server();
		Regist3Activity r3 = step2(s, step1(), "13800000012");
		App.whileServerFails(() -> {
			SignInTest.pickAvatar(r3, R.id.img_add);
			click(r3, R.id.btn_finish);
			App.waitFor(() -> "当前网络不可用，请检查您的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Registration's checks: next before a code, a registered number, a wrong code; then the password rules in their order. */
	@Test
	public void registrationChecks() throws Exception {
		State s = App.server();
		s.addUser("13800000010", "secret", "老用户");
		Regist1Activity r1 = step1();
		type(r1, R.id.et_step1_phone, "13800000010");
		type(r1, R.id.et_verificationcode, "1234");
		click(r1, R.id.btn_next);
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		click(r1, R.id.btn_reg_getveri);
		App.waitFor(() -> err(r1).equals("该手机号码已被注册,请使用其它手机号码！"));
		type(r1, R.id.et_step1_phone, "13800000011");
		click(r1, R.id.btn_reg_getveri);
		App.waitFor(() -> s.codeFor("13800000011") != null);
		String wrong = s.codeFor("13800000011").equals("1234") ? "4321" : "1234";
		type(r1, R.id.et_verificationcode, wrong);
		click(r1, R.id.btn_next);
		App.waitFor(() -> err(r1).equals("无效注册码或注册码已过期,请重新获取注册码！"));

		Regist3Activity r3 = start(Regist3Activity.class, new Intent());
		String[][] cases = {{"abc123", "abc124", "两次输入的密码不一致"}, {"abc12", "abc12", "密码长度错误"},
				{"123456", "123456", "密码不能为纯数字"}};
		type(r3, R.id.et_reg3_name, "新用户");
		for (String[] c : cases) {
			type(r3, R.id.et_reg3_pwd, c[0]);
			type(r3, R.id.et_reg3_repwd, c[1]);
			click(r3, R.id.btn_finish);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/** The help link opens an SMS to the service number asking for the code. */
	@Test
	public void askForCodeBySms() {
		App.server();
		Regist1Activity r1 = step1();
		click(r1, R.id.tv_sendmessage);
		Intent sms = shadowOf(r1).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13000000000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("无法获取验证码"));
	}

	/** Regist2Activity and UserAgreementActivity, which nothing opens, open when started; step 2 checks its code's length, and a new code it asks for goes on to step 3. */
	@Test
	public void unreachedScreensOpen() {
		State s = App.server();
		Regist2Activity r2 = start(Regist2Activity.class, new Intent().putExtra("mobile", "13800000013"));
		type(r2, R.id.et_step2_vericode, "12");
		click(r2, R.id.btn_reg2_checkveri);
		assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
		click(r2, R.id.btn_reg2_reget);
		App.waitFor(() -> s.codeFor("13800000013") != null);
		type(r2, R.id.et_step2_vericode, s.codeFor("13800000013"));
		App.waitFor(() -> { // checked again until the new session has come back too
			click(r2, R.id.btn_reg2_checkveri);
			App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			return shadowOf(r2).peekNextStartedActivity() != null;
		});
		assertEquals(Regist3Activity.class.getName(), App.nextStarted(r2).getComponent().getClassName());
		UserAgreementActivity a = start(UserAgreementActivity.class, new Intent());
		assertEquals("http://m.circlehub.example/xy", shadowOf((android.webkit.WebView) a.findViewById(R.id.user_agreement_web)).getLastLoadedUrl());
	}
}
