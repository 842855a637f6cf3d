/*
 * Creates the local SQLite schema: eleven tables, each keyed by an integer _id, with every other
 * column declared as text, including those whose names end in Boolean. onCreate runs the
 * statements in order on the first open of a database with this name; with the version fixed at 1
 * and onUpgrade empty, edits to these strings reach only databases created afterwards.
 */
package com.selbenix.moudle.g19.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "KR8216";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file; raising
	 * it is what makes onUpgrade run.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Its 23 columns after _id follow the parameter order of the full UserSettings constructor,
	 * from user to messReply; the user name sits in userString here, while the other tables use
	 * usernameString.
	 */
	String userTable = "create table DB_User"
			+ "(_id integer primary key, "
			+ "userString" + " text ," + "hostnumString" + " text ," + "passwordString" + " text ,"
			+ "delaycallString" + " text ," + "delayarmString" + " text ," + "dateString" + " text ,"
			+ "timeString" + " text ," + "soundvolumeString" + " text ," + "callvolumeString" + " text ,"
			+ "calltimelengthString" + " text ," + "vibrateString" + " text ," + "userpassworString" + " text ,"
			+ "administratorpasswordString" + " text," + "cIDnumString" + " text ," + "unupdownloadBoolean" + " text ,"
			+ "disarmingBoolean" + " text ," + "armingBoolean" + " text ," + "stayBoolean" + " text ," + "nonoticeString" + " text ,"
			+ "armnoticeBoolean" + " text ," + "disarmimgnoticeBoolean" + " text ," + "staynoticeBoolean" + " text ," + "messreplyBoolean" + " text )";
	/**
	 * One row per timer, with a text column per weekday; DB_DisarmTiming below uses the same
	 * weekday columns.
	 */
	String timingTable = "create table DB_Timing" + "(_id integer primary key, " + "timenumString" + " text ,"
			+ "socketNumString" + " text ," + "timeString" + " text ," + "monBoolean" + " text ," + "tueBoolean" + " text ,"
			+ "wedBoolean" + " text, " + "thursBoolean" + " text ," + "friBoolean" + " text ," + "saturBoolean" + " text ,"
			+ "sunBoolean" + " text ," + "usernameString" + " text ," + "isOpenBoolean" + " text )";

	String telephoneTable = "create table DB_Telephone" + "(_id integer primary key, " + "telephoneNumString" + " text ,"
			+ "telephoneString" + " text ," + "callTelephonBoolean" + " text, " + "rFIDNoticeBoolean" + " text ,"
			+ "callMessBoolean" + " text, " + "cIDBoolean" + " text ," + "usernameString" + " text)";

	String telecontrollerTable = "create table DB_Telecontroller" + "(_id integer primary key, " + "telecontrollerNumString" + " text ,"
			+ "isSoundBoolean" + " text,"+"usernameString"+" text )";

	String socketTable = "create table DB_Socket" + "(_id integer primary key, " + "socketNumString" + " text ,"
			+ "isOpenBoolean" + " text, "+"usernameString"+" text)";

	String rfidMessTable = "create table DB_RFIDMess" + "(_id integer primary key, " + "RFIDNumString" + " text ,"
			+ "messString" + " text, "+"usernameString"+" text)";

	String rfidTable = "create table DB_RFID" + "(_id integer primary key, " + "rFIDNumString" + " text ,"
			+ "isDisarmingBoolean" + " text ," + "isNoticeBoolean" + " text ,"+"usernameString"+" text)";

	String messTable = "create table DB_Mess" + "(_id integer primary key, " + "defenceNumString" + " text ,"
			+ "defenceMessString" + " text ,"+"usernameString"+" text)";

	String disarmTimingTable = "create table DB_DisarmTiming" + "(_id integer primary key, " + "disarmTimingNumString" + " text ,"
			+ "disarmTimingString" + " text, " + "monBoolean" + " text ," + "tueBoolean" + " text, " + "wedBoolean" + " text ,"
			+ "thursBoolean" + " text, " + "friBoolean" + " text ," + "saturBoolean" + " text ," + "sunBoolean" + " text ,"
			+ "isDisarmingBoolean" + " text ,"+"usernameString"+" text)";

	String defenceTable = "create table DB_Defence" + "(_id integer primary key, " + "defenceNumString" + " text ,"
			+ "defenceTypeString" + " text ," + "callTypeString" + " text ," + "nOorNCBoolean" + " text ,"
			+ "isCallBoolean" + " text ,"+"usernameString"+" text)";
	
	/**
	 * Its columns after _id match the NetworkSettings fields one for one and in the same order.
	 */
	String addTable = "create table DB_Add" + "(_id integer primary key," + "usernameString" + " text ,"
			+ "network_switch" + " text, "+ "network_point" + " text, "+ "network_ip" + " text, "+ "network_port" + " text, "
			+ "network_account" + " text, "+ "illegal_switch" + " text, "+ "unline_item" + " text, "+ "unline_linkable" + " text)";

	/**
	 * SQLiteOpenHelper runs onCreate inside a transaction, so if any execSQL throws on its
	 * statement, the tables created before it are rolled back as well.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(userTable);
		db.execSQL(timingTable);
		db.execSQL(telephoneTable);
		db.execSQL(telecontrollerTable);
		db.execSQL(socketTable);
		db.execSQL(rfidMessTable);
		db.execSQL(rfidTable);
		db.execSQL(messTable);
		db.execSQL(disarmTimingTable);
		db.execSQL(defenceTable);
		db.execSQL(addTable);

	}

	/**
	 * Runs only when DATABASE_VERSION exceeds the stored version; it makes no changes, so an
	 * existing database keeps the schema it was created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
