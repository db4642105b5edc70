/*
 * Static helpers for debug logging, repairing mis-decoded text, distance from the stored user
 * position, email checks, image download and rounded-corner bitmaps.
 */
package com.lorvinia.irecommend.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import com.lorvinia.irecommend.userinfo.UserInfoSingleton;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {
	private static final String TAG = "irecommend";
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static void Log(String message) {
		// Appending "" turns a null message into "null" before it reaches Log.d.
		android.util.Log.d(TAG, message + "");
	}

	/**
	 * Repara un texto UTF-8 que llegó leído como ISO-8859-1; un texto correcto se devuelve igual.
	 */
	public static String UTF8(String text) {
		// Text with a character outside ISO-8859-1 cannot be mis-read UTF-8, so it is returned as
		// it is.
		if (text == null || !Charset.forName("ISO-8859-1").newEncoder().canEncode(text))
			return text;
		try {
			byte[] bytes = text.getBytes("ISO-8859-1");
			// REPORT makes bad UTF-8 throw into the catch. "Ã©" becomes "é", while "é" alone gives
			// the lone byte E9, which fails to decode and is returned unchanged.
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (IOException e) {
			return text;
		}
	}

	/**
	 * Distancia legible: metros por debajo de 1 km, kilómetros con un decimal por encima.
	 */
	public static String getParseDistance(int metres) {
		if (metres < 1000)
			return metres + " m";
		// 999 gives "999 m" and 2340 gives "2.3 km"; String.format uses the default locale, so the
		// decimal mark may be a comma.
		return String.format("%.1f km", metres / 1000f);
	}

	/**
	 * Metros desde la posición del usuario hasta el punto dado.
	 */
	public static double calculateDistance(double lat, double lng) {
		float[] result = new float[1];
		// Measures from the position held in UserInfoSingleton, which is 0.0, 0.0 until it is set.
		Location.distanceBetween(UserInfoSingleton.getUserInfo().getLat(), UserInfoSingleton.getUserInfo().getLng(), lat, lng, result);
		return result[0];
	}

	public static boolean validateEmail(String mail) {
		return mail != null && EMAIL.matcher(mail).matches();
	}

	public static Bitmap downloadFile(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			byte[] bytes = EntityUtils.toByteArray(response.getEntity());
			// Also returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			Log(e.getMessage());
			return null;
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return getRoundedCornerBitmap(bitmap, 12.0f);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
