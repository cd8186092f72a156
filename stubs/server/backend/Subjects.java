// Stand-in for the app's backend: C, subjects (discussions, activities, notices): timelines, detail, publishing, deleting, favourites, enrolment, check-in, notices.
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;
import backend.State.Circle;
import backend.State.Comment;
import backend.State.Member;
import backend.State.Subject;
import backend.State.Upload;
import backend.State.User;
import backend.Views.Page;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Subjects {
	private Subjects() {}

	static void register() {
		route("/mobile/timeline/index", Subjects::circleTimeline);
		route("/mobile/timeline", Subjects::allActivities);
		route("/mobile/subject/detail", Subjects::detail);
		route("/mobile/pub/subject", Subjects::publish);
		route("/mobile/pub/deletesubject", Subjects::delete);
		route("/mobile/favor/set", r -> favour(r, true));
		route("/mobile/favor/cancel", r -> favour(r, false));
		route("/mobile/subject/userpublist", r -> mine(r, s -> s.author == r.i("uid", 0), false));
		route("/mobile/favor/index", Subjects::favourites);
		route("/mobile/activity/readlist", r -> mine(r, s -> s.type == 1 && s.enrolled.containsKey(r.i("uid", 0)), true));
		route("/mobile/home/unexpireActivity", r -> Views.timeline(State.S, Page.after(unexpired(State.S, r.i("uid", 0)), s -> s.id, r.s("lid"), 10), r.i("uid", 0)));
		route("/mobile/subject/friendPubList", Subjects::friendPosts);
		route("/mobile/activity/current", Subjects::current);
		route("/mobile/activity/setread", r -> { State.S.hiddenActs.add(r.i("uid", 0) + ":" + r.i("sid", 0)); return ok(); });
		route("/pub/comment", Subjects::enrol);
		route("/mobile/subject/attr", r -> "enroll".equals(r.s("attr")) ? enrolled(r) : "pic".equals(r.s("attr")) ? Photos.gallery(r) : Comments.list(r));
		route("/mobile/notice/getUnreadList", Subjects::notices);
		route("/mobile/notice/setread", r -> { State.S.readNotices.add(r.i("uid", 0) + ":" + r.i("sid", 0)); return ok(); });
	}

	/** Subjects viewer may see that pass the test, in publishing order. */
	static List<Subject> seen(State st, int viewer, Predicate<Subject> test) {
		List<Subject> l = new ArrayList<>();
		for (Subject s : st.subjects.values()) if (st.visible(s, viewer) && test.test(s)) l.add(s);
		return l;
	}

	/** Activities of my circles (or that I enrolled in) that have not ended, soonest first. */
	static List<Subject> unexpired(State st, int uid) {
		long now = State.now();
		List<Subject> l = seen(st, uid, s -> s.type == 1 && s.status == 0 && s.end >= now && (st.inCircle(uid, s.cid) || s.enrolled.containsKey(uid)));
		l.sort(Comparator.comparingLong(s -> s.start));
		return l;
	}

	/** One circle's (or all my circles') subjects: mod all (newest first), notice, act (the month of stime, by start). Reading page 1 of a circle's clears my unread count there. */
	static Object circleTimeline(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0), cid = r.i("cid", 0);
		Member me = st.member(uid, cid);
		if (me != null && (r.s("lid") == null || r.s("lid").trim().equals("0"))) me.feed = 0;
		String mod = r.s("mod", "all");
		long stime = r.l("stime", 0);
		long from = stime == 0 ? 0 : ZonedDateTime.ofInstant(Instant.ofEpochSecond(stime), ZoneId.systemDefault()).withDayOfMonth(1).toLocalDate()
				.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		List<Subject> l = seen(st, uid, s -> (cid == 0 ? st.inCircle(uid, s.cid) : s.cid == cid)
				&& (mod.equals("notice") ? s.type == 2 : !mod.equals("act") || s.type == 1 && (stime == 0 || s.start <= stime && s.end >= from)));
		if (mod.equals("act")) l.sort(Comparator.comparingLong(s -> s.start));
		else Collections.reverse(l);
		return Views.timeline(st, Page.after(l, s -> s.id, r.s("lid"), r.i("limit", 10)), uid);
	}

	/** The activities of all my circles, latest start first. */
	static Object allActivities(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		List<Subject> l = seen(st, uid, s -> s.type == 1 && st.inCircle(uid, s.cid));
		l.sort(Comparator.comparingLong((Subject s) -> s.start).reversed());
		return Views.timeline(st, Page.after(l, s -> s.id, r.s("lid"), r.i("limit", 10)), uid);
	}

	/** -1 when the subject does not exist or was deleted. */
	static Object detail(Req r) {
		State st = State.S;
		Subject s = st.subject(r.s("sid"));
		if (s == null || s.status == 1) return err(-1, "内容不存在或已删除");
		int uid = r.i("uid", 0);
		JsonObject j = Views.subject(st, s, uid);
		JsonArray faces = new JsonArray(), comments = new JsonArray();
		List<Comment> fs = Views.newest(st.commentsOf(s.id, -1, 2)), cs = Views.newest(st.commentsOf(s.id, -1, 0, 1));
		for (Comment f : fs.subList(0, Math.min(fs.size(), r.i("face_count", 20))))
			faces.add(o("f_face_id", "" + f.fid, "f_comment_id", "" + f.id, "user", Views.user(st, st.users.get(f.uid), uid)));
		for (Comment c : cs.subList(0, Math.min(cs.size(), r.i("comm_count", 10)))) comments.add(Views.comment(st, c));
		j.add("face", faces);
		j.add("comment", comments);
		return ok(o("subject", j));
	}

	/** A post's or feedback's pictures: the uploads named in pic_name ("a|b|") become pictures (comments of type 100) of subject s. */
	static List<Integer> attach(State st, Subject s, int uid, String picNames, String caption) {
		List<Integer> ids = new ArrayList<>();
		for (String name : (picNames == null ? "" : picNames).split("\\|")) {
			Upload up = st.uploads.get(name.trim());
			if (up == null) continue;
			Comment p = new Comment();
			p.id = st.next(); p.type = 100; p.sid = s.id; p.cid = s.cid; p.uid = uid; p.pic = up.name; p.content = caption; p.time = State.now();
			st.comments.put(p.id, p);
			ids.add(p.id);
		}
		return ids;
	}

	/** Publishes type 0 discussion, 2 notice (creator only) and type 1 activity. */
	static Object publish(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Circle c = st.circle(r.s("cid"));
		if (u == null || c == null || !st.inCircle(u.id, c.id)) return err(-1, "您不是该圈子成员");
		int type = r.i("type", 0);
		if (type == 2 && c.creator != u.id) return err(-1, "只有圈主可以发布公告");
		Subject s = new Subject();
		s.cid = c.id; s.type = type == 1 || type == 2 ? type : 0; s.author = u.id; s.content = r.s("content", "").trim(); s.time = State.now();
		if (s.type == 1) {
			s.title = r.s("title", "").trim();
			s.start = r.l("act_start_time", 0);
			s.end = r.l("act_end_time", 0);
			if (s.title.isEmpty()) return err(-1, "活动标题不能为空");
			if (s.start == 0 || s.end < s.start) return err(-1, "活动时间不正确");
			s.addr = r.s("act_addr", ""); s.city = r.s("act_addr_city", "");
			s.zbX = r.s("act_zb_x", ""); s.zbY = r.s("act_zb_y", "");
			s.visibility = r.i("status", 0) == 2 ? 2 : 0;
		} else if (s.content.isEmpty() && r.s("pic_name") == null) return err(-1, "内容不能为空");
		s.id = st.next();
		st.subjects.put(s.id, s);
		s.images.addAll(attach(st, s, u.id, r.s("pic_name"), ""));
		for (Member m : st.members) if (m.cid == c.id && m.uid != u.id && st.inCircle(m.uid, c.id)) m.feed++;
		return ok(o("sid", "" + s.id));
	}

	/** The author or a manager deletes a subject, or (type 23) cancels an activity, telling the enrolled (by SMS with sms=1). */
	static Object delete(Req r) {
		State st = State.S;
		Subject s = st.subject(r.s("sid"));
		int uid = r.i("uid", 0);
		if (s == null || s.status == 1) return err(-1, "内容不存在或已删除");
		if (s.author != uid && !st.manages(uid, s.cid)) return err(-1, "没有权限");
		if (r.i("type", 0) == 23) {
			if (s.type != 1) return err(-1, "不是活动");
			s.status = 3;
			for (int e : s.enrolled.keySet()) {
				st.feed(e, uid, 23, s.id, 0, 0, "取消了活动", s.title, "");
				User eu = st.users.get(e);
				if (r.i("sms", 0) == 1 && eu != null && !eu.mobile().isEmpty()) st.sms(eu.mobile(), "活动“" + s.title + "”已取消。");
			}
		} else s.status = 1;
		return ok();
	}

	static Object favour(Req r, boolean on) {
		State st = State.S;
		Subject s = st.subject(r.s("sid"));
		int uid = r.i("uid", 0);
		if (s == null || !st.users.containsKey(uid)) return err(-1, "内容不存在");
		List<Integer> l = st.favs.computeIfAbsent(uid, k -> new ArrayList<>());
		l.remove((Integer) s.id);
		if (on) l.add(s.id);
		return ok();
	}

	/** My posts, or the activities I enrolled in; newest first, by page or by the last id. */
	static Object mine(Req r, Predicate<Subject> test, boolean byStart) {
		State st = State.S;
		int uid = r.i("uid", 0);
		List<Subject> l = seen(st, uid, test);
		if (byStart) l.sort(Comparator.comparingLong(s -> s.start));
		Collections.reverse(l);
		return Views.timeline(st, page(r, l), uid);
	}

	static Page<Subject> page(Req r, List<Subject> l) {
		String lid = r.s("lid");
		return lid != null && !lid.equals("0") ? Page.after(l, s -> s.id, lid, r.i("limit", 10)) : Page.number(l, r.i("page", 1), r.i("limit", 10));
	}

	/** My favourites, latest first. */
	static Object favourites(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		List<Subject> l = new ArrayList<>();
		for (int sid : Views.newest(st.favs.getOrDefault(uid, Collections.emptyList()))) {
			Subject s = st.subjects.get(sid);
			if (s != null && st.visible(s, uid)) l.add(s);
		}
		return Views.timeline(st, page(r, l), uid);
	}

	/** What target_uid published where the viewer can see it. */
	static Object friendPosts(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0), target = r.i("target_uid", 0);
		List<Subject> l = Views.newest(seen(st, uid, s -> s.author == target));
		return Views.timeline(st, Page.after(l, s -> s.id, r.s("lid"), r.i("limit", 10)), uid);
	}

	/** My activities going on now or starting within a day, unless I hid them. */
	static Object current(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Subject s : unexpired(st, uid))
			if (s.start <= now + 86400 && !st.hiddenActs.contains(uid + ":" + s.id)) a.add(Views.subject(st, s, uid));
		return ok(o("subjects", a));
	}

	/** Type 3 enrol, 5 check in, 6 cancel my enrolment; the organiser gets a feed row. */
	static Object enrol(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Subject s = st.subject(r.s("sid"));
		if (u == null || s == null || s.type != 1 || s.status != 0) return err(-1, "活动不存在或已取消");
		if (!st.visible(s, u.id)) return err(-1, "您不是该圈子成员");
		int type = r.i("type", 0);
		if (type == 3) {
			if (s.end < State.now()) return err(-1, "活动已结束");
			s.enrolled.putIfAbsent(u.id, false);
			st.feed(s.author, u.id, 3, s.id, 0, 0, "报名参加了你的活动", s.title, "");
		} else if (type == 5) {
			s.enrolled.put(u.id, true);
			st.feed(s.author, u.id, 5, s.id, 0, 0, "在你的活动签到了", s.title, "");
		} else if (type == 6) {
			if (s.enrolled.remove(u.id) == null) return err(-1, "您还没有报名");
			st.feed(s.author, u.id, 6, s.id, 0, 0, "取消了报名", s.title, "");
		} else return err(-1, "未知操作");
		return ok();
	}

	/** Who enrolled, in order, paged by the last user id. */
	static Object enrolled(Req r) {
		State st = State.S;
		Subject s = st.subject(r.s("sid"));
		if (s == null) return err(-1, "内容不存在");
		int uid = r.i("uid", 0);
		Page<Map.Entry<Integer, Boolean>> p = Page.after(new ArrayList<>(s.enrolled.entrySet()), Map.Entry::getKey, r.s("lid"), r.i("limit", 10));
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, Boolean> e : p.items) {
			JsonObject j = Views.user(st, st.users.get(e.getKey()), uid);
			j.addProperty("f_active_checkin", e.getValue() ? 1 : 0);
			a.add(j);
		}
		return ok(o("hasnextpage", p.rest, "user", a));
	}

	/** Notices of my circles by others that I have not dismissed, oldest first. */
	static Object notices(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		JsonArray a = new JsonArray();
		for (Subject s : seen(st, uid, s -> s.type == 2 && s.author != uid && st.inCircle(uid, s.cid) && !st.readNotices.contains(uid + ":" + s.id))) {
			Circle c = st.circles.get(s.cid);
			a.add(o("f_subject_id", "" + s.id, "f_content", s.content, "f_pub_time", s.time, "circle", o("f_circle_id", "" + c.id, "f_circle_name", c.name)));
		}
		return ok(o("notice", a));
	}
}
