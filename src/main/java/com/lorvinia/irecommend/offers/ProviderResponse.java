/*
 * Data holder for a provider linked to an offer: id, name, banner URLs, terms, a list of supports
 * and a maximum discount count. Each field starts as an empty string, an empty list or 0, so
 * getters return non-null values until a setter stores null.
 */
package com.lorvinia.irecommend.offers;

import java.util.ArrayList;

public class ProviderResponse {
	private String provider_id = "";
	private String name = "";
	private String banner_url = "";
	/**
	 * setSupports stores the given list itself and getSupports returns that same list, so changes
	 * made through either are seen by both.
	 */
	private ArrayList<String> supports = new ArrayList<String>();
	private int max_discounts = 0;
	private String small_banner_url = "";
	private String terms = "";
	
	public void setProvider_id(String provider_id) {
		this.provider_id = provider_id;
	}
	public String getProvider_id() {
		return provider_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}
	public String getBanner_url() {
		return banner_url;
	}
	public void setMax_discounts(int max_discounts) {
		this.max_discounts = max_discounts;
	}
	public int getMax_discounts() {
		return max_discounts;
	}
	public void setSmall_banner_url(String small_banner_url) {
		this.small_banner_url = small_banner_url;
	}
	public String getSmall_banner_url() {
		return small_banner_url;
	}
	public void setTerms(String terms) {
		this.terms = terms;
	}
	public String getTerms() {
		return terms;
	}
	public void setSupports(ArrayList<String> supports) {
		this.supports = supports;
	}
	public ArrayList<String> getSupports() {
		return supports;
	}
}
