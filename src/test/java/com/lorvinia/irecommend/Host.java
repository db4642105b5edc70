package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.LocationHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Start;

/** Each test is a fresh install on the phone, against a freshly seeded backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	protected Backend backend;

	@Before
	public void freshInstall() throws Exception {
		backend = Backend.start();
		Api.url_api = backend.url() + "v2.1/";
		ApiGAE.url_api = backend.url() + "gae/";
		Api.status_code = 0;
		// a new process starts with empty statics
		UserInfoSingleton.setUserInfo(new UserInfo());
		Field manager = LocationHandler.class.getDeclaredField("location_manager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static <T> T waitFor(Supplier<T> what) {
		return Start.waitFor(what);
	}

	protected static DbUtil db() {
		DbUtil db = new DbUtil(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	/** Starts the app from its launcher icon and follows it to the main screen, loaded. */
	protected MainActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainActivity main = next(splash, MainActivity.class);
		waitFor(() -> list(main).getAdapter() != null);
		return main;
	}

	/** Launches with only an account's credentials stored. */
	protected MainActivity launchAs(String mail, String password) {
		DbUtil db = db();
		db.delete();
		db.insertCredentials(mail, password);
		db.close();
		return launch();
	}

	/** Opens the activity that `from` started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until `child` finishes and hands its result back to `parent`. */
	protected static int back(Activity parent, Activity child) {
		waitFor(child::isFinishing);
		int result = shadowOf(child).getResultCode();
		shadowOf(parent).receiveResult(child.getIntent(), result, shadowOf(child).getResultIntent());
		return result;
	}

	/** Opens tab `index` of a tab screen from the intent it recorded. */
	protected static <T extends Activity> T tab(TabActivity screen, int index, Class<T> type) {
		TabHost host = screen.getTabHost();
		host.setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static ListView list(Activity a) {
		return a.findViewById(R.id.list);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void enter(View v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Waits for a toast with this text; the server's answers come with a line end. */
	protected static void showsToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text) || ShadowToast.showedToast(text + "\n"));
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps row `position` of a list, headers included. */
	protected static void tapRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** Picks item `item` of the dialog on screen. */
	protected static void choose(int item) {
		AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
		shadowOf(dialog).clickOnItem(item);
	}

	/** What each row of a list shows, headers and footers included. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(shown(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	private static String shown(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String child = shown(((ViewGroup) v).getChildAt(i));
				if (child.length() > 0)
					s.append(s.length() > 0 ? " | " : "").append(child);
			}
		return s.toString();
	}
}
