/*
 * Every read and write goes through db(), which lazily builds one Helper for the file under the
 * remembered application and returns its writable database. When that fails it returns null, and
 * each caller then quietly does nothing. Most data sits in the single cache table under string
 * keys built by joining parts with '|', many of them ending in the signed-in uid that getUid reads
 * from the session row. Sessions, users and private messages have their own tables. The contact
 * methods instead build ContentProviderOperation lists and hand them to the contacts provider in
 * one applyBatch call.
 */
package com.solrarex.mycircle.util;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.ContactsBean;
import com.solrarex.mycircle.entity.FilterBean;
import com.solrarex.mycircle.entity.MessageBean;
import com.solrarex.mycircle.entity.RecentActForCalendarBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.entity.UserBean;

/**
 * Local cache: session, users, circle lists, feeds and private messages in one SQLite file in the
 * app's private databases folder (mycircle.db), which other apps can't read. Everything is static
 * and opens the file on first use; ApplicationCfg makes the first instance, which tells it the
 * application. Lists that the server sends as JSON are kept as that JSON and parsed again with
 * GetDataFromService's resolvers; bean lists are kept as Gson text. Reads return null when nothing
 * is stored; nothing throws. The contact methods work on the phone's address book.
 */
public class DBUtil {

	/**
	 * Rows per page in getPrivateMsg; page n skips n * 20 rows.
	 */
	private static final int PAGE_SIZE = 20;
	private static final Gson gson = new Gson();
	/**
	 * Replaced by db() when the path changes or the file is gone, and set to null after a failure
	 * so the next call starts over.
	 */
	private static Helper helper;
	/** The application whose folder holds the file. */
	private static Context app;

	/**
	 * A null context keeps the application already stored; getUid relies on this to build a
	 * throwaway instance just to read the session.
	 */
	public DBUtil(Context context) {
		if (context != null)
			app = context.getApplicationContext();
	}

	/**
	 * Schema version 1, so onCreate makes the tables only when the file is first created.
	 */
	private static class Helper extends SQLiteOpenHelper {
		/**
		 * The absolute path this helper was made for; db() compares it against the current file.
		 */
		final String path;

		Helper(String path) {
			// The context only tells SQLiteOpenHelper where the file is: at the absolute path.
			super(new ContextWrapper(null) {
				public File getDatabasePath(String name) {
					return new File(name);
				}
			}, path, null, 1);
			this.path = path;
		}

		public void onCreate(SQLiteDatabase db) {
			// The table only ever has the row with id 1, because saveSession always writes that id
			// and replace overwrites it.
			db.execSQL("CREATE TABLE session (id INTEGER PRIMARY KEY, session_id TEXT, usecret TEXT, uid TEXT)");
			db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, data TEXT)");
			db.execSQL("CREATE TABLE cache (k TEXT PRIMARY KEY, v TEXT)");
			// The UNIQUE triple lets savePrivateMsg's replace overwrite a message it sees again
			// rather than add a copy. Replace deletes the old row and inserts a new one, so that
			// message gets a new, higher rowid.
			db.execSQL("CREATE TABLE private_msg (uid TEXT, target_uid TEXT, comment_id TEXT, data TEXT,"
					+ " UNIQUE (uid, target_uid, comment_id))");
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** The open database, reopened when the application (and so the file) changed; null without one. */
	private static synchronized SQLiteDatabase db() {
		try {
			File file = app.getDatabasePath("mycircle.db");
			// Rebuilds when there is no helper, when the application's databases folder gives
			// another path, or when the file was deleted under an open helper, so a new file gets
			// onCreate again.
			if (helper == null || !helper.path.equals(file.getPath()) || !file.exists()) {
				if (helper != null)
					helper.close();
				// Makes the databases folder, which may not exist before the first database is
				// opened.
				file.getParentFile().mkdirs();
				helper = new Helper(file.getPath());
			}
			// Opens the file, creating it and running onCreate the first time.
			return helper.getWritableDatabase();
		} catch (Exception e) {
			// Any failure lands here and yields null, including app still being null because no
			// instance was ever constructed.
			e.printStackTrace();
			helper = null;
			return null;
		}
	}

	// ---- session (instance side) ----

