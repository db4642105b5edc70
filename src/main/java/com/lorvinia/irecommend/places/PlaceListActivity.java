/*
 * Shows a paged list of nearby places from the "places/search" endpoint. Typing text in the search
 * box and pressing Enter adds a query filter to the search. loadPlaces runs each request on a
 * background thread using the shared offset and limit fields, appends results to the places list,
 * and hands view changes to doAction. Position 0 is a header row that opens place creation, and an
 * optional footer row requests the next page; any other row opens a dialog to view the place or
 * start a recommendation. The question extras read in onCreate are forwarded to every launched
 * screen, and a timer between onResume and onPause refreshes the location label.
 */
package com.lorvinia.irecommend.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.recommendations.CreateRecommendation;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PlaceListActivity extends BaseActivity {

	/**
	 * Request code shared by the create-place and create-recommendation launches, so
	 * onActivityResult treats success from either the same way.
	 */
	private final static int CREATE_RECOMMENDATION = 0;
	
	/**
	 * Replaced with a new Timer in each onResume, because onPause cancels it and a cancelled Timer
	 * cannot schedule again.
	 */
	Timer timer = new Timer();

	/**
	 * Page size and position sent with each request; offset grows by limit after each non-empty
	 * page, and a new search resets them to 10 and 0 when an adapter already exists.
	 */
	int limit = 10;
	int offset = 0;

	PlacesListAdapter pa;

	ListView places_listview;
	View footer;
	EditText search_place;

	/**
	 * Backing list shared with the worker threads and the adapter; set to null when a new search
	 * starts so the first page rebuilds it.
	 */
	ArrayList<PlacesByPositionResponse> places = new ArrayList<PlacesByPositionResponse>();
	/**
	 * Last submitted search text, reused when the footer asks for the next page; null means an
	 * unfiltered search.
	 */
	String query = null;

	TextView mylocation;

	boolean is_question;
	String question_id = "";
	String question_username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_list);

		Bundle b = getIntent().getExtras();
		// Requires the launching intent to carry extras, since b is dereferenced directly; the
		// question id and username are read only in question mode and otherwise keep their empty
		// defaults.
		is_question = b.getBoolean("is_question");

		Utils.Log(is_question + "");
				
		if (is_question) {
			question_id = b.getString("question_id");
			question_username = b.getString("question_username");
		}

		mylocation = (TextView) findViewById(R.id.mylocation);

		places_listview = (ListView) findViewById(R.id.list);

		search_place = (EditText) findViewById(R.id.search_place);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and kept so the same view can be added and later removed by reference.
		footer = inflater.inflate(R.layout.new_load, null);

		View header = inflater.inflate(R.layout.row_add_place, null);
		// The header occupies position 0, so a data row at position p maps to places.get(p - 1).
		places_listview.addHeaderView(header);
		places_listview.setHeaderDividersEnabled(true);

		search_place = (EditText) findViewById(R.id.search_place);

		search_place.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press

					String search_text = search_place.getText().toString();
					// Empty text shows an error on the field instead of starting a search.
					if (search_text.length() == 0) {
						doAction(new Runnable() {
							public void run() {
								search_place.setError(getResources().getString(R.string.search_error));
								search_place.requestFocus();
							}
						});
					} else {
						// Dropping the list and the adapter makes the next response build a new
						// adapter instead of appending to the old results.
						places = null;

						if (pa != null) {
							limit = 10;
							offset = 0;

							pa.clear();
							pa = null;
						}

						query = search_place.getText().toString();
						
						// The footer is removed before a new search; loadPlaces adds it back only
						// if the first page comes back full.
						try {
							if (places_listview.getFooterViewsCount() >= 0) {
								places_listview.removeFooterView(footer);
							}
						} catch (Exception e) {

						}

						loadPlaces(query);
					}

					// Returning true consumes Enter so the EditText does not also handle it.
					return true;
				}

				return false;
			}
		});

		// Initial load with no query, paging from offset 0.
		loadPlaces(null);

		final CharSequence options[] = new CharSequence[] { getResources().getString(R.string.detail_place),
				getResources().getString(R.string.create_rec) };

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_option));

		places_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				if (position == 0) {
					Intent intent = new Intent(getApplicationContext(), CreatePlaceActivity.class);
					intent.putExtra("address", UserInfoSingleton.getUserInfo().getAddress());
					intent.putExtra("city", UserInfoSingleton.getUserInfo().getCity());
					intent.putExtra("lat", UserInfoSingleton.getUserInfo().getLat());
					intent.putExtra("lng", UserInfoSingleton.getUserInfo().getLng());
					
					intent.putExtra("is_question", is_question);
					
					if (is_question) {
						intent.putExtra("question_id", question_id);
						intent.putExtra("question_username", question_username);
					}
					
					startActivityForResult(intent, CREATE_RECOMMENDATION);

				} else if (places != null && position == (places.size() + 1) && places_listview.getFooterViewsCount() > 0) {
					// The footer sits one past the last data row: with 10 places plus the header
					// it is at position 11, which equals places.size() + 1, so the tap fetches the
					// next page with the same query.
					loadPlaces(query);

				} else {
					// The builder is reused, so each tap replaces the listener with one that
					// captures the current position.
					builder.setItems(options, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {

							if (item == 0) {
								Intent intent = new Intent(getApplicationContext(), PlaceDetailActivity.class);

								// Subtracts one to skip the header row.
								PlacesByPositionResponse place = places.get(position - 1);
								intent.putExtra("lat", place.getLat());
								intent.putExtra("lng", place.getLng());
								intent.putExtra("name", place.getName());
								intent.putExtra("address", place.getAddress());
								intent.putExtra("dis", place.getDistance());
								intent.putExtra("phone", place.getPhone());
								intent.putExtra("web", place.getUrl());
								intent.putExtra("favorite", place.getFavorite());
								intent.putExtra("placeId", place.getPlace_id());
								intent.putExtra("tags", place.getTags());
								intent.putExtra("description", place.getDes());
								intent.putExtra("bookable", place.isBookable());
								intent.putExtra("offer_count", place.getOffer_count());
								
								intent.putExtra("is_question", is_question);
								
								if (is_question) {
									intent.putExtra("question_id", question_id);
									intent.putExtra("question_username", question_username);
								}

								startActivity(intent);

							} else if (item == 1) {
								Intent intent = new Intent(getApplicationContext(), CreateRecommendation.class);
								
								PlacesByPositionResponse place = places.get(position - 1);
								intent.putExtra("place_id", place.getPlace_id());
								intent.putExtra("place_name", place.getName());
								intent.putExtra("place_lat", place.getLat());
								intent.putExtra("place_lng", place.getLng());
								intent.putExtra("place_address", place.getAddress());
								
								intent.putExtra("is_question", is_question);
								
								if (is_question) {
									intent.putExtra("question_id", question_id);
									intent.putExtra("question_username", question_username);
								}

								// Started for a result so that a created recommendation also
								// closes this list.
								startActivityForResult(intent, CREATE_RECOMMENDATION);
							}
						}
					});

					final AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

	}

	public void loadPlaces(final String query) {

		// The progress indicator shown here is dismissed at the end of the worker thread, after
		// success or a JSON error.
		show();

		Thread thread = new Thread(new Runnable() {
			public void run() {

				final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// offset and limit are read when the thread runs, so they reflect any earlier page
				// that has finished.
				nvps.add(new BasicNameValuePair("offset", offset + ""));
				nvps.add(new BasicNameValuePair("limit", limit + ""));
				nvps.add(new BasicNameValuePair("lat", UserInfoSingleton.getUserInfo().getLat() + ""));
				nvps.add(new BasicNameValuePair("lng", UserInfoSingleton.getUserInfo().getLng() + ""));
				nvps.add(new BasicNameValuePair("rad", "200"));
				nvps.add(new BasicNameValuePair("for_checkin", "true"));

				if (query != null) {
					nvps.add(new BasicNameValuePair("query", query));
				}

				String response_srt = null;
				try {

					response_srt = Api.getHttpGet("places/search", nvps, getApplicationContext());

					// Api.status_code is read after the call; any status other than 200 shows the
					// raw response text as a toast.
					if (Api.status_code == 200) {

						final ArrayList<PlacesByPositionResponse> new_places = Parser.populatePlaces(response_srt);

						// offset advances only on a non-empty page; after two full pages of 10,
						// the next request sends offset 20.
						if (new_places.size() > 0) {
							if (places == null) {
								places = new ArrayList<PlacesByPositionResponse>(new_places);
							} else {
								places.addAll(new_places);
							}

							offset += limit;

						} else {

							// places is null only after a search reset that has no page yet, so a
							// search that finds nothing shows no_results_1; otherwise no_results_2
							// is shown, including on the first unfiltered load, because places
							// starts as an empty list.
							if (places != null) {
								showToast(getResources().getString(R.string.no_results_2));
							} else {
								showToast(getResources().getString(R.string.no_results_1));
							}

							doAction(new Runnable() {
								public void run() {
									// An empty page means there is nothing more to load, so the
									// footer is removed.
									if (places_listview.getFooterViewsCount() == 1) {
										try {
											places_listview.removeFooterView(footer);
										} catch (Exception e) {

										}
									}
								}
							});
						}

						doAction(new Runnable() {
							public void run() {

								// The adapter is built on the first response after a reset; if
								// that search returned nothing, places is still null and the
								// adapter substitutes its own empty list. The footer is added only
								// when that page had exactly 10 items.
								if (pa == null) {
									if (places_listview.getFooterViewsCount() == 0 && new_places.size() == 10) {
										places_listview.addFooterView(footer);
									}

									pa = new PlacesListAdapter(getApplicationContext(), places);
									places_listview.setAdapter(pa);

									places_listview.requestFocus();

								} else {
									// Later pages pass the same list that was just appended to,
									// then refresh the rows.
									pa.addInfo(places);
								}
							}
						});

					} else {
						showToast(response_srt);
					}

				} catch (JSONException e) {
					// A parse failure is only logged; dismiss still runs below.
					e.printStackTrace();
				}

				dismiss();

			}
		});

		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		timer = new Timer();
		// Runs at once and then every 2000 ms, copying the current address into the label.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				doAction(new Runnable() {
					public void run() {
						mylocation.setText(UserInfoSingleton.getUserInfo().getAddress());
					}
				});
			}
		}, 0, 2000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh while paused; onResume schedules it again on a new timer.
		timer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from a create screen is passed on to this screen's caller before it
		// closes.
		if (requestCode == CREATE_RECOMMENDATION) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}
