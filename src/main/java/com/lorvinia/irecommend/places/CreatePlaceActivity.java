/*
 * Lets the user create a place at coordinates passed in by the launching screen, then hands the
 * new place on to recommendation creation. onCreate reads the launch extras, prefills the address
 * and city fields, shows a marker at the point on the map and wires the create button. A click
 * checks the required fields, then posts the form to "places/save" on a worker thread. On status
 * 200 the returned place id goes to CreateRecommendation for a result. onActivityResult then
 * always finishes this screen, passing RESULT_OK back only when the recommendation step returned
 * it.
 */
package com.lorvinia.irecommend.places;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lorvinia.irecommend.BaseMapActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.places.mapviewballons.MyItemizedOverlay;
import com.lorvinia.irecommend.recommendations.CreateRecommendation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePlaceActivity extends BaseMapActivity {

	String address = "";
	String city;
	
	EditText place_name;
	EditText place_address;
	EditText place_city;
	EditText place_web;
	EditText place_phone;
	
	Button create_place;
	
	String json = "";
	
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CREATE_RECOMMENDATION = 0;
	
	/** The double lat location. */
    double lat;
    
    /** The double lng location. */
    double lng;
    
	MapView mapView;

	List<Overlay> mapOverlays;
	Drawable drawable;
	Drawable drawable2;
	Drawable drawable3;
	MyItemizedOverlay itemizedOverlay;
	MyItemizedOverlay itemizedOverlay2;
	
	MyLocationOverlay myLocationOverlay;

	/**
	 * Set from the "is_question" extra; question_id and question_username are read and forwarded
	 * only when it is true, otherwise they keep "".
	 */
	boolean is_question = false;
	String question_id = "";
	String question_username = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_place);

		// Launch extras supply the coordinates, address and city, plus the question fields when
		// the flag is set.
		Bundle b = getIntent().getExtras();
		
        is_question = b.getBoolean("is_question");
        if (is_question) {
        	question_id = b.getString("question_id");
        	question_username = b.getString("question_username");
        }
		
		this.lat = b.getDouble("lat");
		this.lng = b.getDouble("lng");
		this.address = b.getString("address");
		this.city = b.getString("city");
		
		place_address = (EditText)findViewById(R.id.place_address);
		place_address.setText(this.address);
		
		place_city = (EditText)findViewById(R.id.place_city);
		place_city.setText(this.city);

		place_name = (EditText)findViewById(R.id.place_name);
		
		place_address = (EditText)findViewById(R.id.place_address);
				
		place_web = (EditText)findViewById(R.id.place_web);
		
		place_phone = (EditText)findViewById(R.id.place_phone);

		create_place = (Button)findViewById(R.id.create_place);
		create_place.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CHECK FIELDS
				if (place_name.getText().toString().length() == 0) {
					place_name.setError(getString(R.string.no_empty));
					place_name.requestFocus();
				} else if (place_address.getText().toString().length() == 0) {
					place_address.setError(getString(R.string.no_empty));
					place_address.requestFocus();
				} else if (place_city.getText().toString().length() == 0) {
					place_city.setError(getString(R.string.no_empty));
					place_city.requestFocus();
				} else {
					show();
					// Only the network call and the parsing run on this worker thread; the show()
					// call above and the dismiss() call below bracket it.
					new Thread(new Runnable(){
						public void run(){
							
						    // Coordinates are sent as decimal strings through lat+"". url and
						    // phone are added only when they are non-empty. ismine is always
						    // "false" and description is always empty.
						    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					        nvps.add(new BasicNameValuePair("lat", lat+""));
					        nvps.add(new BasicNameValuePair("lng", lng+""));
					        nvps.add(new BasicNameValuePair("name", place_name.getText().toString()));
					        nvps.add(new BasicNameValuePair("address", place_address.getText().toString()));
					        nvps.add(new BasicNameValuePair("city", place_city.getText().toString()));
					        if (place_web.getText().toString().length() > 0)
					        	nvps.add(new BasicNameValuePair("url", place_web.getText().toString()));
					        if (place_phone.getText().toString().length() > 0)
					        	nvps.add(new BasicNameValuePair("phone", place_phone.getText().toString()));
					        nvps.add(new BasicNameValuePair("ismine", false+""));
					        nvps.add(new BasicNameValuePair("description", ""));
									
						    try {
								String json = Api.getHttpPost("places/save", nvps, getApplicationContext());
								
								// Reads the status code that Api holds after the call; the body is
								// only parsed as JSON when it is 200.
								if (Api.status_code==200)
								{
									
									JSONObject jObject = new JSONObject(json);
									
									// The local json is reused to hold the place_id string from
									// the "place" object of the response.
									json = jObject.getJSONObject("place").getString("place_id");
																		
									// The place id, name, coordinates and address go to
									// CreateRecommendation. When is_question is set, the question
									// id and user are added too, so the next screen can link the
									// recommendation to that question.
									Intent _next = new Intent(getApplicationContext(),CreateRecommendation.class);
									_next.putExtra("place_id", json);
									_next.putExtra("place_name", place_name.getText().toString());
									_next.putExtra("place_lat", lat);
									_next.putExtra("place_lng", lng);
									_next.putExtra("place_address", place_address.getText().toString());
									_next.putExtra("is_question", is_question);
									
									if (is_question) {
							        	_next.putExtra("question_id", question_id);
							        	_next.putExtra("question_username", question_username);
							        }
									
									startActivityForResult(_next,CREATE_RECOMMENDATION);	
								}
								else 
								{
									// Any status other than 200 shows the raw response body as a
									// toast.
									showToast(json);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached after success, after an error status and after a
							// JSONException, so dismiss() always follows show().
							dismiss();
						}
					}).start();
				}
			}
		});
        
	      /** Defining MapView for utilizing map. */
	      mapView = (MapView) findViewById(R.id.map);
	      
	      mapView.setBuiltInZoomControls(true);
	      
	        mapOverlays = mapView.getOverlays();
		    drawable = this.getResources().getDrawable(R.drawable.marker);
		    drawable3 = this.getResources().getDrawable(R.drawable.marker3);	        
	        
		   	itemizedOverlay = new MyItemizedOverlay(drawable, mapView);
		    // GeoPoint takes integer microdegrees; for example, lat 40.4168 becomes
		    // (int)(40416800.0) = 40416800.
		    GeoPoint point = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
		    // The address is used as both the title and the snippet of the marker.
		    OverlayItem overlayItem = new OverlayItem(point, address, address);
		    
		    itemizedOverlay.addOverlay(overlayItem);
	        mapOverlays.add(itemizedOverlay);
	        	        
			MapController mc = mapView.getController();
			// Centres the map on the new place's marker at zoom level 16.
			mc.animateTo(point);
			mc.setZoom(16);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_OK from the recommendation step is passed on before finishing. Any other result
		// code, or any other request code, finishes without setting a result.
		switch (requestCode) {
			case CREATE_RECOMMENDATION:
				if (resultCode==RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
				else finish();
				break;
			default:
				finish();
				break;
		}
		
	}
}
