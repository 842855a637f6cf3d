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

	/** The ringtone's source: 0 a system sound, 1 a sound on the SD card. */
	public int getRingtoneType(Context context) {
		return getInt(context, "ringtoneType");
	}

	/** The position of the chosen system ringtone among the system sounds. */
	public int getSystemRingtone(Context context) {
		return getInt(context, "systemRingtone");
	}

	public int getSdRingtone(Context context) {
		return getInt(context, "sdRingtone");
	}

	/** The alarm sound's source: 0 a system sound, 1 a sound on the SD card. */
	public int getAlarmRingtoneType(Context context) {
		return getInt(context, "alarmRingtoneType");
	}

	public int getSystemAlarmRingtone(Context context) {
		return getInt(context, "systemAlarmRingtone");
	}

	public int getSdAlarmRingtone(Context context) {
		return getInt(context, "sdAlarmRingtone");
	}

	private int getInt(Context context, String key) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, 0);
	}
}
