/*
 * Fetches the ranking on a worker thread, parses it into a Ranking and installs a RankingAdapter
 * on the UI thread through doAction. The progress indicator from show() is dismissed once the
 * thread finishes, whether or not parsing worked. Tapping any row but the first opens
 * FollowerDetailActivity for that row's user id. Rows the adapter reports disabled deliver no
 * clicks.
 */
package com.lorvinia.irecommend.userinfo.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.followers.FollowerDetailActivity;

import org.json.JSONException;

public class RankingListActivity extends BaseActivity{
	Ranking ranking;
	LinearLayout noresults;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		
		final ListView list = (ListView) findViewById(R.id.list);
		noresults = (LinearLayout) findViewById(R.id.noresults);
		noresults.setVisibility(View.GONE);
		show();
		new Thread( new Runnable(){
			public void run() {
				try {
					// Passes no query parameters; if parsing throws JSONException no adapter is
					// set and the list stays empty.
					String json = ApiGAE.getHttpGet("getranking", null);
					ranking = Parser.getRanking(json);
					doAction(new Runnable(){
						public void run() {
							list.setAdapter(new RankingAdapter(getApplicationContext(),ranking));
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismiss();
			}
		}).start();		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {				
				// Position 0 never opens details; clicks can only arrive after the adapter is set,
				// so ranking is already assigned here.
				if(position!=0){
					Intent intent = new Intent(getApplicationContext(), FollowerDetailActivity.class);
					intent.putExtra("id", ranking.getList().get(position).getUser().getUser_id());
					startActivity(intent);
				}
			}
		});
	}
	
	
}
