/*
 * Drives the app from the recommendations list into another user's profile and checks what that
 * profile offers. The helper authorOfNewest opens the recommendation in row 1, waits for its
 * author name to load, then follows the author link to the profile and waits again, because each
 * screen fills its fields after it opens. The single test first visits a profile anonymously and
 * then as a signed-in user, toggles following twice, and opens both profile tabs.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvinia.irecommend.followers.FollowerDetailActivity;
import com.lorvinia.irecommend.followers.FollowersListActivity;
import com.lorvinia.irecommend.recommendations.DetailRecommendationActivity;
import com.lorvinia.irecommend.recommendations.SimpleRecommendationsListActivity;

import org.junit.Test;

public class PeopleTest extends Host {

	/**
	 * Waiting for a name longer than one character, rather than a non-empty one, lets any short
	 * placeholder the layout may show count as not yet loaded.
	 */
	private FollowerDetailActivity authorOfNewest(MainActivity main) {
		tapRow(list(main), 1);
		DetailRecommendationActivity detail = next(main, DetailRecommendationActivity.class);
		waitFor(() -> text(detail, R.id.name).length() > 1);
		click(detail, R.id.user);
		FollowerDetailActivity profile = next(detail, FollowerDetailActivity.class);
		waitFor(() -> text(profile, R.id.name).length() > 1);
		return profile;
	}

	@Test
	public void profileOfAnotherUserFollowsUnfollowsAndOpensItsTabs() {
		// Without a session the follow button is hidden, so the later checks must start from a
		// fresh signed-in launch.
		FollowerDetailActivity seenAnonymously = authorOfNewest(launch());
		assertEquals(View.GONE, seenAnonymously.findViewById(R.id.follow).getVisibility());

		FollowerDetailActivity marta = authorOfNewest(launchAs("ana@example.com", "secreto1"));
		assertEquals("Marta Ruiz", text(marta, R.id.name));
		assertEquals("Asado de cordero para compartir", text(marta, R.id.recommends));
		assertEquals("Casa Lucio", text(marta, R.id.place_name));
		assertEquals(View.VISIBLE, marta.findViewById(R.id.follow).getVisibility());
		assertEquals(marta.getString(R.string.follow), text(marta, R.id.follow));
		// Each click toggles the relation: the label changes from follow to unfollow and back, and
		// the backend's follows set for u1 gains and then loses u3. The test waits for the label
		// each time because the change arrives after the request completes.
		click(marta, R.id.follow);
		waitFor(() -> text(marta, R.id.follow).equals(marta.getString(R.string.unfollow)));
		assertTrue(backend.users.get("u1").follows.contains("u3"));
		click(marta, R.id.follow);
		waitFor(() -> text(marta, R.id.follow).equals(marta.getString(R.string.follow)));
		assertFalse(backend.users.get("u1").follows.contains("u3"));

		// Tab 0 lists the user's own recommendations, four of them in the backend data. Tab 1
		// lists the users they follow; with none, the list is empty and the noresults view is
		// shown.
		SimpleRecommendationsListActivity hers = tab(marta, 0, SimpleRecommendationsListActivity.class);
		waitFor(() -> list(hers).getAdapter() != null);
		assertEquals(4, list(hers).getAdapter().getCount());
		FollowersListActivity friends = tab(marta, 1, FollowersListActivity.class);
		waitFor(() -> list(friends).getAdapter() != null);
		assertEquals(0, list(friends).getAdapter().getCount());
		assertEquals(View.VISIBLE, friends.findViewById(R.id.noresults).getVisibility());
	}
}
