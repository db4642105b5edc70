/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no package registry serves.
 * It keeps only what the app calls and the state it is given; it draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}
}