	public void saveSession(String session_id, String usecret, String uid) {
		SQLiteDatabase db = db();
		if (db == null)
			return;
		ContentValues cv = new ContentValues();
		cv.put("id", 1);
		cv.put("session_id", session_id);
		cv.put("usecret", usecret);
		cv.put("uid", uid);
		// Replace on id 1 overwrites the previous sign-in.
		db.replace("session", null, cv);
	}

	/** Keys session_id, usecret and uid; empty when nobody is signed in. */
	public HashMap<String, String> getSession() {
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = db();
		if (db == null)
			return map;
		Cursor c = db.rawQuery("SELECT session_id, usecret, uid FROM session WHERE id = 1", null);
		// No row means signed out: the map stays empty, so getUid returns null.
		if (c.moveToFirst()) {
			map.put("session_id", c.getString(0));
			map.put("usecret", c.getString(1));
			map.put("uid", c.getString(2));
		}
		c.close();
		return map;
	}

	public void clearSession() {
		SQLiteDatabase db = db();
		if (db != null)
			db.delete("session", null, null);
	}

	public static String getUid() {
		// When signed out the uid is null, and keys built with it end in the text null, e.g.
		// circle|null.
		return new DBUtil(null).getSession().get("uid");
	}

	// ---- key/value cache ----

