package com.example.favorite;

/**
 * One favorite: the image's category and its URL, by which it is found and removed.
 */
public class Model {

	String category;
	String imageUrl;

	public Model(String category, String imageUrl) {
		this.category = category;
		this.imageUrl = imageUrl;
	}

	/**
	 * The category stays null. Removal matches on the URL only, so this is enough there.
	 */
	public Model(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
