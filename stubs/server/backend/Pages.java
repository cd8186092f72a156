// Stand-in for the app's backend: K, static pages (user agreement, download page and file) and placeholder pictures.
package backend;

import static backend.Server.err;
import static backend.Server.route;

import backend.Server.Raw;
import backend.Server.Req;

import java.nio.charset.StandardCharsets;

final class Pages {
	private Pages() {}

	static void register() {
		route("/xy", r -> html("用户协议", "<p>使用本应用即表示您同意：您提交的资料仅在您加入的圈子内按您的设置展示；"
				+ "请勿发布违法或侵犯他人权益的内容；您可以随时修改或隐藏自己的资料。</p>"));
		route("/dl/", Pages::download);
		route("/static/", Pages::placeholder);
		route("/avatar/", Pages::placeholder);
	}

	static String apkUrl(State st) { return "http://a.circlehub.example/dl/mycircle-" + st.latestVersion + ".apk"; }

	static Raw html(String title, String body) {
		return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The download page at /dl/, and the latest version's file under it. */
	static Object download(Req r) {
		State st = State.S;
		if (r.path.equals("/dl/")) return html("客户端下载", "<p>最新版本 " + st.latestVersion + "：<a href=\"" + apkUrl(st) + "\">下载</a></p>");
		if (apkUrl(st).endsWith(r.path)) return new Raw("application/vnd.android.package-archive", st.apk);
		return err(-1, "文件不存在");
	}

	/** One-colour pictures for what has no picture of its own: avatar, logo, banner, module tile, third-party avatars. */
	static Object placeholder(Req r) {
		switch (r.path) {
			case "/static/avatar.png": return new Raw("image/png", Server.png(64, 64, 0x9E9E9E));
			case "/static/logo.png": return new Raw("image/png", Server.png(64, 64, 0x3F7FBF));
			case "/static/banner.png": return new Raw("image/png", Server.png(640, 158, 0xE0884A));
			case "/static/module.png": return new Raw("image/png", Server.png(64, 64, 0x4CAF50));
			default: return r.path.startsWith("/avatar/") // the sign-in stand-ins' accounts (stubs/sdk-data)
					? new Raw("image/png", Server.png(64, 64, 0x9E9E9E)) : err(-1, "文件不存在");
		}
	}
}
