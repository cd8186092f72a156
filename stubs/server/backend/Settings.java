// Stand-in for the app's backend: I, settings and profile (user info, profile forms and their values, a circle's fields, version check, feedback).
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;
import backend.State.Binding;
import backend.State.Circle;
import backend.State.Feedback;
import backend.State.Field;
import backend.State.Member;
import backend.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Settings {
	private Settings() {}

	static void register() {
		route("/mobile/user/userinfo", Settings::userInfo);
		route("/mobile/circle/setUserProfile", Settings::save);
		route("/mobile/circle/userprofile", Settings::circleFields);
		route("/mobile/version/index", Settings::version);
		route("/mobile/pub/message", Settings::feedback);
	}

	/** Its info is an array holding the user. */
	static Object userInfo(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		JsonArray a = new JsonArray();
		a.add(Views.loginUser(st, u));
		return ok(a);
	}

	/** My editable system fields (the avatar's value is its URL), my Weibo bindings and my circles that have fields of their own. */
	static Object selfProfile(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		JsonArray system = Views.categories(st.systemFields,
				f -> Views.field(f, f.name.equals(State.AVATAR) ? Views.avatar(u).get("f_pic_url_640").getAsString() : u.f.get(f.name), null));
		JsonArray bound = new JsonArray(); // the Weibo accounts bound to me (the screen binds one on a tap), by openid
		for (int type : new int[] {2, 1}) {
			String openid = null;
			for (Binding b : st.bindings) if (b.uid == u.id && b.type == type) openid = b.openid;
			bound.add(Views.field(new Field("", type == 2 ? "新浪微博" : "腾讯微博", "varchar", 0), openid, null));
		}
		system.add(o("category", "绑定账号", "items", bound));
		JsonArray circles = new JsonArray();
		for (Circle c : st.circlesOf(u.id)) if (!c.fields.isEmpty()) circles.add(o("f_circle_id", "" + c.id, "f_circle_name", c.name));
		return ok(o("system_fields", system, "circles", circles));
	}

	/** The fields circle cid asks its members for, with my values. */
	static Object circleFields(Req r) {
		State st = State.S;
		Circle c = st.circle(r.s("cid"));
		if (c == null) return err(-1, "圈子不存在");
		Member m = st.member(r.i("uid", 0), c.id);
		return ok(o("custom_fields", Views.categories(c.fields, f -> Views.field(f, m == null ? null : m.values.get(f.name), null))));
	}

	/** The values array the forms send, read leniently; null when it is not an array of objects. */
	static JsonArray values(String text) {
		try {
			JsonElement e = JsonParser.parseString(text);
			if (!e.isJsonArray()) return null;
			for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonObject()) return null;
			return e.getAsJsonArray();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A sent value: a string, or a list of labels for a multi-select. */
	static Object value(JsonElement v) {
		if (v == null || v.isJsonNull()) return "";
		if (v.isJsonArray()) {
			List<String> l = new ArrayList<>();
			for (JsonElement x : v.getAsJsonArray()) l.add(x.getAsString());
			return l;
		}
		return v.getAsString().trim();
	}

	/** With mod 1 my system fields, mod 2 my values for circle cid's fields. A required field may not be emptied. */
	static Object save(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		JsonArray values = values(r.s("values", ""));
		if (values == null) return err(-1, "资料格式不正确");
		Circle c = null;
		Member m = null;
		if (r.i("mod", 1) == 2) {
			c = st.circle(r.s("cid"));
			if (c == null || !st.inCircle(u.id, c.id)) return err(-1, "您不是该圈子成员");
			m = st.member(u.id, c.id);
		}
		Map<String, Object> changes = new LinkedHashMap<>();
		for (JsonElement e : values) {
			JsonObject v = e.getAsJsonObject();
			String name = v.has("name") ? v.get("name").getAsString() : "";
			Field f = null;
			for (Field x : c == null ? st.systemFields : c.fields) if (x.name.equals(name)) f = x;
			if (f == null || f.readonly == 1 || name.equals(State.AVATAR)) continue;
			Object val = value(v.get("value"));
			if (f.required == 1 && State.str(val).isEmpty()) return err(-1, name + "不能为空");
			changes.put(name, val);
		}
		(m == null ? u.f : m.values).putAll(changes);
		return ok();
	}

	/** Flag 1 with the download URL when the latest version is newer than v. */
	static Object version(Req r) {
		State st = State.S;
		boolean newer = compare(st.latestVersion, r.s("v", "0")) > 0;
		return ok(o("flag", newer ? 1 : 0, "version", st.latestVersion, "url", newer ? Pages.apkUrl(st) : null));
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String s) {
		String d = s.replaceAll("\\D.*", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	/** Feedback to the operators, kept with its pictures. */
	static Object feedback(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		String content = r.s("content", "").trim();
		if (content.isEmpty() && r.s("pic_name") == null) return err(-1, "内容不能为空");
		Feedback f = new Feedback();
		f.uid = u.id; f.content = content; f.pics = r.s("pic_name", ""); f.time = State.now();
		st.feedback.add(f);
		return ok();
	}
}
