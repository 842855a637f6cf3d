/*
 * Defines the local schema of six tables and creates them all the first time the database file is
 * opened. Each table has an integer _id key followed by the column order that AreaStore's
 * positional reads depend on.
 */
package com.selbenix.moudle.g18.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库表（共需建立6张表）： 
 *表1：DB_BaseSet（用户登陆基本信息设置表）。 字段：id，用户名，主机号码，主机密码，布撤防延时，通话延时，CID，illegal 
 *表2：DB_Area（防区设置表）。 字段：id，序号，用户名，类型，是否发声，语音内容，编码，nonc 
 *表3：DB_CallNum（拨号设置表）。 字段：id，序号，用户名，电话号码 
 *表4：DB_CallMess（短信设置表）。 字段：id，序号，用户名，内容 
 *表5：DB_ArmDisarm（定时布撤防表）。 字段：id，序号，用户名，开始时间，结束时间，周一至周日 
 *表6：DB_NetCenterNum (网络中心号码).字段:id，序号，用户名，号码 
 */

public class DatabaseHelper extends SQLiteOpenHelper {
	// 数据库表(基本的)
	String baseSetSql = "create table DB_BaseSet(_id integer primary key, username text,hostnum text, hostpass text,delayarm text, delaycall text,CID text,illegal text)";
	String areaSql = "create table DB_Area(_id integer primary key, number integer, username text,type integer, isSound integer,mess text, code text, nonc text)";
	String callNumSql = "create table DB_CallNum(_id integer primary key,number integer, username text,telnum text )";
	String callMessSql = "create table DB_CallMess(_id integer primary key,number integer, username text,mess text )";
	/**
	 * The day columns have integer affinity, so the "0" strings written by AreaStore are stored as
	 * numbers.
	 */
	String armDisarmSql = "create table DB_ArmDisarm(_id integer primary key,number integer, username text,opentime text, closetime text,monday integer, tuesday integer,wednesday integer, thursday integer,friday integer, saturday integer,sunday integer )";
	String netCenterNumSql = "create table DB_NetCenterNum(_id integer primary key,number integer, username text,telephone text )";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(baseSetSql);
		db.execSQL(areaSql);
		db.execSQL(callNumSql);
		db.execSQL(callMessSql);
		db.execSQL(armDisarmSql);
		db.execSQL(netCenterNumSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
