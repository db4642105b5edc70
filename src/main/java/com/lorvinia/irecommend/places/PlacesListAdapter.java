/*
 * Turns a list of places into row_place rows, reusing recycled views. The list reference is held,
 * not copied; addInfo swaps in a given list and clear swaps in a new empty one, and each then
 * calls notifyDataSetChanged.
 */
package com.lorvinia.irecommend.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinia.irecommend.R;

import java.util.ArrayList;

public class PlacesListAdapter extends BaseAdapter {

	Context context;
	ArrayList<PlacesByPositionResponse> places;

	/**
	 * A null list is replaced with an empty one, so getCount returns 0 rather than failing.
	 */
	public PlacesListAdapter(Context context, ArrayList<PlacesByPositionResponse> places) {
		this.context = context;

		if (places != null) {
			this.places = places;
		} else {
			this.places = new ArrayList<PlacesByPositionResponse>();
		}
	}

	public int getCount() {
		return places.size();
	}

	public void addInfo(ArrayList<PlacesByPositionResponse> p) {
		this.places = p;
		this.notifyDataSetChanged();
	}
	
	public void clear() {
		places = new ArrayList<PlacesByPositionResponse>();
		this.notifyDataSetChanged();
	}

	/**
	 * getItem returns null and getItemId returns 0, so callers must read places from their own
	 * list by position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.row_place, null);
		}

		PlacesByPositionResponse place = places.get(position);

		TextView name = (TextView) view.findViewById(R.id.place_name);
		name.setText(place.getName());

		TextView address = (TextView) view.findViewById(R.id.place_address);
		String addTxt = place.getAddress();
		
		// Long addresses are shortened: a 42-character address shows its first 30 characters plus
		// "...".
		if (addTxt.length() > 30) {
			addTxt = addTxt.substring(0, 30) + "...";
		}

		
		address.setText(addTxt);

		ImageView offer_ico = (ImageView) view.findViewById(R.id.offer_ico);
		ImageView shopping_ico = (ImageView) view.findViewById(R.id.shopping_ico);

		// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
		if (place.getOffer_count() > 0) {
			offer_ico.setVisibility(View.VISIBLE);
		} else {
			offer_ico.setVisibility(View.INVISIBLE);
		}

		if (place.isBookable()) {
			shopping_ico.setVisibility(View.VISIBLE);
		} else {
			shopping_ico.setVisibility(View.INVISIBLE);
		}

		TextView dist = (TextView) view.findViewById(R.id.place_dist);
		dist.setText(place.getDistance());

		return view;
	}
}
