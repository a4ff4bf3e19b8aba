// Stand-in for the mapabc map SDK's route overlay events (the stand-in overlay sends none).
package com.mapabc.mapapi;

public interface RouteMessageHandler {

	boolean onRouteEvent(MapView mapView, RouteOverlay overlay, int type, int current);

	void onDrag(MapView mapView, RouteOverlay overlay, int action, GeoPoint point);

	void onDragBegin(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);

	void onDragEnd(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);
}
