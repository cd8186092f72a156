// Stand-in (not a Tencent SDK): the Tencent Weibo (tx.*) and QQ (qq.*) accounts the stand-in SDKs sign in as (and the Sina stand-in's sina.*), read from signin-accounts.properties on the class path.
package com.tencent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import com.tencent.weibo.oauthv2.OAuthV2;

public class StandInAccount {
	private static Properties props;

	/** The value of key (e.g. tx.token), "" when it is not set. */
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
		return props.getProperty(key, "");
	}

	/** A JSON object of the given names and values, in order. */
	public static JSONObject json(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(map);
	}

	/**
	 * A Tencent Weibo answer: ret 0, msg ok and data when oauth holds the account's token, else
	 * errcode 1 (token no longer valid) and no data.
	 */
	public static String weiboAnswer(OAuthV2 oauth, Object data) {
		if (!get("tx.token").equals(oauth.getAccessToken())) {
			return json("ret", 3, "errcode", 1, "msg", "check sign error", "data", null).toString();
		}
		return json("ret", 0, "errcode", 0, "msg", "ok", "data", data).toString();
	}
}
