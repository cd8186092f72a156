// Stand-in (not the Sina Weibo SDK): an OAuth2 token.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token;

	/**
	 * expiresIn is ignored here, whereas the SDK's token keeps the expiry time.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
