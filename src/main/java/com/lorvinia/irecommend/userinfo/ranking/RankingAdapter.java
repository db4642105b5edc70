/*
 * Binds a Ranking to list rows, one per RankingElement, each showing the user's full name and a
 * bracketed value. Rows whose user id equals "x", ignoring case, are drawn grey, show no value and
 * report themselves disabled. areAllItemsEnabled returning false makes the ListView ask isEnabled
 * for each row, so those rows take no clicks.
 */
package com.lorvinia.irecommend.userinfo.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvinia.irecommend.R;

public class RankingAdapter extends BaseAdapter {
	

	Context context;
	Ranking ranking;
	
	public RankingAdapter(Context context, Ranking ranking){
		this.context = context;
		this.ranking = ranking;
	}
	@Override
	public int getCount() {
		return ranking.getList().size();
	}

	/**
	 * getItem returns null and getItemId 0, so click handlers must read rows from the Ranking
	 * itself, as RankingListActivity does.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {		
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !ranking.getList().get(position).getUser().getUser_id().equalsIgnoreCase("x");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankingElement rankingElement = ranking.getList().get(position);	
		// Recycled rows are reused, so the background is set in both branches to clear grey left
		// from an earlier "x" row.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_ranking, null);
		}
		if(rankingElement.getUser().getUser_id().equalsIgnoreCase("x")){
			convertView.setBackgroundResource(R.color.Gray);
		}else{
			convertView.setBackgroundResource(0);
		}
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setText(rankingElement.getUser().getName() +" "+	rankingElement.getUser().getSurname());
		TextView value = (TextView)convertView.findViewById(R.id.value);		
		// Example: value 12 shows "(12)", while 0, a negative value or an "x" row shows an empty
		// string.
		if(rankingElement.getUser().getUser_id().equalsIgnoreCase("x") ||rankingElement.getValue()<=0){
			value.setText("");
		}else{
			value.setText("("+rankingElement.getValue()+")");
		}
			
		
		return convertView;
	}

	
}
