/*
 * Keeps per-username device settings in a local SQLite file through one shared database handle.
 * Every method filters by username, and most also filter by the slot number, across the six tables
 * that DatabaseHelper creates. Update and clear methods only change rows that already exist, so
 * each slot row must first be added by the matching insert method. Readers map `select *` columns
 * by position, so their indexes must follow the column order in the create statements. Single-row
 * readers return null when nothing matches. List readers return null, not an empty list, when
 * there are no rows.
 */
package com.selbenix.moudle.g18.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.bean.ArmDisarm;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.bean.CallMess;
import com.selbenix.moudle.g18.bean.CallNum;
import com.selbenix.moudle.g18.bean.NetCenterNum;

import java.util.ArrayList;
import java.util.List;

public class AreaStore {
	/**
	 * Static, so the helper is bound to the Context of the first AreaStore built; later Contexts
	 * are ignored.
	 */
	private static DatabaseHelper helper;
	/**
	 * Shared by every instance; all reads and writes below use this one handle, which is never
	 * closed here.
	 */
	private static SQLiteDatabase db;
	private static String dbName = "g18.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it triggers DatabaseHelper.onUpgrade on existing files.
	 */
	private static int dbVersion = 1;

	/**
	 * Construction only makes sure the static handle is open, so a second instance reuses the same
	 * connection.
	 */
	public AreaStore(Context context) {
		openDatabase(context);
	}

	/** The screens' entry: the database is opened once and shared. */
	public static AreaStore getInstance(Context context) {
		return new AreaStore(context);
	}

	/**
	 * Idempotent: each step runs only while its field is still null, so repeated calls from new
	 * instances cost nothing after the first.
	 */
	public static void openDatabase(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context, dbName, null, dbVersion);
		}
		if (db == null) {
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e) {
				// Fallback when a writable handle cannot be had; the handle may then be read-only
				// and later inserts or updates can throw.
				db = helper.getReadableDatabase();
			}
		}
	}

