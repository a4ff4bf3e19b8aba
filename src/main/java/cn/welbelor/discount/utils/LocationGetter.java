/*
 * Picks the newest cached location across the enabled providers without asking for a new fix, so
 * it returns at once but may return a stale location or null.
 */
package cn.welbelor.discount.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 获取手机当前的地理位置
 */
public class LocationGetter {

	private LocationManager locationManager;

	/**
	 * The looper is the caller's; last known fixes are read without one.
	 */
	public LocationGetter(Context context, Looper looper) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest last known fix among the enabled providers, or null when there is none.
	 */
	public Location AllGet() {
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Chooses by fix time, not by accuracy: a fix from one provider at time 1000 loses to
			// a fix from another provider at time 2000.
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
