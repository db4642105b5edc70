/*
 * Shows a map screen that only sets the map layout on top of BaseMapActivity.
 */
package com.lorvinia.irecommend.places;

import android.os.Bundle;

import com.lorvinia.irecommend.BaseMapActivity;
import com.lorvinia.irecommend.R;

public class PlacesMapActivity extends BaseMapActivity {
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.map);
	}
}
