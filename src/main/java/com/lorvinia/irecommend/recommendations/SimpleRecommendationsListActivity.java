/*
 * Lists the recommendations of one user or one place and opens the detail screen for a tapped row.
 * onCreate reads mapping and id, fetches the list on a worker thread, parses it into response and
 * hands the view update to doAction. The item click listener reads that same response by position.
 */
package com.lorvinia.irecommend.recommendations;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SimpleRecommendationsListActivity extends BaseActivity{
	String mapping = "";
	String id = "";
	Recommendations response;
	ListView list;
	LinearLayout noresults;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        
		Bundle extras = getIntent().getExtras();
		// Both extras are required, and id is sent as the query's only parameter.
		mapping = extras.getString("mapping");
		id = extras.getString("id");
		 
		
		
		noresults= (LinearLayout) findViewById(R.id.noresults);
		// Stays hidden until a successful response arrives with an empty list.
		noresults.setVisibility(View.GONE);
		
		list = (ListView) findViewById(R.id.list);
		
		
		
		show();
		// load the recommendations of a user or a place off the UI thread
		new Thread(new Runnable() {
		     public void run() {
		    	List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		    	
		    	String con = "";
		    	
		    	// Exactly "user", ignoring case, selects the user query; any other mapping value
		    	// selects the place query.
		    	if(mapping.equalsIgnoreCase("user"))
		    		con = "getuserrecommendations";
		    	else con = "getplacerecommendations";
		    	nvps.add(new BasicNameValuePair("id", id)); 
		    	
		    	try {
					String json = ApiGAE.getHttpGet(con, nvps);
					// Only a 200 status is parsed; any other status leaves both the list and the
					// no-results panel unchanged, though dismiss still runs.
					if(ApiGAE.status_code == 200){
						
						response = Parser.getRecommendations(json);
						doAction(new Runnable() {
				            public void run() {
				            	// On an empty result the no-results panel is shown, and the toast
				            	// is added only for the place query.
				            	if(response.getRecommendations_list().size()==0){
				            		noresults.setVisibility(View.VISIBLE);
				        			 
								        	if(!mapping.equalsIgnoreCase("user"))
								        		showToast(getResources().getString(R.string.no_recommendations));
				        		}
				            	else{
				            		// The adapter gets the same list that the click handler
				            		// indexes, so a position maps directly to a recommendation.
				            		list.setAdapter(new RecommendationsAdapter(getApplicationContext(), response.getRecommendations_list()));
										list.setItemsCanFocus(true);
										list.requestFocus();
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
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent intent;
      			    intent = new Intent(getApplicationContext(), DetailRecommendationActivity.class);
      				// Passes the recommendation id and its author's id, the two extras that
      				// DetailRecommendationActivity reads.
      				intent.putExtra("id", response.getRecommendations_list().get(position).getRecommendation_id());
      				intent.putExtra("user_id", response.getRecommendations_list().get(position).getUser().getUser_id());
      				startActivity(intent);

					}
				});
	}
}
