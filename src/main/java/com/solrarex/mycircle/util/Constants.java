package com.solrarex.mycircle.util;

/**
 * App keys and share texts. The keys are not in the source; these are placeholders.
 */
public class Constants {

	/** Sent as the APPID header and mixed into the device token. */
	public static final String APPID = "YOUR_APPID";
	public static final String BAIDUMAP_KEY = "YOUR_BAIDUMAP_KEY";
	/** Tencent Weibo client id and secret. */
	public static final String TX_APP_KEY = "YOUR_TX_APP_KEY";
	public static final String TX_App_Secret = "YOUR_TX_APP_SECRET";
	public static final String Sina_APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/** The app's own Tencent Weibo and Sina Weibo accounts that a new user may follow. */
	public static final String TX_ACCOUNT = "YOUR_TX_ACCOUNT";
	public static final String SINA_ACCOUNT = "YOUR_SINA_ACCOUNT";
	/** Text and picture of the share posted after binding a Weibo account. */
	public static final String ShareString = "我在用这个应用和朋友们一起组织活动，快来加入吧！";
	public static final String SharePic = "http://m.circlehub.example/share.png";
}
