/*
 * Lets the user write and send a question, and shows a list of experts fetched from the server.
 * onCreate starts a background fetch of the experts, and the result is put into the list on the UI
 * thread through doAction. Tapping an expert opens that user's detail screen. Pressing Enter or
 * tapping the button both call doQuestion, which posts the text with the current user's id and
 * closes the screen on success. A text watcher keeps the remaining-characters counter in step with
 * the typed text.
 */
package com.lorvinia.irecommend.recommendations.questions;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.followers.FollowerDetailActivity;
import com.lorvinia.irecommend.recommendations.ExpertsAdapter;
import com.lorvinia.irecommend.recommendations.UserElement;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class QuestionActivity extends BaseActivity {

	EditText question;
	TextView value;
	Button create_question;
	/**
	 * Character budget shown by the counter, which starts at this number and counts down as text
	 * is typed; the text itself is not cut to this length.
	 */
	private int VALUE = 100;
	ListView list;
	ArrayList<UserElement> experts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		question = (EditText) findViewById(R.id.question);

		value = (TextView) findViewById(R.id.value);
		value.setText("" + VALUE);
		create_question = (Button) findViewById(R.id.create_question);
		list=(ListView) findViewById(R.id.list);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String response = ApiGAE.getHttpGetST("getexperts", null);
					// Success is read from the static ApiGAE.status_code set by the request just
					// made, not from the response string; any other status leaves the list empty
					// with no message.
					if (ApiGAE.status_code == 200) {
						// experts is assigned before the adapter is posted, so the list has no
						// rows to click until it is filled, which the click handler relies on.
						experts=Parser.getExperts(response);
						doAction(new Runnable() {
							
							@Override
							public void run() {
								list.setAdapter(new ExpertsAdapter(getApplicationContext(), experts));
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(), FollowerDetailActivity.class);
				// position indexes experts directly because the adapter was built from that same
				// list.
				intent.putExtra("id", experts.get(position).getUser_id());
				startActivity(intent);
			}
		});

		question.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Only the key-down of Enter sends the question and is consumed; the key-up and
				// all other keys return false and go on to default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						doQuestion();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		create_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doQuestion();
			}
		});

		// Shows how many characters are left out of VALUE
		question.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				Thread charcountThread = new Thread() {

					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								// Remaining count is VALUE minus the current length, floored at
								// zero: 30 characters gives 70, and 120 characters gives 0 rather
								// than -20.
								int rest = VALUE - s.length();
								if (rest < 0) {
									rest = 0;
								}
								value.setText(String
										.valueOf(rest));
								value.refreshDrawableState();
							}
						});
					}
				};
				charcountThread.start();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void doQuestion() {
		// Empty text is refused with an error on the field and nothing is sent; text made only of
		// spaces counts as non-empty.
		if (question.getText().toString().length() == 0) {
			question.setError(getResources().getString(R.string.no_empty));
			question.requestFocus();
		} else {
			// The pairs are built on the UI thread before the worker starts, so the worker never
			// reads the EditText.
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("question", question.getText()
					.toString()));
			nvps.add(new BasicNameValuePair("username", UserInfoSingleton
					.getUserInfo().getUser_id()));
			show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String response = ApiGAE.getHttpPostST("doquestion",
								nvps);
						if (ApiGAE.status_code == 200) {
							// On 200 the screen closes; any other status keeps it open and shows
							// the server's response text as a toast.
							finish();
						} else {
							showToast(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the success branch, the failure branch and a caught
					// JSONException, so the progress shown by show() is cleared in each of those
					// cases.
					dismiss();
				}
			}).start();

		}
	}
}
