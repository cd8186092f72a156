/*
 * Static access to one private SharedPreferences file named android_push, holding the push
 * client's settings and its account credentials. init must run first: it sets the shared prefs and
 * context fields, every getter reads prefs, and getAppKey and getAndroidId also use context.
 * Missing keys read as 0 or an empty string. getAndroidId and getPassword create their value on
 * the first call and write it back, so later calls return the same one.
 */
package com.melralin.apps.xmpp.config;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

public final class AppPrefs {
    /**
     * Public as well as static, so other classes can read keys through it directly; it is null
     * until init runs.
     */
    public static SharedPreferences prefs;
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("android_push", Context.MODE_PRIVATE);
    }

    public static void putPref(String key, int value) {
        // commit writes synchronously, so the next read sees the value.
        prefs.edit().putInt(key, value).commit();
    }

    public static void putPref(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static int getLaunchNum() {
        return prefs.getInt("pref_launch_num", 0);
    }

    public static String getOldConnectionType() {
        return prefs.getString("pref_old_connection_type", "");
    }

    public static String getNotificationTitle() {
        return prefs.getString("pref_notification_title", "");
    }

    public static int getIcon() {
        return prefs.getInt("pref_icon", 0);
    }

    public static void setIcon(int icon) {
        putPref("pref_icon", icon);
    }

    /** The key given to AndroidPush.start, else the app_key meta-data of the manifest. */
    public static String getAppKey() {
        String appKey = prefs.getString("pref_app_key", "");
        // The manifest fallback is not stored, so while pref_app_key is empty the manifest is read
        // again on each call.
        if ("".equals(appKey)) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                // metaData is null when the application declares no meta-data at all.
                appKey = metaData == null ? "" : metaData.getString("app_key", "");
            } catch (PackageManager.NameNotFoundException e) {
                appKey = "";
            }
        }
        return appKey;
    }

    /** The device id, kept once read; a random one where the device has none. */
    public static String getAndroidId() {
        String androidId = prefs.getString("pref_android_id", "");
        // Any stored id shorter than six characters, the empty default included, counts as
        // missing.
        if (androidId.length() < 6) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null || androidId.length() < 6) {
                // A UUID without its dashes is 32 hex characters, well past the six-character
                // minimum.
                androidId = UUID.randomUUID().toString().replace("-", "");
            }
            putPref("pref_android_id", androidId);
        }
        return androidId;
    }

    /** The push account's own password, made once at random and kept, as the device id is. */
    public static String getPassword() {
        String password = prefs.getString("pref_password", "");
        if ("".equals(password)) {
            // Only an empty stored password is replaced; there is no length check as for the
            // device id.
            password = UUID.randomUUID().toString().replace("-", "");
            putPref("pref_password", password);
        }
        return password;
    }

    public static String getBotAddress() {
        return prefs.getString("pref_bot_address", "");
    }
}
