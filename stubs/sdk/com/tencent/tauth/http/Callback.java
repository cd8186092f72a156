// Stand-in (not the QQ SDK): the answer of an open API call.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object result);

	void onFail(int ret, String msg);

	void onCancel(int flag);
}
