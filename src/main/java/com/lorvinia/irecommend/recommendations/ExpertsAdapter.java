/*
 * List adapter that shows each UserElement of a list owned by the caller as a UserView, reusing
 * recycled rows.
 */
package com.lorvinia.irecommend.recommendations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvinia.irecommend.views.UserView;

import java.util.ArrayList;

public class ExpertsAdapter extends BaseAdapter {

	Context context;
	ArrayList<UserElement> experts;

	public ExpertsAdapter(Context context, ArrayList<UserElement> experts) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes to it show up when rows are
		// next drawn.
		this.experts = experts;
	}

	public int getCount() {
		return experts.size();
	}

	public Object getItem(int position) {
		return experts.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		UserView view = convertView instanceof UserView ? (UserView) convertView : new UserView(context);
		view.setUserElement(experts.get(position));
		return view;
	}
}
