// Stand-in (not the Tencent Weibo SDK): the signed-in account posts a weibo with a picture.
package com.tencent.weibo.api;

import java.io.File;
import java.io.FileNotFoundException;

import com.tencent.StandInAccount;
import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI extends BasicAPI {
	public TAPI(String oauthVersion) {
		super(oauthVersion);
	}

	public String addPic(OAuthV2 oauth, String format, String content, String clientip, String picpath) throws Exception {
		if (picpath == null || !new File(picpath).isFile()) {
			throw new FileNotFoundException(picpath);
		}
		return StandInAccount.weiboAnswer(oauth, StandInAccount.json("id", String.valueOf(System.currentTimeMillis())));
	}
}
