/*
 * Registration screen that collects name, surname, email, two password entries and a birth date,
 * and only allows submission once the conditions box is ticked. On submit it checks the passwords
 * locally. Then, on a background thread, it posts the new account and logs in with the same email
 * and password. It stores the parsed user in UserInfoSingleton and in the local database through
 * DbUtil, posts the user to ApiGAE, and finishes with RESULT_OK. Each step reads Api.status_code
 * right after its call, so the status always belongs to the most recent request.
 */
package com.lorvinia.irecommend.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SignupActivity extends BaseActivity {
	Button sign_up;
	CheckBox check;
	DatePicker date;
	EditText name;
	EditText surname;
	EditText password_1;
	EditText password_2;
	EditText email;
	TextView url;
	/**
	 * Raw response of the account/new-user request; it becomes the toast text when that request
	 * does not return 200.
	 */
	String json;
	String jsonLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		sign_up = (Button) findViewById(R.id.send);
		// Stays disabled until the conditions check box is ticked; the check listener below
		// toggles it.
		sign_up.setEnabled(false);
		url = (TextView) findViewById(R.id.url);
		url.setFocusable(true);
		url.setClickable(true);
		// A click turns the conditions link orange and hands its address to whatever app handles
		// ACTION_VIEW.
		url.setOnClickListener(new View.OnClickListener() {
			String legalAdvice = "http://company.example/pages/public/LegalAdvicemobile.html";
			@Override
			public void onClick(View v) {
				url.setTextColor(0xFFFF9900);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(legalAdvice)));
			}
		});
		
		// Orange while focused, back to the blue_1 color once focus leaves.
		url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					url.setTextColor(0xFFFF9900);
				}else{
					url.setTextColor(getResources().getColor(R.color.blue_1));
				}
			}
		});
		check = (CheckBox) findViewById(R.id.check_conditions);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches change the button through sign_up.post, so the change runs from
				// the button's message queue rather than inside this callback.
				if(isChecked){
					sign_up.post(new Runnable() {
						public void run() {
							sign_up.setEnabled(true);
						}
					});
				}else{
					sign_up.post(new Runnable() {
						public void run() {
							sign_up.setEnabled(false);
						}
					});
				}
			}
		});
		
		date = (DatePicker) findViewById(R.id.date);
		
		//Configurar la fecha actual restandole 14
		 Date today = new Date();
         // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f, so characters 0-4, 5-7 and 8-10 hold
         // year, month and day. A month text of 03 becomes 3 and is passed as 2, because
         // DatePicker months count from zero. The year is lowered by 14, so the picker opens 14
         // years before today.
         Date start_date = new Timestamp(today.getTime());
         int day_ =  Integer.parseInt((start_date+"").substring(8, 10));
         int month_ = Integer.parseInt((start_date+"").substring(5, 7));
         int year_ = Integer.parseInt((start_date+"").substring(0, 4));
         date.updateDate(year_-14,month_-1,day_);
	
		
		name = (EditText) findViewById(R.id.name);
		surname = (EditText) findViewById(R.id.surname);
		password_1 = (EditText) findViewById(R.id.password_1);
		password_2 = (EditText) findViewById(R.id.password_2);
		email = (EditText) findViewById(R.id.email);
		sign_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String p1 = password_1.getText().toString();
				final String p2 = password_2.getText().toString();
				// Passwords must match and be at least 6 characters long; otherwise nothing is
				// sent and the checkpassword toast appears.
				if(p1.equals(p2) && p1.length() >= 6){
					show();
					// show() runs before the thread starts, and dismiss() is called at the end of
					// the thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
							nvps.add(new BasicNameValuePair("mail", email.getText().toString())); 
							nvps.add(new BasicNameValuePair("password", password_1.getText().toString())); 
							nvps.add(new BasicNameValuePair("name", name.getText().toString())); 
							nvps.add(new BasicNameValuePair("surname", surname.getText().toString()));
							// getMonth is zero-based, hence the increment; the parts are not
							// zero-padded, so month index 2 and day 5 give year-3-5.
							int month = date.getMonth();
		            	 	month ++;
		            	 	String birth = date.getYear()+"-"+month+"-"+date.getDayOfMonth();
							nvps.add(new BasicNameValuePair("birthdate", birth));  
							// Stays 0 if the request throws JSONException, which sends control to
							// the failure branch below.
							int status = 0;
							try {
								json = Api.getHttpPost("account/new-user", nvps, getApplicationContext());
								status = Api.status_code;
							} catch (JSONException e) {
								dismiss();
								enableProgress(false);
								e.printStackTrace();
							}
							// Sign-up returned 200, so log in with the same email and password to
							// get the user profile.
							if(status == 200){
								List<NameValuePair> nvps2 = new ArrayList<NameValuePair>(); 
								nvps2.add(new BasicNameValuePair("login", email.getText().toString())); 
								nvps2.add(new BasicNameValuePair("password", password_1.getText().toString()));
								try {
									// This local variable shadows the json field, so the field
									// keeps the sign-up response.
									String json = Api.getHttpPost("account/login", nvps2, getApplicationContext());
									// If login does not return 200, nothing is stored and the
									// activity stays open; only the dismiss() at the end runs.
									if(Api.status_code== 200){
										Utils.Log(json);
										UserInfo userInfo = Parser.getUserInfo(json);
										//Salvar en UserInfoSingleton
										UserInfoSingleton.setUserInfo(userInfo);
										//Salvar en base de datos
										DbUtil dbUtil = new DbUtil(getApplicationContext());
										// Opened once and closed after both the credential insert
										// and the user info insert.
										dbUtil.open();
										dbUtil.insertCredentials(email.getText().toString(), password_1.getText().toString());
										dbUtil.insertUserInfo(userInfo);
										dbUtil.close();
										//Registrar en GAE
										List<NameValuePair> nvps3 = new ArrayList<NameValuePair>(); 
										nvps3.add(new BasicNameValuePair("name", UserInfoSingleton.getUserInfo().getName())); 
										nvps3.add(new BasicNameValuePair("surname", UserInfoSingleton.getUserInfo().getSurname())); 
										nvps3.add(new BasicNameValuePair("username", UserInfoSingleton.getUserInfo().getUser_id())); 
										nvps3.add(new BasicNameValuePair("avatar_url", UserInfoSingleton.getUserInfo().getAvatar()));
										// A non-200 answer from createuser is only logged: the
										// activity still returns RESULT_OK and finishes, and only
										// a 200 shows the login toast.
										String res = ApiGAE.getHttpPostST("createuser", nvps3);
										if(ApiGAE.status_code != 200){
											Utils.Log(res);
										}else{
											showToast("Login as "+userInfo.getName()+" "+userInfo.getSurname());
										}
										setResult(RESULT_OK);
										finish();
									}
								} catch (JSONException e) {
									Utils.Log(e.getMessage());
								}
							}else{
								dismiss();
								showToast(json);
							}
							dismiss();
						}	
					}).start();
				}else{
					sign_up.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SignupActivity.this, getResources().getString(R.string.checkpassword), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}
}
