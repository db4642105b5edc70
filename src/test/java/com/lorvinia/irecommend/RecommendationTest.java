/*
 * Checks showing a recommendation, re-recommending it, and creating one with tags and a gallery
 * photo. Gallery stands in as the media provider: it answers every query with one row whose data
 * column holds a file path set by the test. The creation test fills that file with photo bytes
 * from the backend, feeds the picker's result back to the form, and checks that the photo reaches
 * the backend and is shown again. It also points the API base URL at a missing path to see the
 * server's error, then restores it.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.maps.MapView;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.places.PlaceListActivity;
import com.lorvinia.irecommend.places.mapviewballons.MyItemizedOverlay;
import com.lorvinia.irecommend.recommendations.CreateRecommendation;
import com.lorvinia.irecommend.recommendations.DetailRecommendationActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.Backend;
import stub.Start;

public class RecommendationTest extends Host {

	/** The phone's gallery: one picture, its file path in the second column. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; the test must set it before the
		 * picture is picked.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query gets the same one-row cursor whatever the URI, projection or selection, with
		 * id 1 and the current path in the DATA column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { 1, path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens a row of the main list and waits until the author name has loaded before returning the
	 * detail screen.
	 */
	private DetailRecommendationActivity openRow(MainActivity main, int row) {
		tapRow(list(main), row);
		DetailRecommendationActivity detail = next(main, DetailRecommendationActivity.class);
		waitFor(() -> text(detail, R.id.name).length() > 1);
		return detail;
	}

	@Test
	public void detailShowsAuthorTextTagsPlaceMarkerPhotoAndRerecommends() {
		MainActivity main = launch();
		DetailRecommendationActivity detail = openRow(main, 1);
		assertEquals("Marta Ruiz", text(detail, R.id.name));
		assertEquals("Asado de cordero para compartir", text(detail, R.id.recommendation));
		assertEquals("asador,cordero", text(detail, R.id.tags));
		assertEquals("@Casa Lucio", text(detail, R.id.place_extend_name));
		assertEquals("Calle Cava Baja 35", text(detail, R.id.place_address));
		// The map's first overlay holds one marker, titled with the recommendation's place.
		MyItemizedOverlay markers = (MyItemizedOverlay) ((MapView) detail.findViewById(R.id.map)).getOverlays().get(0);
		assertEquals(1, markers.size());
		assertEquals("Casa Lucio", markers.getItem(0).getTitle());
		waitFor(() -> detail.findViewById(R.id.recommendation_image).getVisibility() == View.VISIBLE);
		// Re-recommending needs a session: anonymously it only shows the login toast.
		click(detail, R.id.rr);
		showsToast("you must login");

		MainActivity ana = launchAs("ana@example.com", "secreto1");
		DetailRecommendationActivity other = openRow(ana, 2);
		assertEquals("Luis Pérez", text(other, R.id.name));
		assertEquals(View.GONE, other.findViewById(R.id.recommendation_image).getVisibility());
		// Re-recommending stores a new recommendation flagged rr, owned by the signed-in user u1,
		// with the text copied from the original.
		click(other, R.id.rr);
		showsToast(ana.getString(R.string.recommendation_published));
		Backend.Recommendation rr = backend.recommendations.get(backend.recommendations.size() - 1);
		assertTrue(rr.rr);
		assertEquals("u1", rr.user);
		assertEquals("Habitaciones tranquilas en pleno centro", rr.text);
	}

	@Test
	public void createRecommendationCountsTagsTakesGalleryPhotoAndIsListedWithIt() throws Exception {
		MainActivity main = launchAs("ana@example.com", "secreto1");
		Start.fix(40.4168, -3.7038);
		click(main, R.id.add_recommendations);
		PlaceListActivity places = next(main, PlaceListActivity.class);
		waitFor(() -> list(places).getAdapter() != null);
		tapRow(list(places), 1);
		choose(1);
		CreateRecommendation create = next(places, CreateRecommendation.class);
		// The counter starts at 100; typing the 30-character detail brings it to 70.
		assertEquals("100", text(create, R.id.value));
		assertEquals("@ Hotel Europa", text(create, R.id.location));

		EditText detail = create.findViewById(R.id.detail);
		EditText tag = create.findViewById(R.id.new_tag);
		// Validation reports the empty detail first, then, once detail is filled, the missing tag.
		// So a recommendation needs at least one added tag.
		click(create, R.id.create);
		assertEquals(create.getString(R.string.no_empty), detail.getError().toString());
		detail.setText("Desayuno con vistas a la plaza");
		waitFor(() -> text(create, R.id.value).equals("70"));
		click(create, R.id.create);
		assertEquals(create.getString(R.string.add_tag), tag.getError().toString());
		tag.setText("vistas");
		click(create, R.id.add);
		tag.setText("caro");
		click(create, R.id.add);
		LinearLayout tags = create.findViewById(R.id.tags);
		assertEquals(2, tags.getChildCount());
		// Tapping a tag's own view removes it from the row of tags: of vistas and caro, only
		// vistas is left.
		tags.getChildAt(1).findViewById(R.id.tag).performClick();
		assertEquals(1, tags.getChildCount());

		File picture = File.createTempFile("photo", ".jpg");
		picture.deleteOnExit();
		// Index 11 is assumed to hold a recommendation with a photo, so the gallery file holds
		// real image bytes.
		Files.write(picture.toPath(), backend.recommendations.get(11).photo);
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		click(create, R.id.take_picture);
		// Choice 1 of the picture prompt starts the gallery pick; the test answers it with a
		// content URI that the Gallery provider resolves to the temp file.
		choose(1);
		Intent pick = shadowOf(create).getNextStartedActivity();
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertNotNull(((ImageView) create.findViewById(R.id.image)).getDrawable());

		String gae = ApiGAE.url_api;
		// The base URL is a static shared by all tests, so it must be restored right after the
		// failing call. The toast shows the server's not-found message for the request path.
		ApiGAE.url_api = backend.url() + "caido/";
		click(create, R.id.create);
		showsToast("No existe /caido/addrecommendation");
		ApiGAE.url_api = gae;
		tag.setText("terraza");
		click(create, R.id.add);
		click(create, R.id.create);
		assertEquals(Activity.RESULT_OK, back(places, create));
		assertEquals(Activity.RESULT_OK, back(main, places));
		Backend.Recommendation mine = backend.recommendations.get(backend.recommendations.size() - 1);
		assertEquals("Desayuno con vistas a la plaza", mine.text);
		// The stored tags are comma-joined in the order they were added, without the removed caro.
		// The place is p4, the place in row 1 of the list.
		assertEquals("vistas,terraza", mine.tags);
		assertEquals("u1", mine.user);
		assertEquals("p4", mine.placeId);
		assertNotNull(mine.photo);
		// The new recommendation shows up in row 1 of the main list, and its detail shows the
		// uploaded photo.
		waitFor(() -> rows(list(main)).get(1).startsWith("Desayuno con vistas a la plaza"));
		DetailRecommendationActivity shown = openRow(main, 1);
		waitFor(() -> shown.findViewById(R.id.recommendation_image).getVisibility() == View.VISIBLE);
	}
}
