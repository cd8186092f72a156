// Stand-in (not the Tencent Weibo SDK): base of the API classes; calls answer at once, with no connection to close.
package com.tencent.weibo.api;

public abstract class BasicAPI {
	public BasicAPI(String oauthVersion) {
	}

	public void shutdownConnection() {
	}
}
