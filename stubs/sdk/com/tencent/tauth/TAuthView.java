// Stand-in for the Tencent QQ SDK's authorization screen: signs in one local stand-in account at
// once, broadcasting com.tencent.auth.BROWSER with its access_token and expires_in, then finishes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TAuthView extends Activity {

	public static final String ACCESS_TOKEN = "qq-stand-in-token";
	public static final String EXPIRES_IN = "86400";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent("com.tencent.auth.BROWSER");
		intent.putExtra("access_token", ACCESS_TOKEN);
		intent.putExtra("expires_in", EXPIRES_IN);
		sendBroadcast(intent);
		finish();
	}
}
