/*
 * Captures the active network info once at construction, so hasAvailableNetworking reports that
 * snapshot. Create a new instance to check again.
 */
package com.syledex.core.android.lang;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkingDetector {
    private NetworkInfo activeNetworkInfo;

    public NetworkingDetector(Context context) {
	activeNetworkInfo = ((ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
    
    public boolean hasAvailableNetworking() {
	return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
    }
}
