// Stand-in for the app's backend: G, photos and uploads (file store served back, avatars, albums, picture faces and comments).
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Raw;
import backend.Server.Req;
import backend.State.Comment;
import backend.State.Subject;
import backend.State.Upload;
import backend.State.User;
import backend.Views.Page;
import com.google.gson.JsonArray;

import java.util.List;

final class Photos {
	private Photos() {}

	static void register() {
		route("/mobile/pub/picture", r -> r.files.isEmpty() && r.i("type", 0) == 1 ? addToAlbum(r) : upload(r));
		route("/mobile/photo/attr", r -> "face".equals(r.s("attr")) ? faces(r) : pictureComments(r));
		route("/upload/", Photos::file);
	}

	/** Stores picInput (anonymous uploads allowed: registration avatars) and names it; type 2 makes it uid's avatar. */
	static Object upload(Req r) {
		State st = State.S;
		byte[] data = r.files.get("picInput");
		if (data == null || data.length == 0) return err(-1, "没有收到图片");
		User u = null;
		if (r.i("type", 0) == 2 && (u = st.user(r.s("uid"))) == null) return err(-13, "登录信息校验失败");
		Upload up = st.store(data, r.fileNames.get("picInput"));
		if (u != null) u.avatar = up.name;
		return ok(o("name", up.name, "url", State.url(up.name)));
	}

	/** Adds uploaded pictures (pic_name) with a caption to a subject's album; the organiser gets a feed row. */
	static Object addToAlbum(Req r) {
		State st = State.S;
		User u = st.user(r.s("uid"));
		Subject s = st.subject(r.s("sid"));
		if (u == null || s == null || s.status == 1) return err(-1, "内容不存在或已删除");
		if (!st.visible(s, u.id)) return err(-1, "您不是该圈子成员");
		List<Integer> ids = Subjects.attach(st, s, u.id, r.s("pic_name"), r.s("description", ""));
		if (ids.isEmpty()) return err(-1, "图片不存在");
		for (int id : ids) st.feed(s.author, u.id, 100, s.id, id, 0, "上传了新照片", Comments.target(s), r.s("description", ""));
		return ok(o("pid", "" + ids.get(0)));
	}

	/** A subject's pictures, newest first, paged by the last picture id. */
	static Object gallery(Req r) {
		State st = State.S;
		Subject s = st.subject(r.s("sid"));
		if (s == null) return err(-1, "内容不存在");
		Page<Comment> p = Page.after(Views.newest(st.commentsOf(s.id, -1, 100)), c -> c.id, r.s("lid"), r.i("limit", 20));
		JsonArray a = new JsonArray();
		for (Comment c : p.items) a.add(Views.photo(st, c, p.rest));
		return ok(o("hasnextpage", p.rest, "image", a));
	}

	/** The faces on picture pid. */
	static Object faces(Req r) {
		State st = State.S;
		Comment pic = st.comment(r.s("pid"));
		if (pic == null || pic.type != 100) return err(-1, "图片不存在");
		Page<Comment> p = Page.after(Views.newest(st.commentsOf(pic.sid, pic.id, 19)), c -> c.id, r.s("lid"), r.i("limit", 1000));
		JsonArray a = new JsonArray();
		for (Comment c : p.items) a.add(o("f_comment_id", "" + c.id, "f_face_id", "" + c.fid, "user", Views.user(st, st.users.get(c.uid), r.i("uid", 0))));
		return ok(o("hasnextpage", p.rest, "face", a));
	}

	/** The comments and replies on picture pid. */
	static Object pictureComments(Req r) {
		State st = State.S;
		Comment pic = st.comment(r.s("pid"));
		if (pic == null || pic.type != 100) return err(-1, "图片不存在");
		return Comments.page(st, st.commentsOf(pic.sid, pic.id, 17, 18), r, r.i("limit", 10));
	}

	/** An uploaded file, at the URL the answers give. */
	static Object file(Req r) {
		Upload up = State.S.uploads.get(r.path.substring("/upload/".length()));
		return up == null ? err(-1, "文件不存在") : new Raw(up.type, up.data);
	}
}
