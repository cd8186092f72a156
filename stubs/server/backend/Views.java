// Stand-in for the app's backend: the response shapes the feature groups share (users, circles, subjects, photos, comments, fields) and paging.
package backend;

import static backend.Server.o;

import backend.State.Circle;
import backend.State.Comment;
import backend.State.Field;
import backend.State.Subject;
import backend.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Views {
	private Views() {}

	static JsonObject avatar(User u) {
		String url = u.avatar == null ? Server.BASE + "/static/avatar.png" : State.url(u.avatar);
		return o("f_pic_url_50", url, "f_pic_url_640", url);
	}

	/** S-USER as seen by viewer. */
	static JsonObject user(State st, User u, int viewer) {
		return o("f_user_id", "" + u.id, "f_user_name", u.name(), "f_user_name_en", "", "f_company_name", u.company(),
				"f_post", u.post(), "avatar_image", avatar(u), "f_special_follow", st.follows(viewer, u.id) ? 1 : 0);
	}

	/** S-LOGINUSER: the signed-in user with the session. */
	static JsonObject loginUser(State st, User u) {
		JsonObject o = o("f_user_id", "" + u.id, "uid", u.id, "f_mobile_num", u.mobile(), "f_email", u.email(),
				"f_user_name", u.name(), "f_user_name_en", "", "f_sex", State.str(u.f.get(State.SEX)),
				"f_birthday", State.str(u.f.get(State.BIRTH)), "f_constellation", State.str(u.f.get(State.STAR)),
				"f_company_name", u.company(), "f_post", u.post(), "f_office_phone", State.str(u.f.get(State.PHONE)),
				"f_office_addr", State.str(u.f.get(State.OFFICE)), "f_user_hobby", State.str(u.f.get(State.HOBBY)),
				"f_avatar_url", avatar(u).get("f_pic_url_50").getAsString(), "f_register_time", u.regTime,
				"f_login_time", u.loginTime, "f_status", "0", "f_enable_change_password", u.pwd == null ? 0 : 1,
				"session_id", u.session, "usecret", u.usecret, "user_circle_size", st.circlesOf(u.id).size(),
				"avatar_image", avatar(u));
		for (State.Binding b : st.bindings)
			if (b.uid == u.id && (b.type == 1 || b.type == 2)) {
				String k = b.type == 1 ? "f_qq_weibo_" : "f_sina_weibo_";
				o.addProperty(k + "uid", b.openid);
				o.addProperty(k + "access_token", b.token);
			}
		return o;
	}

	/** S-CIRCLE as seen by viewer. */
	static JsonObject circle(State st, Circle c, int viewer) {
		int share = 0, act = 0;
		for (Subject s : st.subjects.values()) if (s.cid == c.id && s.status != 1) { if (s.type == 1) act++; else share++; }
		User owner = st.users.get(c.creator);
		return o("f_circle_id", "" + c.id, "f_circle_name", c.name, "f_logo_url", logo(c), "f_create_time", c.created,
				"f_introduce", c.introduce, "f_privacy_join", c.privacy, "f_privacy_join_demand", c.demand,
				"f_circle_user_size", st.memberIds(c.id).size(), "f_create_user_id", "" + c.creator,
				"f_circle_share_size", share, "f_circle_act_size", act, "f_user_member_type", st.memberType(viewer, c.id),
				"f_tag", c.tag, "f_trade_type", c.trade,
				"f_zuobiao_addr", c.zbAddr, "f_zuobiao_x", c.zbX, "f_zuobiao_y", c.zbY, "f_zuobiao_update_time", c.zbAddr == null ? null : c.zbTime,
				"create_user_info", owner == null ? null : o("f_user_id", "" + owner.id, "f_user_name", owner.name(),
						"f_avatar_url", avatar(owner).get("f_pic_url_50").getAsString()));
	}

	static String logo(Circle c) { return c.logo == null ? Server.BASE + "/static/logo.png" : State.url(c.logo); }

	static JsonObject image(String upload) {
		String url = State.url(upload);
		return o("f_pic_url_small", url, "f_pic_url_big", url, "f_pic_url", url, "f_pic_download_url", url);
	}

	/** S-SUBJECT as seen by viewer (also the subject of the detail answer). */
	static JsonObject subject(State st, Subject s, int viewer) {
		long now = State.now();
		JsonArray images = new JsonArray();
		for (int pid : s.images) {
			Comment p = st.comments.get(pid);
			if (p != null) { JsonObject i = image(p.pic); i.addProperty("f_picture_id", "" + p.id); images.add(i); }
		}
		List<Comment> cs = newest(st.commentsOf(s.id, -1, 0, 1));
		JsonArray preview = new JsonArray();
		for (Comment c : cs.subList(0, Math.min(2, cs.size()))) preview.add(comment(st, c));
		int checkins = 0;
		for (boolean b : s.enrolled.values()) if (b) checkins++;
		boolean act = s.type == 1;
		User author = st.users.get(s.author);
		return o("f_subject_id", "" + s.id, "f_subject_type", "" + s.type, "f_status", "" + s.status,
				"f_act_in_happen", act && s.start <= now && now <= s.end ? 1 : 0, "f_score", "" + (act ? s.start : s.time),
				"user", author == null ? null : user(st, author, viewer), "circle", circle(st, st.circles.get(s.cid), viewer),
				"f_circle_id", "" + s.cid, "f_pub_user_id", "" + s.author, "f_subject_addr", s.addr,
				"f_subject_zuobiao_x", s.zbX, "f_subject_zuobiao_y", s.zbY, "f_city", s.city,
				"f_pic_count", st.commentsOf(s.id, -1, 100).size(), "f_enroll_count", s.enrolled.size(), "f_checkin_count", checkins,
				"f_subject_start_time", s.start, "f_subject_end_time", s.end, "subject_image", images,
				"f_title", s.title, "f_content", s.content, "f_pub_time", s.time, "f_update_time", s.time,
				"f_activity_time", act ? span(s.start, s.end) : "",
				"f_face_count", st.commentsOf(s.id, -1, 2).size(), "f_comment_count", cs.size(),
				"f_active_enrolled", s.enrolled.containsKey(viewer) ? 1 : 0,
				"f_active_checkin", Boolean.TRUE.equals(s.enrolled.get(viewer)) ? 1 : 0,
				"f_activity_time_expired", act && s.end < now ? 1 : 0,
				"f_subject_favored", st.favs.getOrDefault(viewer, Collections.emptyList()).contains(s.id) ? 1 : 0,
				"comment", preview);
	}

	/** S-COMMENT. */
	static JsonObject comment(State st, Comment c) {
		User u = st.users.get(c.uid), prev = st.users.get(c.prevUid);
		return o("f_comment_id", "" + c.id, "f_comment_type", c.type, "f_content", c.content, "f_pub_time", c.time,
				"f_subject_id", "" + c.sid, "f_circle_id", "" + c.cid, "user", u == null ? o() : user(st, u, 0),
				"prev_user", prev == null ? null : o("f_user_id", "" + prev.id, "f_user_name", prev.name()));
	}

	/** S-PHOTO: a picture (comment of type 100). */
	static JsonObject photo(State st, Comment p, int rest) {
		String url = State.url(p.pic);
		User u = st.users.get(p.uid);
		return o("f_comment_id", "" + p.id, "comment_image", o("f_pic_url_small_0", url, "f_pic_url_big", url, "f_pic_url", url,
				"f_pic_download_url", url), "f_content", p.content, "f_pub_time_formated", time(p.time), "f_pub_time", p.time,
				"f_comment_count", st.commentsOf(p.sid, p.id, 17, 18).size(), "f_face_count", st.commentsOf(p.sid, p.id, 19).size(),
				"f_subject_id", "" + p.sid, "f_circle_id", "" + p.cid, "user", u == null ? o() : user(st, u, 0), "hasnextpage", rest);
	}

	/** S-FIELD with the current value (a multi-select value is an array); hide only for fields with the toggle. */
	static JsonObject field(Field f, Object value, Integer hide) {
		JsonElement v;
		if (f.type.equals("select:multi")) v = Server.a(value instanceof List ? (List<?>) value : Collections.emptyList());
		else v = f.type.equals("select:single") && State.str(value).isEmpty() ? null : Server.j(State.str(value)); // unset: no value (the forms parse it as an index)
		JsonObject opts = new JsonObject();
		for (String[] op : f.options) opts.addProperty(op[0], op[1]);
		List<String> labels = new ArrayList<>();
		for (String[] op : f.options) labels.add(op[0]);
		return o("name", f.name, "value", v, "type", f.type, "required", f.required, "readonly", f.readonly == 0 ? null : 1,
				"hide", hide, "select_options", f.options.isEmpty() ? null : f.type.equals("select:multi") ? labels : opts);
	}

	/** Fields grouped by category: [{category, items}]. */
	static JsonArray categories(List<Field> fields, Function<Field, JsonObject> item) {
		Map<String, JsonArray> byCat = new java.util.LinkedHashMap<>();
		for (Field f : fields) {
			JsonObject i = item.apply(f);
			if (i != null) byCat.computeIfAbsent(f.category, k -> new JsonArray()).add(i);
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonArray> e : byCat.entrySet()) out.add(o("category", e.getKey(), "items", e.getValue()));
		return out;
	}

	/** A subject list answer (S-TIMELINE). */
	static JsonObject timeline(State st, Page<Subject> p, int viewer) {
		JsonArray a = new JsonArray();
		for (Subject s : p.items) a.add(subject(st, s, viewer));
		return Server.ok(o("hasnextpage", p.rest, "subjects", a));
	}

	// ---- time display (the server's zone) ----

	static String time(long t) { return fmt("yyyy-MM-dd HH:mm", t); }

	static String span(long a, long b) {
		return fmt("M月d日 HH:mm", a) + "~" + (fmt("yyyyMMdd", a).equals(fmt("yyyyMMdd", b)) ? fmt("HH:mm", b) : fmt("M月d日 HH:mm", b));
	}

	static String fmt(String pattern, long t) {
		return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(t));
	}

	// ---- paging ----

	static <T> List<T> newest(List<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }

	/** One page of a list and the number of items after it. */
	static final class Page<T> {
		final List<T> items; final int rest;
		Page(List<T> items, int rest) { this.items = items; this.rest = rest; }

		/** The items after the one whose id is lid; from the start when lid is absent or "0", nothing when it is unknown. */
		static <T> Page<T> after(List<T> all, Function<T, Integer> id, String lid, int limit) {
			int from = lid == null || lid.trim().equals("0") ? 0 : all.size();
			for (int i = 0; i < all.size() && from == all.size(); i++) if (("" + id.apply(all.get(i))).equals(lid.trim())) from = i + 1;
			return cut(all, from, limit);
		}

		/** Page number page (1-based) of size items. */
		static <T> Page<T> number(List<T> all, int page, int size) { return cut(all, Math.max(0, page - 1) * size, size); }

		private static <T> Page<T> cut(List<T> all, int from, int limit) {
			if (limit <= 0) limit = 10;
			from = Math.min(from, all.size());
			int to = Math.min(all.size(), from + limit);
			return new Page<>(new ArrayList<>(all.subList(from, to)), all.size() - to);
		}
	}
}
