// Stand-in for the app's backend: E, messages (@-feed, to-dos, private dialogs, unread counters).
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;
import backend.State.Circle;
import backend.State.Comment;
import backend.State.Feed;
import backend.State.Msg;
import backend.State.Subject;
import backend.State.Todo;
import backend.State.User;
import backend.Views.Page;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Messages {
	private Messages() {}

	static final int PAGE = 10;

	static void register() {
		route("/mobile/at/feed", Messages::feed);
		route("/mobile/at/todo", Messages::todoList);
		route("/mobile/at/ignoretodo", Messages::ignore);
		route("/mobile/message/get", r -> "message".equals(r.s("type")) ? talk(r) : dialogs(r));
		route("/mobile/message/send", Messages::send);
		route("/mobile/message/deldialog", Messages::deleteDialog);
		route("/mobile/msgcount.json.php", r -> ok(o("feed_count", o("feed", unreadFeeds(State.S, r.i("uid", 0)), "message", unreadMsgs(State.S, r.i("uid", 0))))));
	}

	static int unreadFeeds(State st, int uid) {
		int n = 0;
		for (Feed f : st.feeds) if (f.to == uid && !f.read) n++;
		return n;
	}

	static int unreadMsgs(State st, int uid) {
		int n = 0;
		for (Msg m : st.msgs) if (m.to == uid && !m.read && !m.gone.contains(uid)) n++;
		return n;
	}

	/** What others did on my things, newest first; the first page marks everything read. */
	static Object feed(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		List<Feed> mine = new ArrayList<>();
		for (Feed f : st.feeds) if (f.to == uid && st.users.containsKey(f.from)) mine.add(f);
		String lid = r.s("lid");
		Page<Feed> p = Page.after(Views.newest(mine), f -> f.id, lid, r.i("limit", PAGE));
		if (lid == null || lid.equals("0")) for (Feed f : mine) f.read = true;
		JsonArray a = new JsonArray();
		for (Feed f : p.items) {
			Subject s = st.subjects.get(f.sid);
			Comment pic = st.comments.get(f.pid);
			User from = st.users.get(f.from);
			a.add(o("f_comment_id", "" + f.id, "f_comment_type", f.type,
					"subject", s == null ? null : o("f_subject_id", "" + s.id, "f_subject_type", "" + s.type, "f_status", "" + s.status, "f_circle_id", "" + s.cid),
					"picture", pic == null || pic.type != 100 ? null : Views.photo(st, pic, 0),
					"user", o("f_user_id", "" + from.id, "f_user_name", from.name(), "avatar_image", Views.avatar(from)),
					"action", f.action, "target", f.target, "content", f.content, "time", f.time, "face", "" + f.face));
		}
		return ok(o("hasnextpage", p.rest, "comment", a));
	}

	/** The open to-dos of u, newest first. */
	static List<Todo> todos(State st, User u) {
		List<Todo> l = new ArrayList<>();
		for (Todo t : st.todos)
			if (!t.done && st.circles.containsKey(t.cid) && st.users.containsKey(t.from) && st.addressed(t, u)
					&& (t.type != 7 || st.memberType(t.from, t.cid).equals("unconfirm"))) l.add(t);
		return Views.newest(l);
	}

	static String desc(State st, Todo t) {
		String c = st.circles.get(t.cid).name, who = st.users.get(t.from).name();
		return t.type == 7 ? who + "申请加入圈子“" + c + "”" : who + "邀请你加入圈子“" + c + "”";
	}

	/** Join applications (7) for circles I manage and invitations (14) to me. */
	static Object todoList(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		if (u == null) return err(-13, "登录信息校验失败");
		JsonArray a = new JsonArray();
		for (Todo t : todos(st, u)) {
			User from = st.users.get(t.from);
			Circle c = st.circles.get(t.cid);
			a.add(o("f_comment_id", "" + t.id, "f_comment_type", "" + t.type, "f_pub_time", t.time, "f_pub_time_formated", Views.time(t.time),
					"f_content", t.content, "f_desc", desc(st, t), "f_type_name", t.type == 7 ? "加入申请" : "圈子邀请",
					"user", o("f_user_id", "" + from.id, "f_user_name", from.name(), "avatar_image", Views.avatar(from)),
					"circle", o("f_circle_id", "" + c.id, "f_circle_name", c.name)));
		}
		return ok(o("comment", a));
	}

	static Object ignore(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		for (Todo t : st.todos) if (u != null && ("" + t.id).equals(r.s("comment_id")) && st.addressed(t, u)) { t.done = true; return ok(); }
		return err(-1, "待办不存在");
	}

	/** The messages between uid and other that uid has not deleted, oldest first. */
	static List<Msg> between(State st, int uid, int other) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : st.msgs)
			if (!m.gone.contains(uid) && (m.from == uid && m.to == other || m.from == other && m.to == uid)) l.add(m);
		return l;
	}

	/** S-DIALOG row: dialog_id is the other participant's id as seen by viewer. */
	static JsonObject row(State st, Msg m, int viewer, int unread) {
		int other = m.from == viewer ? m.to : m.from;
		return o("f_comment_id", "" + m.id, "f_content", m.content, "f_pub_time", m.time, "dialog_id", "" + other, "lscore", "" + m.id,
				"dialog_message_count", unread, "user", Views.user(st, st.users.get(m.from), viewer),
				"subject_user", Views.user(st, st.users.get(m.to), viewer));
	}

	/** One row per conversation (its last message), latest first, paged by lscore = the last message id. */
	static Object dialogs(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		Map<Integer, Msg> last = new LinkedHashMap<>();
		Map<Integer, Integer> unread = new LinkedHashMap<>();
		for (Msg m : st.msgs) {
			if (m.gone.contains(uid) || m.from != uid && m.to != uid) continue;
			int other = m.from == uid ? m.to : m.from;
			if (!st.users.containsKey(other)) continue;
			last.put(other, m);
			unread.merge(other, m.to == uid && !m.read ? 1 : 0, Integer::sum);
		}
		List<Msg> rows = new ArrayList<>(last.values());
		rows.sort((a, b) -> b.id - a.id);
		long lscore = r.l("lscore", 0);
		if (lscore > 0) rows.removeIf(m -> m.id >= lscore);
		Page<Msg> p = Page.number(rows, 1, PAGE);
		JsonArray a = new JsonArray();
		for (Msg m : p.items) a.add(row(st, m, uid, unread.get(m.from == uid ? m.to : m.from)));
		return ok(o("hasnextpage", p.rest, "f_message_count", unreadMsgs(st, uid), "dialog", a));
	}

	/** With msgtype all: the newest page, or the page before lscore; receive: everything after lscore. Reading marks read. */
	static Object talk(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0);
		User other = st.user(r.s("dialog_id"));
		if (other == null) return err(-1, "会话不存在");
		List<Msg> l = between(st, uid, other.id);
		long lscore = r.l("lscore", 0);
		List<Msg> page;
		int rest = 0;
		if ("receive".equals(r.s("msgtype"))) {
			page = new ArrayList<>();
			for (Msg m : l) if (m.id > lscore) page.add(m);
		} else {
			if (lscore > 0) l.removeIf(m -> m.id >= lscore);
			rest = Math.max(0, l.size() - PAGE);
			page = l.subList(rest, l.size());
		}
		for (Msg m : between(st, uid, other.id)) if (m.to == uid) m.read = true;
		JsonArray a = new JsonArray();
		for (Msg m : page) a.add(row(st, m, uid, 0));
		return ok(o("hasnextpage", rest, "message", a));
	}

	static Object send(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid")), t = st.user(r.s("target_uid"));
		if (u == null || t == null) return err(-1, "用户不存在");
		if (u.id == t.id) return err(-1, "不能给自己发私信");
		String content = r.s("content", "").trim();
		if (content.isEmpty()) return err(-1, "消息内容不能为空");
		Msg m = new Msg();
		m.id = st.next(); m.from = u.id; m.to = t.id; m.content = content; m.time = State.now();
		st.msgs.add(m);
		return ok(o("message_id", m.id));
	}

	/** The conversation disappears for the one who deletes it. */
	static Object deleteDialog(Req r) {
		State st = State.S;
		int uid = r.i("uid", 0), other = r.i("dialog_id", 0);
		List<Msg> l = between(st, uid, other);
		if (l.isEmpty()) return err(-1, "会话不存在");
		for (Msg m : l) m.gone.add(uid);
		return ok();
	}
}
