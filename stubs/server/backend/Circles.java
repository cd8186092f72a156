// Stand-in for the app's backend: B, home and circles (lists, details, members, create, join form, applications, approvals, invitations, location).
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;
import backend.State.Circle;
import backend.State.Field;
import backend.State.Member;
import backend.State.Subject;
import backend.State.Todo;
import backend.State.User;
import backend.Views.Page;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Circles {
	private Circles() {}

	static void register() {
		route("/mobile/home/index", Circles::home);
		route("/mobile/circle/usercirclelist", Circles::userCircles);
		route("/mobile/circle/circleinfo", Circles::info);
		route("/mobile/circle/circleuserlist", Circles::members);
		route("/mobile/circle/remmember", Circles::remove);
		route("/mobile/circle/create", Circles::create);
		route("/mobile/circle/getSelfProfile", r -> r.s("mod") != null ? Settings.selfProfile(r) : joinForm(r));
		route("/mobile/circle/joinCircle", Circles::joinCircle);
		route("/mobile/twodcode/joincircle", Circles::qrJoin);
		route("/mobile/circle/ratifyJoinCircle", Circles::ratify);
		route("/mobile/circle/updatelbs", Circles::location);
		route("/mobile/user/invite", Circles::invite);
		route("/mobile/home/resetcount", Circles::resetCount);
		route("/mobile/circle/circlelist", Circles::discover);
	}

	/** My circles with unread counts and newest post, my unexpired activities, to-dos, unread counters. -13 unknown user. */
	static Object home(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "身份验证失败");
		JsonArray list = new JsonArray();
		for (Circle c : st.circlesOf(u.id)) {
			Subject last = null;
			for (Subject s : st.subjects.values()) if (s.cid == c.id && s.status != 1) last = s;
			list.add(o("f_circle_id", "" + c.id, "f_circle_name", c.name, "feed_count", st.member(u.id, c.id).feed,
					"f_privacy_join", c.privacy, "f_user_member_type", st.memberType(u.id, c.id), "f_logo_url", Views.logo(c),
					"f_create_user_id", "" + c.creator,
					"latest_subject", last == null ? null : o("time", last.time, "content", last.type == 1 ? last.title : last.content)));
		}
		List<Subject> acts = Subjects.unexpired(st, u.id);
		Subject lastAct = null;
		for (Subject s : acts) if (lastAct == null || s.time > lastAct.time) lastAct = s;
		List<Todo> todos = Messages.todos(st, u);
		Todo lastTodo = todos.isEmpty() ? null : todos.get(0);
		return ok(o("enable_create_circle", 1, "circle_list", list,
				"activity", o("total", acts.size(), "last_time", lastAct == null ? 0 : lastAct.time, "last_content", lastAct == null ? "" : lastAct.title),
				"todo", o("total", todos.size(), "last_time", lastTodo == null ? 0 : lastTodo.time, "last_content", lastTodo == null ? "" : Messages.desc(st, lastTodo)),
				"comment", o("feed", "" + Messages.unreadFeeds(st, u.id), "message", "" + Messages.unreadMsgs(st, u.id))));
	}

	/** The circles of target_uid (default: uid). */
	static Object userCircles(Req r) {
		State st = State.S;
		int viewer = r.i("uid", 0);
		JsonArray a = new JsonArray();
		for (Circle c : st.circlesOf(r.i("target_uid", viewer))) a.add(Views.circle(st, c, viewer));
		return ok(o("circles", a));
	}

	static Object info(Req r) {
		State st = State.S;
		Circle c = st.circle(r.s("cid"));
		return c == null ? err(-1, "圈子不存在") : ok(Views.circle(st, c, r.i("uid", 0)));
	}

	/** Members, managers first. */
	static List<User> memberList(State st, Circle c) {
		List<User> l = new ArrayList<>();
		for (String t : Arrays.asList("manager", "member"))
			for (Member m : st.members) if (m.cid == c.id && m.type.equals(t) && st.users.containsKey(m.uid)) l.add(st.users.get(m.uid));
		return l;
	}

	static Object members(Req r) {
		State st = State.S;
		Circle c = st.circle(r.s("cid"));
		if (c == null) return err(-1, "圈子不存在");
		int viewer = r.i("uid", 0), page = r.i("page", 1);
		Page<User> p = Page.number(memberList(st, c), page, r.i("limit", 10));
		JsonArray users = new JsonArray();
		for (User u : p.items) {
			JsonObject j = Views.user(st, u, viewer);
			j.addProperty("f_user_member_type", st.memberType(u.id, c.id));
			users.add(j);
		}
		return ok(o("hasnextpage", p.rest, "page", page, "users", users, "circle", Views.circle(st, c, viewer)));
	}

	/** A manager removes a member; only the creator removes managers; nobody removes the creator. */
	static Object remove(Req r) {
		State st = State.S;
		Circle c = st.circle(r.s("cid"));
		int uid = r.i("uid", 0), target = r.i("target_uid", 0);
		if (c == null || !st.manages(uid, c.id)) return err(-1, "没有权限");
		Member m = st.member(target, c.id);
		if (m == null || target == c.creator || m.type.equals("manager") && uid != c.creator) return err(-1, "不能移除该成员");
		st.members.remove(m);
		return ok();
	}

	/** The creator becomes the circle's manager. */
	static Object create(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		String name = r.s("name", "").trim();
		if (name.isEmpty()) return err(-1, "圈子名称不能为空");
		int privacy = Math.max(0, Math.min(2, r.i("privacy_join", 0)));
		Circle c = st.newCircle(u.id, name, r.s("introduce", ""), privacy, r.s("tag", ""), r.s("trade_type", ""));
		return ok(Views.circle(st, c, u.id));
	}

	/** The join form of circle cid: system fields (with hide toggles) and the circle's own fields. */
	static Object joinForm(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Circle c = st.circle(r.s("cid"));
		if (u == null || c == null) return err(-1, "圈子不存在");
		Member m = st.member(u.id, c.id);
		List<Field> sys = new ArrayList<>(st.systemFields);
		sys.remove(st.field(State.AVATAR));
		JsonArray system = Views.categories(sys, f -> Views.field(f, u.f.get(f.name), f.hideable ? (m != null && m.hidden.contains(f.name) ? 1 : 0) : null));
		JsonArray custom = new JsonArray();
		custom.add(o("circle_id", "" + c.id, "circle_name", c.name,
				"categories", Views.categories(c.fields, f -> Views.field(f, m == null ? null : m.values.get(f.name), null))));
		return ok(o("system_fields", system, "custom_fields", custom));
	}

	/** The join form sent: values go to the profile (system fields) and the membership (the circle's fields). */
	static Object joinCircle(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Circle c = st.circle(r.s("cid"));
		if (u == null || c == null) return err(-1, "圈子不存在");
		JsonArray values = Settings.values(r.s("values", "[]"));
		if (values == null) return err(-1, "资料格式不正确");
		JsonObject refused = apply(st, u, c, r.s("content", ""));
		if (refused != null) return refused;
		Member m = st.member(u.id, c.id);
		for (JsonElement e : values) {
			JsonObject v = e.getAsJsonObject();
			String name = v.has("name") ? v.get("name").getAsString() : "";
			Field f = st.field(name);
			if (f != null && f.readonly == 0 && !name.equals(State.AVATAR)) {
				u.f.put(name, Settings.value(v.get("value")));
				if (v.has("hide") && f.hideable) { if ("1".equals(v.get("hide").getAsString())) m.hidden.add(name); else m.hidden.remove(name); }
			}
			for (Field cf : c.fields) if (cf.name.equals(name)) m.values.put(name, Settings.value(v.get("value")));
		}
		return ok();
	}

	/** Joining by the circle's QR code; result and msg (shown to the user) always present. */
	static Object qrJoin(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Circle c = st.circle(r.s("cid"));
		if (u == null || c == null) return err(-1, "圈子不存在");
		JsonObject refused = apply(st, u, c, "");
		return refused != null ? refused : o("result", 0, "msg", st.inCircle(u.id, c.id) ? "已加入圈子" : "已申请加入，等待圈主审核", "info", new JsonObject());
	}

	/**
	 * Joining: with a pending invitation the user becomes a member at once; otherwise only a circle open to applications
	 * (privacy 0) takes one, as a to-do (type 7) for its managers. Null when accepted, else the refusal.
	 */
	static JsonObject apply(State st, User u, Circle c, String content) {
		String t = st.memberType(u.id, c.id);
		if (t.equals("member") || t.equals("manager")) return err(-1, "您已是该圈子成员");
		Todo invite = null;
		for (Todo td : st.todos) if (td.type == 14 && !td.done && td.cid == c.id && st.addressed(td, u)) invite = td;
		if (invite != null) {
			st.join(u.id, c.id, "member");
			invite.done = true;
			return null;
		}
		if (c.privacy != 0) return err(-1, c.privacy == 1 ? "该圈子只能由成员邀请加入" : "该圈子只能由圈主邀请加入");
		st.join(u.id, c.id, "unconfirm");
		boolean pending = false;
		for (Todo td : st.todos) if (td.type == 7 && !td.done && td.cid == c.id && td.from == u.id) { td.content = content; pending = true; }
		if (!pending) {
			Todo td = new Todo();
			td.id = st.next(); td.type = 7; td.from = u.id; td.cid = c.id; td.content = content; td.time = State.now();
			st.todos.add(td);
		}
		return null;
	}

	/** A manager answers an application (auth 1 accept, otherwise reject); the applicant gets a feed row. */
	static Object ratify(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Circle c = st.circle(r.s("cid"));
		if (u == null || c == null || !st.manages(u.id, c.id)) return err(-1, "没有权限");
		int target = r.i("target_uid", 0);
		Member m = st.member(target, c.id);
		if (m == null || !m.type.equals("unconfirm")) return err(-1, "没有待审核的申请");
		boolean yes = r.i("auth", 0) == 1;
		if (yes) m.type = "member"; else st.members.remove(m);
		for (Todo td : st.todos) if (td.type == 7 && td.cid == c.id && td.from == target) td.done = true;
		st.feed(target, u.id, 7, 0, 0, 0, yes ? "通过了你加入圈子的申请" : "拒绝了你加入圈子的申请", c.name, r.s("msg", ""));
		return ok();
	}

	/** The creator puts the circle on the map (type 1) or takes it off (type 0). */
	static Object location(Req r) {
		State st = State.S;
		Circle c = st.circle(r.s("cid"));
		if (c == null || c.creator != r.i("uid", 0)) return err(-1, "只有圈主可以设置圈子位置");
		if (r.i("type", 0) == 1) {
			if (r.s("zb_x") == null || r.s("zb_y") == null) return err(-1, "缺少位置");
			c.zbX = r.s("zb_x"); c.zbY = r.s("zb_y"); c.zbAddr = r.s("zb_addr", ""); c.zbTime = State.now();
		} else {
			c.zbX = c.zbY = c.zbAddr = null; c.zbTime = 0;
		}
		return ok();
	}

	/** Invites phone numbers ("|n1|n2") by SMS to circle cid (or to each of "c1|c2|", as SelectCircleActivity picks them); registered ones also get a to-do (type 14). */
	static Object invite(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		List<Circle> cs = new ArrayList<>();
		for (String cid : r.s("cid", "").split("\\|")) if (!cid.isEmpty()) cs.add(st.circle(cid));
		for (Circle c : cs) {
			if (u == null || c == null || !st.inCircle(u.id, c.id)) return err(-1, "您不是该圈子成员");
			if (c.privacy == 2 && !st.manages(u.id, c.id)) return err(-1, "只有圈主可以邀请");
		}
		int n = 0;
		for (Circle c : cs) n += invite(st, u, c, r);
		return n == 0 ? err(-1, "没有可邀请的号码") : ok();
	}

	static int invite(State st, User u, Circle c, Req r) {
		String content = r.s("content", u.name() + "邀请您加入圈子“" + c.name + "”");
		int n = 0;
		for (String mobile : r.s("mobile", "").split("\\|")) {
			mobile = mobile.trim();
			if (mobile.isEmpty()) continue;
			User t = st.byMobile(mobile);
			if (t != null && st.inCircle(t.id, c.id)) continue;
			Todo td = new Todo();
			td.id = st.next(); td.type = 14; td.from = u.id; td.to = t == null ? 0 : t.id; td.mobile = mobile; td.cid = c.id;
			td.content = content; td.time = State.now();
			st.todos.add(td);
			st.sms(mobile, content);
			n++;
		}
		return n;
	}

	/** Clears the unread counts of the circles named (cids=all for every one). */
	static Object resetCount(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		List<String> cids = Arrays.asList(r.s("cids", "all").split(","));
		for (Member m : st.members) if (m.uid == uid && (cids.contains("all") || cids.contains("" + m.cid))) m.feed = 0;
		return ok();
	}

	/** Every circle, oldest first, paged by the last circle id. */
	static Object discover(Req r) {
		State st = State.S;
		Page<Circle> p = Page.after(new ArrayList<>(st.circles.values()), c -> c.id, r.s("lid"), r.i("limit", 10));
		JsonArray a = new JsonArray();
		for (Circle c : p.items) a.add(Views.circle(st, c, r.i("uid", 0)));
		return ok(o("hasnextpage", p.rest, "circles", a));
	}
}
