package com.example.util;

/**
 * Values shared between the screens.
 */
public class Constant {

	// The category of the image tapped on the main screen; the slide view shows it as its title.
	public static String CATEGORY_TITLE;
}
