/*
 * Shows a map centered on a destination read from the launching intent, waits for a device
 * location fix, then draws a route from that fix to the destination. Location updates start in
 * onResume and stop in onPause and on each non-null fix, which then calls searchRouteResult. A
 * worker thread stores the computed routes in routeResult and posts a code to routeHandler. The
 * handler closes the loading dialog opened in onCreate and either draws the first route or shows
 * an error toast.
 */
package cn.welbelor.discount.modules.brand.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import cn.welbelor.discount.Constants;
import cn.welbelor.discount.R;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.LocationManagerProxy;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Route;
import com.mapabc.mapapi.RouteMessageHandler;
import com.mapabc.mapapi.RouteOverlay;

import java.util.List;

public class SubbranchMapActivity extends MapActivity implements
		RouteMessageHandler, LocationListener {
	/**
	 * Extra keys for the destination; both extras must hold decimal strings, since onCreate parses
	 * them with Double.parseDouble.
	 */
	public static final String LONGITDUE_KEY = "longitude_key";
	public static final String LATITUDE_KEY = "latitude_key";

	private MapView mapView;
	private MapController mMapController;
	/**
	 * Written by the search thread and read by routeHandler, which uses only element 0.
	 */
	private List<Route> routeResult;
	/**
	 * The route overlay now on the map, kept so the next result can remove it first.
	 */
	private RouteOverlay ol;
	private int mode = 10;
	private Dialog mDialog;
	private TextView msgTv;

	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	private static final long mLocationUpdateMinTime = 0;
	private static final float mLocationUpdateMinDistance = 0;

	/**
	 * Destination in integer microdegrees, set once in onCreate and reused by every route search.
	 */
	private GeoPoint endPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMapMode(MapActivity.MAP_MODE_VECTOR);

		setContentView(R.layout.subbranch_map_layout);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing extra makes Double.parseDouble throw, so the activity cannot start without
		// both keys.
		double longitude = Double.parseDouble(bundle
				.getString(SubbranchMapActivity.LONGITDUE_KEY));
		double latitude = Double.parseDouble(bundle
				.getString(SubbranchMapActivity.LATITUDE_KEY));

		// Degrees are scaled by 1E6 and truncated to int, e.g. latitude 31.2304 becomes 31230400.
		endPoint = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));

		mapView = (MapView) findViewById(R.id.bmapsView);
		mapView.setBuiltInZoomControls(true);
		mMapController = mapView.getController();
		mMapController.setZoom(15);
		mMapController.setCenter(endPoint);

		locationManager = new LocationManagerProxy(this,
				getResources().getString(R.string.maps_api_key));

		mDialog = new Dialog(SubbranchMapActivity.this, R.style.theme_dialog_alert);
		mDialog.setContentView(R.layout.dialog_loading_layout);
		msgTv = (TextView) mDialog.findViewById(R.id.message);
		msgTv.setTextColor(Color.BLACK);
		msgTv.setText("定位中...");
		// Color.alpha(10) evaluates to 0, so the message background is fully transparent.
		msgTv.setBackgroundColor(Color.alpha(10));
		// Cancelable, so the user can close the dialog while no fix has arrived.
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * Runs on the main thread, so dialog, toast and overlay work is done here rather than on the
	 * search thread. Codes: ROUTE_SEARCH_RESULT means a route was found, ROUTE_SEARCH_ERROR means the search
	 * failed or was empty, ROUTE_NOLOCATION_ERROR means there was no start point. Any exception in here is silently dropped.
	 */
	private Handler routeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == Constants.ROUTE_SEARCH_RESULT) {
					mDialog.dismiss();
					// The result code is sent only after the list was checked non-empty, so
					// element 0 exists here.
					Route route = routeResult.get(0);

					// Removing the previous overlay keeps one route on the map when a later fix,
					// such as one after onResume, starts another search.
					if (ol != null) {
						ol.removeFromMap(mapView);
					}
					ol = new RouteOverlay(SubbranchMapActivity.this, route);
					// Route events go to this activity, whose onRouteEvent returns false and whose
					// drag callbacks do nothing.
					ol.registerRouteMessage(SubbranchMapActivity.this);
					ol.addToMap(mapView);

				} else if (msg.what == Constants.ROUTE_SEARCH_ERROR) {
					mDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.maps_search_error, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.what == Constants.ROUTE_NOLOCATION_ERROR) {
					mDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.maps_location_error, Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Must run on the main thread because it changes the dialog text before starting the worker; a
	 * null startPoint yields ROUTE_NOLOCATION_ERROR instead of a search.
	 */
	public void searchRouteResult(final GeoPoint startPoint,
			final GeoPoint endPoint) {

		msgTv.setText(R.string.maps_searching);
		// The route calculation runs on a new thread to keep it off the main thread. routeResult
		// is written before the ROUTE_SEARCH_RESULT message is posted, so the handler reads the fresh list.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (startPoint == null) {
						routeHandler.sendMessage(Message.obtain(routeHandler, Constants.ROUTE_NOLOCATION_ERROR));
					} else {
						Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint,
								endPoint);

						routeResult = Route.calculateRoute(
								SubbranchMapActivity.this, fromAndTo, mode);
						if (routeResult != null && routeResult.size() > 0) {
							routeHandler.sendMessage(Message.obtain(
									routeHandler, Constants.ROUTE_SEARCH_RESULT));
						} else {
							routeHandler.sendMessage(Message.obtain(
									routeHandler, Constants.ROUTE_SEARCH_ERROR));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					routeHandler.sendMessage(Message.obtain(routeHandler,
							Constants.ROUTE_SEARCH_ERROR));
				}
			}
		});

		t.start();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			GeoPoint startPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			// Stopping first means later fixes start no further searches until onResume enables
			// listening again.
			disableMyLocation();
			searchRouteResult(startPoint, endPoint);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume: returning to the screen creates a new listener, so a new fix
		// triggers a fresh search.
		disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableMyLocation();
	}

	/**
	 * Returns true without starting anything when a listener already exists; otherwise returns the
	 * result of startListening.
	 */
	public boolean enableMyLocation() {
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(SubbranchMapActivity.this,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}

	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		// Cleared even when already null, so the next enableMyLocation always builds a new proxy.
		mLocationListener = null;
	}

	@Override
	public boolean onRouteEvent(MapView mapView, RouteOverlay ro, int type,
			int current) {
		return false;
	}

	@Override
	public void onDrag(MapView mapView, RouteOverlay ro, int action, GeoPoint point) {

	}

	@Override
	public void onDragBegin(MapView mapView, RouteOverlay ro, int index,
			GeoPoint p) {

	}

	@Override
	public void onDragEnd(MapView mapView, RouteOverlay ro, int index,
			GeoPoint point) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Provider changes are ignored; only onLocationChanged acts on location data.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
