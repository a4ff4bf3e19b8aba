/*
 * Builds the LocalActivityManager that a TabHost needs for tabs whose content is an activity, and
 * returns it so the caller can drive its lifecycle.
 */
package com.syledex.android.widgets;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.widget.TabHost;

public class TabHostBuilder {

	/**
	 * Gives the TabHost a LocalActivityManager that is created but never resumed: the hosting
	 * activity drives its tab activities' onResume/onPause itself.
	 */
	public static LocalActivityManager setupTabHost(Activity activity, Bundle state, TabHost tabHost) {
		// false turns singleMode off, so every tab activity stays alive.
		LocalActivityManager activityManager = new LocalActivityManager(activity, false);
		activityManager.dispatchCreate(state);
		tabHost.setup(activityManager);
		return activityManager;
	}
}
