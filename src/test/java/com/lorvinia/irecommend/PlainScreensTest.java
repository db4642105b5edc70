/*
 * Opens each of three screens that need no extras or backend data and checks that each sets a
 * content view, meaning android.R.id.content ends up with exactly one child. The class name is the
 * assertion message, so a failure names the screen that opened empty.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorvinia.irecommend.places.PlacesMapActivity;
import com.lorvinia.irecommend.userinfo.Tab1Activity;
import com.lorvinia.irecommend.utils.NoResultsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlainScreensTest extends Host {

	@Test
	public void plainScreensOpen() {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(Tab1Activity.class, NoResultsActivity.class, PlacesMapActivity.class))
			assertEquals(screen.getName(), 1, ((ViewGroup) Robolectric.buildActivity(screen).setup().get().findViewById(android.R.id.content)).getChildCount());
	}
}
