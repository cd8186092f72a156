// Stand-in (not the JPush SDK): no push service; it only keeps the alias and tags the app registers.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	/** The alias and tags last set by setAliasAndTags. */
	public static volatile String alias;
	public static volatile Set<String> tags;
	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/**
	 * Empty here; the JPush SDK's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setLatestNotifactionNumber(Context context, int maxNum) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		if (debug) {
			Log.d("JPush", "alias " + alias + ", tags " + tags);
		}
	}
}
