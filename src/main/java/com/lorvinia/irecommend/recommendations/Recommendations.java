/*
 * Result of a recommendations query as built by Parser.getRecommendations: the recommendation list
 * and the image list, plus counts that are stored separately.
 */
package com.lorvinia.irecommend.recommendations;

import java.util.ArrayList;

public class Recommendations {
	/**
	 * Each count is set on its own, and no setter derives it from a list size, so it can differ
	 * from size().
	 */
	private int images_count = 0;
	private int recommendations_count = 0;
	private ArrayList<ImageRecommend> images = new ArrayList<ImageRecommend>(); 
	/**
	 * Starts empty, so a result with no rows gives size 0 rather than null;
	 * SimpleRecommendationsListActivity shows its no-results panel in that case.
	 */
	private ArrayList<RecommendSimpleElement> recommendations_list = new ArrayList<RecommendSimpleElement>();
	
	public Recommendations() {
		
	}

	public void setRecommendations_count(int recommendations_count) {
		this.recommendations_count = recommendations_count;
	}

	public int getRecommendations_count() {
		return recommendations_count;
	}

	public void setImages_count(int images_count) {
		this.images_count = images_count;
	}

	public int getImages_count() {
		return images_count;
	}

	public void setImages(ArrayList<ImageRecommend> images) {
		this.images = images;
	}

	public ArrayList<ImageRecommend> getImages() {
		return images;
	}

	public void setRecommendations_list(
			ArrayList<RecommendSimpleElement> recommendations_list) {
		// Stores the given list itself, so later changes made by the caller show through
		// getRecommendations_list.
		this.recommendations_list = recommendations_list;
	}

	public ArrayList<RecommendSimpleElement> getRecommendations_list() {
		return recommendations_list;
	}
	
	
}
