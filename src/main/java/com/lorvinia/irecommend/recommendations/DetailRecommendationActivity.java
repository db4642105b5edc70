/*
 * Shows one recommendation: its author, its text, its tags, its place, a map marker and an
 * optional photo, and lets the user re-recommend it. onCreate reads the id and user_id extras,
 * fetches the detail on a worker thread and parses it into response. It then passes
 * updateInformation to doAction, and updateInformation fills the views, wires the author and place
 * panels and starts the avatar and photo loads. The rr button sends a second request that reuses
 * the same id and user_id. Both worker threads call show() first and dismiss() last.
 */
package com.lorvinia.irecommend.recommendations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lorvinia.irecommend.BaseMapActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.followers.FollowerDetailActivity;
import com.lorvinia.irecommend.places.PlaceDetailActivity;
import com.lorvinia.irecommend.places.mapviewballons.MyItemizedOverlay;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.ImageStore;
import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class DetailRecommendationActivity extends BaseMapActivity{
	TextView name;
	TextView tags;
	TextView recommendation;
	ImageView avatar;
	LinearLayout user;
	LinearLayout panel_place;
	Button rr;
	MapView mapView;
	List<Overlay> mapOverlays;
	MyItemizedOverlay itemizedOverlay;
	MyItemizedOverlay itemizedOverlay2;
	Drawable drawable; 
	Drawable drawable2;
	Drawable drawable3;
	MyLocationOverlay myLocationOverlay;
	ImageView recommendation_image; 
	
	TextView place_extend_name;
	TextView place_address;
	
	
	/**
	 * Key of the recommendation and its author's user id, both copied from the launching intent
	 * and sent with both the detail request and the re-recommend request.
	 */
	String id = "";
	String user_id = "";
	
	String json = "";
	
	/**
	 * Parsed detail, set on the worker thread before updateInformation is queued and read later by
	 * the author and place click handlers.
	 */
	RecommendSimpleElement response;
	/**
	 * Pending avatar load, kept so that a later updateInformation can cancel it before it starts
	 * another one.
	 */
	protected ImageStore.Task mTask=null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_recommendation);
        
        recommendation_image = (ImageView)findViewById(R.id.recommendation_image);
        // Stays hidden until a photo has been downloaded and set.
        recommendation_image.setVisibility(View.GONE);
        
        name = (TextView)findViewById(R.id.name);
        tags = (TextView)findViewById(R.id.tags);
        recommendation = (TextView)findViewById(R.id.recommendation);
        avatar = (ImageView)findViewById(R.id.avatar);
        user = (LinearLayout) findViewById(R.id.user);
        panel_place =(LinearLayout)findViewById(R.id.panel_place); 
        place_extend_name = (TextView)findViewById(R.id.place_extend_name);
        place_address = (TextView)findViewById(R.id.place_address);
        
        rr = (Button)findViewById(R.id.rr);
        
        mapView = (MapView) findViewById(R.id.map);
        mapView.setBuiltInZoomControls(true);
		mapOverlays = mapView.getOverlays();
		drawable = this.getResources().getDrawable(R.drawable.marker);
		drawable3 = this.getResources().getDrawable(R.drawable.marker3);
		
		// The single overlay that receives the place marker in updateInformation; it is registered
		// with the map here, before any marker exists.
		itemizedOverlay = new MyItemizedOverlay(drawable, mapView);
		
		mapOverlays.add(itemizedOverlay);
		
		Bundle extras = getIntent().getExtras();
		// The caller must supply these extras; SimpleRecommendationsListActivity passes the
		// recommendation id and its author's user id.
		id = extras.getString("id");
		user_id = extras.getString("user_id");
		

		 show();
		 // load the recommendation off the UI thread
		 new Thread(new Runnable() {
		     public void run() {
		    	        try {
		    	        	List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		    	        	nvps.add(new BasicNameValuePair("id", id)); 
		    	        	nvps.add(new BasicNameValuePair("username", user_id)); 
		    	        	
		    	        	String json = ApiGAE.getHttpGet("recommendation", nvps);
		    	        	response = Parser.getRecommendationDetail(json);
		    	        	// View updates go through doAction instead of running on this worker
		    	        	// thread, and this line is reached only if parsing did not throw.
		    	        	doAction(new Runnable() {
		    	                public void run() {
		    	                	updateInformation();
		    	                }
		    	            });
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    			}
		    	        // This call sits outside the try, so the progress shown by show() is
		    	        // dismissed whether the request parsed or a JSONException was caught.
		    	        dismiss();
		     }
		  }).start();
		
		 rr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// When the stored user type matches this value, ignoring case, no request is
					// sent and only a login toast is shown.
					if(UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an")){
						showToast("you must login");
					}else{
						 show();
						 new Thread(new Runnable() {
							     public void run() {
							    	 	try {
				    			        	List<NameValuePair> nvps = new ArrayList <NameValuePair>();
				    			        	nvps.add(new BasicNameValuePair("id", id)); 
				    				    	nvps.add(new BasicNameValuePair("username", user_id)); 
				    				    	// Adds the signed-in user's id as the one
				    				    	// re-recommending, next to the recommendation's id and
				    				    	// its author.
				    				    	nvps.add(new BasicNameValuePair("user_rr", UserInfoSingleton.getUserInfo().getUser_id()));
				    				    	String json = ApiGAE.getHttpGet("rrecommend", nvps);
				    				    	
											// Success is read from the shared ApiGAE.status_code
											// after the call. On 200, RESULT_OK is set for the
											// caller; otherwise the raw response body becomes the
											// toast text.
											if(ApiGAE.status_code == 200){
												setResult(RESULT_OK);
												showToast(getString(R.string.recommendation_published));
											}else{
												showToast(json);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
							    			 
							    	 dismiss();
					          	}
						 }).start();
		    	}
			
			}
		});
	}

	/**
	 * Must run after response is set. It fills the text views, replaces any avatar load, wires the
	 * two panels, drops a marker and, when flagged, starts the photo download.
	 */
	public void updateInformation(){
		name.setText(response.getUser().getName()+" "+response.getUser().getSurname());
		recommendation.setText(response.getName());
		tags.setText(response.getTags());
		
		place_extend_name.setText("@"+response.getPlace().getName());
		place_address.setText(response.getPlace().getAddress());
		
		
		// Cancelling the earlier avatar task keeps a stale download from overwriting the avatar
		// that this call requests.
		if(mTask!=null)
			mTask.cancel();
		mTask=null;
		// The avatar is fetched only when the author has an avatar value, and the callback puts
		// the bitmap into avatar.
		if(response.getUser().getAvatar_url() !=null){
			
			 
			   mTask = ImageStore.getInstance().getFromUrl(
				  "http://avatars.example/128/" + response.getUser().getAvatar_url(),
				 new ImageStore.Runnable(){
			        public void run(Bitmap bm) {
			          avatar.setImageBitmap(bm);
			        }});
		}
		
		user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FollowerDetailActivity.class);
				// The profile screen receives the author's user id under the key id.
				intent.putExtra("id", response.getUser().getUser_id());
	        	startActivity(intent);
			}
		});
		
		panel_place.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PlaceDetailActivity.class);
				intent.putExtra("lat", response.getPlace().getLat());
	        	intent.putExtra("lng", response.getPlace().getLng());
	        	intent.putExtra("name", response.getPlace().getName());
				intent.putExtra("address",response.getPlace().getAddress());
				intent.putExtra("placeId",response.getPlace().getId());
	        	
	        	startActivity(intent);
			}
		});
		
	
		
		// GeoPoint takes microdegrees as ints, so each degree value is scaled by 1E6 and
		// truncated; for example, a latitude of 41.3851 becomes 41385100.
		GeoPoint myPoint = new GeoPoint((int)(response.getPlace().getLat() *1E6) , (int)(response.getPlace().getLng() *1E6 ));
		OverlayItem overlayItem = new OverlayItem(myPoint, response.getPlace().getName(), response.getPlace().getAddress() );
		itemizedOverlay.addOverlay(overlayItem);
		
		MapController mc = mapView.getController();
		mc.animateTo(myPoint);
		// Centers the map on the place at the fixed zoom level 16.
		mc.setZoom(16);
		
		Utils.Log("http://api.recommendations.example/images?id="+response.getRecommendation_id()+"&username="+response.getUser().getUser_id());
		// image_url is a flag, not an address: the photo is requested from the API's images
		// endpoint, keyed by recommendation id and author, only when the flag is true.
		if(response.isImage_url()){
			// download the recommendation image off the UI thread
			new Thread(new Runnable() {
			     public void run() {
			    	
			    	 	final Bitmap bm = Utils.downloadFile(ApiGAE.url_api +"images?id="+response.getRecommendation_id()+"&username="+response.getUser().getUser_id());
	    	        	// A null download leaves recommendation_image hidden; otherwise doAction
	    	        	// shows it with rounded corners.
	    	        	if(bm!=null)
			    			 doAction(new Runnable() {
			  			       public void run() {
			  			    	 recommendation_image.setImageBitmap(Utils.getRoundedCornerBitmap(bm));
			  			    	 recommendation_image.setVisibility(View.VISIBLE);
			  			       }
			  			   });
	    			
			          }
			}).start();
			}

		}

	
}
