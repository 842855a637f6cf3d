package com.landalia.data;

import java.util.HashMap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The sounds a ringtone can be chosen from, as the media store lists them by title: the
 * system's own sounds and those on the SD card. Each comes as a map of its "name" and "path".
 */
public class SoundRepository {
	private static SoundRepository instance;

	public static synchronized SoundRepository getInstance() {
		if (instance == null) {
			instance = new SoundRepository();
		}
		return instance;
	}

	/** The system sound at the position, or null when there is none. */
	public HashMap<String, String> getSystemSound(Context context, int position) {
		return getSound(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, position);
	}

	/** The SD card's sound at the position, or null when there is none. */
	public HashMap<String, String> getSdSound(Context context, int position) {
		return getSound(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, position);
	}

	private HashMap<String, String> getSound(Context context, Uri uri, int position) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA }, null, null,
				MediaStore.Audio.Media.TITLE);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToPosition(position)) {
				return null;
			}
			HashMap<String, String> sound = new HashMap<String, String>();
			sound.put("name", cursor.getString(0));
			sound.put("path", cursor.getString(1));
			return sound;
		} finally {
			cursor.close();
		}
	}
}
