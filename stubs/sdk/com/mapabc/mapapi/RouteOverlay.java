// Stand-in for the mapabc map SDK's RouteOverlay: keeps its route and adds itself to
// (or removes itself from) the map view's overlays; draws nothing.
package com.mapabc.mapapi;

import android.app.Activity;

public class RouteOverlay {

	private final Route route;

	public RouteOverlay(Activity activity, Route route) {
		this.route = route;
	}

	public Route getRoute() {
		return route;
	}

	/** The stand-in sends no route events. */
	public void registerRouteMessage(RouteMessageHandler handler) {
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
	}
}
