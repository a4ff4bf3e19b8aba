// Stand-in for the mapabc map SDK's LocationManagerProxy: hands on to the device's
// android.location.LocationManager, so positions come from the device's location.
package com.mapabc.mapapi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationManagerProxy {

	private final LocationManager locationManager;

	public LocationManagerProxy(Context context, String key) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		locationManager.removeUpdates(listener);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return locationManager.getProviders(enabledOnly);
	}
}
