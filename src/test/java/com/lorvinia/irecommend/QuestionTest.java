/*
 * Covers asking a question of the experts shown on the ask screen and answering questions from the
 * profile. Asking needs a session; the ask screen lists experts, counts down the characters left,
 * and sends the question to each listed expert's inbox. The second test posts two questions
 * straight to the API, signs in as a user who receives them, and answers each through the place
 * list and recommendation form. The answer helper depends on each form finishing with RESULT_OK.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.followers.FollowerDetailActivity;
import com.lorvinia.irecommend.places.PlaceListActivity;
import com.lorvinia.irecommend.recommendations.CreateRecommendation;
import com.lorvinia.irecommend.recommendations.questions.QuestionActivity;
import com.lorvinia.irecommend.recommendations.questions.QuestionsListActivity;
import com.lorvinia.irecommend.userinfo.MyProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class QuestionTest extends Host {

	@Test
	public void askingListsExpertsCountsAndSendsToThem() {
		MainActivity anonymous = launch();
		tapRow(list(anonymous), 0);
		// Row 0 of the main list is the entry to asking; without a session it shows a login toast
		// instead of opening a screen.
		showsToast("you must login");

		MainActivity main = launchAs("ana@example.com", "secreto1");
		tapRow(list(main), 0);
		QuestionActivity ask = next(main, QuestionActivity.class);
		waitFor(() -> list(ask).getAdapter() != null);
		assertEquals(Arrays.asList("Luis Pérez", "Marta Ruiz", "Pablo Sanz"), rows(list(ask)));
		tapRow(list(ask), 0);
		assertEquals("u2", next(ask, FollowerDetailActivity.class).getIntent().getStringExtra("id"));

		EditText question = ask.findViewById(R.id.question);
		// The counter starts at 100 and drops by one per character typed: the 23-character
		// question leaves 77.
		assertEquals("100", text(ask, R.id.value));
		click(ask, R.id.create_question);
		assertEquals(ask.getString(R.string.no_empty), question.getError().toString());
		question.setText("¿Dónde hay buen cocido?");
		waitFor(() -> text(ask, R.id.value).equals("77"));
		// Enter sends the question, and the screen finishes once it is sent. Each of u2, u3 and u4
		// then has one inbox entry, and the asker u1 has none.
		enter(question);
		waitFor(ask::isFinishing);
		for (String expert : new String[] { "u2", "u3", "u4" })
			assertEquals(1, backend.users.get(expert).inbox.size());
		assertTrue(backend.users.get("u1").inbox.isEmpty());
	}

	private void answer(QuestionsListActivity questions, String text) {
		tapRow(list(questions), 0);
		PlaceListActivity places = next(questions, PlaceListActivity.class);
		waitFor(() -> list(places).getAdapter() != null);
		tapRow(list(places), 1);
		// Choice 1 after tapping a place opens the recommendation form, so the answer is given as
		// a new recommendation of row 1's place.
		choose(1);
		CreateRecommendation create = next(places, CreateRecommendation.class);
		((EditText) create.findViewById(R.id.detail)).setText(text);
		((EditText) create.findViewById(R.id.new_tag)).setText("respuesta");
		click(create, R.id.add);
		click(create, R.id.create);
		assertEquals(Activity.RESULT_OK, back(places, create));
		assertEquals(Activity.RESULT_OK, back(questions, places));
	}

	@Test
	public void answeringRemovesEachQuestionAndTheLastClosesTheList() throws Exception {
		// Both questions are posted as u1 before the receiving user signs in, so the profile's
		// count reads 2 on first load.
		for (String q : new String[] { "¿Un buen asador?", "¿Dónde tomar vermut?" })
			ApiGAE.getHttpPostST("doquestion", new ArrayList<NameValuePair>(Arrays.asList(
					new BasicNameValuePair("question", q), new BasicNameValuePair("username", "u1"))));
		MainActivity main = launchAs("luis@example.com", "secreto2");
		click(main, R.id.login);
		MyProfileActivity profile = next(main, MyProfileActivity.class);
		waitFor(() -> text(profile, R.id.question_value).equals("¿?2"));
		click(profile, R.id.question_counts);
		QuestionsListActivity questions = next(profile, QuestionsListActivity.class);
		waitFor(() -> list(questions).getAdapter() != null);
		assertEquals(Arrays.asList("¿Un buen asador? | Ana García", "¿Dónde tomar vermut? | Ana García"), rows(list(questions)));

		answer(questions, "Casa Lucio, sin duda");
		// Each answer removes the answered question, and the list stays open while any question
		// remains.
		assertEquals(Arrays.asList("¿Dónde tomar vermut? | Ana García"), rows(list(questions)));
		assertFalse(questions.isFinishing());
		answer(questions, "Taberna El Sur");
		// After the last answer, the list finishes with result code 1 and the profile hides its
		// question counter. The second user's inbox then empties, and the last stored
		// recommendation carries the final answer text.
		assertEquals(1, back(profile, questions));
		assertEquals(View.GONE, profile.findViewById(R.id.question_counts).getVisibility());
		waitFor(() -> backend.users.get("u2").inbox.isEmpty());
		assertEquals("Taberna El Sur", backend.recommendations.get(backend.recommendations.size() - 1).text);
	}
}
