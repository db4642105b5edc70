/*
 * Shows the questions fetched for the current user and lets the user answer one by recommending a
 * place. onCreate loads the questions on a worker thread and hands them to a QuestionsAdapter on
 * the UI thread. Tapping a row starts the place list for a result and stores the row's position in
 * pos. When that screen returns RESULT_OK, the row is removed locally and on the server, and the
 * result code set for the caller tells whether any questions remain.
 */
package com.lorvinia.irecommend.recommendations.questions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.places.PlaceListActivity;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class QuestionsListActivity extends BaseActivity {

	ListView list;
	Thread thread;
	/**
	 * Parsed questions; row positions from the list and the value in pos both index into this
	 * list.
	 */
	ArrayList<QuestionElement> response;
	static final private int CREATE_RECOMMENDATION = 0;
	/**
	 * Position of the last tapped row, or -1 until a row has been tapped; onActivityResult acts
	 * only when it is set.
	 */
	int pos = -1;
	/**
	 * When onDestroy sets the result again, set_result_finish (list emptied, code 1) takes
	 * priority over set_result (a row answered, RESULT_OK).
	 */
	boolean set_result = false;
	boolean set_result_finish = false;
	QuestionsAdapter qa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questions_list);
		list = (ListView) findViewById(R.id.list);
		show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username", UserInfoSingleton
						.getUserInfo().getUser_id()));

				try {
					String response = ApiGAE.getHttpGet("getquestions", nvps);
					if (ApiGAE.status_code == 200) {
						// The outer class name is needed because the local String response shadows
						// this field.
						QuestionsListActivity.this.response = Parser
								.getQuestions(response);
						doAction(new Runnable() {

							@Override
							public void run() {
								qa = new QuestionsAdapter(
										getApplicationContext(),
										QuestionsListActivity.this.response);
								list.setAdapter(qa);
							}
						});
					}
				} catch (JSONException e) {
				}
				// Clears the progress indicator whether the status was 200 or not, and also after
				// a JSONException, which is swallowed.
				dismiss();
			}
		}).start();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QuestionElement q = response.get(position);
				Intent intent = new Intent(getApplicationContext(),
						PlaceListActivity.class);
				intent.putExtra("is_question", true);
				intent.putExtra("question_id", q.getId() + "");
				intent.putExtra("question_username", q.getUser().getUser_id());
				QuestionsListActivity.this.startActivityForResult(intent,
						CREATE_RECOMMENDATION);
				// Set in the same UI callback that starts the place list, so it is already stored
				// before any result can come back.
				pos = position;
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		if (set_result_finish) {
			setResult(1);
		} else if (set_result) {
			setResult(RESULT_OK);
		}
	}

	public void deleteFrom(final QuestionElement q) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username", UserInfoSingleton
						.getUserInfo().getUser_id()));
				// The request carries the current user, the question id as text and the user id of
				// the question's author.
				nvps.add(new BasicNameValuePair("id", q.getId() + ""));
				nvps.add(new BasicNameValuePair("question_username", q.getUser()
						.getUser_id()));
				try {
					String response = ApiGAE.getHttpPostST("deletefrom", nvps);
					// Only a non-200 status is reported, as a toast of the response text; success
					// gives no feedback because the row is already gone from the list.
					if (ApiGAE.status_code != 200) {
						showToast(response);
					}
				} catch (JSONException e) {
					Utils.Log(e.getMessage());
				}
				dismiss();

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CREATE_RECOMMENDATION) {
			if (resultCode == RESULT_OK) {
				if (pos != -1) {
					// The element is read before removeElement, so the delete request targets the
					// tapped question even after its row disappears.
					QuestionElement q = response.get(pos);
					qa.removeElement(pos);
					set_result = true;
					deleteFrom(q);
					// Emptying the list closes the screen with result code 1; otherwise RESULT_OK
					// tells the caller a question was answered while this screen stays open.
					if (qa.getCount() == 0) {
						set_result_finish = true;
						setResult(1);
						finish();
					} else {
						setResult(RESULT_OK);
					}
				}
			}
		}
	}
}
