/*
 * Holds the base addresses the app uses for its JSON API, images, avatars and legal page, plus a
 * local cache directory path.
 */
package com.lorvinia.irecommend.server;

public interface ServerConstants {
	static final String JSON_SERVER="https://api.recsvc.example/v2.1/";
	
	static final String cache="sdcard/data/com.lorvinia.irecommend/cache/";
	
	static final String urlImage="http://i.recsvc.example/";
	static final String urlAvatar="http://a.recsvc.example/";
	
	static final String legalAdvice="http://recsvc.example/pages/public/LegalAdvicemobile.html";
}
