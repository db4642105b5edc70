/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no package registry serves.
 * It keeps only what the app calls and the state it is given; it draws no map.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		enabled = true;
		return enabled;
	}

	public void disableMyLocation() {
		enabled = false;
	}
}
