/*
 * Pairs an integer value with a user; the user starts as an empty UserElement, so getUser() is
 * non-null by default.
 */
package com.lorvinia.irecommend.userinfo.ranking;

import com.lorvinia.irecommend.recommendations.UserElement;


public class RankingElement {
	private int value;
	private UserElement user = new UserElement();

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setUser(UserElement user) {
		this.user = user;
	}

	public UserElement getUser() {
		return user;
	}
}
