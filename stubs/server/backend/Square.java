// Stand-in for the app's backend: H, search, the square (banners, modules, hot and nearby circles, trade types), activity calendar, hot cities, static map image.
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Raw;
import backend.Server.Req;
import backend.State.Banner;
import backend.State.Circle;
import backend.State.Module;
import backend.State.Subject;
import backend.State.User;
import backend.Views.Page;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Square {
	private Square() {}

	static void register() {
		route("/mobile/circle/getTradeType", Square::tradeTypes);
		route("/mobile/square/saveTradeTypes", Square::saveTradeTypes);
		route("/mobile/search/go", r -> "user".equals(r.s("type")) ? searchUsers(r) : searchCircles(r));
		route("/mobile/square/nearbyCircles", Square::nearby);
		route("/mobile/square/hotCircles", Square::hot);
		route("/mobile/square/banner", Square::banners);
		route("/mobile/square/modules", Square::modules);
		route("/mobile/square/recentActivities", r -> r.s("month") != null ? calendar(r) : upcoming(r));
		route("/mobile/subject/gethotcity", Square::hotCities);
		route("/staticimage", r -> new Raw("image/png", Server.png(Math.max(1, Math.min(1024, r.i("width", 320))), Math.max(1, Math.min(1024, r.i("height", 240))), 0xCDE6C7)));
	}

	static Set<String> ids(String joined) {
		Set<String> s = new LinkedHashSet<>();
		for (String x : (joined == null ? "" : joined).split("\\|")) if (!x.trim().isEmpty()) s.add(x.trim());
		return s;
	}

	/** -13 for an unknown user; info is an array. */
	static Object tradeTypes(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return o("result", -13, "msg", "登录信息校验失败", "info", new JsonArray());
		Set<String> mine = State.set(st.userTrades, u.id);
		JsonArray a = new JsonArray();
		for (String[] t : st.trades) a.add(o("id", t[0], "name", t[1], "selected", mine.contains(t[0]) ? 1 : 0));
		return ok(a);
	}

	/** The trade types I filter the square by. */
	static Object saveTradeTypes(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		Set<String> chosen = ids(r.s("trade_type"));
		for (String id : chosen) if (st.trades.stream().noneMatch(t -> t[0].equals(id))) return err(-1, "行业不存在");
		Set<String> mine = State.set(st.userTrades, u.id);
		mine.clear();
		mine.addAll(chosen);
		return ok();
	}

	static boolean trade(Circle c, Set<String> filter) {
		if (filter.isEmpty()) return true;
		for (String t : ids(c.trade)) if (filter.contains(t)) return true;
		return false;
	}

	/** Circles whose name, introduction or tag holds the keyword, or whose number (圈号) it is. */
	static Object searchCircles(Req r) {
		State st = State.S;
		String k = r.s("keyword", "").toLowerCase();
		List<Circle> l = new ArrayList<>();
		for (Circle c : st.circles.values()) if (k.equals("" + c.id) || (c.name + "\n" + c.introduce + "\n" + c.tag).toLowerCase().contains(k)) l.add(c);
		Page<Circle> p = Page.number(l, r.i("page", 1), r.i("pagesize", 10));
		JsonArray a = new JsonArray();
		for (Circle c : p.items) a.add(Views.circle(st, c, r.i("uid", 0)));
		return ok(o("hasnextpage", p.rest, "circles", a));
	}

	/** People of circle cid, or my circle-mates, whose name, company or phone holds the keyword. */
	static Object searchUsers(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		String k = r.s("keyword", "").toLowerCase();
		List<Integer> ids = new ArrayList<>();
		for (int id : r.s("cid") != null ? st.memberIds(r.i("cid", 0)) : new ArrayList<>(st.mates(uid))) {
			User u = st.users.get(id);
			if (u != null && id != uid && (u.name() + "\n" + u.company() + "\n" + Friends.shown(st, u, uid, State.MOBILE)).toLowerCase().contains(k)) ids.add(id);
		}
		return Friends.users(st, ids, r, r.i("size", 10));
	}

	/** S-CIRCLE-LIST row. */
	static JsonObject row(State st, Circle c, String distance) {
		return o("f_circle_id", "" + c.id, "f_circle_name", c.name, "f_introduce", c.introduce, "f_logo_url", Views.logo(c), "f_status", "0",
				"f_circle_user_size", st.memberIds(c.id).size(), "f_activity_score", score(st, c), "f_nearby_distance", distance,
				"f_zuobiao_addr", c.zbAddr, "f_zuobiao_update_time", c.zbAddr == null ? null : c.zbTime);
	}

	static Object rows(State st, List<Circle> l, Req r, List<String> distances) {
		Page<Circle> p = Page.number(l, r.i("page", 1), 10);
		JsonArray a = new JsonArray();
		int from = Math.max(0, r.i("page", 1) - 1) * 10;
		for (int i = 0; i < p.items.size(); i++) a.add(row(st, p.items.get(i), distances == null ? null : distances.get(from + i)));
		return ok(o("hasnextpage", p.rest, "circles", a));
	}

	/** Located circles, nearest first, with the distance for display. */
	static Object nearby(Req r) {
		State st = State.S;
		double lon = r.d("zb_x", 0), lat = r.d("zb_y", 0);
		Set<String> filter = ids(r.s("trade_type"));
		List<Circle> l = new ArrayList<>();
		for (Circle c : st.circles.values()) if (c.zbAddr != null && trade(c, filter)) l.add(c);
		l.sort(Comparator.comparingDouble(c -> metres(lat, lon, Double.parseDouble(c.zbY), Double.parseDouble(c.zbX))));
		List<String> d = new ArrayList<>();
		for (Circle c : l) {
			double m = metres(lat, lon, Double.parseDouble(c.zbY), Double.parseDouble(c.zbX));
			d.add(m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000));
		}
		return rows(st, l, r, d);
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A circle's activity: its live subjects and their comments. */
	static int score(State st, Circle c) {
		int n = 0;
		for (Subject s : st.subjects.values()) if (s.cid == c.id && s.status != 1) n++;
		for (State.Comment x : st.comments.values()) if (x.cid == c.id) n++;
		return n;
	}

	/** Circles by activity (order=f_activity_score) or size (f_circle_user_size), biggest first. */
	static Object hot(Req r) {
		State st = State.S;
		Set<String> filter = ids(r.s("trade_type"));
		List<Circle> l = new ArrayList<>();
		for (Circle c : st.circles.values()) if (trade(c, filter)) l.add(c);
		boolean bySize = "f_circle_user_size".equals(r.s("order"));
		l.sort(Comparator.comparingInt((Circle c) -> bySize ? st.memberIds(c.id).size() : score(st, c)).reversed());
		return rows(st, l, r, null);
	}

	/** The configured banners, or else the three most active circles. */
	static Object banners(Req r) {
		State st = State.S;
		if (st.user(r.s("uid")) == null) return err(-13, "登录信息校验失败");
		List<Banner> l = new ArrayList<>(st.banners);
		if (l.isEmpty()) {
			List<Circle> cs = new ArrayList<>(st.circles.values());
			cs.sort(Comparator.comparingInt((Circle c) -> score(st, c)).reversed());
			for (Circle c : cs.subList(0, Math.min(3, cs.size()))) { Banner b = new Banner(); b.cid = c.id; l.add(b); }
		}
		JsonArray a = new JsonArray();
		for (Banner b : l) {
			Circle c = st.circles.get(b.cid);
			Subject s = st.subjects.get(b.sid);
			String img = b.image != null ? b.image : Server.BASE + "/static/banner.png";
			if (c != null) a.add(o("url", img, "circle", o("f_circle_id", "" + c.id, "f_circle_name", c.name)));
			else if (s != null) a.add(o("url", img, "subject", o("f_subject_id", "" + s.id, "f_subject_type", "" + s.type)));
		}
		return ok(o("banners", a));
	}

	/** Its info is an array of tiles. */
	static Object modules(Req r) {
		State st = State.S;
		if (st.user(r.s("uid")) == null) return o("result", -13, "msg", "登录信息校验失败", "info", new JsonArray());
		JsonArray a = new JsonArray();
		for (Module m : st.modules) a.add(o("title", m.title, "type", m.type, "value", m.value, "image", m.image));
		return ok(a);
	}

	/** Activities the viewer may see, not cancelled, in the city (all cities for none or 全部). */
	static List<Subject> activities(State st, int uid, String city) {
		boolean all = city == null || city.equals("全部");
		return Subjects.seen(st, uid, s -> s.type == 1 && s.status == 0 && (all || s.city.contains(city) || city.contains(s.city) && !s.city.isEmpty()));
	}

	/** Upcoming activities in a city, soonest first. */
	static Object upcoming(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		long now = State.now();
		List<Subject> l = activities(st, uid, r.s("city"));
		l.removeIf(s -> s.end < now);
		l.sort(Comparator.comparingLong(s -> s.start));
		return Views.timeline(st, Page.number(l, r.i("page", 1), r.i("pagesize", 10)), uid);
	}

	/** For each day of the grid (calendar_begin + k days) the activities that touch it, and those activities. */
	static Object calendar(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		long begin = r.l("calendar_begin", 0), end = r.l("calendar_end", begin);
		List<Subject> l = activities(st, uid, r.s("city"));
		JsonArray days = new JsonArray(), subjects = new JsonArray();
		Set<Integer> used = new LinkedHashSet<>();
		for (long d = begin; d <= end && d - begin <= 62 * 86400L; d += 86400) {
			List<Integer> ids = new ArrayList<>();
			for (Subject s : l) if (s.start < d + 86400 && s.end >= d) { ids.add(s.id); used.add(s.id); }
			if (!ids.isEmpty()) days.add(o("date", d, "subjects_id", ids));
		}
		for (int id : used) subjects.add(Views.subject(st, st.subjects.get(id), uid));
		return ok(o("calendar", days, "subjects", subjects));
	}

	/** Its info is an array of {Name, Code}. */
	static Object hotCities(Req r) {
		JsonArray a = new JsonArray();
		for (String[] c : State.S.hotCities) a.add(o("Name", c[0], "Code", c[1]));
		return ok(a);
	}
}
