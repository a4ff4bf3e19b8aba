/*
 * Static, non-instantiable helper that hides the soft keyboard for the window identified by the
 * given token.
 */
package com.syledex.core.android.lang;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtils {
    
    private AndroidUtils() {
	
    }
    
    public static void hideSoftInput(Context context, IBinder windowToken) {
	InputMethodManager imm = (InputMethodManager) context
		.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
