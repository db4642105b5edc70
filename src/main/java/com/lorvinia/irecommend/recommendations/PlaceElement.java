/*
 * Plain holder for a place's id, name, address and coordinates; the strings start empty.
 */
package com.lorvinia.irecommend.recommendations;

public class PlaceElement {
	private String id = "";
	private String name = "";
	private String address = "";
	/**
	 * Latitude and longitude stay 0.0 until set, and 0.0 is also a real point, so 0.0 alone does
	 * not mean unset.
	 */
	private double lat;
	private double lng;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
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
