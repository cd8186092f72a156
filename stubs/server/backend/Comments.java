// Stand-in for the app's backend: D, comments, replies and faces (emoticons) on subjects and pictures.
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;
import backend.State.Comment;
import backend.State.Subject;
import backend.State.User;
import backend.Views.Page;
import com.google.gson.JsonArray;

import java.util.List;

final class Comments {
	private Comments() {}

	/** The same text by the same user on the same thing within this many seconds is refused as too fast (-14). */
	static final int REPEAT_SECONDS = 3;

	static void register() {
		route("/mobile/pub/comment", Comments::send);
		route("/mobile/pub/deletecomment", Comments::delete);
	}

	static String noun(Subject s) { return s.type == 1 ? "活动" : s.type == 2 ? "公告" : "话题"; }

	static String target(Subject s) {
		String t = s.title.isEmpty() ? s.content : s.title;
		return t.length() > 30 ? t.substring(0, 30) + "…" : t;
	}

	/** 0 comment, 1 reply (reply_id), 2 face (fid); 17/18/19 the same on picture pid. Feeds the owner or the replied user. */
	static Object send(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Subject s = st.subject(r.s("sid"));
		if (u == null || s == null || s.status == 1) return err(-1, "内容不存在或已删除");
		if (!st.visible(s, u.id)) return err(-1, "您不是该圈子成员");
		int type = r.i("type", -1);
		Comment pic = null, reply = null;
		if (type >= 17 && type <= 19) {
			pic = st.comment(r.s("pid"));
			if (pic == null || pic.type != 100 || pic.sid != s.id) return err(-1, "图片不存在");
		} else if (type != 0 && type != 1 && type != 2) return err(-1, "未知操作");
		if (type == 1 || type == 18) {
			reply = st.comment(r.s("reply_id"));
			if (reply == null || reply.sid != s.id) return err(-1, "评论不存在");
		}
		boolean face = type == 2 || type == 19;
		String content = r.s("content", "").trim();
		int fid = r.i("fid", 0);
		if (face && (fid < 1 || fid > 6)) return err(-1, "表情不存在");
		if (!face && content.isEmpty()) return err(-1, "评论内容不能为空");
		int pid = pic == null ? 0 : pic.id;
		long now = State.now();
		for (Comment c : st.comments.values())
			if (!face && c.uid == u.id && c.sid == s.id && c.pid == pid && c.content.equals(content) && now - c.time < REPEAT_SECONDS)
				return err(-14, "您操作太快了");
		if (face) st.comments.values().removeIf(c -> c.uid == u.id && c.sid == s.id && c.pid == pid && c.type == type);
		Comment c = new Comment();
		c.id = st.next(); c.type = type; c.uid = u.id; c.sid = s.id; c.cid = s.cid; c.pid = pid; c.fid = fid; c.content = content; c.time = now;
		if (reply != null) c.prevUid = reply.uid;
		st.comments.put(c.id, c);
		String what = pic != null ? "照片" : noun(s);
		if (reply != null) st.feed(reply.uid, u.id, type, s.id, pid, 0, "回复了你的评论", target(s), content);
		else if (face) st.feed(pic != null ? pic.uid : s.author, u.id, type, s.id, pid, fid, "对你的" + what + "表达了心情", target(s), "");
		else st.feed(pic != null ? pic.uid : s.author, u.id, type, s.id, pid, 0, "评论了你的" + what, target(s), content);
		return ok(o("comment_id", "" + c.id));
	}

	/** A subject's comments and replies, newest first, paged by the last comment id. */
	static Object list(Req r) {
		State st = State.S;
		Subject s = st.subject(r.s("sid"));
		if (s == null) return err(-1, "内容不存在");
		return page(st, st.commentsOf(s.id, -1, 0, 1), r, r.i("count", r.i("limit", 10)));
	}

	static Object page(State st, List<Comment> all, Req r, int limit) {
		Page<Comment> p = Page.after(Views.newest(all), c -> c.id, r.s("lid"), limit);
		JsonArray a = new JsonArray();
		for (Comment c : p.items) a.add(Views.comment(st, c));
		return ok(o("hasnextpage", p.rest, "comment", a));
	}

	/** The author or a circle manager deletes a comment (a picture goes with its comments and faces). */
	static Object delete(Req r) {
		State st = State.S;
		Comment c = st.comment(r.s("comment_id"));
		int uid = r.i("uid", 0);
		if (c == null) return err(-1, "评论不存在");
		if (c.uid != uid && !st.manages(uid, c.cid)) return err(-1, "没有权限");
		st.comments.remove(c.id);
		if (c.type == 100) {
			st.comments.values().removeIf(x -> x.pid == c.id);
			Subject s = st.subjects.get(c.sid);
			if (s != null) s.images.remove((Integer) c.id);
		}
		return ok();
	}
}
