// Stand-in (not the Tencent Weibo SDK): a raw request to the Tencent Weibo API.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.utils.QArrayList;

public interface RequestAPI {
	String postContent(String url, QArrayList params, OAuthV2 oauth) throws Exception;
}
