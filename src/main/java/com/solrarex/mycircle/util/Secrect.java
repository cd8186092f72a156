package com.solrarex.mycircle.util;

import java.security.MessageDigest;

/**
 * MD5 of passwords and codes before they are sent.
 */
public class Secrect {

	/** MD5 of the UTF-8 bytes of s as 32 lower-case hex digits. */
	public static String getMD5Str(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
