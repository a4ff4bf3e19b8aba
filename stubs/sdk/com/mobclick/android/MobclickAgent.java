// Stand-in for the Umeng analytics and update SDK: analytics calls do nothing; the update check
// always answers "no new version".
package com.mobclick.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobclickAgent {

	/** Status given to the update listener when no newer version exists. */
	public static final int NO_UPDATE = 1;

	public static boolean updateAutoPopup = true;

	private static UmengUpdateListener updateListener;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Answers on the main thread later, so a listener set right after this call gets the answer. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(NO_UPDATE);
				}
			}
		});
	}

	/** Never reached: there is never a new version. */
	public static void showUpdateDialog(Context context) {
	}
}
