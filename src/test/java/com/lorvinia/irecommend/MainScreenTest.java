/*
 * Robolectric tests of the launch sequence and the main screen. They cover how the splash screen
 * ends up with an anonymous, stored or refused session, how the recent list pages and opens a
 * detail, and how search and the menu's recent, nearby and friends views fill the same list. They
 * also cover how a location fix or a disabled provider is handled. Counts are written as 1 + items
 * + 1: a leading row, the items, and the load-more row when it is shown.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.recommendations.DetailRecommendationActivity;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.LocationHandler;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.Start;

public class MainScreenTest extends Host {

	@Test
	public void launchSignsInAnonymouslyThenGoesStraightOnOrWithStoredCredentials() {
		MainActivity main = launch();
		DbUtil db = db();
		// A launch with nothing stored creates an anonymous "an" account and stores it.
		assertEquals("an", db.getUserInfo().getUser_type());
		String anonymous = db.getUserInfo().getUser_id();
		db.close();
		assertEquals(main.getString(R.string.login), text(main, R.id.login));
		assertFalse(main.findViewById(R.id.add_recommendations).isEnabled());

		int accounts = backend.users.size();
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(shadowOf(again).getNextStartedActivity());
		// A second launch reuses the stored session: no new backend account is created and the
		// user id stays the same.
		assertEquals(accounts, backend.users.size());
		assertEquals(anonymous, UserInfoSingleton.getUserInfo().getUser_id());

		db = db();
		db.delete();
		db.insertCredentials("ana@example.com", "mala");
		db.close();
		SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Wrong stored credentials end in a 401, and the splash screen starts nothing.
		waitFor(() -> Api.status_code == 401);
		assertNull(shadowOf(refused).getNextStartedActivity());

		main = launchAs("ana@example.com", "secreto1");
		assertEquals("u1", UserInfoSingleton.getUserInfo().getUser_id());
		assertEquals(main.getString(R.string.myprofile), text(main, R.id.login));
		assertTrue(main.findViewById(R.id.add_recommendations).isEnabled());

		db = db();
		db.delete();
		db.close();
		// With the database emptied underneath it, main's menu item 1 must not create an account.
		MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> list(bare).getAdapter() != null);
		accounts = backend.users.size();
		shadowOf(bare).clickMenuItem(1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(accounts, backend.users.size());
	}

	@Test
	public void recentListsNewestFirstLoadsMoreAndOpensTheDetail() {
		MainActivity main = launch();
		ListView list = list(main);
		List<String> rows = rows(list);
		// The leading row, the ten newest recommendations, then the new_load row.
		assertEquals(1 + 10 + 1, rows.size());
		assertTrue(rows.get(1).startsWith("Asado de cordero para compartir"));
		assertEquals(main.getString(R.string.new_load), rows.get(11));

		tapRow(list, 11);
		// The load-more row is gone and twelve items follow the leading row, with no duplicates.
		waitFor(() -> list.getAdapter().getCount() == 1 + 12);
		rows = rows(list);
		assertEquals(rows.size(), new HashSet<String>(rows).size());
		assertTrue(rows.get(12).startsWith("Los mejores huevos rotos"));

		tapRow(list, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailRecommendationActivity.class.getName(), detail.getComponent().getClassName());
		// The newest item is the last seeded recommendation, index 11, and its author "u3" is
		// passed along with it.
		assertEquals(backend.recommendations.get(11).id, detail.getStringExtra("id"));
		assertEquals("u3", detail.getStringExtra("user_id"));
	}

	@Test
	public void searchListsMatchesRefusesEmptyAndClears() {
		MainActivity main = launch();
		ListView list = list(main);
		EditText search = main.findViewById(R.id.search);
		enter(search);
		assertEquals(main.getString(R.string.no_empty), search.getError().toString());

		search.setText("tapas");
		enter(search);
		// Two rows: the leading row and the single match.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).get(1).startsWith("Vermut de grifo y buenas tapas"));

		search.setText("submarinismo");
		enter(search);
		showsToast(main.getString(R.string.no_results));

		// A touch one pixel from the right edge empties the text, and the recent list of 1 + 10 +
		// 1 rows returns.
		float right = search.getMeasuredWidth() - 1;
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, 5, 0));
		assertEquals("", search.getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void menuShowsNearbyAndFriends() {
		MainActivity main = launch();
		ListView list = list(main);
		shadowOf(main).clickMenuItem(3);
		// Without follows, item 3 only shows dont_follow; the recent list stays and can still load
		// more.
		showsToast(main.getString(R.string.dont_follow));
		tapRow(list, 11);
		waitFor(() -> list.getAdapter().getCount() == 1 + 12);
		assertTrue(rows(list).get(12).startsWith("Los mejores huevos rotos"));

		shadowOf(main).clickMenuItem(1);
		waitFor(() -> list.getAdapter().getCount() == 1 + 10 + 1);
		Start.fix(40.4153, -3.6845);
		// The fix reaches UserInfoSingleton asynchronously, so the test waits for a non-zero
		// latitude before asking for nearby.
		waitFor(() -> UserInfoSingleton.getUserInfo().getLat() != 0);
		shadowOf(main).clickMenuItem(2);
		assertEquals(main.getString(R.string.irec_nearby), text(main, R.id.title));
		waitFor(() -> rows(list).get(1).startsWith("Paseo en barca"));
		// The nearby list has no load-more footer.
		assertEquals(0, list.getFooterViewsCount());

		MainActivity luis = launchAs("luis@example.com", "secreto2");
		shadowOf(luis).clickMenuItem(3);
		ListView friends = list(luis);
		// Every row after the leading one in Luis's friends view mentions Marta Ruiz.
		waitFor(() -> friends.getAdapter().getCount() == 1 + 4);
		for (String row : rows(friends).subList(1, 5))
			assertTrue(row, row.contains("Marta Ruiz"));
	}

	@Test
	public void locationFixSetsPositionAndAddressOrAsksForSettings() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(false);
		MainActivity main = launch();
		// With location off, the launch shows a prompt whose neutral button opens the location
		// source settings.
		assertFalse(new LocationHandler(main).isProviderEnabled());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getTitle().toString().contains("desea usar su ubicación actual"));
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent settings = waitFor(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		shadowOf(manager).setLocationEnabled(true);
		assertTrue(new LocationHandler(main).isProviderEnabled());
		Start.fix(40.4168, -3.7038);
		waitFor(() -> text(main, R.id.mylocation).length() > 0);
		assertEquals(40.4168, UserInfoSingleton.getUserInfo().getLat(), 1e-9);
		assertEquals(-3.7038, UserInfoSingleton.getUserInfo().getLng(), 1e-9);
		// The label starts with the latitude and longitude set by the fix.
		assertTrue(text(main, R.id.mylocation).startsWith("40.4168 | -3.7038"));
	}
}
