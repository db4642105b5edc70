/*
 * Smaller provider holder with only the id, name and both banner URLs of ProviderResponse, without
 * supports, discount limit or terms; all four fields start as empty strings.
 */
package com.lorvinia.irecommend.offers;

public class SimpleProviderResponse {
	private String provider_id = "";
	private String name = "";
	private String banner_url = "";
	private String small_banner_url = "";
	public void setProvider_id(String provider_id) {
		this.provider_id = provider_id;
	}
	public String getProvider_id() {
		return provider_id;
	}
	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}
	public String getBanner_url() {
		return banner_url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setSmall_banner_url(String small_banner_url) {
		this.small_banner_url = small_banner_url;
	}
	public String getSmall_banner_url() {
		return small_banner_url;
	}
}
