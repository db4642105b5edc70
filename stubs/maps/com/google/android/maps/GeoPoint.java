/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no package registry serves.
 * It keeps only what the app calls and the state it is given; it draws no map.
 */
package com.google.android.maps;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
