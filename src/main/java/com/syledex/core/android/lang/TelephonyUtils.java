/*
 * Returns the line-1 number from the telephony service; the platform may return null when the SIM
 * does not provide it.
 */
package com.syledex.core.android.lang;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {
	public static String getPhoneNumber(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

}
