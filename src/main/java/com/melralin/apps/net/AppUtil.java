/*
 * Static helpers for the push code: debug and error logging, a check for a connected active
 * network, a check for whether a service class of this app is running, and clearing the
 * "pref_need_collect" flag in AppPrefs.
 */
package com.melralin.apps.net;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.melralin.apps.xmpp.config.AppPrefs;

public final class AppUtil {
    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no ConnectivityManager, or no active network, the result is false.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many running services are listed. Both the class
        // name and the package must match, so a service with the same class name in another app
        // does not count.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)
                    && info.service.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** One-time collection for the push backend: its payload is not known from the callers, so only the flag is cleared. */
    public static void collect(Context context, String extra) {
        // commit writes the flag synchronously before collect returns.
        AppPrefs.prefs.edit().putBoolean("pref_need_collect", false).commit();
    }
}
