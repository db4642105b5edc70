/*
 * Mutable record of the current account: session token, identity, profile fields, and the last
 * known position with its accuracy. Strings start empty and numbers start at zero. LoginActivity
 * fills one from the login reply, then stores it in UserInfoSingleton and in the database.
 */
package com.lorvinia.irecommend.userinfo;

public class UserInfo {
	private String token = "";
	private String user_id = "";
	private String name = "";
	private String surname = "";
	private String avatar = "";
	/**
	 * The tests expect "an" here for an anonymous session.
	 */
	private String user_type = "";
	private String date = "";
	private String gender = "";
	private String address = "";
	private String city = "";
	/**
	 * Only a setter exists, so this value can be stored but not read back through this class.
	 */
	private String mobile = "";
	/**
	 * Stays 0.0 until a position is set; MainScreenTest waits for a non-zero latitude to know that
	 * a fix has arrived.
	 */
	private double lat;
	private double lng;
	private float accuracy;

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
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

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getAccuracy() {
		return accuracy;
	}
}
