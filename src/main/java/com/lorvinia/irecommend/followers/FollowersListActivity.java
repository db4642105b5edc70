/*
 * Loads the followers of the user named by the "username" extra on a background thread and shows
 * them with FollowerAdapter. A tap opens FollowerDetailActivity with the tapped user's id.
 */
package com.lorvinia.irecommend.followers;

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
import com.lorvinia.irecommend.recommendations.UserElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FollowersListActivity extends BaseActivity {
	/**
	 * Stays null until a 200 reply is parsed, and the click listener indexes into it by row
	 * position.
	 */
	ArrayList<UserElement> response;
	String username="";
	LinearLayout noresults;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		noresults=(LinearLayout)findViewById(R.id.noresults);
		final ListView list=(ListView)findViewById(R.id.list);
		username=getIntent().getExtras().getString("username");
		show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("username", username));
					String json = ApiGAE.getHttpGet("getfollowers", nvps);
					// On any other status nothing is shown and no toast is raised; the loading
					// indicator is simply dismissed.
					if (ApiGAE.status_code == 200) {
						response = Parser.getFollowers(json);
						doAction(new Runnable() {
							@Override
							public void run() {
								list.setAdapter(new FollowerAdapter(getApplicationContext(), response));
								// The no-results view is hidden only when the list has at least
								// one entry, so an empty reply leaves it visible.
								if (response.size() > 0) {
									noresults.setVisibility(View.GONE);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismiss();
			}
		}).start();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent=new Intent(getApplicationContext(), FollowerDetailActivity.class);
				// Rows exist only after the adapter was set from response, so position always
				// indexes a list that is already loaded.
				intent.putExtra("id", response.get(position).getUser_id());
				startActivity(intent);
			}
		});
	}
}
