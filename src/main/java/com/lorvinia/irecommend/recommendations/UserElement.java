/*
 * Plain holder for a user's id, name, surname and avatar url. Every field starts as an empty
 * string and stays non-null unless a setter is passed null.
 */
package com.lorvinia.irecommend.recommendations;

public class UserElement {
	private String user_id = "";
	private String name = "";
	private String surname = "";
	private String avatar_url = "";

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getSurname() {
		return surname;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
