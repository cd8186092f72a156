// Stand-in (not the Sina Weibo SDK): the signed-in account posts a status with a picture.
package com.weibo.sdk.android.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInAccount;
import com.weibo.sdk.android.net.RequestListener;

/**
 * lat and lon are ignored here, while the SDK sends them with the post.
 */
public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void upload(final String content, final String file, String lat, String lon, RequestListener listener) {
		request(listener, new Call() {
			public String answer() throws IOException {
				if (!new File(file).isFile()) {
					throw new FileNotFoundException(file);
				}
				return StandInAccount.json("id", System.currentTimeMillis(), "text", URLDecoder.decode(content, "UTF-8"),
						"user", StandInAccount.json("idstr", StandInAccount.get("uid"))).toString();
			}
		});
	}
}
