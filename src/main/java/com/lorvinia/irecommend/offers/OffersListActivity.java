/*
 * Shows the offers parsed from a JSON string that the launching intent passes under the key json.
 */
package com.lorvinia.irecommend.offers;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Parser;

import java.util.ArrayList;

public class OffersListActivity extends BaseActivity {
	ListView listview;
	ArrayList<OfferResponse> offers = new ArrayList<OfferResponse>();
	//Bundle, datos recibidos
	String json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		// The intent must carry extras with a json entry; a null getExtras() would throw here.
		json = getIntent().getExtras().getString("json");
		listview = (ListView) findViewById(R.id.list);
		offers = Parser.populateOffers(json);
		LinearLayout noresults = (LinearLayout) findViewById(R.id.noresults);
		// The no-results panel is hidden before the list is shown, whatever the parsed list holds.
		noresults.setVisibility(View.GONE);
		listview.setAdapter(new OfferAdapter(getApplicationContext(), offers));
	}
}
