/*
 * Covers the place screens reached from the main screen: the paged, searchable place list,
 * creating a place and recommending it, and the place detail with its three tabs. placeList fixes
 * the device location and waits until the main screen shows it before opening the list, since the
 * list is ordered by distance from that point. The tests share the backend's place and
 * recommendation data, and check results both on screen and in the backend's stored objects.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvinia.irecommend.offers.OffersListActivity;
import com.lorvinia.irecommend.places.CreatePlaceActivity;
import com.lorvinia.irecommend.places.PlaceDetailActivity;
import com.lorvinia.irecommend.places.PlaceListActivity;
import com.lorvinia.irecommend.places.mapviewballons.PlaceMapDetailActivity;
import com.lorvinia.irecommend.recommendations.CreateRecommendation;
import com.lorvinia.irecommend.recommendations.DetailRecommendationActivity;
import com.lorvinia.irecommend.recommendations.SimpleRecommendationsListActivity;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.Backend;
import stub.Start;

public class PlaceTest extends Host {

	private PlaceListActivity placeList(MainActivity main) {
		// The location must be fixed before the list opens; the wait makes sure the main screen
		// has taken it up.
		Start.fix(40.4168, -3.7038);
		waitFor(() -> text(main, R.id.mylocation).length() > 0);
		click(main, R.id.add_recommendations);
		PlaceListActivity places = next(main, PlaceListActivity.class);
		waitFor(() -> list(places).getAdapter() != null);
		return places;
	}

	@Test
	public void placeListGivesNearestFirstLoadsMoreSearchesAndOpensAPlace() {
		MainActivity main = launchAs("ana@example.com", "secreto1");
		PlaceListActivity places = placeList(main);
		ListView list = list(places);
		List<String> rows = rows(list);
		// The list holds an add-place row, a first page of ten places nearest first, and a
		// load-more row. Tapping the load-more row at index 11 adds two places, so the count
		// becomes 1 + 12 + 1.
		assertEquals(1 + 10 + 1, rows.size());
		assertEquals(places.getString(R.string.add_place), rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("Hotel Europa | Calle del Carmen 4"));
		assertEquals(places.getString(R.string.new_load), rows.get(11));
		tapRow(list, 11);
		waitFor(() -> list.getAdapter().getCount() == 1 + 12 + 1);
		assertTrue(rows(list).get(12).startsWith("Parque del Retiro"));

		// Diffing the live thread set around one pause and resume shows that resuming starts
		// exactly one new thread with the default java.util.Timer name. A second pause must let
		// that thread end, so a paused screen keeps no timer running.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(places);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(places);
		Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		assertEquals(1, timers.size());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(places);
		waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(places);

		EditText search = places.findViewById(R.id.search_place);
		// Pressing enter with an empty search box only sets an error on the field and sends no
		// request.
		enter(search);
		assertEquals(places.getString(R.string.search_error), search.getError().toString());
		// The token is replaced before searching, and the search still completes with results.
		UserInfoSingleton.getUserInfo().setToken("caducado");
		search.setText("museo del prado");
		enter(search);
		// A count of 2 means the add-place row plus the single match.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).get(1).startsWith("Museo del Prado"));

		tapRow(list, 1);
		// Choice 0 after tapping a place opens its detail screen with the id in the placeId extra;
		// the other tests use choice 1 to reach CreateRecommendation.
		choose(0);
		PlaceDetailActivity detail = next(places, PlaceDetailActivity.class);
		assertEquals("p11", detail.getIntent().getStringExtra("placeId"));
	}

	@Test
	public void createPlaceRefusesEmptyFieldsThenRecommendsIt() {
		MainActivity main = launchAs("ana@example.com", "secreto1");
		PlaceListActivity places = placeList(main);
		tapRow(list(places), 0);
		CreatePlaceActivity create = next(places, CreatePlaceActivity.class);
		// The address field starts filled with the fixed coordinates, so the first empty-field
		// error falls on the name, and the city is only reported after the name is filled.
		assertTrue(text(create, R.id.place_address).startsWith("40.4168 | -3.7038"));
		EditText name = create.findViewById(R.id.place_name);
		EditText city = create.findViewById(R.id.place_city);
		click(create, R.id.create_place);
		assertEquals(create.getString(R.string.no_empty), name.getError().toString());
		name.setText("Café Central");
		((EditText) create.findViewById(R.id.place_address)).setText("Plaza del Ángel 10");
		click(create, R.id.create_place);
		assertEquals(create.getString(R.string.no_empty), city.getError().toString());
		city.setText("Madrid");
		((EditText) create.findViewById(R.id.place_phone)).setText("913694143");
		((EditText) create.findViewById(R.id.place_web)).setText("http://cafecentral.example");
		// The token is replaced here as well, and creation still goes ahead to the recommendation
		// form for the new place.
		UserInfoSingleton.getUserInfo().setToken("caducado");
		click(create, R.id.create_place);

		CreateRecommendation recommend = next(create, CreateRecommendation.class);
		String id = recommend.getIntent().getStringExtra("place_id");
		Backend.Place saved = backend.places.get(id);
		assertEquals("Café Central", saved.name);
		assertEquals("Plaza del Ángel 10", saved.address);
		assertEquals("913694143", saved.phone);
		assertEquals("http://cafecentral.example", saved.url);
		// The stored latitude is the fixed device latitude, so a new place is placed where the
		// user stands, whatever address text was typed.
		assertEquals(40.4168, saved.lat, 1e-9);
		assertEquals("@ Café Central", text(recommend, R.id.location));

		((EditText) recommend.findViewById(R.id.detail)).setText("Jazz en directo cada noche");
		((EditText) recommend.findViewById(R.id.new_tag)).setText("jazz");
		click(recommend, R.id.add);
		click(recommend, R.id.create);
		// Both screens finish with RESULT_OK, and the recommendation saved last points at the new
		// place. The new place is then found by a partial, lower-case search.
		assertEquals(Activity.RESULT_OK, back(create, recommend));
		assertEquals(Activity.RESULT_OK, back(places, create));
		assertEquals(id, backend.recommendations.get(backend.recommendations.size() - 1).placeId);
		EditText search = places.findViewById(R.id.search_place);
		search.setText("café");
		enter(search);
		waitFor(() -> list(places).getAdapter().getCount() == 2);
		assertTrue(rows(list(places)).get(1).startsWith("Café Central | Plaza del Ángel 10"));
	}

	@Test
	public void placeDetailShowsPhoneDistanceAndItsTabs() {
		MainActivity main = launch();
		// The location is fixed after launch but before the place detail opens, so the distance
		// shown there is measured from it. Accepting a dot or comma as separator covers
		// locale-dependent formatting.
		Start.fix(40.4168, -3.7038);
		tapRow(list(main), 1);
		DetailRecommendationActivity recommendation = next(main, DetailRecommendationActivity.class);
		waitFor(() -> text(recommendation, R.id.place_extend_name).length() > 1);
		click(recommendation, R.id.panel_place);
		PlaceDetailActivity detail = next(recommendation, PlaceDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.phone).getVisibility() == View.VISIBLE);
		assertEquals("913653252", text(detail, R.id.phone));
		assertEquals("Casa Lucio", text(detail, R.id.place_name));
		assertEquals("Calle Cava Baja 35", text(detail, R.id.address));
		assertTrue(text(detail, R.id.dist), text(detail, R.id.dist).matches("0[.,]7\\d km"));

		SimpleRecommendationsListActivity recommendations = tab(detail, 0, SimpleRecommendationsListActivity.class);
		waitFor(() -> list(recommendations).getAdapter() != null);
		assertEquals(2, list(recommendations).getAdapter().getCount());
		PlaceMapDetailActivity map = tab(detail, 1, PlaceMapDetailActivity.class);
		assertEquals(View.VISIBLE, map.findViewById(R.id.web).getVisibility());
		assertEquals("http://casalucio.example", text(map, R.id.value));
		OffersListActivity offers = tab(detail, 2, OffersListActivity.class);
		List<String> rows = rows(list(offers));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Menú del día"));
		// Binding row 1 into the view first built for row 0 must clear the date text, so a
		// recycled row shows no stale date when the second offer has none.
		View reused = list(offers).getAdapter().getView(0, null, list(offers));
		list(offers).getAdapter().getView(1, reused, list(offers));
		assertEquals("", ((TextView) reused.findViewById(R.id.offer_date)).getText().toString());

		// A detail screen built straight from an intent needs only the placeId and name extras.
		// For place p2 the map tab hides the web row.
		Intent withoutWeb = new Intent(main, PlaceDetailActivity.class).putExtra("placeId", "p2").putExtra("name", "Bar La Campana");
		PlaceDetailActivity bar = Robolectric.buildActivity(PlaceDetailActivity.class, withoutWeb).setup().get();
		waitFor(() -> text(bar, R.id.address).length() > 0);
		assertEquals(View.GONE, tab(bar, 1, PlaceMapDetailActivity.class).findViewById(R.id.web).getVisibility());
	}
}
