package com.lorvinia.irecommend.server;

public interface ServerEnviroment {
	static final String app_id="YOUR_APP_ID";
	
 	/**
	 * Descripcion general de irecommend.
	 */
	static final String des="";
}
