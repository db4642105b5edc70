/*
 * Holds one comment as a plain data object: its text, a datetime string, the posting user and an
 * integer rating, with no checks in any setter.
 */
package com.lorvinia.irecommend.places;

public class CommentResponse {

	private String content = "";
	/**
	 * Has no default, so it stays null until setDatetime is called, unlike content, which starts
	 * as "".
	 */
	private String datetime;
	/**
	 * Starts as an empty UserResponse, so getUser returns an object until setUser replaces it.
	 */
	private UserResponse user = new UserResponse();
	private int rating = 0;
	
	public CommentResponse() {
		
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setUser(UserResponse user) {
		this.user = user;
	}
	public UserResponse getUser() {
		return user;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public int getRating() {
		return rating;
	}
}
