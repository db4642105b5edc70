/*
 * Map overlay whose items live in a private list; each addition repopulates the overlay so the map
 * picks up the new item.
 */
package com.lorvinia.irecommend.places.mapviewballons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable marker, MapView mapView) {
		super(marker);
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate() makes ItemizedOverlay read size() and createItem() again, so the new item is
		// drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
