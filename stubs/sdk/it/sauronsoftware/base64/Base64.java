// Stand-in for javabase64 (not on Maven Central): RFC 2045 Base64 without line breaks, over java.util.Base64.
package it.sauronsoftware.base64;

public class Base64 {
	/**
	 * Output has no line breaks, whereas javabase64 breaks lines every 76 characters.
	 */
	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	/** Line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
