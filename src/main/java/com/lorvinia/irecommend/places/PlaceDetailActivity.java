/*
 * Shows one place and its related content as tabs. onCreate first fills the name, address and
 * distance from the launch extras. It then fetches "places/place/{id}" on a worker thread, sending
 * the current user's position and asking for offers. On status 200 the body is parsed into a
 * PlacesByPositionResponse, and addTabs is run through doAction. addTabs refreshes the header from
 * the parsed data, shows a dial button when a phone number exists and recomputes the distance in
 * km. It then adds a recommendations tab, a detail tab and, when the place has offers, an offers
 * tab, and styles every tab. The raw JSON body is kept in a field and handed unparsed to the
 * detail and offers tabs.
 */
package com.lorvinia.irecommend.places;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvinia.irecommend.BaseTabActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.offers.OffersListActivity;
import com.lorvinia.irecommend.places.mapviewballons.PlaceMapDetailActivity;
import com.lorvinia.irecommend.recommendations.SimpleRecommendationsListActivity;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Utils;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PlaceDetailActivity extends BaseTabActivity {

		
	/**
	 * lattxt and lngtxt hold degrees from the extras; lat and lng hold the same values scaled by
	 * 1E6.
	 */
	double lattxt;
	double lngtxt;
	Double lat = 0d;
	Double lng = 0d;
	
	String name = "";
	String address = "";
	int offer_count = 0;

	String distance = "";
	
	/**
	 * Tag names used for the tabs below: TAG_SCHEDULED for recommendations, TAG_CREATE for detail
	 * and TAG_OPTIONS for offers.
	 */
	private static final String PREF_STICKY_TAB = "stickyTab";
	private static final String TAG_CREATE = "Create";
	private static final String TAG_OPTIONS = "Options";
	private static final String TAG_SCHEDULED = "Scheduled";
	
	TabHost mTabHost;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	TabWidget tabWidget;
	
	String place_id = "";
	
	/**
	 * Raw response body, written by the worker thread and later put into the detail and offers tab
	 * intents.
	 */
	String json;
	
	/**
	 * Set by the worker thread before addTabs is scheduled; addTabs reads its phone, name,
	 * address, coordinates and offer count.
	 */
	PlacesByPositionResponse response;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_detail);

		Bundle b = getIntent().getExtras();

		this.lattxt = b.getDouble("lat");
		this.lngtxt = b.getDouble("lng");
		// ADJUST
		lat = this.lattxt*1E6;
		lng = this.lngtxt*1E6;
		
		place_id = b.getString("placeId");
		name = b.getString("name");
		address = b.getString("address");
		distance = b.getString("dis");

		TextView place_name = (TextView) findViewById(R.id.place_name);
		place_name.setText(name);

		TextView address_txt = (TextView) findViewById(R.id.address);
		address_txt.setText(address);

		TextView distance_txt = (TextView) findViewById(R.id.dist);
		distance_txt.setText(distance);		
		
		show();
		new Thread(new Runnable() {
			public void run() {
				
			    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		        // The query sends the user's position from UserInfoSingleton, not the place's.
		        // include_offers is "true", so the body can carry the offers the third tab uses.
		        nvps.add(new BasicNameValuePair("lat", UserInfoSingleton.getUserInfo().getLat()+""));
		        nvps.add(new BasicNameValuePair("lng", UserInfoSingleton.getUserInfo().getLng()+""));
		        nvps.add(new BasicNameValuePair("include_offers", true+""));
		        
				try {
					json = Api.getHttpGet("places/place/"+place_id,nvps,getApplicationContext());
									
					if (Api.status_code == 200)
					{
						response = Parser.populatePlaceDetail(json);
						// Tabs are built only after a 200 status and a successful parse; an error
						// status shows a toast and a JSONException is logged, and in both cases no
						// tabs appear.
						doAction(new Runnable(){
							public void run(){
								addTabs();
							}
						});
					}
					else 
					{
						showToast(json);
					}
				} catch (JSONException e) {
					Utils.Log(e.getMessage());
				}
				dismiss();
			}
		}).start();
		

	}

	
	/**
	 * Must run after response and json are set, because every step here reads them.
	 */
	public void addTabs() {
		
		Button phone_b = (Button)findViewById(R.id.phone);
		// The button is shown only when the phone is non-empty and is not the text "null" in any
		// letter case. Tapping it opens the dialer with the number filled in rather than placing
		// the call.
		if (!response.getPhone().equalsIgnoreCase("null") && response.getPhone().length() > 0) {
			phone_b.setVisibility(View.VISIBLE);
			phone_b.setCompoundDrawablePadding(4);
			phone_b.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_call, 0, 0, 0);
			phone_b.setText(response.getPhone());
			phone_b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent("android.intent.action.DIAL",Uri.parse("tel:"+response.getPhone())));
				}
			});
		}
		
		TextView place_name = (TextView) findViewById(R.id.place_name);
		place_name.setText(response.getName());

		TextView address_txt = (TextView) findViewById(R.id.address);
		address_txt.setText(response.getAddress());

		TextView distance_txt = (TextView) findViewById(R.id.dist);
		
        // The distance from Utils.calculateDistance is divided by 1000 for the km label. For
        // example, 2500 gives 2.5, shown as "2.5 km", or "2,5 km" in locales that use a comma. At
        // most two decimals are shown.
        double dist_km = Utils.calculateDistance(response.getLat(), response.getLng())/1000;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
		
		distance_txt.setText(nf.format((float)dist_km) + " km");		

		mTabHost = getTabHost();
		tabWidget = mTabHost.getTabWidget();

        int width = 45;
        int height;
        // Build.VERSION.SDK is parsed as an integer. Version 4 or lower gets tabs 30 pixels high,
        // later versions 45, and the width is always 45.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion <= 4) { height = 30; } else { height = 45; }
	    
		// The call order fixes the tab order: recommendations, then detail, then offers only when
		// offer_count is above 0.
		addTab1();

		addTab2();

		if (response.getOffer_count() > 0)
			addTab3();
		
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			// Each tab gets a title colour state list and the fixed size. Its bottom strips are
			// then set by reflection on the private TabWidget fields. If those fields are missing,
			// the exception is printed and styling continues.
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(this.getResources().getColorStateList(R.drawable.text_tab_indicator));
			
			tabWidget.getChildAt(i).getLayoutParams().height = height;
			tabWidget.getChildAt(i).getLayoutParams().width = width;
			
		    try {
		    	
		        mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
		        mBottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
		        if (!mBottomLeftStrip.isAccessible()) {
		            mBottomLeftStrip.setAccessible(true);
		        }
		        if (!mBottomRightStrip.isAccessible()) {
		            mBottomRightStrip.setAccessible(true);
		        }
				this.mBottomLeftStrip.set(this.tabWidget, this.getResources().getDrawable(R.drawable.tabs_one));
				this.mBottomRightStrip.set(this.tabWidget, this.getResources().getDrawable(R.drawable.tabs_one));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			View tabView = tabWidget.getChildAt(i);
			// The per-tab background is set last, after the size and strip changes.
			tabView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_one_indicator));

		}
	}

	/**
	 * The recommendations tab lists recommendations with mapping "place" for this place_id.
	 */
	private void addTab1() {
		Intent intent = new Intent(this, SimpleRecommendationsListActivity.class);
		intent.putExtra("mapping", "place");
		intent.putExtra("id", place_id);
		TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_SCHEDULED);
		spec.setIndicator(getResources().getString(R.string.recommendations));
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	/**
	 * If PlaceMapDetailActivity cannot be loaded, the error is logged and only this tab is
	 * skipped, so the other tabs still appear.
	 */
	private void addTab2() {
		try {
			Intent intent = new Intent(this, PlaceMapDetailActivity.class);
			intent.putExtra("json", json);

			TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_CREATE);
			spec.setIndicator(getResources().getString(R.string.detail));
			spec.setContent(intent);
			mTabHost.addTab(spec);
		}
		catch (NoClassDefFoundError e) {
			Utils.Log(e.getMessage());
		}
	}

	/**
	 * The offers tab receives the same raw JSON as the detail tab and reads the offers from it.
	 */
	private void addTab3() {
		Intent intent = new Intent(this, OffersListActivity.class);
		intent.putExtra("json", json);
		TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_OPTIONS);
		spec.setIndicator(getResources().getString(R.string.offers));
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

}
