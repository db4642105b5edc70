/*
 * Holds the process-wide current UserInfo, which starts as an empty UserInfo; setUserInfo replaces
 * it for every reader.
 */
package com.lorvinia.irecommend.userinfo;

public class UserInfoSingleton {
	private static UserInfo userInfo = new UserInfo();

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		UserInfoSingleton.userInfo = userInfo;
	}
}
