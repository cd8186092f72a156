// Stand-in for the app's backend: F, friends (circle-mates, special follows, contact records, profile cards).
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;
import backend.State.Binding;
import backend.State.Call;
import backend.State.Circle;
import backend.State.Field;
import backend.State.Member;
import backend.State.User;
import backend.Views.Page;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Friends {
	private Friends() {}

	static void register() {
		route("/mobile/user/followlist", r -> users(State.S, new ArrayList<>(State.set(State.S.follows, r.i("uid", 0))), r, 10));
		route("/mobile/user/follow", r -> follow(r, true));
		route("/mobile/user/unfollow", r -> follow(r, false));
		route("/mobile/user/calluserlist", Friends::recent);
		route("/mobile/user/call", Friends::call);
		route("/mobile/user/allcirclefriend", r -> users(State.S, State.S.mates(r.i("uid", 0)), r, 20));
		route("/mobile/circle/getFriendProfile", Friends::profile);
	}

	/** A page (by number) of users as S-USER. */
	static Object users(State st, Collection<Integer> ids, Req r, int size) {
		List<User> l = new ArrayList<>();
		for (int id : ids) if (st.users.containsKey(id)) l.add(st.users.get(id));
		Page<User> p = Page.number(l, r.i("page", 1), size);
		JsonArray a = new JsonArray();
		for (User u : p.items) a.add(Views.user(st, u, r.i("uid", 0)));
		return ok(o("hasnextpage", p.rest, "users", a));
	}

	/** Special follows. */
	static Object follow(Req r, boolean on) {
		State st = State.S;
		User u = st.user(r.s("uid")), t = st.user(r.s("target_uid"));
		if (u == null || t == null || u == t) return err(-1, "用户不存在");
		if (on) State.set(st.follows, u.id).add(t.id); else State.set(st.follows, u.id).remove(t.id);
		return ok();
	}

	/** A field value of target as viewer may see it: "" when target hid the field in every circle they share. */
	static String shown(State st, User target, int viewer, String field) {
		String v = State.str(target.f.get(field));
		if (viewer == target.id) return v;
		List<Circle> common = st.common(viewer, target.id);
		for (Circle c : common) if (!st.member(target.id, c.id).hidden.contains(field)) return v;
		return common.isEmpty() ? v : "";
	}

	/** My contact records, newest first, paged by the last record id. */
	static Object recent(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		List<Call> mine = new ArrayList<>();
		for (Call c : st.calls) if (c.uid == uid && st.users.containsKey(c.target)) mine.add(c);
		Page<Call> p = Page.after(Views.newest(mine), c -> c.id, r.s("lid"), 10);
		JsonArray a = new JsonArray();
		for (Call c : p.items) {
			User t = st.users.get(c.target);
			JsonObject su = Views.user(st, t, uid);
			su.addProperty("f_mobile_num", shown(st, t, uid, State.MOBILE));
			su.addProperty("f_email", shown(st, t, uid, State.MAIL));
			a.add(o("f_comment_id", "" + c.id, "f_comment_type", "" + c.type, "f_pub_time", c.time, "subject_user", su));
		}
		return ok(o("hasnextpage", p.rest, "comment", a));
	}

	/** Type 11 phoned, 12 texted, 13 mailed. */
	static Object call(Req r) {
		State st = State.S;
		int type = r.i("type", 0);
		if (st.user(r.s("uid")) == null || st.user(r.s("target_uid")) == null || type < 11 || type > 13) return err(-1, "参数错误");
		Call c = new Call();
		c.id = st.next(); c.uid = r.i("uid", 0); c.target = r.i("target_uid", 0); c.type = type; c.time = State.now();
		st.calls.add(c);
		return ok();
	}

	/** Another user's card; -5 when the two share no circle (unless viewer manages the circle cid that user applied to). follow is a JSON boolean. */
	static Object profile(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		User t = st.user(r.s("target_uid"));
		if (t == null) return err(-1, "用户不存在");
		List<Circle> common = t.id == uid ? st.circlesOf(uid) : st.common(uid, t.id);
		// a manager of circle cid sees an applicant's card (system fields as shown in that circle, and its answers)
		Circle asked = st.circle(r.s("cid"));
		Member applied = asked != null && !common.contains(asked) && st.manages(uid, asked.id) ? st.member(t.id, asked.id) : null;
		boolean onlyApplied = applied != null && common.isEmpty();
		if (applied != null) common.add(asked);
		if (common.isEmpty() && t.id != uid) return err(-5, "你们没有共同的圈子，无法查看资料");
		List<Field> sys = new ArrayList<>(st.systemFields);
		sys.remove(st.field(State.AVATAR));
		JsonArray system = Views.categories(sys, f -> {
			String v = onlyApplied && applied.hidden.contains(f.name) ? "" : shown(st, t, uid, f.name);
			return v.isEmpty() ? null : o("name", f.name, "value", label(f, v));
		});
		JsonArray social = new JsonArray();
		for (Binding b : st.bindings)
			if (b.uid == t.id) social.add(o("name", b.type == 1 ? "腾讯微博" : b.type == 2 ? "新浪微博" : "QQ", "value", b.name.isEmpty() ? b.openid : b.name, "verified", 1));
		if (social.size() > 0) system.add(o("category", "社交", "items", social));
		JsonArray custom = new JsonArray();
		for (Circle c : common) {
			Member m = st.member(t.id, c.id);
			JsonArray cats = Views.categories(c.fields, f -> {
				String v = State.str(m.values.get(f.name));
				return v.isEmpty() ? null : o("name", f.name, "value", v);
			});
			if (cats.size() > 0) custom.add(o("circle_name", c.name, "circle_id", "" + c.id, "categories", cats));
		}
		return ok(o("system_fields", system, "custom_fields", custom, "user_relation", o("follow", st.follows(uid, t.id))));
	}

	/** A select:single value shown as its label. */
	static String label(Field f, String v) {
		if (f.type.equals("select:single")) for (String[] op : f.options) if (op[1].equals(v)) return op[0];
		return v;
	}
}
