/*
 * Holds one media item from an event as a plain data object. It stores the posting user's id,
 * name, surname, avatar and contact flag, along with an action id, the media string and its id, a
 * datetime, coordinates and a comment count. The setters do no validation.
 */
package com.lorvinia.irecommend.places;

public class EventMediaResponse {

	/**
	 * String fields start as "", so their getters return an empty string rather than null until
	 * they are set. datetime is the exception and stays null.
	 */
	private String user_id = "";
	private String name = "";
	private String surname = "";
	private String avatar = "";
	private boolean is_contact = false;
	private String action_id = "";
	private String media = "";
	private String datetime;
	private String media_id = "";
	/**
	 * An item whose location was never set reads as 0, 0.
	 */
	private double lat = 0;
	private double lng = 0;
	private int comment_count = 0;

	public EventMediaResponse() {

	}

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
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setIs_contact(boolean is_contact) {
		this.is_contact = is_contact;
	}
	/**
	 * Boolean getter for is_contact, named by prefixing "is" to the field name.
	 */
	public boolean isIs_contact() {
		return is_contact;
	}
	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}
	public String getAction_id() {
		return action_id;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public String getMedia() {
		return media;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}
	public String getMedia_id() {
		return media_id;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLat() {
		return lat;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getLng() {
		return lng;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getComment_count() {
		return comment_count;
	}

}
