/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no package registry serves.
 * It keeps only what the app calls and the state it is given; it draws no map.
 */
package com.google.android.maps;

public class MapController {
	private GeoPoint center;
	private int zoom = 1;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}
}
