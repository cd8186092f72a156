package com.solrarex.mycircle.util;

import java.net.URLEncoder;

/**
 * Text helpers: URL-encoding of query values and clean-up of server text for display.
 */
public class StringUtil {

	/** URL-encodes s as UTF-8 for a query value ("|" becomes "%7C"); null stays null. */
	public static String toUTF8(String s) {
		try {
			return s == null ? null : URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			// When encoding fails, the text is returned unencoded.
			return s;
		}
	}

	/** Removes HTML tags, resolves the usual entities and turns 【】 into []; null gives "". */
	public static String stringFilter(String s) {
		if (s == null)
			return "";
		// <br> becomes a newline before the general tag removal, which would otherwise drop it.
		s = s.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return s.replace("【", "[").replace("】", "]");
	}

	/** Full-width characters to half-width (全角转半角); null gives "". */
	public static String ToDBC(String s) {
		if (s == null)
			return "";
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000')
				c[i] = ' ';
			else if (c[i] > '\uFF00' && c[i] < '\uFF5F')
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
