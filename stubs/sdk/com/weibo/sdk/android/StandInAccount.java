// Stand-in (not the Sina Weibo SDK): the one Sina account the stand-in SDK signs in as, read from signin-accounts.properties on the class path.
package com.weibo.sdk.android;

import org.json.JSONObject;

public class StandInAccount {
	/** A value of key sina.KEY, "" when it is not set; the file is read by the Tencent stand-ins' loader. */
	public static String get(String key) {
		return com.tencent.StandInAccount.get("sina." + key);
	}

	/** A JSON object of the given names and values, in order. */
	public static JSONObject json(Object... namesAndValues) {
		return com.tencent.StandInAccount.json(namesAndValues);
	}
}
