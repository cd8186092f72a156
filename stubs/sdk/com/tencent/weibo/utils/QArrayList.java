// Stand-in (not the Tencent Weibo SDK): request parameters.
package com.tencent.weibo.utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList extends ArrayList<NameValuePair> {
}
