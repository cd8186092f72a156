// Stand-in for the app's backend: one HTTP server answering every placeholder host of the app by path (core: routing, parsing, envelope).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The server core. Each feature group registers its paths in {@link #ROUTES} from its own file
 * (Accounts, Circles, Subjects, Comments, Messages, Friends, Photos, Square, Settings, Push, Pages).
 * A path ending in "/" is a prefix route. Every answer is computed under the state's lock.
 */
public class Server {
	/** A route: takes the parsed request, answers a JsonElement (sent as JSON) or a {@link Raw}. */
	public interface Handler { Object handle(Req r) throws Exception; }

	static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
	static final Object LOCK = new Object();
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Base of every URL the server hands out (pictures, placeholders); the hosts file maps it to this machine. */
	public static final String BASE = "http://a.circle-service.example";
	static boolean verbose;
	private static final String KEY = "backend.server";
	private static Server instance;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
	/** Kept in the system properties: a copy of this class in another class loader (another Robolectric sandbox) stops it to take the port. */
	private final Runnable stopper;

	static {
		Accounts.register(); Circles.register(); Subjects.register(); Comments.register(); Messages.register();
		Friends.register(); Photos.register(); Square.register(); Settings.register(); Push.register(); Pages.register();
	}

	static void route(String path, Handler h) { ROUTES.put(path, h); }

	private Server(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
		stopper = () -> { http.stop(0); pool.shutdownNow(); };
	}

