// Stand-in for the Tencent QQ SDK's result callback.
package com.tencent.tauth.http;

public interface Callback {

	void onSuccess(Object result);

	void onFail(int retCode, String msg);
}
