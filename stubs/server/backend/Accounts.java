// Stand-in for the app's backend: A, accounts (sign-in, third-party bindings, phone registration with SMS code, password).
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;
import backend.State.Binding;
import backend.State.RegSession;
import backend.State.User;

final class Accounts {
	private Accounts() {}

	static void register() {
		route("/mobile/login", Accounts::login);
		route("/mobile/login/index", r -> signIn(State.S, 0, r));
		route("/mobile/login/bindWeiboAccount", Accounts::bind);
		route("/mobile/login/weiboRegister", Accounts::weiboRegister);
		route("/mobile/login/getRegisterCode", Accounts::getCode);
		route("/mobile/login/checkRegisterCode", Accounts::checkCode);
		route("/mobile/login/finishRegister", Accounts::finish);
		route("/mobile/login/changepassword", Accounts::changePassword);
	}

	/** Type 0 mobile+password, 3 e-mail+password, 1/2/4 a third-party account (-11 when not bound). */
	static Object login(Req r) { return signIn(State.S, r.i("type", 0), r); }

	static Object signIn(State st, int type, Req r) {
		User u;
		if (type == 0 || type == 3) {
			u = type == 0 ? st.byMobile(r.s("mobile")) : byEmail(st, r.s("email"));
			if (u == null) return err(-11, type == 0 ? "该手机号尚未注册" : "该邮箱尚未注册");
			if (!password(u, r.s("password"))) return err(-12, "密码错误");
		} else {
			Binding b = st.binding(type, r.s("openid", ""));
			if (b == null) return err(-11, "该账号尚未绑定");
			if (r.s("access_token") != null) b.token = r.s("access_token");
			u = st.users.get(b.uid);
		}
		st.newSession(u);
		return ok(o("user", Views.loginUser(st, u)));
	}

	static boolean password(User u, String md5) { return u.pwd != null && md5 != null && u.pwd.equalsIgnoreCase(md5.trim()); }

	static User byEmail(State st, String email) {
		for (User u : st.users.values())
			if (email != null && (email.equalsIgnoreCase(u.email()) || email.equalsIgnoreCase(State.str(u.f.get(State.MAIL_WORK))))) return u;
		return null;
	}

	/** Binds a third-party account to the signed-in user (uid) or to a phone account (mobile+password). */
	static Object bind(Req r) {
		State st = State.S;
		int type = r.i("type", 0);
		String openid = r.s("openid");
		if (openid == null || type == 0 || type == 3) return err(-1, "缺少第三方账号");
		User u;
		boolean login = r.s("mobile") != null || r.s("password") != null;
		if (login) {
			u = st.byMobile(r.s("mobile"));
			if (u == null) return err(-11, "该手机号尚未注册");
			if (!password(u, r.s("password"))) return err(-12, "密码错误");
		} else {
			u = st.user(r.s("uid"));
			if (u == null) return err(-13, "登录信息校验失败");
		}
		Binding b = st.binding(type, openid);
		if (b != null && b.uid != u.id) return err(-1, "该账号已绑定其他用户");
		if (b == null) {
			st.bindings.removeIf(x -> x.uid == u.id && x.type == type);
			b = new Binding();
			b.type = type; b.openid = openid; b.uid = u.id;
			st.bindings.add(b);
		}
		b.token = r.s("access_token", "");
		if (login) st.newSession(u);
		return ok(o("user", Views.loginUser(st, u)));
	}

	/** A new account from a third-party login (-15 already registered, -17 no valid token). */
	static Object weiboRegister(Req r) {
		State st = State.S;
		int type = r.i("type", 0);
		String openid = r.s("openid"), name = r.s("name");
		if (openid == null || type == 0 || type == 3) return err(-1, "缺少第三方账号");
		if (r.s("access_token") == null) return err(-17, "授权已过期，请重新授权");
		if (st.binding(type, openid) != null) return err(-15, "该账号已注册");
		User u = st.addUser(null, null, name == null ? "" : name.trim());
		if (u.name().isEmpty()) u.f.put(State.NAME, "用户" + u.id);
		String avatar = r.s("avatarUrl");
		if (avatar != null && st.uploads.containsKey(avatar)) u.avatar = avatar;
		Binding b = new Binding();
		b.type = type; b.openid = openid; b.uid = u.id; b.token = r.s("access_token"); b.name = u.name();
		st.bindings.add(b);
		return ok(o("user", Views.loginUser(st, u)));
	}

	/** Texts a 4-digit code (kept in the state and printed to the log). 201 registered, -2 asked again within a minute. */
	static Object getCode(Req r) {
		State st = State.S;
		String m = r.s("mobile", "").trim();
		if (!m.matches("\\+?\\d{11,}")) return err(-1, "手机号码格式不正确");
		if (st.byMobile(m) != null) return err(201, "该手机号已注册");
		long now = State.now();
		for (RegSession s : st.regs.values()) if (s.mobile.equals(m) && now - s.sent < 60) return err(-2, "获取验证码过于频繁，请稍后再试");
		RegSession s = new RegSession();
		s.id = State.token(12); s.mobile = m; s.code = String.format("%04d", State.RND.nextInt(10000));
		s.sent = now; s.expires = now + 1800;
		st.regs.put(s.id, s);
		st.sms(m, "您的注册验证码是" + s.code + "，30分钟内有效。");
		return ok(o("session_id", s.id));
	}

	/** The registration session the request names, if its code (MD5) matches and has not expired. */
	static RegSession valid(State st, Req r) {
		RegSession s = st.regs.get(r.s("session_id", ""));
		if (s == null || !s.mobile.equals(r.s("mobile", "").trim()) || State.now() > s.expires) return null;
		return Server.md5(s.code).equalsIgnoreCase(r.s("regCode", "").trim()) ? s : null;
	}

	static Object checkCode(Req r) {
		return valid(State.S, r) == null ? err(-1, "验证码错误或已过期") : ok();
	}

	/** Creates the phone account and signs it in. */
	static Object finish(Req r) {
		State st = State.S;
		RegSession s = valid(st, r);
		if (s == null) return err(-1, "验证码错误或已过期");
		if (st.byMobile(s.mobile) != null) return err(201, "该手机号已注册");
		String name = r.s("name"), pwd = r.s("password");
		if (name == null || name.trim().isEmpty() || pwd == null) return err(-1, "请填写姓名和密码");
		User u = st.addUser(s.mobile, null, name.trim());
		u.pwd = pwd.trim().toLowerCase();
		String avatar = r.s("avatarUrl");
		if (avatar != null && st.uploads.containsKey(avatar)) u.avatar = avatar;
		st.regs.remove(s.id);
		return ok(o("user", Views.loginUser(st, u)));
	}

	/** A new session comes back with the new password. */
	static Object changePassword(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		if (u.pwd == null) return err(-1, "该账号不能修改密码");
		if (!password(u, r.s("oldPassword"))) return err(-1, "原密码错误");
		String pwd = r.s("newPassword");
		if (pwd == null) return err(-1, "新密码不能为空");
		u.pwd = pwd.trim().toLowerCase();
		st.newSession(u);
		return ok(o("user", o("f_user_id", "" + u.id, "session_id", u.session, "usecret", u.usecret)));
	}
}
