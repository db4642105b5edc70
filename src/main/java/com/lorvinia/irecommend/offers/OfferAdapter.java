/*
 * Binds a list of OfferResponse objects to row_offer rows, filling in each offer's place name,
 * category icon, name, end date, distance, description, value and address. The constructor keeps
 * the caller's list by reference and add() grows it. clear() swaps in a new empty list instead of
 * emptying the old one. Each change calls notifyDataSetChanged so an attached list view redraws.
 */
package com.lorvinia.irecommend.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.utils.TimeParser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class OfferAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<OfferResponse> offers = new ArrayList<OfferResponse>();
		
    /**
     * Replaces rather than empties the list, so the list the caller passed in is left untouched.
     */
    public void clear(){
    	offers = new ArrayList<OfferResponse>();
    	notifyDataSetChanged();
    }
	public OfferAdapter(Context c, ArrayList<OfferResponse> offers) {
		mContext = c;
		this.offers = offers;
	}
	
	/**
	 * Appends to the current list, which is the caller's own list object until clear() has run.
	 */
	public void add(ArrayList<OfferResponse> new_offers){
		this.offers.addAll(new_offers);
		notifyDataSetChanged();
	}
	public int getCount() {
		return this.offers.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused as they are; the fields below are reassigned for the new offer.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_offer, null);
		}
		
		OfferResponse offer = offers.get(position);
		TextView t = (TextView) view.findViewById(R.id.offer_name);
		t.setText(offer.getPlace().getName());
		
		ImageView offer_ico = (ImageView) view.findViewById(R.id.offer_ico);
		offer_ico.setImageResource(offer.getIcoResource());

		TextView place_name = (TextView) view.findViewById(R.id.offer_place_name);
		place_name.setText(offer.getName());
		
		TextView date = (TextView) view.findViewById(R.id.offer_date);
		// The end date is taken as seconds and multiplied by 1000 for Timestamp. A value of 0
		// means no end date, and the text is cleared so a recycled row shows none.
		if(offer.getEnd_date()!=0){
			Date endDate = new Timestamp(offer.getEnd_date()*1000);
			date.setText("Válida hasta "+TimeParser.getLongDate(endDate+""));
		}else
			date.setText("");
		
		TextView dis = (TextView) view.findViewById(R.id.offer_dis);
		dis.setText(offer.getPlace().getDistance());
		
		TextView des = (TextView) view.findViewById(R.id.offer_description);
		String description = offer.getDescription();
		// A description longer than 80 characters is cut to its first 80 plus "...", so a
		// 100-character text shows as 83 characters.
		if(description.length()>80){
			description = description.substring(0, 80)+"...";
		}
		des.setText(description);
		
		TextView value = (TextView) view.findViewById(R.id.offer_value);
		value.setText(offer.getValue());
		
		TextView address = (TextView) view.findViewById(R.id.offer_address);
		String addresstxt = offer.getPlace().getAddress();
		// Addresses are cut the same way at 25 characters, giving at most 28.
		if(addresstxt.length()>25){
			addresstxt = addresstxt.substring(0,25)+"...";
		}
		if(addresstxt != null)
			address.setText(addresstxt);
		return view;
	}
}
