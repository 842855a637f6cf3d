package com.landalia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The camera side's database.
 */
public class ApContactDao {
	private static final String DB_NAME = "camera.db";
	private static final int DB_VERSION = 1;
	private static Helper helper;

	/**
	 * Sets the state of the message sent with the flag: 0 delivered, 2 failed.
	 */
	public static void updateState(Context context, String msgFlag, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		getHelper(context).getWritableDatabase().update("message", values, "msgFlag = ?",
				new String[] { msgFlag });
	}

	private static synchronized Helper getHelper(Context context) {
		if (helper == null) {
			helper = new Helper(context.getApplicationContext());
		}
		return helper;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgFlag TEXT, state INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
