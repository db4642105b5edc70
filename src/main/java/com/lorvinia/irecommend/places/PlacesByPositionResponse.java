/*
 * Holds one place parsed from a search response, with strings defaulting to empty and numbers to
 * zero. Text getters pass stored values through Utils.UTF8 on each read, while setters store raw
 * values. setTags accumulates values instead of replacing them, and getDistance formats the raw
 * distance for display.
 */
package com.lorvinia.irecommend.places;

import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;

public class PlacesByPositionResponse {

	private String name = "";
	private String address = "";
	private boolean favorite = false;
	private String des = "";

	private String phone = "";
	private String url = "";

	private String distance = "";
	private String tags = "";

	private double lat = 0;
	private double lng = 0;

	private String cineId = "";
	private String place_id = "";
	private String category_id = "";

	private int offer_count = 0;
	private boolean bookable = false;

	private int visitors = 0;
	private int visits = 0;
	private int leaders_count = 0;

	/**
	 * The lists start empty, and setters replace the reference rather than copying the contents.
	 */
	private ArrayList<String> scores = new ArrayList<String>();
	private ArrayList<CommentResponse> comments = new ArrayList<CommentResponse>();
	private ArrayList<EventMediaResponse> medias = new ArrayList<EventMediaResponse>();

	public String getCineId() {
		return cineId;
	}

	public void setCineId(String cineId) {
		this.cineId = cineId;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String placeId) {
		this.place_id = placeId;
	}

	/**
	 * Reads and writes category_id, decoded through Utils.UTF8 on read.
	 */
	public String getCategory() {
		return Utils.UTF8(category_id);
	}

	public void setCategory(String category) {
		this.category_id = category;
	}

	public String getTags() {
		return Utils.UTF8(tags);
	}

	/**
	 * Appends instead of replacing: setTags("a") then setTags("b") gives "a,b"; a null or empty
	 * current value counts as no tags.
	 */
	public void setTags(String tags) {
		if (this.tags == null || this.tags.length() == 0) {
			this.tags = tags;
		} else {
			this.tags = this.tags + "," + tags;
		}
	}

	/**
	 * The text "null" gives an empty string, and an integer is formatted by
	 * Utils.getParseDistance. Any other value longer than 5 characters is cut to its first 4 and
	 * stored back, so "12.3456" becomes "12.3", while "12.34" is kept as it is.
	 */
	public String getDistance() {
		String d = "";

		if (distance.equals("null")) {
			d = "";
		} else {
			try {
				d = Utils.getParseDistance(Integer.parseInt(distance));

			} catch (Exception e) {
				if (distance.length() > 5) {
					distance = distance.substring(0, 4);
				}

				d = distance;
			}
		}

		return d;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Returns the stored value unformatted, which reflects any truncation getDistance has already
	 * stored.
	 */
	public String getRealDistance() {

		return distance;
	}

	public String getName() {
		return Utils.UTF8(name);
	}

	public String getAddress() {
		return Utils.UTF8(address);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return Utils.UTF8(des);
	}

	public boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Returns the decoded name, so any view that displays the object as text shows the place name.
	 */
	@Override
	public String toString() {
		return Utils.UTF8(name);
	}

	public void setPhone(String p) {
		this.phone = p;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setVisitors(int visitors) {
		this.visitors = visitors;
	}

	public int getVisitors() {
		return this.visitors;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public int getVisits() {
		return this.visits;
	}

	public void setLeaders_count(int leaders_count) {
		this.leaders_count = leaders_count;
	}

	public int getLeaders_count() {
		return this.leaders_count;
	}

	public void setScores(ArrayList<String> scores) {
		this.scores = scores;
	}

	public ArrayList<String> getScores() {
		return this.scores;
	}

	public void setOffer_count(int offer_count) {
		this.offer_count = offer_count;
	}

	public int getOffer_count() {
		return this.offer_count;

	}

	public void setComments(ArrayList<CommentResponse> comments) {
		this.comments = comments;
	}

	public ArrayList<CommentResponse> getComments() {
		return this.comments;
	}

	public void setMedias(ArrayList<EventMediaResponse> medias) {
		this.medias = medias;
	}

	public ArrayList<EventMediaResponse> getMedias() {
		return this.medias;
	}

	public void setBookable(boolean bookable) {
		this.bookable = bookable;
	}

	public boolean isBookable() {
		return this.bookable;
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
}