/***********************数据库操作************************************************/

	// insert
	public long saveBaseSet(BaseSet baseSet, String illegal) {
		// Uniqueness of username is enforced here in code, because the table has no unique
		// constraint on that column.
		Cursor cursor = db.rawQuery("select * from DB_BaseSet where username = ?;",
				new String[] { String.valueOf(baseSet.getUsername()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			// -1 means the user already exists, and db.insert also returns -1 on failure, so
			// callers see either case as "not inserted".
			return -1;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put("username", baseSet.getUsername());
		values.put("hostnum", baseSet.getHostnum());
		values.put("hostpass", baseSet.getHostpass());
		values.put("delayarm", baseSet.getDelayarm());
		values.put("delaycall", baseSet.getDelaycall());
		values.put("CID", baseSet.getCID());
		// illegal comes from the argument rather than the bean, so the caller sets the initial
		// flag at creation.
		values.put("illegal", illegal);

		return db.insert("DB_BaseSet", null, values);
	}

	// update
	public int savePassword(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("hostpass", baseSet.getHostpass());
		// Returns the number of rows changed, or 0 when the username has no row.
		return db.update("DB_BaseSet", values, "username=?", new String[] { baseSet.getUsername() });
	}
	
	public int setIllegalState(String username, String illegal) {
		ContentValues values = new ContentValues();
		values.put("illegal", illegal);
		return db.update("DB_BaseSet", values, "username=?", new String[] { username });
	}

	public int saveDelayArm(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("delayarm", baseSet.getDelayarm());
		return db.update("DB_BaseSet", values, "username=?", new String[] { baseSet.getUsername() });
	}

	public int saveDelayCall(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("delaycall", baseSet.getDelaycall());
		return db.update("DB_BaseSet", values, "username=?", new String[] { baseSet.getUsername() });
	}

	public int updateHostNum(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("hostnum", baseSet.getHostnum());
		return db.update("DB_BaseSet", values, "username=?", new String[] { baseSet.getUsername() });
	}

	// clearTable
	public int deleteBaseSet(String username) {
		// Child rows of every table are removed before the DB_BaseSet row, so the user leaves no
		// orphaned settings.
		db.delete("DB_Area", "username=?", new String[] { username });
		db.delete("DB_CallNum", "username=?", new String[] { username });
		db.delete("DB_CallMess", "username=?", new String[] { username });
		db.delete("DB_ArmDisarm", "username=?", new String[] { username });
		db.delete("DB_NetCenterNum", "username=?", new String[] { username });
		// Only this count is returned; the counts from the five earlier deletes are discarded.
		return db.delete("DB_BaseSet", "username=?", new String[] { username });
	}

	// insert
	public long insertCallNum(CallNum callNum) {
		ContentValues values = new ContentValues();
		values.put("username", callNum.getUsername());
		values.put("number", callNum.getNumber());
		values.put("telnum", callNum.getTelnum());
		return db.insert("DB_CallNum", null, values);
	}

	// select
	public BaseSet getBaseSet(String username) {
		// String.valueOf turns a null username into the literal text "null", so a null argument
		// matches no row instead of throwing on the binding.
		Cursor cursor = db.rawQuery("select * from DB_BaseSet where username = ?;",
				new String[] { String.valueOf(username) });
		BaseSet baseSet = new BaseSet();
		if (cursor.moveToFirst()) {
			do {
				// Username is taken from the argument and not from column 1. Columns 2–6 map
				// hostnum through CID; column 7 (illegal) is read only by getIllegalState.
				baseSet.setUsername(username);
				baseSet.setHostnum(cursor.getString(2));
				baseSet.setHostpass(cursor.getString(3));
				baseSet.setDelayarm(cursor.getString(4));
				baseSet.setDelaycall(cursor.getString(5));
				baseSet.setCID(cursor.getString(6));

			} while (cursor.moveToNext());
		} else {
			// Null rather than an empty BaseSet, so callers can test whether the user exists.
			baseSet = null;
		}
		cursor.close();
		return baseSet;
	}

	
	public String getIllegalState(String username) {
		Cursor cursor = db.rawQuery("select illegal from DB_BaseSet where username = ?;",
				new String[] { String.valueOf(username) });
		// Stays "" when the user has no row, and also when the row stores an empty value.
		String illegal = "";
		if (cursor.moveToFirst()) {
			do {
				// If several rows match, the last one read wins.
				illegal = cursor.getString(0);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return illegal;
	}
	// select
	public List<CallNum> getCallNumList(String username) {
		Cursor cursor = db.rawQuery("select * from DB_CallNum where username = ?;",
				new String[] { String.valueOf(username) });
		List<CallNum> list = new ArrayList<CallNum>();
		if (cursor.moveToFirst()) {
			do {
				CallNum callNum = new CallNum();
				// Indexes follow DB_CallNum: 0 is _id, 1 number, 2 username, 3 telnum.
				callNum.setNumber(cursor.getInt(1));
				callNum.setUsername(cursor.getString(2));
				callNum.setTelnum(cursor.getString(3));
				list.add(callNum);
			} while (cursor.moveToNext());
		} else {
			// Null, not an empty list: callers must null-check before iterating.
			list = null;
		}
		cursor.close();
		return list;
	}

	// clear
	public int deleteCallNum(String username, String number) {
		// Clearing blanks telnum but keeps the row, so the slot can later be filled again with
		// updateCallNum.
		ContentValues values = new ContentValues();
		values.put("telnum", "");
		// number is bound as text; SQLite applies the column's integer affinity in the comparison,
		// so "3" matches the stored 3.
		return db.update("DB_CallNum", values, "username=? and number=?", new String[] { username, number });
	}

	// update
	public int updateCallNum(String username, String number, String telnume) {
		ContentValues values = new ContentValues();
		values.put("telnum", telnume);
		return db.update("DB_CallNum", values, "username=? and number=?", new String[] { username, number });
	}

	// insert
	public long insertCallMess(CallMess mess) {
		ContentValues values = new ContentValues();
		values.put("number", mess.getNum());
		values.put("username", mess.getUsername());
		values.put("mess", mess.getMess());
		// Returns the new row id, or -1 if the insert failed.
		long returnId = db.insert("DB_CallMess", null, values);
		System.out.println("" + returnId);
		return returnId;
	}

	// select
	public List<CallMess> getCallMessList(String username) {
		Cursor cursor = db.rawQuery("select * from DB_CallMess where username = ?;",
				new String[] { String.valueOf(username) });
		List<CallMess> list = new ArrayList<CallMess>();
		if (cursor.moveToFirst()) {
			do {
				CallMess mess = new CallMess();
				mess.setNum(cursor.getInt(1));
				mess.setUsername(cursor.getString(2));
				mess.setMess(cursor.getString(3));
				list.add(mess);
			} while (cursor.moveToNext());
		} else {
			list = null;
		}
		cursor.close();
		return list;
	}

	// select
	public CallMess getCallMess(CallMess callMess) {
		Cursor cursor = db.rawQuery("select * from DB_CallMess where username=? and number=?;",
				new String[] { String.valueOf(callMess.getUsername()), String.valueOf(callMess.getNum()) });
		// Stays null when no row has this username and number. With duplicate rows, the last one
		// read is returned.
		CallMess mess = null;
		if (cursor.moveToFirst()) {
			do {
				mess = new CallMess();
				mess.setNum(cursor.getInt(1));
				mess.setUsername(cursor.getString(2));
				mess.setMess(cursor.getString(3));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mess;
	}

	// clear
	public int deleteCallMess(String username, int num) {
		ContentValues values = new ContentValues();
		values.put("mess", "");
		// num + "" turns the int slot into the text bound to number=?, for example 2 becomes "2".
		return db.update("DB_CallMess", values, "username=? and number=?", new String[] { username, num + "" });
	}

	// update
	public int updateCallMess(CallMess mess) {
		ContentValues values = new ContentValues();
		values.put("mess", mess.getMess());
		// Only mess is written; username and number act purely as the lookup key.
		return db.update("DB_CallMess", values, "username=? and number=?",
				new String[] { mess.getUsername(), mess.getNum() + "" });
	}


	// insert
	public long saveArea(Area area) {
		ContentValues values = new ContentValues();
		values.put("number", area.getNumber());
		values.put("username", area.getUsername());
		values.put("type", area.getType());
		values.put("isSound", area.getIsSound());
		values.put("mess", area.getMess());
		values.put("code", area.getCode());
		values.put("nonc", area.getNonc());
		return db.insert("DB_Area", null, values);
	}

	// update
	public int updateAreaType(Area area) {
		// Type, sound flag and nonc are changed together; mess and code have their own update
		// methods.
		ContentValues values = new ContentValues();
		values.put("type", area.getType());
		values.put("isSound", area.getIsSound());
		values.put("nonc", area.getNonc());
		return db.update("DB_Area", values, "username=? and number=?",
				new String[] { area.getUsername(), String.valueOf(area.getNumber()) });
	}

	// update
	public int updateAreaMess(Area area) {
		ContentValues values = new ContentValues();
		values.put("mess", area.getMess());
		return db.update("DB_Area", values, "username=? and number=?",
				new String[] { area.getUsername(), String.valueOf(area.getNumber()) });
	}

	// update
	public int updateAreaCode(Area area) {
		ContentValues values = new ContentValues();
		values.put("code", area.getCode());
		return db.update("DB_Area", values, "username=? and number=?",
				new String[] { area.getUsername(), String.valueOf(area.getNumber()) });
	}


	// select
	public Area getArea(Area area) {
		// Only the username and number of the argument are used as the key; the other fields are
		// overwritten below.
		Cursor cursor = db.rawQuery("select * from DB_Area where username=? and number=?;",
				new String[] { String.valueOf(area.getUsername()), String.valueOf(area.getNumber()) });
		if (cursor.moveToFirst()) {
			// Fills the passed object in place and returns that same object, so the caller's
			// instance is modified. Column indexes 1–7 follow DB_Area's create order.
			area.setNumber(cursor.getInt(1));
			area.setUsername(cursor.getString(2));
			area.setType(cursor.getInt(3));
			area.setIsSound(cursor.getInt(4));
			area.setMess(cursor.getString(5));
			area.setCode(cursor.getString(6));
			area.setNonc(cursor.getString(7));
		} else {
			// On a miss the caller's object is left unchanged, but null is returned.
			area = null;
		}
		cursor.close();
		return area;
	}

	// select
	public List<Area> getAreas(String username) {
		Cursor cursor = db.rawQuery("select * from DB_Area where username=?;",
				new String[] { String.valueOf(username) });
		List<Area> list = new ArrayList<Area>();
		if (cursor.moveToFirst()) {
			do {
				Area area = new Area();
				area.setNumber(cursor.getInt(1));
				area.setUsername(cursor.getString(2));
				area.setType(cursor.getInt(3));
				area.setIsSound(cursor.getInt(4));
				area.setMess(cursor.getString(5));
				area.setCode(cursor.getString(6));
				area.setNonc(cursor.getString(7));
				list.add(area);
			} while (cursor.moveToNext());
		} else {
			list = null;
		}
		cursor.close();
		return list;
	}

	// insert
	public long insert(ArmDisarm armDisarm) {
		ContentValues values = new ContentValues();
		values.put("number", armDisarm.getNum());
		values.put("username", armDisarm.getUsername());
		values.put("opentime", armDisarm.getOpentime());
		values.put("closetime", armDisarm.getClosetime());
		values.put("monday", armDisarm.getMonday());
		values.put("tuesday", armDisarm.getTuesday());
		values.put("wednesday", armDisarm.getWednesday());
		values.put("thursday", armDisarm.getThursday());
		values.put("friday", armDisarm.getFriday());
		values.put("saturday", armDisarm.getSaturday());
		values.put("sunday", armDisarm.getSunday());
		return db.insert("DB_ArmDisarm", null, values);
	}

	// select
	public List<ArmDisarm> findByUsername(String username) {
		Cursor cursor = db.rawQuery("select * from DB_ArmDisarm where username=?;",
				new String[] { String.valueOf(username) });
		List<ArmDisarm> list = new ArrayList<ArmDisarm>();
		if (cursor.moveToFirst()) {
			do {
				ArmDisarm disarm = new ArmDisarm();
				// Indexes follow DB_ArmDisarm: 1 number, 2 username, 3 opentime, 4 closetime, and
				// 5–11 Monday to Sunday. The day columns are integers read back as strings such as
				// "0".
				disarm.setNum(cursor.getInt(1));
				disarm.setUsername(cursor.getString(2));
				disarm.setOpentime(cursor.getString(3));
				disarm.setClosetime(cursor.getString(4));
				disarm.setMonday(cursor.getString(5));
				disarm.setTuesday(cursor.getString(6));
				disarm.setWednesday(cursor.getString(7));
				disarm.setThursday(cursor.getString(8));
				disarm.setFriday(cursor.getString(9));
				disarm.setSaturday(cursor.getString(10));
				disarm.setSunday(cursor.getString(11));
				list.add(disarm);
			} while (cursor.moveToNext());
		} else {
			list = null;
		}
		cursor.close();
		return list;
	}

	// update
	public int update(ArmDisarm armDisarm) {
		ContentValues values = new ContentValues();
		// number and username are rewritten with the same values used in the WHERE clause, so the
		// row keeps its key.
		values.put("number", armDisarm.getNum());
		values.put("username", armDisarm.getUsername());
		values.put("opentime", armDisarm.getOpentime());
		values.put("closetime", armDisarm.getClosetime());
		values.put("monday", armDisarm.getMonday());
		values.put("tuesday", armDisarm.getTuesday());
		values.put("wednesday", armDisarm.getWednesday());
		values.put("thursday", armDisarm.getThursday());
		values.put("friday", armDisarm.getFriday());
		values.put("saturday", armDisarm.getSaturday());
		values.put("sunday", armDisarm.getSunday());
		return db.update("DB_ArmDisarm", values, "username=? and number=?",
				new String[] { armDisarm.getUsername(), String.valueOf(armDisarm.getNum()) });
	}

	// select
	public ArmDisarm findOne(ArmDisarm armDisarmP) {
		Cursor cursor = db.rawQuery("select * from DB_ArmDisarm where username=? and number=?;",
				new String[] { String.valueOf(armDisarmP.getUsername()), String.valueOf(armDisarmP.getNum()) });
		// A fresh object is filled, unlike getArea; the argument only supplies the key.
		ArmDisarm armDisarm = new ArmDisarm();
		if (cursor.moveToFirst()) {
			armDisarm.setNum(cursor.getInt(1));
			armDisarm.setUsername(cursor.getString(2));
			armDisarm.setOpentime(cursor.getString(3));
			armDisarm.setClosetime(cursor.getString(4));
			armDisarm.setMonday(cursor.getString(5));
			armDisarm.setTuesday(cursor.getString(6));
			armDisarm.setWednesday(cursor.getString(7));
			armDisarm.setThursday(cursor.getString(8));
			armDisarm.setFriday(cursor.getString(9));
			armDisarm.setSaturday(cursor.getString(10));
			armDisarm.setSunday(cursor.getString(11));
		} else {
			armDisarm = null;
		}
		cursor.close();
		return armDisarm;
	}

	// reset
	public int delete(ArmDisarm armDisarm) {
		ContentValues values = new ContentValues();
		values.put("number", armDisarm.getNum());
		values.put("username", armDisarm.getUsername());
		// The reset keeps the row but blanks both times and turns every day off. The "0" strings
		// are stored as 0 because the day columns have integer affinity.
		values.put("opentime", "");
		values.put("closetime", "");
		values.put("monday", "0");
		values.put("tuesday", "0");
		values.put("wednesday", "0");
		values.put("thursday", "0");
		values.put("friday", "0");
		values.put("saturday", "0");
		values.put("sunday", "0");
		return db.update("DB_ArmDisarm", values, "username=? and number=?",
				new String[] { armDisarm.getUsername(), String.valueOf(armDisarm.getNum()) });
	}

	// insert
	public long saveNetCenterNum(NetCenterNum center) {
		ContentValues values = new ContentValues();
		values.put("number", center.getNum());
		values.put("username", center.getUsername());
		values.put("telephone", center.getTelephone());
		// Returns the new row id, or -1 on failure. Nothing here stops a second row with the same
		// username and number.
		return db.insert("DB_NetCenterNum", null, values);
	}

	// update
	public int updateNetCenterNum(NetCenterNum center) {
		ContentValues values = new ContentValues();
		values.put("telephone", center.getTelephone());
		return db.update("DB_NetCenterNum", values, "username=? and number=?",
				new String[] { center.getUsername(), String.valueOf(center.getNum()) });
	}

	// clear
	public int deleteNetCenterNum(NetCenterNum center) {
		ContentValues values = new ContentValues();
		// Like the other clear methods, this blanks the telephone but leaves the slot row in
		// place.
		values.put("telephone", "");
		return db.update("DB_NetCenterNum", values, "username=? and number=?",
				new String[] { center.getUsername(), String.valueOf(center.getNum()) });
	}

	// select
	public List<NetCenterNum> findNetCenterNums(String username) {
		Cursor cursor = db.rawQuery("select * from DB_NetCenterNum where username = ?;",
				new String[] { String.valueOf(username) });
		List<NetCenterNum> list = new ArrayList<NetCenterNum>();
		if (cursor.moveToFirst()) {
			do {
				NetCenterNum center = new NetCenterNum();
				// Indexes follow DB_NetCenterNum: 1 number, 2 username, 3 telephone.
				center.setNum(cursor.getInt(1));
				center.setUsername(cursor.getString(2));
				center.setTelephone(cursor.getString(3));
				list.add(center);
			} while (cursor.moveToNext());
		} else {
			list = null;
		}
		cursor.close();
		return list;
	}

	// update
	public int updateCid(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("CID", baseSet.getCID());
		return db.update("DB_BaseSet", values, "username=?", new String[] { baseSet.getUsername() });
	}


	// select
	public List<BaseSet> getBaseSets() {
		// Lists every user, with no filter.
		Cursor cursor = db.rawQuery("select * from DB_BaseSet", null);
		List<BaseSet> list = new ArrayList<BaseSet>();
		if (cursor.moveToFirst()) {
			do {
				BaseSet baseSet = new BaseSet();
				// Only username, hostnum and hostpass are filled; the delays, CID and illegal stay
				// unset on these beans.
				baseSet.setUsername(cursor.getString(1));
				baseSet.setHostnum(cursor.getString(2));
				baseSet.setHostpass(cursor.getString(3));
				list.add(baseSet);
			} while (cursor.moveToNext());
		} else {
			// Null, not an empty list, when no user has been saved.
			list = null;
		}
		cursor.close();
		return list;
	}

}
