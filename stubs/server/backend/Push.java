// Stand-in for the app's backend: J, push (device tokens and the push SDK's server lookup).
package backend;

import static backend.Server.err;
import static backend.Server.o;
import static backend.Server.ok;
import static backend.Server.route;

import backend.Server.Req;

final class Push {
	private Push() {}

	static void register() {
		route("/mobile/user/devicetoken", Push::deviceToken);
		route("/api/app/", Push::serverInfo);
	}

	/** Remembers which device (machine_num) of which user has which push token. */
	static Object deviceToken(Req r) {
		State st = State.S;
		String machine = r.s("machine_num"), token = r.s("device_token");
		if (machine == null || token == null) return err(-1, "缺少设备号");
		st.devices.put(machine, new String[] {r.s("uid", ""), token});
		return ok();
	}

	/** The XMPP server a push client should use (a bare object, no envelope); status -5 without an app_key. */
	static Object serverInfo(Req r) {
		State st = State.S;
		String key = r.s("app_key"), id = r.s("android_id", "");
		if (key == null) return o("status", -5, "msg", "app_key missing");
		st.pushClients.put(id, key);
		return o("status", 0, "msg", "ok", "host", st.pushHost, "port", st.pushPort, "register_url", "", "android_id", id, "bot", st.bot);
	}
}
