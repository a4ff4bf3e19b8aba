// Stand-in for the mapabc map SDK's MapController: the map draws nothing, so zoom and center do
// nothing.
package com.mapabc.mapapi;

public class MapController {

	public void setZoom(int zoom) {
	}

	public void setCenter(GeoPoint center) {
	}
}
