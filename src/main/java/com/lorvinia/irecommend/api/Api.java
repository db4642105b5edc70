/*
 * Sends form-encoded POST and query-string GET requests to a fixed REST base address and returns
 * the response body as text. Both methods add an app_id pair. getHttpPost adds the stored token
 * except on account/login, and getHttpGet always adds it. On a 401, relogin posts the credentials
 * saved in the local database to account/login and stores the returned user in the singleton and
 * the database. The original request is then sent once more with the new token. The status of the
 * latest request is left in the shared status_code field, which callers and relogin read after
 * each call.
 */
package com.lorvinia.irecommend.api;

import android.content.Context;

import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class Api {
	/**
	 * The con path is appended straight after this base, so "account/login" gives the base
	 * followed by "account/login?".
	 */
	public static String url_api = "http://rest.service.example/v2.1/";
	public static String call = "";
	/**
	 * Holds the status of the most recent request from either method, or 6001 after an
	 * IOException; relogin reads it right after its own login call.
	 */
	public static int status_code = 0;

	/**
	 * Agrega el app_id y el token (salvo en el login) y realiza peticiones POST
	 */
	public static String getHttpPost(String con, List<NameValuePair> nvps, Context context) throws JSONException {
		// The token pair is built first so that a retry can remove this same pair from the list by
		// name and value.
		NameValuePair t = new BasicNameValuePair("token", UserInfoSingleton.getUserInfo().getToken());
		if (nvps == null) {
			nvps = new ArrayList<NameValuePair>();
		}
		// The caller's list is extended in place, so after the call it also holds app_id and,
		// except on login, the token.
		nvps.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		// Login goes without a token, and this path check also keeps relogin's own login call from
		// starting another relogin.
		if (!con.equals("account/login")) {
			nvps.add(t);
		}
		String result;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// The trailing question mark leaves the query empty; every parameter travels in the
			// UTF-8 form body.
			String conexion = url_api + con + "?";
			Utils.Log(conexion);
			HttpPost httpost = new HttpPost(conexion);
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httpost);

			//Verifica la respuesta
			StatusLine s = response.getStatusLine();
			status_code = s.getStatusCode();
			// Only one retry is made, so a second 401 is returned as it is.
			if (status_code == 401 && !con.equalsIgnoreCase("account/login")) {
				if (relogin(context)) {
					// The entity was encoded from the old list, so the token pair is swapped for
					// the one relogin just stored and the body is encoded again.
					nvps.remove(t);
					t = new BasicNameValuePair("token", UserInfoSingleton.getUserInfo().getToken());
					nvps.add(t);
					httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					DefaultHttpClient newHttp = new DefaultHttpClient();
					response = newHttp.execute(httpost);
					s = response.getStatusLine();
					status_code = s.getStatusCode();
				}
			}
			HttpEntity r_entity = response.getEntity();
			// The body is read whatever the status, so an error response still returns its text.
			result = convertStreamToString(r_entity.getContent());
			Utils.Log(conexion);
			Utils.Log(s + " " + result);

		} catch (IOException e) {
			// On a network failure the exception message stands in for the body, and callers can
			// tell the two apart by the 6001 in status_code.
			result = e.getMessage();
			status_code = 6001;
		}
		return result;
	}

	/**
	 * Realiza peticiones GET
	 */
	public static String getHttpGet(String con, List<NameValuePair> nvps, final Context context) throws JSONException {
		NameValuePair t = new BasicNameValuePair("token", UserInfoSingleton.getUserInfo().getToken());
		if (nvps == null) {
			nvps = new ArrayList<NameValuePair>();
		}
		nvps.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		// Here the token is always the last pair, and the retry below depends on that when it cuts
		// the query.
		nvps.add(t);
		String conexion;
		String result;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			conexion = url_api + con + "?";
			if (nvps != null) {
				// Each pair becomes name=value with only the value URL-encoded, and pairs are
				// joined by ampersands, e.g. a=1 and b="x y" give a=1&b=x+y.
				for (int i = 0; i < nvps.size(); i++) {
					NameValuePair n = nvps.get(i);
					if (i == (nvps.size() - 1)) {
						conexion = conexion + n.getName() + "=" + URLEncoder.encode(n.getValue(), "UTF-8");
					} else {
						conexion = conexion + n.getName() + "=" + URLEncoder.encode(n.getValue(), "UTF-8") + "&";
					}
				}
			}
			HttpGet httpget = new HttpGet(conexion);
			HttpResponse response = httpclient.execute(httpget);
			StatusLine status = response.getStatusLine();
			status_code = status.getStatusCode();
			// Two further account paths are excluded from the retry here, beyond the login check
			// used by the POST method.
			if (status_code == 401 && !con.equalsIgnoreCase("account/login")&&!con.equalsIgnoreCase("account/setup")&&!con.equalsIgnoreCase("account/facebook-login")) {
				if (relogin(context)) {
					t = new BasicNameValuePair("token", UserInfoSingleton.getUserInfo().getToken());
					// the token is the last parameter of the query
					conexion = conexion.substring(0, conexion.lastIndexOf("token=")) + t.getName() + "=" + URLEncoder.encode(t.getValue(), "UTF-8");
					DefaultHttpClient newHttp = new DefaultHttpClient();
					response = newHttp.execute(new HttpGet(conexion));
					status = response.getStatusLine();
					status_code = status.getStatusCode();
				}
			}
			Utils.Log(conexion);
			HttpEntity r_entity = response.getEntity();
			result = convertStreamToString(r_entity.getContent());
			Utils.Log(result);
		} catch (IOException e) {
			result = e.getMessage();
			status_code = 6001;
		}
		return result;
	}

	/**
	 * Repite el login con las credenciales guardadas y guarda el usuario; devuelve si respondió 200
	 */
	private static boolean relogin(Context context) throws JSONException {
		List<NameValuePair> nvpsLogin = new ArrayList<NameValuePair>();
		// The database is opened before the credentials are read and is closed in finally, even
		// when the login call or parsing throws.
		DbUtil dbUtil = new DbUtil(context);
		dbUtil.open();
		try {
			nvpsLogin.add(new BasicNameValuePair("login", dbUtil.getEmail()));
			nvpsLogin.add(new BasicNameValuePair("password", dbUtil.getPassword()));
			String user = getHttpPost("account/login", nvpsLogin, context);
			UserInfo userinfo = Parser.getUserInfo(user);
			// Both request methods read the new token from the singleton when they retry.
			UserInfoSingleton.setUserInfo(userinfo);
			dbUtil.insertUserInfo(userinfo);
		} finally {
			dbUtil.close();
		}
		// This status comes from the login call just made, because getHttpPost never retries on
		// account/login.
		return status_code == 200;
	}

	/**
	 * Convierte un Stream a String
	 * 
	 * @param is
	 *            InputStream
	 * @return String
	 */
	private static String convertStreamToString(InputStream is) {
		// Lines are decoded with the platform default charset and each one gets a newline, so a
		// body "ok" comes back as "ok\n".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

		} catch (IOException e) {
			// After a read error the text gathered so far is returned, and the stream is closed in
			// either case.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
