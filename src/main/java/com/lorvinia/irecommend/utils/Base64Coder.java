package com.lorvinia.irecommend.utils;

import android.util.Base64;

public class Base64Coder {

	/**
	 * Codifica en Base64 estándar, sin saltos de línea.
	 */
	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}
}
