package com.solrarex.mycircle.util;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Sends the app's requests and returns the answer body as UTF-8 text. Without a network (or when
 * the connection fails) it returns NO_NETWORK, the sentence every caller checks for; an answer
 * other than 200 gives "". The stored session is sent in the same headers as the uploads.
 */
public class HttpUtil {

	public static final String NO_NETWORK = "当前网络不可用，请检查您的网络设置";

	private Context context;

	public HttpUtil(Context context) {
		this.context = context;
	}

	public String queryStringForGet(String url) throws Exception {
		return query(new HttpGet(escape(url)));
	}

	public String queryStringForPost(HttpPost request) throws Exception {
		return query(request);
	}

	private String query(HttpRequestBase request) throws Exception {
		// Without a context the network check is skipped and the request is tried anyway.
		if (context != null && !checkNetWork(context, false))
			return NO_NETWORK;
		HashMap<String, String> session = new DBUtil(context).getSession();
		// The session headers go out only when a session id is stored. Otherwise the request is
		// sent without any of them.
		if (session != null && session.get("session_id") != null) {
			request.addHeader("SESSIONID", session.get("session_id"));
			request.addHeader("USECRET", session.get("usecret"));
			request.addHeader("APPID", Constants.APPID);
			request.addHeader("UID", session.get("uid"));
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// 10 s to connect, then up to 20 s of silence while reading before the read fails.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != 200)
				return "";
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return NO_NETWORK;
		} finally {
			// Each call makes its own client, so it is shut down every time. The return value
			// above is read before this finally runs.
			client.getConnectionManager().shutdown();
		}
	}

	/** Percent-encodes what a URI may not hold as typed (spaces, raw text, quotes, braces...). */
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Steps by code point, so a character outside the BMP is encoded as one 4-byte UTF-8
		// sequence, not as two broken halves.
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			// Printable ASCII other than the listed characters stays as it is, including % ? & =
			// /, so encoded queries keep their meaning. A space gives %20 and 中 gives %E4%B8%AD.
			if (c > ' ' && c < 127 && "\"<>{}|\\^`".indexOf(c) < 0)
				sb.append((char) c);
			else
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8"))
					sb.append(String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** True when a network is connected; otherwise false, after a toast when showToast is set. */
	public static boolean checkNetWork(Context context, boolean showToast) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected())
			return true;
		if (showToast)
			Toast.makeText(context, NO_NETWORK, Toast.LENGTH_SHORT).show();
		return false;
	}
}
