// Stand-in for the mapabc map SDK's MapView: a plain View (inflated from XML) that draws nothing;
// it keeps its controller and the route overlays added to it (getOverlays).
package com.mapabc.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController();

	private final List<RouteOverlay> overlays = new ArrayList<RouteOverlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<RouteOverlay> getOverlays() {
		return overlays;
	}
}
