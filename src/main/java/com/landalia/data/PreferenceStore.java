package com.landalia.data;

import android.content.Context;

/**
 * The camera side's preferences.
 */
public class PreferenceStore {
	/** The file of the camera side's own settings. */
	private static final String FILE = "gwell";
	private static PreferenceStore instance;

	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}

	public void putString(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * @param type how the camera account last logged in (1: email)
	 */
	public void putLoginType(Context context, int type) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt("loginType", type).commit();
	}
}
