// Stand-in for the Umeng feedback SDK: opening the feedback screen does nothing.
package com.feedback;

import android.content.Context;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
	}
}
