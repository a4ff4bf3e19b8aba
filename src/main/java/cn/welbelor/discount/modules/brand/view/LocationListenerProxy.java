/*
 * Registers itself with the map SDK's location manager once for each enabled provider, so updates
 * from all of them arrive interleaved through one callback. startListening stores the target
 * listener before any request is made, so the first update is not lost. stopListening clears the
 * target before it removes the registrations.
 */
package cn.welbelor.discount.modules.brand.view;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.mapabc.mapapi.LocationManagerProxy;

/**
 * Listens to every enabled location provider through the map SDK and hands the updates on to one
 * listener until stopListening.
 */
public class LocationListenerProxy implements LocationListener {

	private final LocationManagerProxy locationManager;

	private LocationListener listener;

	public LocationListenerProxy(LocationManagerProxy locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * @return false when no provider is enabled, so no update will come
	 */
	public boolean startListening(LocationListener listener, long minTime, float minDistance) {
		boolean result = false;
		this.listener = listener;
		for (String provider : locationManager.getProviders(true)) {
			// The same proxy object is passed for every provider, so one removeUpdates(this) later
			// cancels all of them at once.
			locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
			result = true;
		}
		return result;
	}

	public void stopListening() {
		listener = null;
		locationManager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		// An update already queued when listening stopped is dropped.
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	// Provider state changes are not passed on.
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
