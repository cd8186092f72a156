// Stand-in (not the Sina Weibo SDK): an API error; its message is the JSON error body (error_code, error).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
