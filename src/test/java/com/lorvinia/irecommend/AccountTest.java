/*
 * Robolectric tests that drive the account screens as a user would: sign-in, sign-up, the profile
 * tabs with sign-out, and profile editing. Each test starts from the clean install and seeded
 * backend that Host prepares, and moves between screens with next() and back(). Each checks the
 * outcome in up to three places: the backend's user records, the local DbUtil store, and the main
 * screen's login and add buttons.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.followers.FollowersListActivity;
import com.lorvinia.irecommend.login.LoginActivity;
import com.lorvinia.irecommend.login.SignupActivity;
import com.lorvinia.irecommend.recommendations.SimpleRecommendationsListActivity;
import com.lorvinia.irecommend.userinfo.EditProfileActivity;
import com.lorvinia.irecommend.userinfo.MyProfileActivity;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.userinfo.ranking.RankingListActivity;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class AccountTest extends Host {

	/**
	 * Sets the text directly without key events, so text watchers fire but key listeners do not.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field shows no error, so assertEquals can also check that there is
	 * none.
	 */
	private static String error(Activity a, int id) {
		CharSequence error = ((EditText) a.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void signInRefusesEmptyAndWrongPasswordThenShowsMyProfile() {
		MainActivity main = launch();
		click(main, R.id.login);
		LoginActivity login = next(main, LoginActivity.class);
		// With both fields empty only the email error appears, because the password check is never
		// reached.
		click(login, R.id.login);
		assertEquals(main.getString(R.string.no_empty), error(login, R.id.email));

		type(login, R.id.email, "ana@example.com");
		type(login, R.id.password, "mala");
		click(login, R.id.login);
		// The wrong password gets the server's refusal as a toast, and the login screen stays
		// open.
		showsToast("Usuario o contraseña incorrectos");
		assertFalse(login.isFinishing());

		type(login, R.id.password, "secreto1");
		click(login, R.id.login);
		// back() passes the login result to main, after which its button shows the myprofile text
		// and adding is enabled.
		assertEquals(Activity.RESULT_OK, back(main, login));
		DbUtil db = db();
		// The credentials and the parsed user info are both stored locally.
		assertEquals("ana@example.com", db.getEmail());
		assertEquals("secreto1", db.getPassword());
		assertEquals("u1", db.getUserInfo().getUser_id());
		db.close();
		assertEquals(main.getString(R.string.myprofile), text(main, R.id.login));
		assertTrue(main.findViewById(R.id.add_recommendations).isEnabled());
	}

	@Test
	public void signUpNeedsConditionsAndEqualPasswordsThenSignsIn() {
		MainActivity main = launch();
		click(main, R.id.login);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.signup);
		SignupActivity signup = next(login, SignupActivity.class);
		Button send = signup.findViewById(R.id.send);
		// Send stays disabled until the conditions box is ticked; waitFor polls because the change
		// may not be immediate.
		assertFalse(send.isEnabled());
		((CheckBox) signup.findViewById(R.id.check_conditions)).setChecked(true);
		waitFor(send::isEnabled);

		type(signup, R.id.name, "Eva");
		type(signup, R.id.surname, "López");
		type(signup, R.id.email, "eva@example.com");
		type(signup, R.id.password_1, "clave1");
		type(signup, R.id.password_2, "clave2");
		send.performClick();
		// Different passwords give the checkpassword toast and produce no result yet.
		showsToast(main.getString(R.string.checkpassword));

		type(signup, R.id.password_2, "clave1");
		send.performClick();
		// The signup result reaches login, which finishes with RESULT_OK itself and hands it on to
		// main.
		assertEquals(Activity.RESULT_OK, back(login, signup));
		assertEquals(Activity.RESULT_OK, back(main, login));
		Backend.User eva = backend.users.get(UserInfoSingleton.getUserInfo().getUser_id());
		assertEquals("eva@example.com", eva.mail);
		assertEquals("Eva", eva.name);
		// No birth date was entered, so the account gets one fourteen years before today.
		assertEquals(LocalDate.now().minusYears(14), eva.birthdate);
		DbUtil db = db();
		assertEquals("eva@example.com", db.getEmail());
		db.close();
		assertEquals(main.getString(R.string.myprofile), text(main, R.id.login));
	}

	@Test
	public void myProfileShowsItsTabsAndClosesTheSession() {
		// Only the credentials are stored, so the launch has to sign in with them.
		MainActivity main = launchAs("luis@example.com", "secreto2");
		click(main, R.id.login);
		MyProfileActivity profile = next(main, MyProfileActivity.class);
		assertEquals("Luis Pérez", text(profile, R.id.name));
		waitFor(() -> text(profile, R.id.recommends).equals("Habitaciones tranquilas en pleno centro"));
		assertEquals("Hotel Europa", text(profile, R.id.place_name));

		SimpleRecommendationsListActivity mine = tab(profile, 0, SimpleRecommendationsListActivity.class);
		waitFor(() -> list(mine).getAdapter() != null);
		assertEquals(5, list(mine).getAdapter().getCount());
		RankingListActivity ranking = tab(profile, 1, RankingListActivity.class);
		String rankingTag = profile.getTabHost().getCurrentTabTag();
		waitFor(() -> list(ranking).getAdapter() != null);
		// Rows are trimmed before comparing; each user row is the name followed by the value in
		// brackets, between "Guru" and "Expert".
		assertEquals(Arrays.asList("Guru", "Luis Pérez | (5)", "Marta Ruiz | (4)", "Pablo Sanz | (3)", "Expert"),
				rows(list(ranking)).stream().map(String::trim).collect(java.util.stream.Collectors.toList()));
		FollowersListActivity friends = tab(profile, 2, FollowersListActivity.class);
		assertNotEquals(rankingTag, profile.getTabHost().getCurrentTabTag());
		waitFor(() -> list(friends).getAdapter() != null);
		assertEquals(Arrays.asList("Marta Ruiz"), rows(list(friends)));

		shadowOf(profile).clickMenuItem(2);
		assertNotNull(next(profile, EditProfileActivity.class));

		// Menu item 1 closes the session. The profile screen returns RESULT_OK, main goes back to
		// the login label with adding disabled, and the stored user becomes an anonymous "an" one.
		shadowOf(profile).clickMenuItem(1);
		assertEquals(Activity.RESULT_OK, back(main, profile));
		assertEquals(main.getString(R.string.login), text(main, R.id.login));
		assertFalse(main.findViewById(R.id.add_recommendations).isEnabled());
		DbUtil db = db();
		assertEquals("an", db.getUserInfo().getUser_type());
		db.close();
	}

	@Test
	public void editProfileRefusesShortPasswordAndBadMailThenSaves() {
		MainActivity main = launchAs("ana@example.com", "secreto1");
		click(main, R.id.login);
		MyProfileActivity profile = next(main, MyProfileActivity.class);
		shadowOf(profile).clickMenuItem(2);
		EditProfileActivity edit = next(profile, EditProfileActivity.class);
		assertEquals("Ana", text(edit, R.id.firstname));
		assertEquals("García", text(edit, R.id.surname));
		assertEquals("ana@example.com", text(edit, R.id.mail));
		DatePicker date = edit.findViewById(R.id.date);
		// DatePicker months count from 0, so 3 is April and the picker shows 12 April 1985.
		assertEquals(Arrays.asList(1985, 3, 12), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
		RadioGroup gender = edit.findViewById(R.id.radio_group);
		assertEquals(R.id.female, gender.getCheckedRadioButtonId());

		type(edit, R.id.password_1, "abc");
		type(edit, R.id.password_2, "abc");
		type(edit, R.id.mail, "anita@example.com");
		click(edit, R.id.send);
		// The latest dialog closing marks the end of the send attempt.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A three-letter password is refused before anything is saved, so the backend password and
		// the stored mail stay as they were.
		assertEquals(edit.getString(R.string.error_password), error(edit, R.id.password_1));
		assertEquals("secreto1", backend.users.get("u1").password);
		DbUtil db = db();
		assertEquals("ana@example.com", db.getEmail());
		db.close();

		type(edit, R.id.password_1, "");
		type(edit, R.id.password_2, "");
		type(edit, R.id.firstname, "Anita");
		// A mail without a dotted ending is refused and the screen stays open; the name change is
		// not sent either.
		type(edit, R.id.mail, "nombre@dominio");
		click(edit, R.id.send);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(edit.getString(R.string.error_mail), error(edit, R.id.mail));
		assertFalse(edit.isFinishing());
		assertEquals("Ana", backend.users.get("u1").name);

		click(edit, R.id.avatar);
		// Item 0 of the avatar dialog opens the camera; its result is supplied as an 80x80 bitmap
		// under "data".
		choose(0);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		type(edit, R.id.firstname, "Anita");
		type(edit, R.id.password_1, "nuevaclave");
		type(edit, R.id.password_2, "nuevaclave");
		type(edit, R.id.mail, "anita@example.com");
		gender.check(R.id.unknown);
		// Month 4 counts from 0, so this is 6 May 1986, which matches LocalDate.of(1986, 5, 6)
		// below.
		date.updateDate(1986, 4, 6);
		click(edit, R.id.send);
		waitFor(edit::isFinishing);
		Backend.User ana = backend.users.get("u1");
		// The unknown gender is saved as an empty string, and the avatar field holds the user id
		// "u1".
		assertEquals(Arrays.asList("Anita", "nuevaclave", "anita@example.com", "", LocalDate.of(1986, 5, 6), "u1"),
				Arrays.asList(ana.name, ana.password, ana.mail, ana.gender, ana.birthdate, ana.avatar));
		assertNotNull(ana.avatarImage);
		db = db();
		assertEquals("anita@example.com", db.getEmail());
		assertEquals("nuevaclave", db.getPassword());
		assertEquals("Anita", db.getUserInfo().getName());
		assertEquals("u1", db.getUserInfo().getAvatar());
		db.close();
		shadowOf(profile).clickMenuItem(2);
		RadioGroup again = next(profile, EditProfileActivity.class).findViewById(R.id.radio_group);
		// Reopening the editor shows the unknown choice again.
		assertEquals(R.id.unknown, again.getCheckedRadioButtonId());
	}
}
