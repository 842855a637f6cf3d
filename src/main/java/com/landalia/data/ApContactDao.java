package com.landalia.data;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The camera side's database: the cameras saved per user, the access-point cameras the phone
 * joined, and the state of messages sent to cameras.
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

	/**
	 * The cameras saved for the user, in the order they were saved.
	 */
	public static List<Contact> getContacts(Context context, String activeUser) {
		return queryContacts(context, "activeUser = ?", new String[] { activeUser });
	}

	public static Contact findContact(Context context, String activeUser, String contactId) {
		List<Contact> found = queryContacts(context, "activeUser = ? AND contactId = ?",
				new String[] { activeUser, contactId });
		return found.isEmpty() ? null : found.get(0);
	}

	public static void insertContact(Context context, Contact contact) {
		getHelper(context).getWritableDatabase().insert("contact", null, contactValues(contact));
	}

	public static void updateContact(Context context, Contact contact) {
		getHelper(context).getWritableDatabase().update("contact", contactValues(contact),
				"activeUser = ? AND contactId = ?", new String[] { contact.activeUser, contact.contactId });
	}

	public static void deleteContact(Context context, String activeUser, String contactId) {
		getHelper(context).getWritableDatabase().delete("contact", "activeUser = ? AND contactId = ?",
				new String[] { activeUser, contactId });
	}

	public static APContact findApContact(Context context, String activeUser, String contactId) {
		Cursor cursor = getHelper(context).getReadableDatabase().query("apcontact", null,
				"activeUser = ? AND contactId = ?", new String[] { activeUser, contactId }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new APContact(contactId, cursor.getString(cursor.getColumnIndexOrThrow("name")),
					cursor.getString(cursor.getColumnIndexOrThrow("nickName")),
					cursor.getString(cursor.getColumnIndexOrThrow("pwd")), activeUser);
		} finally {
			cursor.close();
		}
	}

	public static boolean hasApContact(Context context, String activeUser, String contactId) {
		return findApContact(context, activeUser, contactId) != null;
	}

	public static void insertApContact(Context context, APContact contact) {
		getHelper(context).getWritableDatabase().insert("apcontact", null, apContactValues(contact));
	}

	public static void updateApContact(Context context, APContact contact) {
		getHelper(context).getWritableDatabase().update("apcontact", apContactValues(contact),
				"activeUser = ? AND contactId = ?", new String[] { contact.activeUser, contact.contactId });
	}

	private static List<Contact> queryContacts(Context context, String selection, String[] args) {
		List<Contact> contacts = new ArrayList<Contact>();
		Cursor cursor = getHelper(context).getReadableDatabase().query("contact", null, selection, args,
				null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.activeUser = cursor.getString(cursor.getColumnIndexOrThrow("activeUser"));
				contact.contactId = cursor.getString(cursor.getColumnIndexOrThrow("contactId"));
				contact.contactName = cursor.getString(cursor.getColumnIndexOrThrow("contactName"));
				contact.contactPassword = cursor.getString(cursor.getColumnIndexOrThrow("contactPassword"));
				contact.wifiPassword = cursor.getString(cursor.getColumnIndexOrThrow("wifiPassword"));
				contact.contactType = cursor.getInt(cursor.getColumnIndexOrThrow("contactType"));
				contact.contactFlag = cursor.getInt(cursor.getColumnIndexOrThrow("contactFlag"));
				contact.rtspflag = cursor.getInt(cursor.getColumnIndexOrThrow("rtspflag"));
				contacts.add(contact);
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}

	private static ContentValues contactValues(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("activeUser", contact.activeUser);
		values.put("contactId", contact.contactId);
		values.put("contactName", contact.contactName);
		values.put("contactPassword", contact.contactPassword);
		values.put("wifiPassword", contact.wifiPassword);
		values.put("contactType", contact.contactType);
		values.put("contactFlag", contact.contactFlag);
		values.put("rtspflag", contact.rtspflag);
		return values;
	}

	private static ContentValues apContactValues(APContact contact) {
		ContentValues values = new ContentValues();
		values.put("activeUser", contact.activeUser);
		values.put("contactId", contact.contactId);
		values.put("name", contact.name);
		values.put("nickName", contact.nickName);
		values.put("pwd", contact.Pwd);
		return values;
	}

	public static void insertAlarmRecord(Context context, AlarmRecord record) {
		ContentValues values = new ContentValues();
		values.put("activeUser", record.activeUser);
		values.put("deviceId", record.deviceId);
		values.put("alarmTime", record.alarmTime);
		values.put("alarmType", record.alarmType);
		getHelper(context).getWritableDatabase().insert("alarmrecord", null, values);
	}

	/**
	 * The camera alarms of the user, newest first.
	 */
	public static List<AlarmRecord> findAlarmRecords(Context context, String activeUser) {
		List<AlarmRecord> records = new ArrayList<AlarmRecord>();
		Cursor cursor = getHelper(context).getReadableDatabase().query("alarmrecord", null, "activeUser = ?",
				new String[] { activeUser }, null, null, "alarmTime DESC, _id DESC");
		try {
			while (cursor.moveToNext()) {
				AlarmRecord record = new AlarmRecord();
				record.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				record.activeUser = activeUser;
				record.deviceId = cursor.getString(cursor.getColumnIndexOrThrow("deviceId"));
				record.alarmTime = cursor.getLong(cursor.getColumnIndexOrThrow("alarmTime"));
				record.alarmType = cursor.getInt(cursor.getColumnIndexOrThrow("alarmType"));
				records.add(record);
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	public static void deleteAlarmRecords(Context context, String activeUser) {
		getHelper(context).getWritableDatabase().delete("alarmrecord", "activeUser = ?", new String[] { activeUser });
	}

	private static synchronized Helper getHelper(Context context) {
		// a new application (as each test makes) opens its own database
		if (helper == null || helper.context != context.getApplicationContext()) {
			helper = new Helper(context.getApplicationContext());
		}
		return helper;
	}

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgFlag TEXT, state INTEGER)");
			db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, activeUser TEXT, contactId TEXT, "
					+ "contactName TEXT, contactPassword TEXT, wifiPassword TEXT, contactType INTEGER, "
					+ "contactFlag INTEGER, rtspflag INTEGER)");
			db.execSQL("CREATE TABLE apcontact (_id INTEGER PRIMARY KEY AUTOINCREMENT, activeUser TEXT, contactId TEXT, "
					+ "name TEXT, nickName TEXT, pwd TEXT)");
			db.execSQL("CREATE TABLE alarmrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, activeUser TEXT, "
					+ "deviceId TEXT, alarmTime INTEGER, alarmType INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
