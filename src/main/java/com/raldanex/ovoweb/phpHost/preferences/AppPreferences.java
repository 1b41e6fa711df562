/*
 * Reads and writes single host settings in the app's default shared preferences, opening them
 * again through the given context on every call. Writes go through apply, so they are saved in the
 * background while a read right after already sees the new value.
 */
package com.raldanex.ovoweb.phpHost.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import javax.inject.Inject;

/**
 * The host's settings, kept in the app's default shared preferences.
 */
public class AppPreferences {
	@Inject
	public AppPreferences() {
	}

	private SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void putBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).apply();
	}

	public void putString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	public String getString(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	public boolean getBoolean(Context context, String key) {
		// A key that was never written, such as "serverStarted" on a first launch, reads as false.
		return preferences(context).getBoolean(key, false);
	}

	public boolean contains(Context context, String key) {
		return preferences(context).contains(key);
	}
}
