/*
 * Holds a question's id and text together with the user attached to it.
 */
package com.lorvinia.irecommend.recommendations.questions;

import com.lorvinia.irecommend.recommendations.UserElement;


public class QuestionElement {
	private long id;
	private String question = "";
	/**
	 * Starts as an empty UserElement, so getUser() is non-null unless setUser(null) is called.
	 */
	private UserElement user = new UserElement();

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQuestion() {
		return question;
	}

	public void setUser(UserElement user) {
		this.user = user;
	}

	public UserElement getUser() {
		return user;
	}
}
