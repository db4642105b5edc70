/*
 * Shows one place on a map, using a JSON string passed in the launching intent's "json" extra and
 * parsed by Parser.populatePlaceDetail. The parsed place fills the address text and becomes the
 * single marker in an itemized overlay, and a current-location overlay is added beside it. The map
 * animates to the place at zoom 16. The web row is hidden when the place has no URL; otherwise
 * tapping it opens the URL in whatever activity handles a view intent. Location updates turned on
 * in onCreate are turned off again in onDestroy.
 */
package com.lorvinia.irecommend.places.mapviewballons;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.places.PlacesByPositionResponse;

import java.util.List;

public class PlaceMapDetailActivity extends BaseMapActivity{
	List<Overlay> mapOverlays;
	MyItemizedOverlay itemizedOverlay, extraItemizedOverlay;
	MyLocationOverlay myLocationOverlay;
	Drawable marker, placeholderDrawable, marker3;
	MapView					mapView;
	String json = "";
	TextView place_address;
	LinearLayout web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_map);
		
		// This local variable shadows the json field, so the field keeps its initial empty string.
		String json = getIntent().getExtras().getString("json");
		final PlacesByPositionResponse place = Parser.populatePlaceDetail(json);
		
		web = (LinearLayout)findViewById(R.id.web);
		
		place_address = (TextView)findViewById(R.id.place_address);
		place_address.setText(place.getAddress());
		
		mapView = (MapView) findViewById(R.id.map);
		mapView.setBuiltInZoomControls(true);
		mapOverlays = mapView.getOverlays();
		marker = this.getResources().getDrawable(R.drawable.marker);
		marker3 = this.getResources().getDrawable(R.drawable.marker3);
		
		itemizedOverlay = new MyItemizedOverlay(marker, mapView);
		// GeoPoint takes integer microdegrees, so degrees are multiplied by one million and
		// truncated, e.g. a latitude of 41.3851 becomes 41385100.
		GeoPoint point = new GeoPoint((int) ((place.getLat()) * 1000000), (int) ((place.getLng()) * 1000000));
		OverlayItem overlayItem = new OverlayItem(point, place.getName(), place.getAddress());
		itemizedOverlay.addOverlay(overlayItem);
		mapOverlays.add(itemizedOverlay);
		
		myLocationOverlay = new MyLocationOverlay(this.getApplicationContext(), mapView);
        myLocationOverlay.enableMyLocation();
        mapOverlays.add(myLocationOverlay);
        
        MapController mc = mapView.getController();
        mc.animateTo(point);
		mc.setZoom(16);
		
		// Both an empty string and the text "null" in any letter case count as no URL and hide the
		// row.
		if (place.getUrl().equalsIgnoreCase("null") || place.getUrl().length()==0) web.setVisibility(View.GONE);
		else{
			TextView value = (TextView)findViewById(R.id.value);
			value.setText(place.getUrl());
			
			web.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(place.getUrl())));
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates that onCreate enabled on the location overlay.
		myLocationOverlay.disableMyLocation();
	}
}
