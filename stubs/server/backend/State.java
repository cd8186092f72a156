// Stand-in for the app's backend: its in-memory state (users, sessions, circles, subjects, comments, messages, files, settings).
package backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All the server knows. Read and seed it through {@link Server#state()}; {@link #reset()} starts over. */
public class State {
	static volatile State S = new State();

	/** Clears everything back to the defaults (between tests). */
	public static void reset() { synchronized (Server.LOCK) { S = new State(); } }

	static final String AVATAR = "头像", NAME = "姓名", SEX = "性别", BIRTH = "生日", STAR = "星座", COMPANY = "公司名称",
			POST = "职位", OFFICE = "办公地址", MOBILE = "移动电话", PHONE = "办公电话", MAIL_WORK = "办公邮箱", MAIL = "个人邮箱",
			HOBBY = "兴趣爱好";
	static final SecureRandom RND = new SecureRandom();

	private int seq = 1000;
	int next() { return ++seq; }
	static long now() { return System.currentTimeMillis() / 1000; }

	// ---- entities ----

	public static class User {
		public int id;
		/** MD5 hex of the password as the client sends it, or null for an account made from a third-party login. */
		public String pwd, avatar, session = "", usecret = "";
		public long regTime, loginTime;
		/** Profile values by system field name; a multi-select value is a List of labels. */
		public final Map<String, Object> f = new LinkedHashMap<>();
		public String name() { return str(f.get(NAME)); }
		public String mobile() { return str(f.get(MOBILE)); }
		public String email() { return str(f.get(MAIL)); }
		public String company() { return str(f.get(COMPANY)); }
		public String post() { return str(f.get(POST)); }
	}

	/** A third-party account (type 1 Tencent Weibo, 2 Sina Weibo, 4 QQ) bound to a user. */
	public static class Binding { public int type, uid; public String openid, token, name = ""; }

	/** A phone registration in progress; code is the 4-digit SMS code. */
	public static class RegSession { public String id, mobile, code; public long sent, expires; }

	/** A profile / join-form field. options: {label, value}; hideable fields get a hide toggle on the join form. */
	public static class Field {
		public String category, name, type;
		public int required, readonly;
		public boolean hideable;
		public final List<String[]> options = new ArrayList<>();
		public Field(String category, String name, String type, int required, String... options) {
			this.category = category; this.name = name; this.type = type; this.required = required;
			for (String o : options) { int eq = o.indexOf('='); this.options.add(eq < 0 ? new String[] {o, o} : new String[] {o.substring(0, eq), o.substring(eq + 1)}); }
		}
	}

	public static class Circle {
		public int id, privacy, creator;
		public String name, introduce = "", tag = "", demand = "", logo, trade = "", zbX, zbY, zbAddr;
		public long created, zbTime;
		/** The circle's own fields members fill in (join form, CustomCircleActivity). */
		public final List<Field> fields = new ArrayList<>();
	}

	/** type: unconfirm (applied), member, manager. values: the circle's custom fields; hidden: system fields hidden in this circle. */
	public static class Member {
		public int uid, cid, feed;
		public String type;
		public final Map<String, Object> values = new LinkedHashMap<>();
		public final Set<String> hidden = new HashSet<>();
	}

	/** A to-do: type 7 join application (to the circle's managers), 14 invitation (to a user, or to a phone number not yet registered). */
	public static class Todo { public int id, type, from, to, cid; public String mobile, content = ""; public long time; public boolean done; }

	/** type 0 discussion, 1 activity, 2 notice; status 0, 1 deleted, 3 cancelled; visibility 0 members only, 2 public. */
	public static class Subject {
		public int id, cid, type, status, author, visibility;
		public String title = "", content = "", addr = "", city = "", zbX = "", zbY = "";
		public long time, start, end;
		/** Picture ids (comments of type 100) published with the subject. */
		public final List<Integer> images = new ArrayList<>();
		/** Enrolled users, value = checked in. */
		public final Map<Integer, Boolean> enrolled = new LinkedHashMap<>();
	}

	/** type 0 comment, 1 reply, 2 face, 17 picture comment, 18 picture reply, 19 picture face, 100 picture (pic = upload name). */
	public static class Comment { public int id, sid, cid, type, uid, prevUid, pid, fid; public String content = "", pic; public long time; }

	/** An @-feed row for user to, about what from did. */
	public static class Feed { public int id, to, from, type, sid, pid, face; public String action, target = "", content = ""; public long time; public boolean read; }

	public static class Msg { public int id, from, to; public String content; public long time; public boolean read; public final Set<Integer> gone = new HashSet<>(); }

	/** A contact record: type 11 phone, 12 SMS, 13 mail. */
	public static class Call { public int id, uid, target, type; public long time; }

	public static class Upload { public String name, type; public byte[] data; }

	/** A square banner: image plus either a circle or a subject. */
	public static class Banner { public String image; public int cid, sid; }

	public static class Module { public String title, type, value, image; }

	public static class Feedback { public int uid; public String content, pics; public long time; }

	// ---- the state ----

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final List<Binding> bindings = new ArrayList<>();
	public final Map<String, RegSession> regs = new LinkedHashMap<>();
	public final Map<Integer, Circle> circles = new LinkedHashMap<>();
	public final List<Member> members = new ArrayList<>();
	public final List<Todo> todos = new ArrayList<>();
	public final Map<Integer, Subject> subjects = new LinkedHashMap<>();
	public final Map<Integer, Comment> comments = new LinkedHashMap<>();
	public final List<Feed> feeds = new ArrayList<>();
	public final List<Msg> msgs = new ArrayList<>();
	public final Map<Integer, Set<Integer>> follows = new LinkedHashMap<>();
	public final List<Call> calls = new ArrayList<>();
	public final Map<Integer, List<Integer>> favs = new LinkedHashMap<>();
	/** "uid:sid" pairs: current activities hidden by a user, notices read by a user. */
	public final Set<String> hiddenActs = new HashSet<>(), readNotices = new HashSet<>();
	public final List<String[]> trades = new ArrayList<>();
	public final Map<Integer, Set<String>> userTrades = new LinkedHashMap<>();
	public final List<String[]> hotCities = new ArrayList<>();
	public final List<Banner> banners = new ArrayList<>();
	public final List<Module> modules = new ArrayList<>();
	public final Map<String, Upload> uploads = new LinkedHashMap<>();
	public final List<Field> systemFields = new ArrayList<>();
	public final List<Feedback> feedback = new ArrayList<>();
	/** machine_num -> {uid, device_token}. */
	public final Map<String, String[]> devices = new LinkedHashMap<>();
	/** android_id -> app_key of push clients that asked for their server. */
	public final Map<String, String> pushClients = new LinkedHashMap<>();
	/** Text messages the server would have sent: {mobile, text}. */
	public final List<String[]> sms = new ArrayList<>();
	public String latestVersion = "1.0";
	public byte[] apk = "placeholder apk of the latest version".getBytes(StandardCharsets.UTF_8);
	public String pushHost = "chat-service.example", pushPort = "5222", bot = "bot@chat-service.example";

	State() {
		String basic = "基本信息", work = "工作", tel = "电话号码", mail = "邮箱", other = "其他-个人兴趣";
		systemFields.addAll(Arrays.asList(new Field(basic, AVATAR, "varchar", 0), new Field(basic, NAME, "varchar", 1),
				new Field(basic, SEX, "select:single", 0, "男=0", "女=1"), new Field(basic, BIRTH, "date", 0),
				new Field(basic, STAR, "select:single", 0, "保密=0", "白羊座=1", "金牛座=2", "双子座=3", "巨蟹座=4", "狮子座=5", "处女座=6",
						"天秤座=7", "天蝎座=8", "射手座=9", "摩羯座=10", "水瓶座=11", "双鱼座=12"),
				new Field(work, COMPANY, "varchar", 0), new Field(work, POST, "varchar", 0), new Field(work, OFFICE, "varchar", 0),
				new Field(tel, MOBILE, "varchar", 0), new Field(tel, PHONE, "varchar", 0),
				new Field(mail, MAIL_WORK, "varchar", 0), new Field(mail, MAIL, "varchar", 0),
				new Field(other, HOBBY, "select:multi", 0, "读书", "运动", "音乐", "旅行", "摄影", "美食")));
		for (Field f : systemFields) f.hideable = f.category.equals(tel) || f.category.equals(mail);
		field(MOBILE).readonly = 1;
		String[] t = {"互联网", "金融", "教育", "医疗", "制造", "媒体", "房地产", "零售", "政府机关", "其他"};
		for (int i = 0; i < t.length; i++) trades.add(new String[] {"" + (i + 1), t[i]});
		String[][] cities = {{"北京", "131"}, {"上海", "289"}, {"广州", "257"}, {"深圳", "340"}, {"杭州", "179"}, {"成都", "75"}};
		hotCities.addAll(Arrays.asList(cities));
		modules.add(module("用户协议", "web", "http://m.circlehub.example/xy"));
		modules.add(module("客户端下载", "web", "http://a.circlehub.example/dl/"));
	}

	private static Module module(String title, String type, String value) {
		Module m = new Module();
		m.title = title; m.type = type; m.value = value; m.image = Server.BASE + "/static/module.png";
		return m;
	}

	// ---- seeding (tests and the start) ----

	/** A registered user with a phone number and a plain password (stored as the client's MD5). */
	public User addUser(String mobile, String password, String name) {
		synchronized (Server.LOCK) {
			User u = new User();
			u.id = next();
			u.pwd = password == null ? null : Server.md5(password);
			u.regTime = now();
			u.f.put(NAME, name);
			if (mobile != null) u.f.put(MOBILE, mobile);
			users.put(u.id, u);
			newSession(u);
			return u;
		}
	}

	/** A circle that anyone may apply to join, owned (managed) by owner. */
	public Circle addCircle(User owner, String name) {
		synchronized (Server.LOCK) { return newCircle(owner.id, name, "", 0, "", ""); }
	}

	/** Makes user a plain member of circle. */
	public Member addMember(Circle c, User u) {
		synchronized (Server.LOCK) { return join(u.id, c.id, "member"); }
	}

	/** An activity in circle c by author, from start to end (seconds), members only. */
	public Subject addActivity(Circle c, User author, String title, long start, long end) {
		synchronized (Server.LOCK) {
			Subject s = new Subject();
			s.id = next(); s.cid = c.id; s.type = 1; s.author = author.id; s.title = title; s.content = title; s.city = "深圳市";
			s.addr = "会议室"; s.time = now(); s.start = start; s.end = end;
			subjects.put(s.id, s);
			return s;
		}
	}

	/** A comment by u on subject s. */
	public Comment addComment(Subject s, User u, String text) {
		synchronized (Server.LOCK) {
			Comment m = new Comment();
			m.id = next(); m.sid = s.id; m.cid = s.cid; m.uid = u.id; m.content = text; m.time = now();
			comments.put(m.id, m);
			return m;
		}
	}

	/** The SMS code last sent to mobile for registration, or null. */
	public String codeFor(String mobile) {
		synchronized (Server.LOCK) {
			String code = null;
			for (RegSession r : regs.values()) if (r.mobile.equals(mobile)) code = r.code;
			return code;
		}
	}

	// ---- shared rules ----

	Circle newCircle(int owner, String name, String introduce, int privacy, String tag, String trade) {
		Circle c = new Circle();
		c.id = next(); c.name = name; c.introduce = introduce; c.privacy = privacy; c.tag = tag; c.trade = trade;
		c.creator = owner; c.created = now();
		c.fields.add(new Field("圈子资料", "圈内昵称", "varchar", 0));
		c.fields.add(new Field("圈子资料", "所在部门", "varchar", 0));
		circles.put(c.id, c);
		join(owner, c.id, "manager");
		return c;
	}

	Member join(int uid, int cid, String type) {
		Member m = member(uid, cid);
		if (m == null) { m = new Member(); m.uid = uid; m.cid = cid; members.add(m); }
		m.type = type;
		return m;
	}

	void newSession(User u) {
		u.session = token(16);
		u.usecret = token(8);
		u.loginTime = now();
	}

	static String token(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	User user(String id) {
		try { return id == null ? null : users.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
	}

	Circle circle(String id) {
		try { return id == null ? null : circles.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
	}

	Subject subject(String id) {
		try { return id == null ? null : subjects.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
	}

	Comment comment(String id) {
		try { return id == null ? null : comments.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
	}

	User byMobile(String mobile) {
		for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile())) return u;
		return null;
	}

	Binding binding(int type, String openid) {
		for (Binding b : bindings) if (b.type == type && b.openid.equals(openid)) return b;
		return null;
	}

	Field field(String name) {
		for (Field f : systemFields) if (f.name.equals(name)) return f;
		return null;
	}

	Member member(int uid, int cid) {
		for (Member m : members) if (m.uid == uid && m.cid == cid) return m;
		return null;
	}

	/** guest, unconfirm, member or manager. */
	String memberType(int uid, int cid) { Member m = member(uid, cid); return m == null ? "guest" : m.type; }

	boolean inCircle(int uid, int cid) { String t = memberType(uid, cid); return t.equals("member") || t.equals("manager"); }

	boolean manages(int uid, int cid) { return memberType(uid, cid).equals("manager"); }

	List<Integer> memberIds(int cid) {
		List<Integer> ids = new ArrayList<>();
		for (Member m : members) if (m.cid == cid && (m.type.equals("member") || m.type.equals("manager"))) ids.add(m.uid);
		return ids;
	}

	List<Circle> circlesOf(int uid) {
		List<Circle> l = new ArrayList<>();
		for (Circle c : circles.values()) if (inCircle(uid, c.id)) l.add(c);
		return l;
	}

	/** Users who share a circle with uid (uid left out), in id order. */
	Set<Integer> mates(int uid) {
		Set<Integer> s = new java.util.TreeSet<>();
		for (Circle c : circlesOf(uid)) s.addAll(memberIds(c.id));
		s.remove(uid);
		return s;
	}

	List<Circle> common(int a, int b) {
		List<Circle> l = new ArrayList<>();
		for (Circle c : circlesOf(a)) if (inCircle(b, c.id)) l.add(c);
		return l;
	}

	/** Whether to-do t is for u: an invitation to u (or to u's phone number), or an application to a circle u manages. */
	boolean addressed(Todo t, User u) {
		if (t.type == 7) return manages(u.id, t.cid);
		return t.to == u.id || t.to == 0 && t.mobile != null && t.mobile.equals(u.mobile());
	}

	boolean follows(int uid, int target) { Set<Integer> s = follows.get(uid); return s != null && s.contains(target); }

	/** Whether viewer may see subject s: not deleted, and a member of its circle or a public activity. */
	boolean visible(Subject s, int viewer) {
		return s.status != 1 && circles.containsKey(s.cid) && (inCircle(viewer, s.cid) || s.type == 1 && s.visibility == 2);
	}

	List<Comment> commentsOf(int sid, int pid, int... types) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments.values())
			if (c.sid == sid && (pid < 0 || c.pid == pid)) for (int t : types) if (c.type == t) l.add(c);
		return l;
	}

	/** An @-feed row for to (nothing when people act on their own things). */
	void feed(int to, int from, int type, int sid, int pid, int face, String action, String target, String content) {
		if (to == 0 || to == from || !users.containsKey(to)) return;
		Feed f = new Feed();
		f.id = next(); f.to = to; f.from = from; f.type = type; f.sid = sid; f.pid = pid; f.face = face;
		f.action = action; f.target = target == null ? "" : target; f.content = content == null ? "" : content; f.time = now();
		feeds.add(f);
	}

	/** A text message the SMS gateway would send: kept and printed to the log. */
	void sms(String mobile, String text) {
		sms.add(new String[] {mobile, text});
		System.out.println("backend: SMS to " + mobile + ": " + text);
	}

	Upload store(byte[] data, String fileName) {
		String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpeg";
		Upload u = new Upload();
		u.name = "pic/" + next() + ext;
		u.type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
		u.data = data;
		uploads.put(u.name, u);
		return u;
	}

	/** The URL an upload is served back at. */
	static String url(String upload) { return Server.BASE + "/upload/" + upload; }

	static String str(Object o) {
		if (o == null) return "";
		if (o instanceof List) return String.join(",", ((List<?>) o).stream().map(String::valueOf).toArray(String[]::new));
		return o.toString();
	}

	static <T> Set<T> set(Map<Integer, Set<T>> m, int k) { return m.computeIfAbsent(k, x -> new LinkedHashSet<>()); }
}
