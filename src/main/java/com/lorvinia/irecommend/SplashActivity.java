/*
 * Decides where the app starts: if the local database already holds user info, it loads that into
 * UserInfoSingleton, greets the user and opens MainActivity. Otherwise it shows a waiting
 * indicator and, on a background thread, posts the email and password read from the database to
 * "account/login". On a 200 status the response is parsed, stored in the singleton and the
 * database, and MainActivity is opened. The two login branches differ only in that the second also
 * calls insertCredentials with empty strings.
 */
package com.lorvinia.irecommend;

import android.content.Intent;
import android.os.Bundle;

import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.LocationHandler;
import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SplashActivity extends BaseActivity {
	/**
	 * Opened at the start of onCreate and closed in every branch before the method returns or a
	 * thread starts.
	 */
	DbUtil dbUtil;
	LocationHandler locationHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		dbUtil = new DbUtil(this.getApplicationContext());
		dbUtil.open();
		if(dbUtil.isUserInfo()){
			UserInfoSingleton.setUserInfo(dbUtil.getUserInfo());
			dbUtil.close();
			
			// Users whose type equals "an", ignoring case, get no greeting; getUser_type must not
			// return null here.
			if(!UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an"))
				showToast(getResources().getString(R.string.hello) + UserInfoSingleton.getUserInfo().getName() + " " + UserInfoSingleton.getUserInfo().getSurname());
			
			startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
			// Finishing removes the splash screen, so Back from MainActivity does not return to
			// it.
			finish();
		}else{
			if(dbUtil.isCredentials()){
				dbUtil.close();
				// show() is paired with the dismiss() at the end of run(), which runs after
				// success, a non-200 status or a JSONException.
				show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						// The thread opens its own DbUtil because the activity's field was already
						// closed.
						DbUtil dbutil = new DbUtil(getApplicationContext());
						dbutil.open();
						// Obtenemos los datos.						
						nvps.add(new BasicNameValuePair("login", dbutil.getEmail()));
						nvps.add(new BasicNameValuePair("password", dbutil.getPassword()));						
						dbutil.close();
						

						try {
							String json = Api.getHttpPost("account/login", nvps, getApplicationContext());
							// status_code is a static field on Api, read right after the call that
							// sets it.
							if (Api.status_code == 200) {

								Utils.Log(json);
								
								UserInfo userInfo = Parser.getUserInfo(json);
								UserInfoSingleton.setUserInfo(userInfo);
								DbUtil dbUtil = new DbUtil(getApplicationContext());
								dbUtil.open();
								dbUtil.insertUserInfo(userInfo);
								dbUtil.close();
	
								startActivity(new Intent(getApplicationContext(), MainActivity.class));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						dismiss();
					}
				}).start();
			}else{
				dbUtil.close();
				show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						DbUtil dbutil = new DbUtil(getApplicationContext());
						dbutil.open();
						// Obtenemos los datos.						
						nvps.add(new BasicNameValuePair("login", dbutil.getEmail()));
						nvps.add(new BasicNameValuePair("password", dbutil.getPassword()));						
						dbutil.close();
						

						try {
							String json = Api.getHttpPost("account/login", nvps, getApplicationContext());
							if (Api.status_code == 200) {

								Utils.Log(json);
								
								UserInfo userInfo = Parser.getUserInfo(json);
								UserInfoSingleton.setUserInfo(userInfo);
								DbUtil dbUtil = new DbUtil(getApplicationContext());
								dbUtil.open();
								// Stores empty credentials before the user info.
								dbUtil.insertCredentials("", "");
								dbUtil.insertUserInfo(userInfo);
								dbUtil.close();
	
								startActivity(new Intent(getApplicationContext(), MainActivity.class));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						dismiss();
					}
				}).start();
			}
			
		}
	}
}
