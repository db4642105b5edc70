/*
 * The start: runs the app on its host (Robolectric stands in for the phone) against the backend
 * stand-in, gives the device a location fix near the seeded places, launches SplashActivity,
 * follows the activity it starts and prints what the main screen shows. Host's part only.
 * Run with: mvn -q test-compile exec:exec@start
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.irecommend.MainActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.SplashActivity;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.recommendations.RecommendSimpleElement;
import com.lorvinia.irecommend.utils.LocationHandler;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Idles the main thread until the supplier gives something, as the phone's UI thread would. */
	public static <T> T waitFor(Supplier<T> what) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			SystemClock.sleep(20);
		}
	}

	/** A location fix from the device's GPS. */
	public static void fix(double lat, double lng) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(LocationHandler.getLocationManager()).simulateLocation(location);
	}

	@Test
	public void run() throws Exception {
		Backend backend = Backend.start();
		Api.url_api = backend.url() + "v2.1/";
		ApiGAE.url_api = backend.url() + "gae/";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		fix(40.4168, -3.7038);
		final ListView list = main.findViewById(R.id.list);
		final TextView location = main.findViewById(R.id.mylocation);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && location.getText().length() > 0);
		System.out.println(((TextView) main.findViewById(R.id.title)).getText());
		System.out.println(location.getText());
		ListAdapter rows = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < rows.getCount() - list.getFooterViewsCount(); i++) {
			RecommendSimpleElement r = (RecommendSimpleElement) rows.getItem(i);
			System.out.println(" - " + r.getName() + " | " + r.getUser().getName() + " " + r.getUser().getSurname() + " | @" + r.getPlace().getName());
		}
		backend.stop();
	}
}
