/*
 * Signs a user in and reports success to the screen that opened it. The login button checks both
 * fields on the UI thread. A worker thread then posts them to "account/login" and checks the
 * shared Api.status_code. On 200 it parses the reply into UserInfoSingleton, stores the
 * credentials and the user info through DbUtil, and finishes with RESULT_OK. A RESULT_OK from the
 * signup screen is passed up the same way.
 */
package com.lorvinia.irecommend.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class LoginActivity extends BaseActivity {
	private final static int SIGNUP = 0;
	EditText email;
	EditText password;
	Button login, signup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		signup = (Button) findViewById(R.id.signup);

		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), SignupActivity.class), SIGNUP);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email is checked before password, so with both fields empty only the email field
				// gets the error and the focus.
				if (email.getText().toString().length() == 0) {
					email.setError(getResources().getString(R.string.no_empty));
					email.requestFocus();
				} else if (password.getText().toString().length() == 0) {
					password.setError(getResources().getString(R.string.no_empty));
					password.requestFocus();
				} else {
					// The text is read on the UI thread into finals, so the worker uses the values
					// as they were at the click.
					final String mail = email.getText().toString();
					final String pass = password.getText().toString();
					show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("login", mail));
							nvps.add(new BasicNameValuePair("password", pass));
							try {
								String json = Api.getHttpPost("account/login", nvps, getApplicationContext());
								// Api.status_code is a static that the call just made sets, so it
								// is read straight after that call.
								if (Api.status_code == 200) {
									Utils.Log(json);
									UserInfo userInfo = Parser.getUserInfo(json);
									UserInfoSingleton.setUserInfo(userInfo);
									DbUtil dbUtil = new DbUtil(getApplicationContext());
									dbUtil.open();
									dbUtil.insertCredentials(mail, pass);
									dbUtil.insertUserInfo(userInfo);
									dbUtil.close();
									setResult(RESULT_OK);
									finish();
								} else {
									// Any other status shows the response body as a toast, and the
									// screen stays open for another try.
									showToast(json);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after success, after a refused login and after a JSONException
							// alike, which ends what show() began.
							dismiss();
						}
					}).start();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful signup closes this screen too; a cancelled one leaves the login form
		// up.
		if (requestCode == SIGNUP && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
