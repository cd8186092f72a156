/*
 * Entry points the app calls to configure push. Each method runs AppPrefs.init before it writes
 * any preference. start stores the app key and then starts AndroidPushService.
 */
package com.melralin.apps.xmpp.service;

import android.content.Context;
import android.content.Intent;

import com.melralin.apps.xmpp.config.AppPrefs;

public class AndroidPush {
    public static void start(Context context, String appKey, boolean debug) {
        AppPrefs.init(context);
        AppPrefs.putPref("pref_app_key", appKey);
        context.startService(new Intent(context, AndroidPushService.class));
    }

    public static void setShowNotification(Context context, boolean show) {
        AppPrefs.init(context);
        // Written through the prefs editor with a synchronous commit rather than through putPref.
        AppPrefs.prefs.edit().putBoolean("pref_notify_show", show).commit();
    }

    public static void setNotificationTitle(Context context, String title) {
        AppPrefs.init(context);
        AppPrefs.putPref("pref_notification_title", title);
    }
}