	private static void put(String key, String value) {
		SQLiteDatabase db = db();
		if (db == null)
			return;
		// A null value deletes the key rather than storing text. saveHomeTopInfo passes null for a
		// null subject, and the raw-JSON savers pass the server text through unchanged.
		if (value == null) {
			db.delete("cache", "k = ?", new String[] { key });
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("v", value);
		// Replace keyed on k keeps one value per key, the latest written.
		db.replace("cache", null, cv);
	}

	private static String get(String key) {
		SQLiteDatabase db = db();
		if (db == null)
			return null;
		Cursor c = db.rawQuery("SELECT v FROM cache WHERE k = ?", new String[] { key });
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	private static <T> T fromJson(String json, Type type) {
		try {
			// A null list saved through gson.toJson is stored as the text null, which parses back
			// to null here.
			return json == null ? null : gson.<T> fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The TypeToken subclasses keep the generic list types, which Gson needs to build typed beans
	 * rather than maps.
	 */
	private static final Type CIRCLES = new TypeToken<ArrayList<CircleBean>>() {}.getType();
	private static final Type USERS = new TypeToken<ArrayList<UserBean>>() {}.getType();
	private static final Type COMMENTS = new TypeToken<ArrayList<CommentBean>>() {}.getType();
	private static final Type FILTERS = new TypeToken<ArrayList<FilterBean>>() {}.getType();

	// ---- users ----

	public static void saveUserInfo(UserBean user) {
		SQLiteDatabase db = db();
		if (db == null || user == null)
			return;
		ContentValues cv = new ContentValues();
		// Keyed by the bean's own user id, so saving the same user again replaces its row.
		cv.put("uid", user.getF_user_id());
		cv.put("data", gson.toJson(user));
		db.replace("user", null, cv);
	}

	public static UserBean getUserInfo(String uid) {
		SQLiteDatabase db = db();
		if (db == null || uid == null)
			return null;
		Cursor c = db.rawQuery("SELECT data FROM user WHERE uid = ?", new String[] { uid });
		String json = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return fromJson(json, UserBean.class);
	}

	// ---- circles and home ----

	/** The signed-in user's circles. */
	public static List<CircleBean> getCircleList() {
		// Each signed-in user has their own entry; for uid 42 the key is circle|42.
		return fromJson(get("circle|" + getUid()), CIRCLES);
	}

	public static void saveCircleList(List<CircleBean> list) {
		put("circle|" + getUid(), gson.toJson(list));
	}

	/** The circles of the home feed with their latest subject and feed count. */
	public static List<CircleBean> getAllCircleFromDb() {
		return fromJson(get("all_circle|" + getUid()), CIRCLES);
	}

	public static void updateAllCircle(List<CircleBean> list) {
		put("all_circle|" + getUid(), gson.toJson(list));
	}

	/** Home summary: type 0 running activities, 1 to-dos; null when none was stored. */
	public static SubjectBean getHomeTopInfo(int type) {
		try {
			// Keyed per type and user; type 1 for uid 42 reads home_top|1|42. Only total, activity
			// time and content are kept.
			String json = get("home_top|" + type + "|" + getUid());
			if (json == null)
				return null;
			JSONObject o = new JSONObject(json);
			SubjectBean subject = new SubjectBean();
			subject.setTotal(o.optInt("total"));
			// The null fallbacks restore fields that were null when saved, since the writer left
			// those keys out.
			subject.setF_activity_time(o.optString("f_activity_time", null));
			subject.setF_content(o.optString("f_content", null));
			return subject;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveHomeTopInfo(SubjectBean subject, int type) {
		String json = null;
		try {
			// JSONObject.put with a null value removes the key rather than storing null.
			if (subject != null)
				json = new JSONObject().put("total", subject.getTotal())
						.put("f_activity_time", subject.getF_activity_time())
						.put("f_content", subject.getF_content()).toString();
		} catch (Exception e) {
			// On failure json stays null, so the put below deletes the stored summary.
			e.printStackTrace();
		}
		put("home_top|" + type + "|" + getUid(), json);
	}

	// ---- feeds kept as the server's JSON ----

	public static void SaveTimeline(String result, String mod, String cid, String ltime, String uid) {
		// Every query argument is part of the key, so each mod, cid, ltime and uid combination is
		// cached apart; mod a, cid 7, ltime 0, uid 42 gives timeline|a|7|0|42.
		put("timeline|" + mod + "|" + cid + "|" + ltime + "|" + uid, result);
	}

	public static List<TimelineBean> getTimeline(String mod, String cid, String ltime, String uid) {
		String json = get("timeline|" + mod + "|" + cid + "|" + ltime + "|" + uid);
		return json == null ? null : GetDataFromService.resolveTimeLine(json);
	}

	public static void SaveCollectList(String result, int type) {
		// Uses the signed-in uid, where the feeds below take uid as an argument.
		put("collect|" + type + "|" + getUid(), result);
	}

	public static List<TimelineBean> getCollectList(int type) {
		String json = get("collect|" + type + "|" + getUid());
		return json == null ? null : GetDataFromService.resolveTimeLine(json);
	}

	public static void saveFollowList(String result, String uid) {
		put("follow|" + uid, result);
	}

	public static List<UserBean> getFollowList(String uid) {
		String json = get("follow|" + uid);
		return json == null ? null : GetDataFromService.resolveFollowList(json);
	}

	public static void saveRecent(String result, String uid) {
		put("recent|" + uid, result);
	}

	public static List<CommentBean> getRecentList(String uid) {
		String json = get("recent|" + uid);
		return json == null ? null : GetDataFromService.resovleRecent(json);
	}

	public static void saveMessageList(String result, String uid) {
		put("message|" + uid, result);
	}

	public static List<MessageBean> getMesssageList(String uid) {
		String json = get("message|" + uid);
		return json == null ? null : GetDataFromService.resolveMessageList(json);
	}

	// ---- bean lists ----

	public static void saveAllFriend(String uid, List<UserBean> list) {
		put("all_friend|" + uid, gson.toJson(list));
	}

	public static List<UserBean> getAllFriend(String uid) {
		return fromJson(get("all_friend|" + uid), USERS);
	}

	/** The private-message dialogs (one entry per conversation). */
	public static void savePrivateMsgList(String uid, List<CommentBean> list) {
		put("dialog|" + uid, gson.toJson(list));
	}

	public static List<CommentBean> getPrivateMsgList(String uid) {
		return fromJson(get("dialog|" + uid), COMMENTS);
	}

	/** Marks the cached dialog whose last message is comment_id as read. */
	public static synchronized void updatePrivatemsgList(String comment_id, String uid) {
		// Static synchronized, so the read, the change and the write back happen under the class
		// lock that savePrivateMsg also holds.
		List<CommentBean> list = getPrivateMsgList(uid);
		if (list == null || comment_id == null)
			return;
		for (CommentBean comm : list)
			if (comment_id.equals(comm.getF_comment_id()))
				comm.setF_message_count(0);
		savePrivateMsgList(uid, list);
	}

	/** Stores sent or received messages of one conversation; firstPage replaces what was kept. */
	public static synchronized void savePrivateMsg(String uid, String target_uid, List<CommentBean> list,
			boolean firstPage) {
		SQLiteDatabase db = db();
		if (db == null || list == null)
			return;
		// String.valueOf turns a null id into the text null rather than a null bind argument.
		String[] who = { String.valueOf(uid), String.valueOf(target_uid) };
		// One transaction covers the first-page delete and all inserts. An exception skips
		// setTransactionSuccessful, and endTransaction then rolls everything back.
		db.beginTransaction();
		try {
			// A first page drops the whole conversation before writing, so rows that are no longer
			// in it disappear; other pages only add or replace rows.
			if (firstPage)
				db.delete("private_msg", "uid = ? AND target_uid = ?", who);
			for (CommentBean comm : list) {
				ContentValues cv = new ContentValues();
				cv.put("uid", who[0]);
				cv.put("target_uid", who[1]);
				cv.put("comment_id", comm.getF_comment_id());
				cv.put("data", gson.toJson(comm));
				// Each replace gives the row a new, higher rowid, and getPrivateMsg reads higher
				// rowids as newer, so the order of list decides the order read back.
				db.replace("private_msg", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Page 0 is the newest PAGE_SIZE messages, page 1 the ones before them...; oldest first. */
	public static List<CommentBean> getPrivateMsg(String uid, String target_uid, int page) {
		SQLiteDatabase db = db();
		if (db == null)
			return null;
		// Example: page 2 skips the 40 highest rowids and takes the next 20. Collections.reverse
		// then puts the lowest rowid first.
		Cursor c = db.rawQuery("SELECT data FROM private_msg WHERE uid = ? AND target_uid = ?"
				+ " ORDER BY rowid DESC LIMIT ? OFFSET ?", new String[] { String.valueOf(uid),
				String.valueOf(target_uid), String.valueOf(PAGE_SIZE), String.valueOf(page * PAGE_SIZE) });
		// Empty rather than null when the conversation has no rows or the page is past the end.
		List<CommentBean> list = new ArrayList<CommentBean>();
		while (c.moveToNext())
			list.add(gson.fromJson(c.getString(0), CommentBean.class));
		c.close();
		Collections.reverse(list);
		return list;
	}

	/** The month calendar: "map" subject id -> TimelineBean, "list" RecentActForCalendarBean. */
	public static void saveCalendarAct(String uid, HashMap<String, Object> map) {
		if (map != null)
			put("calendar|" + uid, gson.toJson(map));
	}

	public static HashMap<String, Object> getCalendarAct(String uid) {
		try {
			String json = get("calendar|" + uid);
			if (json == null)
				return null;
			// Read back through JSONObject so that each part can get its own TypeToken. A missing
			// part becomes an empty map or list.
			JSONObject o = new JSONObject(json);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("map", gson.fromJson(o.optString("map", "{}"),
					new TypeToken<HashMap<String, TimelineBean>>() {}.getType()));
			map.put("list", gson.fromJson(o.optString("list", "[]"),
					new TypeToken<ArrayList<RecentActForCalendarBean>>() {}.getType()));
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The trades chosen in the circle filter. */
	public static void putTradeList(Context context, ArrayList<FilterBean> list) {
		// The fixed key trade has no uid in it, so the list is shared across sign-ins.
		put("trade", gson.toJson(list));
	}

	public static List<FilterBean> getTradeList(Context context) {
		return fromJson(get("trade"), FILTERS);
	}

	// ---- phone address book ----

	/** Every raw contact with its name, phones (by type), e-mails (by type) and organisation. */
	public static ArrayList<ContactsBean> getAllContacts(Context context) {
		ArrayList<ContactsBean> list = new ArrayList<ContactsBean>();
		HashMap<String, ContactsBean> byId = new HashMap<String, ContactsBean>();
		Cursor c = null;
		try {
			// One query over every data row of every contact. Rows are grouped into one bean per
			// raw contact id, in the order each id first appears.
			c = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2,
							Organization.TITLE, Organization.OFFICE_LOCATION }, null, null, null);
			while (c != null && c.moveToNext()) {
				String id = c.getString(0);
				ContactsBean bean = byId.get(id);
				if (bean == null) {
					bean = new ContactsBean();
					bean.setId(id);
					bean.setPhoneInfo(new HashMap<Integer, String>());
					bean.setEmailInfo(new HashMap<Integer, String>());
					byId.put(id, bean);
					list.add(bean);
				}
				String mime = c.getString(1);
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					bean.setName(c.getString(2));
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					// Keyed by type, so two numbers of the same type keep only the one read last;
					// the same holds for e-mails.
					bean.getPhoneInfo().put(c.getInt(3), c.getString(2));
				} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
					bean.getEmailInfo().put(c.getInt(3), c.getString(2));
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					// A contact with several organisation rows keeps the one read last.
					bean.setConpany(c.getString(2));
					bean.setJobdescription(c.getString(4));
					bean.setOffLocation(c.getString(5));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Replaces the organisation and photo of the contact bean.getId() and adds the bean's phones and
	 * e-mails. The contact's other phones and e-mails stay: a type may hold more numbers than the
	 * bean's one a type.
	 */
	public static boolean updateContact(ContactsBean bean, Context context) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Removing every organisation and photo row first means the rows addData inserts replace
		// them rather than add copies.
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " IN (?, ?)",
						new String[] { bean.getId(), Organization.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE }).build());
		// Rows equal to the bean's values are deleted before being added again, so a number
		// already on the contact does not appear twice.
		deleteSame(ops, bean.getId(), Phone.CONTENT_ITEM_TYPE, bean.getPhoneInfo());
		deleteSame(ops, bean.getId(), Email.CONTENT_ITEM_TYPE, bean.getEmailInfo());
		// Long.parseLong throws NumberFormatException on a non-numeric id, and does so before
		// anything is applied.
		addData(ops, bean, Long.parseLong(bean.getId()));
		return apply(context, ops);
	}

	/** Deletes the contact's rows of this kind that hold one of the values, which are added again. */
	private static void deleteSame(ArrayList<ContentProviderOperation> ops, String id, String mime,
			Map<Integer, String> values) {
		// Matches on DATA1 only, so a value is deleted whatever type it was stored under.
		for (String value : map(values).values())
			if (value != null)
				ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
						.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ? AND " + Data.DATA1 + " = ?",
								new String[] { id, mime, value }).build());
	}

	/** Adds the bean as a new contact. */
	public static boolean insertContacts(ContactsBean bean, Context context) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Null account type and name make a local contact that belongs to no sync account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		// Back-reference 0 takes the id from operation 0, the raw contact insert above, so that
		// insert must stay first in ops.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, bean.getName()).build());
		addData(ops, bean, -1);
		return apply(context, ops);
	}

	/** Data rows of bean for the raw contact id, or for the one inserted first when id < 0. */
	private static void addData(ArrayList<ContentProviderOperation> ops, ContactsBean bean, long id) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map.Entry<Integer, String> e : map(bean.getPhoneInfo()).entrySet())
			if (e.getValue() != null && e.getValue().length() > 0)
				rows.add(row(Phone.CONTENT_ITEM_TYPE, e.getValue(), e.getKey()));
		for (Map.Entry<Integer, String> e : map(bean.getEmailInfo()).entrySet())
			if (e.getValue() != null && e.getValue().length() > 0)
				rows.add(row(Email.CONTENT_ITEM_TYPE, e.getValue(), e.getKey()));
		// row puts TYPE_WORK in DATA2, the same column where phones and e-mails keep their type.
		ContentValues org = row(Organization.CONTENT_ITEM_TYPE, bean.getConpany(), Organization.TYPE_WORK);
		org.put(Organization.TITLE, bean.getJobdescription());
		org.put(Organization.OFFICE_LOCATION, bean.getOffLocation());
		rows.add(org);
		if (bean.getTitle() != null) {
			ContentValues photo = new ContentValues();
			photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			photo.put(Photo.PHOTO, bean.getTitle());
			rows.add(photo);
		}
		for (ContentValues cv : rows) {
			ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(cv);
			if (id < 0)
				b.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			else
				b.withValue(Data.RAW_CONTACT_ID, id);
			ops.add(b.build());
		}
	}

	private static Map<Integer, String> map(Map<Integer, String> m) {
		// Lets a missing phone or e-mail map be iterated as empty.
		return m == null ? new HashMap<Integer, String>() : m;
	}

	private static ContentValues row(String mime, String data1, int type) {
		ContentValues cv = new ContentValues();
		cv.put(Data.MIMETYPE, mime);
		cv.put(Data.DATA1, data1);
		cv.put(Data.DATA2, type);
		return cv;
	}

	private static boolean apply(Context context, ArrayList<ContentProviderOperation> ops) {
		try {
			// Any failure, a missing permission included, is logged and reported as false.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
