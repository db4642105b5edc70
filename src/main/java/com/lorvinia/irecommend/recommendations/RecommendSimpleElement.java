/*
 * Holds one recommendation as built by Parser, used alone by DetailRecommendationActivity and as
 * list rows in Recommendations.
 */
package com.lorvinia.irecommend.recommendations;

public class RecommendSimpleElement {
	private String recommendation_id = "";
	private String name = "";
	/**
	 * A flag, not an address: true means a photo exists that can be fetched by recommendation id
	 * and author.
	 */
	private boolean image_url = false;
	private String tags = "";
	private boolean rerecomendation = false;
	/**
	 * Author and place start as fresh empty objects, so getUser and getPlace return non-null
	 * values unless a setter is given null.
	 */
	private UserElement user = new UserElement();
	private PlaceElement place = new PlaceElement();
	
	public RecommendSimpleElement() {
		
	}

	public void setRecommendation_id(String recommendation_id) {
		this.recommendation_id = recommendation_id;
	}

	public String getRecommendation_id() {
		return recommendation_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUser(UserElement user) {
		this.user = user;
	}

	public UserElement getUser() {
		return user;
	}

	public void setPlace(PlaceElement place) {
		this.place = place;
	}

	public PlaceElement getPlace() {
		return place;
	}

	public void setImage_url(boolean image_url) {
		this.image_url = image_url;
	}

	public boolean isImage_url() {
		return image_url;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTags() {
		return tags;
	}

	public void setRerecomendation(boolean rerecomendation) {
		this.rerecomendation = rerecomendation;
	}

	public boolean isRerecomendation() {
		return rerecomendation;
	}
	
	
	

}
