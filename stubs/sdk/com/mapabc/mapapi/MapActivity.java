// Stand-in for the mapabc map SDK's MapActivity: a plain Activity; the map mode does nothing.
package com.mapabc.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {

	public static final int MAP_MODE_VECTOR = 2;

	public void setMapMode(int mapMode) {
	}
}
