/*
 * List adapter over its own copy of RecommendSimpleElement items, drawn as RecommendationView
 * rows. The content can be replaced or appended, and each change is followed by
 * notifyDataSetChanged().
 */
package com.lorvinia.irecommend.recommendations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvinia.irecommend.views.RecommendationView;

import java.util.ArrayList;

public class RecommendationsAdapter extends BaseAdapter {

	Context context;
	ArrayList<RecommendSimpleElement> recommendations = new ArrayList<RecommendSimpleElement>();

	public RecommendationsAdapter(Context context, ArrayList<RecommendSimpleElement> recommendations) {
		this.context = context;
		// The given list is copied, so later edits to the caller's list do not reach the adapter.
		this.recommendations.addAll(recommendations);
	}

	public void setContent(ArrayList<RecommendSimpleElement> recommendations) {
		// Replaces the rows with a fresh copy; the caller's list is not shared.
		this.recommendations = new ArrayList<RecommendSimpleElement>(recommendations);
		notifyDataSetChanged();
	}

	public void addtContent(ArrayList<RecommendSimpleElement> recommendations) {
		// Appends after the current rows; items already present are added again.
		this.recommendations.addAll(recommendations);
		notifyDataSetChanged();
	}

	public int getCount() {
		return recommendations.size();
	}

	public Object getItem(int position) {
		return recommendations.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a RecommendationView; otherwise a new one is
		// built.
		RecommendationView view = convertView instanceof RecommendationView ? (RecommendationView) convertView : new RecommendationView(context);
		view.setRecommendation(recommendations.get(position));
		return view;
	}
}
