package com.norvador.buenasnoches22;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, such as the GIF that the live wallpaper plays.
 */
public class Preferences {

	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// apply writes in the background, but a read made right after already sees the new value.
		preferences.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		// A key never stored gives an empty string, not null.
		return preferences.getString(key, "");
	}
}
