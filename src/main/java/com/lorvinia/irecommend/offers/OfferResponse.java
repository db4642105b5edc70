/*
 * Holds one offer's data: texts, banner and image URLs, start and end times, favorite and booking
 * flags, and the place, provider and simple provider objects. Every field starts with a non-null
 * default (an empty string, 0, false or a fresh object), except the banner bitmap. OfferAdapter
 * can therefore chain getPlace().getName() on an offer whose place was never set. Besides plain
 * getters and setters, it maps the category id to a list icon.
 */
package com.lorvinia.irecommend.offers;

import android.graphics.Bitmap;

import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.places.PlacesByPositionResponse;

public class OfferResponse {
	private String id = "";
	private String name = "";
	private String description = "";
	private String conditions = "";
	private String value = "";
	private String banner_url = "";
	/**
	 * The only field that starts as null, so readers must check it before drawing.
	 */
	private Bitmap banner = null;
	private long start_date = 0;
	/**
	 * OfferAdapter reads this as seconds since the epoch and treats 0 as no end date.
	 */
	private long end_date = 0;
	/**
	 * Starts as an empty place object, so chained getPlace() calls work on offers without a place.
	 */
	private PlacesByPositionResponse place = new PlacesByPositionResponse();
	private String place_banner = "";
	private String type_service_id = "";
	private String type_service_description = "";
	/**
	 * Read by getIcoResource, which calls equals on it, so a null stored here makes that method
	 * throw.
	 */
	private String category_id = "";
	private String category_description = "";
	private String advertiser_name = "";
	private boolean favorite = false;
	private boolean requires_booking = false;
	/**
	 * Both provider objects start empty rather than null, like place.
	 */
	private ProviderResponse provider = new ProviderResponse();
	private SimpleProviderResponse simple_provider = new SimpleProviderResponse();
	private String front_image = "";
	private String back_image = "";
	private String background_color = "";
	private String coupon_type = "";
	private String redemption_code = "";
	private String redemption_image = "";
	/**
	 * The misspelled redepmption name is shared by the field and its accessors, so callers must
	 * spell it the same way.
	 */
	private String redepmption_text = "";
	private String redemption_code_image = "";
	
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
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public String getConditions() {
		return conditions;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	/**
	 * String conversion yields only the offer name.
	 */
	public String toString(){
		return name;
	}
	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}
	public String getBanner_url() {
		return banner_url;
	}
	public void setBanner(Bitmap banner) {
		this.banner = banner;
	}
	public Bitmap getBanner() {
		return banner;
	}
	public void setPlace_banner(String place_banner) {
		this.place_banner = place_banner;
	}
	public String getPlace_banner() {
		return place_banner;
	}
	public void setType_service_id(String type_service_id) {
		this.type_service_id = type_service_id;
	}
	public String getType_service_id() {
		return type_service_id;
	}
	public void setType_service_description(String type_service_description) {
		this.type_service_description = type_service_description;
	}
	public String getType_service_description() {
		return type_service_description;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_description(String category_description) {
		this.category_description = category_description;
	}
	public String getCategory_description() {
		return category_description;
	}
	public void setAdvertiser_name(String advertiser_name) {
		this.advertiser_name = advertiser_name;
	}
	public String getAdvertiser_name() {
		return advertiser_name;
	}
	public void setFavorite(boolean is_mine) {
		this.favorite = is_mine;
	}
	public boolean isFavorite() {
		return favorite;
	}
	/**
	 * Stores the given object as is, so a null here removes the non-null default that chained
	 * getPlace() calls rely on.
	 */
	public void setPlace(PlacesByPositionResponse place) {
		this.place = place;
	}
	public PlacesByPositionResponse getPlace() {
		return place;
	}
	public void setRequires_booking(boolean requires_booking) {
		this.requires_booking = requires_booking;
	}
	public boolean isRequires_booking() {
		return requires_booking;
	}
	public void setProvider(ProviderResponse provider) {
		this.provider = provider;
	}
	public ProviderResponse getProvider() {
		return provider;
	}
	public void setStart_date(long start_date) {
		this.start_date = start_date;
	}
	public long getStart_date() {
		return start_date;
	}
	public void setEnd_date(long end_date) {
		this.end_date = end_date;
	}
	public long getEnd_date() {
		return end_date;
	}
	public void setSimple_provider(SimpleProviderResponse simple_provider) {
		this.simple_provider = simple_provider;
	}
	public SimpleProviderResponse getSimple_provider() {
		return simple_provider;
	}
	public void setFront_image(String front_image) {
		this.front_image = front_image;
	}
	public String getFront_image() {
		return front_image;
	}
	public void setBack_image(String back_image) {
		this.back_image = back_image;
	}
	public String getBack_image() {
		return back_image;
	}
	public void setBackground_color(String background_color) {
		this.background_color = background_color;
	}
	public String getBackground_color() {
		return background_color;
	}
	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}
	public String getCoupon_type() {
		return coupon_type;
	}
	public void setRedemption_code(String redemption_code) {
		this.redemption_code = redemption_code;
	}
	public String getRedemption_code() {
		return redemption_code;
	}
	public void setRedemption_image(String redemption_image) {
		this.redemption_image = redemption_image;
	}
	public String getRedemption_image() {
		return redemption_image;
	}
	public void setRedepmption_text(String redepmption_text) {
		this.redepmption_text = redepmption_text;
	}
	public String getRedepmption_text() {
		return redepmption_text;
	}
	public void setRedemption_code_image(String redemption_code_image) {
		this.redemption_code_image = redemption_code_image;
	}
	public String getRedemption_code_image() {
		return redemption_code_image;
	}
	/**
	 * Maps category_id to a drawable by exact string match. Ids 1 to 8, 20 and 21 each have their
	 * own icon. Any other id, including the empty default, falls back to ico_bares, the same icon
	 * as id 1. For example "21" gives ico_cines, while "9" or "" gives ico_bares.
	 */
	public int getIcoResource(){
		int res = R.drawable.ico_bares;
		if(category_id.equals("1")){
			res = R.drawable.ico_bares;
		}else if(category_id.equals("2")){
			res = R.drawable.ico_restaurante;
		}else if(category_id.equals("3")){
			res = R.drawable.ico_tapas;
		}else if(category_id.equals("4")){
			res = R.drawable.ico_discoteca;
		}else if(category_id.equals("5")){
			res = R.drawable.ico_hotel;
		}else if(category_id.equals("6")){
			res = R.drawable.ico_rurales;
		}else if(category_id.equals("7")){
			res = R.drawable.ico_tiendas;
		}else if(category_id.equals("8")){
			res = R.drawable.ico_salud;
		}else if(category_id.equals("21")){
			res = R.drawable.ico_cines;
		}else if(category_id.equals("20")){
			res = R.drawable.ico_peliculas;
		}
		return res;
	}
}
