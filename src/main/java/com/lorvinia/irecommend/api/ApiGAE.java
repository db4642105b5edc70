/*
 * Sends GET and POST requests to a second backend base address and returns each response body as
 * text. getHttpGet and getHttpPost add the current user's latitude, longitude and user id from the
 * singleton to the parameters. The ST variants send only what the caller passes. No method adds a
 * token or retries, and each leaves the latest HTTP status, or 6001 after an IOException, in the
 * shared status_code field. A body that is read is passed through Utils.UTF8 before it is
 * returned, and readUTF separately decodes a length-prefixed byte array.
 */
package com.lorvinia.irecommend.api;

import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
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

public class ApiGAE {
	
	/**
	 * The con path is joined to this base directly, with no separator added.
	 */
	public static String url_api = "http://backend.example/";
	public static String call = "";
	public static int status_code = 0;
	

	/**
	 * The body is form-encoded in UTF-8, and the URL carries no query, not even the question mark
	 * that getHttpPostST adds.
	 */
	public static String getHttpPost(String con, List<NameValuePair> nvps) throws JSONException {
		
		if (nvps == null) {
			nvps = new ArrayList<NameValuePair>();
		}
		// Numbers become strings by concatenation, e.g. a latitude of 40.5 is sent as "40.5", and
		// the three pairs are appended to the caller's list in place.
		nvps.add(new BasicNameValuePair("lat",UserInfoSingleton.getUserInfo().getLat()+""));
		nvps.add(new BasicNameValuePair("lng",UserInfoSingleton.getUserInfo().getLng()+""));
		nvps.add(new BasicNameValuePair("user_request",UserInfoSingleton.getUserInfo().getUser_id()));
		String result;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			String conexion = url_api + con;
			Utils.Log(conexion);
			HttpPost httpost = new HttpPost(conexion);
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httpost);

			//Verifica la respuesta
			StatusLine s = response.getStatusLine();
			status_code = s.getStatusCode();
			HttpEntity r_entity = response.getEntity();
			result = convertStreamToString(r_entity.getContent());
			// The log line is written only after the body has been read, and it lists every
			// parameter that was sent, including the three user pairs.
			Utils.Log(conexion + nvps.toString());
		} catch (IOException e) {
			// On a network failure the exception message is returned in place of the body and
			// status_code becomes 6001, so callers can check for that code.
			result = e.getMessage();
			status_code = 6001;
		}
		return result;
	}
	
	public static String getHttpGet(String con, List<NameValuePair> nvps) throws JSONException {

		if (nvps == null) {
			nvps = new ArrayList<NameValuePair>();
		}
		// The same three user pairs as in the POST method are added last, so they always end the
		// query string.
		nvps.add(new BasicNameValuePair("lat",UserInfoSingleton.getUserInfo().getLat()+""));
		nvps.add(new BasicNameValuePair("lng",UserInfoSingleton.getUserInfo().getLng()+""));
		nvps.add(new BasicNameValuePair("user_request",UserInfoSingleton.getUserInfo().getUser_id()));
		String conexion;
		String result;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			conexion = url_api + con + "?";
			
			if (nvps != null) {
				// Each pair becomes name=value with only the value URL-encoded, joined by
				// ampersands, so with no caller pairs the URL ends like
				// ?lat=1.5&lng=2.0&user_request= followed by the user id.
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
	 * This is the same GET as getHttpGet but without the user pairs and without logging the body;
	 * a null or empty list yields the base, con and a bare question mark.
	 */
	public static String getHttpGetST(String con, List<NameValuePair> nvps) throws JSONException {
		
		if (nvps == null) {
			nvps = new ArrayList<NameValuePair>();
		}
		String conexion;
		String result;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			conexion = url_api + con + "?";
			
			if (nvps != null) {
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
			Utils.Log(conexion);
			
			HttpEntity r_entity = response.getEntity();
			result = convertStreamToString(r_entity.getContent());
		} catch (IOException e) {
			result = e.getMessage();
			status_code = 6001;
		}
		
		return result;
	}

	/**
	 * This is a POST without the user pairs; its URL still ends in an empty question mark, and
	 * both the parameters and the status line with the body are logged.
	 */
	public static String getHttpPostST(String con, List<NameValuePair> nvps) throws JSONException {
		
		if (nvps == null) {
			nvps = new ArrayList<NameValuePair>();
		}
		String result;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			String conexion = url_api + con + "?";

			Utils.Log(conexion);
			HttpPost httpost = new HttpPost(conexion);
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httpost);

			//Verifica la respuesta
			StatusLine s = response.getStatusLine();
			status_code = s.getStatusCode();
			HttpEntity r_entity = response.getEntity();
			result = convertStreamToString(r_entity.getContent());
			Utils.Log(conexion + nvps.toString());
			Utils.Log(s + " " + result);

		} catch (IOException e) {
			result = e.getMessage();
			status_code = 6001;
		}
		return result;
	}
	/**
	 * Reads one string in DataOutputStream format, a two-byte big-endian length followed by that
	 * many bytes of modified UTF-8. Any bytes after it are ignored, too few bytes throw
	 * EOFException, and malformed ones throw UTFDataFormatException.
	 */
	public static String readUTF(byte[] data) throws IOException {
	    ByteArrayInputStream bais = new ByteArrayInputStream(data);
	    DataInputStream dis = new DataInputStream(bais);
	    String response = dis.readUTF();
	    dis.close(); 
	    return response; 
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
		// body that ends without one gains a final newline.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

		} catch (IOException e) {
			// After a read error the text gathered so far is kept, and the stream is closed in
			// either case.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Every body that is read successfully reaches callers only after passing through
		// Utils.UTF8, while failures return the exception message without it.
		return Utils.UTF8(sb.toString());
	}

	
	
}
