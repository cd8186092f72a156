// Stand-in (not the Sina Weibo SDK): the one Sina account the stand-in SDK signs in as, read from signin-accounts.properties on the class path.
package com.weibo.sdk.android;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class StandInAccount {
	private static Properties props;

	/** A value of key sina.KEY, "" when it is not set. */
	public static synchronized String get(String key) {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = StandInAccount.class.getResourceAsStream("/signin-accounts.properties");
				props.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("signin-accounts.properties not on the class path", e);
			}
		}
		return props.getProperty("sina." + key, "");
	}

	/** A JSON object of the given names and values, in order. */
	public static JSONObject json(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(map);
	}
}
