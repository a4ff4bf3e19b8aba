// Stand-in for the mapabc map SDK's Route: calculateRoute answers one route, a straight line from
// start to end, whatever the mode.
package com.mapabc.mapapi;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class Route {

	private final GeoPoint startPos;

	private final GeoPoint targetPos;

	private Route(GeoPoint startPos, GeoPoint targetPos) {
		this.startPos = startPos;
		this.targetPos = targetPos;
	}

	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) {
		return Collections.singletonList(new Route(fromAndTo.from, fromAndTo.to));
	}

	public GeoPoint getStartPos() {
		return startPos;
	}

	public GeoPoint getTargetPos() {
		return targetPos;
	}

	public static class FromAndTo {

		private final GeoPoint from;

		private final GeoPoint to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}
}
