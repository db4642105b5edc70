/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no package registry serves.
 * It keeps only what the app calls and the state it is given; it draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