	/** Starts the server in this process (port 80, or -Dbackend.port); a second call returns the running one. */
	public static synchronized Server start() {
		Object running = System.getProperties().get(KEY);
		if (instance != null && running == instance.stopper) return instance;
		if (running instanceof Runnable) ((Runnable) running).run();
		try {
			instance = new Server(Integer.getInteger("backend.port", 80));
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot listen: " + e, e);
		}
		System.getProperties().put(KEY, instance.stopper);
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) { instance.stopper.run(); System.getProperties().remove(KEY, instance.stopper); instance = null; }
	}

	/** The live state, to read or seed. */
	public static State state() { return State.S; }

	public static void main(String[] args) throws Exception {
		if (args.length > 0) System.setProperty("backend.port", args[0]);
		verbose = true;
		start();
		System.out.println("backend: listening on 127.0.0.1:" + Integer.getInteger("backend.port", 80));
		Thread.currentThread().join();
	}

	// ---- dispatch ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			if (verbose) System.out.println("backend: " + r.method + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
			Handler h = ROUTES.get(r.path);
			if (h == null) {
				String best = null;
				for (String k : ROUTES.keySet())
					if (k.endsWith("/") && r.path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
				if (best != null) h = ROUTES.get(best);
			}
			Object out;
			synchronized (LOCK) {
				out = h == null ? err(-1, "unknown path " + r.path) : h.handle(r);
			}
			if (out instanceof Raw) ((Raw) out).send(ex, r);
			else send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8), null);
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(err(-1, "error: " + t)).getBytes(StandardCharsets.UTF_8), null);
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body, Map<String, String> headers) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	/** A non-JSON answer: a file or a page. Honours a single "bytes=a-b" Range. */
	public static final class Raw {
		final String type; final byte[] data;
		public Raw(String type, byte[] data) { this.type = type; this.data = data; }
		void send(HttpExchange ex, Req r) throws IOException {
			String range = ex.getRequestHeaders().getFirst("Range");
			Map<String, String> h = new LinkedHashMap<>();
			h.put("Accept-Ranges", "bytes");
			if (range != null && range.startsWith("bytes=") && data.length > 0) {
				String[] ab = range.substring(6).split("-", 2);
				long a = ab[0].isEmpty() ? data.length - Long.parseLong(ab[1]) : Long.parseLong(ab[0]);
				long b = ab[0].isEmpty() || ab.length < 2 || ab[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(ab[1]), data.length - 1);
				if (a >= 0 && a <= b) {
					byte[] part = new byte[(int) (b - a + 1)];
					System.arraycopy(data, (int) a, part, 0, part.length);
					h.put("Content-Range", "bytes " + a + "-" + b + "/" + data.length);
					Server.send(ex, 206, type, part, h);
					return;
				}
			}
			Server.send(ex, 200, type, data, h);
		}
	}

	// ---- requests ----

	/** A parsed request: query, form and multipart fields (last value wins), uploaded files, headers. */
	public static final class Req {
		public final String method, path;
		public final Map<String, String> p = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final Map<String, String> fileNames = new LinkedHashMap<>();
		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath(), false);
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, ct);
			else if (body.length > 0) parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}

		/** The value, or null when absent, empty or the text "null". */
		public String s(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}
		public String s(String k, String def) { String v = s(k); return v == null ? def : v; }
		public int i(String k, int def) {
			String v = s(k);
			try { return v == null ? def : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return def; }
		}
		public long l(String k, long def) {
			String v = s(k);
			try { return v == null ? def : Long.parseLong(v.trim()); } catch (NumberFormatException e) { return def; }
		}
		public double d(String k, double def) {
			String v = s(k);
			try { return v == null ? def : Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return def; }
		}

		private void parseForm(String q) {
			if (q == null) return;
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
				p.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
			}
		}

		private void parseMultipart(byte[] body, String ct) {
			int bi = ct.indexOf("boundary=");
			if (bi < 0) return;
			String b = ct.substring(bi + 9).split(";")[0].trim();
			if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
			byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2; // CRLF
				int next = indexOf(body, delim, start);
				if (next < 0) break;
				int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (hdrEnd < 0 || hdrEnd > next) break;
				String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
				int dataStart = hdrEnd + 4, dataEnd = next - 2;
				byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
				System.arraycopy(body, dataStart, data, 0, data.length);
				String name = attr(headers, "name"), file = attr(headers, "filename");
				if (name != null) {
					if (file != null) { files.put(name, data); fileNames.put(name, file); }
					else p.put(name, new String(data, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String headers, String key) {
			for (String part : headers.split(";")) {
				String t = part.trim();
				if (t.startsWith(key + "=")) { String v = t.substring(key.length() + 1).split("\r\n")[0]; return v.startsWith("\"") ? v.substring(1, v.lastIndexOf('"')) : v; }
			}
			return null;
		}

		private static int indexOf(byte[] a, byte[] n, int from) {
			outer:
			for (int i = from; i <= a.length - n.length; i++) {
				for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
				return i;
			}
			return -1;
		}
	}

	/** %XX as UTF-8, lenient: raw bytes (chars up to 0xFF) pass through, a bad escape stays literal. */
	static String decode(String s, boolean plus) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+' && plus) out.write(' ');
			else if (c < 0x100) out.write(c);
			else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) { return Character.digit(c, 16); }

	// ---- envelope and JSON ----

	static JsonObject ok(JsonElement info) { return o("result", 0, "msg", "ok", "info", info == null ? new JsonObject() : info); }
	static JsonObject ok() { return ok(null); }
	static JsonObject err(int code, String msg) { return o("result", code, "msg", msg, "info", new JsonObject()); }

	/** An object from key/value pairs; a null value leaves its key out (an optional object is omitted, never null). */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			JsonElement e = j(kv[i + 1]);
			if (e != null) o.add((String) kv[i], e);
		}
		return o;
	}

	static JsonArray a(Collection<?> items) {
		JsonArray a = new JsonArray();
		for (Object x : items) { JsonElement e = j(x); if (e != null) a.add(e); }
		return a;
	}

	static JsonElement j(Object v) {
		if (v == null) return null;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Integer || v instanceof Long) return new JsonPrimitive((Number) v);
		if (v instanceof Collection) return a((Collection<?>) v);
		return new JsonPrimitive(v.toString());
	}

	// ---- small utilities ----

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	/** A plain one-colour PNG (placeholder art). */
	static byte[] png(int w, int h, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int n = data.length;
		out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}
