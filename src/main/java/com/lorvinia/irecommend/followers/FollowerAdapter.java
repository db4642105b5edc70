/*
 * Renders a list of UserElement into rows inflated from row_friend, showing name and surname. Rows
 * whose user id equals "x", ignoring case, get a gray background.
 */
package com.lorvinia.irecommend.followers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.recommendations.UserElement;

import java.util.ArrayList;

public class FollowerAdapter extends BaseAdapter {

	Context context;
	ArrayList<UserElement> followers;

	public FollowerAdapter(Context context,ArrayList<UserElement> followers) {
		this.context = context;
		this.followers=followers;
	}

	@Override
	public int getCount() {
		return followers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0, so click handlers must read the backing list by
		// position, as FollowersListActivity does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each position, which BaseAdapter
		// answers with true.
		return false;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final UserElement f= followers.get(position);
		if (row == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = infalInflater.inflate(R.layout.row_friend, null);
		}
		if(f.getUser_id().equalsIgnoreCase("x")){
			row.setBackgroundResource(R.color.Gray);
		}else{
			// Resetting to 0 matters because a recycled row may still carry the gray background
			// from an earlier "x" row.
			row.setBackgroundResource(0);
		}

		TextView name = (TextView) row.findViewById(R.id.name);
		name.setText(f.getName() + " " +f.getSurname());
		return row;
	}
}
