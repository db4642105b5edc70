/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no package registry serves.
 * It keeps only what the app calls and the state it is given; it draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> shown = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items that the subclass holds as the ones shown. */
	protected final void populate() {
		shown.clear();
		for (int i = 0; i < size(); i++)
			shown.add(createItem(i));
	}

	public Item getItem(int position) {
		return shown.get(position);
	}
}
