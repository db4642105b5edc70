/*
 * Holds an image id and url, both empty until set.
 */
package com.lorvinia.irecommend.recommendations;

public class ImageRecommend {
	private String id = "";
	private String url = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
