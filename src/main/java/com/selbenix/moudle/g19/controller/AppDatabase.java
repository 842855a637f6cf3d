/*
 * Stores per-user settings in a local SQLite database, with one table for each kind of setting and
 * the owning user name written into every row. Each data method gets a database from the shared
 * helper, runs one insert, update, delete or select, and closes the database before it returns, so
 * no connection stays open between calls. Rows are found by user name, and for most tables also by
 * an item number that is stored as text, so callers usually query first and then choose update or
 * insert. An update that matches no row changes nothing and reports no error. Single-row queries
 * map the first match into a model object and return null when nothing matches.
 */
package com.selbenix.moudle.g19.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbenix.moudle.g19.model.AlarmState;
import com.selbenix.moudle.g19.model.Defence;
import com.selbenix.moudle.g19.model.DefenceMess;
import com.selbenix.moudle.g19.model.DisarmTiming;
import com.selbenix.moudle.g19.model.NetworkSettings;
import com.selbenix.moudle.g19.model.NumberEntry;
import com.selbenix.moudle.g19.model.RfidMess;
import com.selbenix.moudle.g19.model.Socket;
import com.selbenix.moudle.g19.model.TelecontrolRecord;
import com.selbenix.moudle.g19.model.Timing;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase {

    /**
     * Every method gets its database from this helper and closes it again before returning, so the
     * class keeps no database handle in a field.
     */
    private DatabaseHelper dbHelper;

    /**
     * The context goes straight to the helper and is not kept by this class.
     */
    public AppDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    //网络配置
    public long insertNetworkConfig(NetworkSettings networkSettings) {
        // Holds the row id from SQLiteDatabase.insert, which is -1 when the row could not be
        // added; the caller gets this value unchanged.
        long add;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("usernameString", networkSettings.getUsername());
        values.put("network_switch", networkSettings.getNetworkSwitch());
        values.put("network_point", networkSettings.getNetworkPoint());
        values.put("network_ip", networkSettings.getNetworkIp());
        values.put("network_port", networkSettings.getNetworkPort());
        values.put("network_account", networkSettings.getNetworkAccount());
        values.put("illegal_switch", networkSettings.getIllegalSwitch());
        values.put("unline_item", networkSettings.getUnlineItem());
        values.put("unline_linkable", networkSettings.getUnlineLinkable());
        // Nothing here checks for an existing row with the same user name, so calling this twice
        // for one user can leave two rows unless the table forbids it; queryNetworkConfig then
        // reads only the first of them.
        add = db.insert("DB_Add", null, values);
        db.close();
        return add;
    }

    public NetworkSettings queryNetworkConfig(String username) {
        // Looks the row up by user name alone, since this table stores no item number.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_Add where usernameString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username});
        // moveToFirst is false for an empty result, which falls through to the null return; when
        // several rows match, only the first is read.
        if (cursor.moveToFirst()) {
            // Every column is read with getString, so switches and port numbers come back in the
            // text form they were stored in, and the caller must parse them.
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String networkSwitch = cursor.getString(cursor.getColumnIndex("network_switch"));
            String networkPoint = cursor.getString(cursor.getColumnIndex("network_point"));
            String networkIp = cursor.getString(cursor.getColumnIndex("network_ip"));
            String networkPort = cursor.getString(cursor.getColumnIndex("network_port"));
            String networkAccount = cursor.getString(cursor.getColumnIndex("network_account"));
            String illegalSwitch = cursor.getString(cursor.getColumnIndex("illegal_switch"));
            String unlineItem = cursor.getString(cursor.getColumnIndex("unline_item"));
            String unlineLinkable = cursor.getString(cursor.getColumnIndex("unline_linkable"));
            // The cursor and the database are closed on this path and again on the not-found path
            // below, so both branches release them before returning.
            cursor.close();
            db.close();
            return new NetworkSettings(usernameString, networkSwitch, networkPoint, networkIp, networkPort, networkAccount, illegalSwitch, unlineItem, unlineLinkable);
        }
        cursor.close();
        db.close();
        return null;
    }

    public void updateNetworkConfig(NetworkSettings networkSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The user name is only the match key and is never rewritten; if no row exists yet, the
        // statement changes nothing, so insertNetworkConfig must have run first.
        String sql = "update DB_Add set network_switch=?, network_point=?, network_ip=?, network_port=?, " +
                "network_account=?, illegal_switch=?, unline_item=?, unline_linkable=? where usernameString=?";
        // Arguments follow the placeholder order of the statement: eight values to set, then the
        // user name last for the where clause.
        db.execSQL(sql, new Object[]{networkSettings.getNetworkSwitch(), networkSettings.getNetworkPoint(),
                networkSettings.getNetworkIp(), networkSettings.getNetworkPort(), networkSettings.getNetworkAccount(),
                networkSettings.getIllegalSwitch(), networkSettings.getUnlineItem(), networkSettings.getUnlineLinkable(),
                networkSettings.getUsername()});
        db.close();
    }

    public void deleteNetworkConfig(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every network row of the user in one statement, so duplicate rows left by
        // repeated inserts are cleared together.
        String sql = "delete from DB_Add where usernameString=?";
        db.execSQL(sql, new Object[]{username});
        db.close();
    }

    //用户
    public long insertUser(UserSettings userSettings) {
        // Only the user name, host number and password come from the argument; every other column
        // starts from the fixed defaults below, and queryUser returns those defaults until an
        // update method changes them.
        long add;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userString", userSettings.getUser());
        values.put("hostnumString", userSettings.getHostNum());
        values.put("passwordString", userSettings.getPassword());
        // The defaults are all strings, and the flag-like columns use "0" and "1", so the code
        // that reads them compares text, not booleans.
        values.put("delaycallString", "0");
        values.put("delayarmString", "0");
        // Date and time start as empty strings rather than NULL, so queryUser returns "" for them
        // until updateUserDateTime writes real values.
        values.put("dateString", "");
        values.put("timeString", "");
        values.put("soundvolumeString", "5");
        values.put("callvolumeString", "5");
        values.put("calltimelengthString", "1");
        values.put("vibrateString", "1");
        values.put("userpassworString", "1234");
        values.put("administratorpasswordString", "123456");
        values.put("cIDnumString", "0000");
        values.put("unupdownloadBoolean", "1");
        values.put("disarmingBoolean", "0");
        values.put("armingBoolean", "0");
        values.put("stayBoolean", "0");
        values.put("nonoticeString", "1");
        values.put("armnoticeBoolean", "0");
        values.put("disarmimgnoticeBoolean", "0");
        values.put("staynoticeBoolean", "0");
        values.put("messreplyBoolean", "1");
        // Returns the new row id, or -1 if SQLiteDatabase could not insert the row.
        add = db.insert("DB_User", null, values);
        db.close();
        return add;
    }

    /**
     * Removes only the DB_User row; the network, socket, telephone, message, RFID, remote, timing
     * and defence tables keep their rows for this name until their own delete methods run.
     */
    public void deleteUser(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from DB_User where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    /**
     * This and the single-column updates that follow each write one field from the passed settings
     * into the row that matches its user name, and leave every other column as stored.
     */
    public void updateUserHostNum(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_User set hostnumString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getHostNum(), userSettings.getUser()});
        db.close();
    }

    public UserSettings queryUser(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_User where userString=?";
        // Calling toString on the user name throws NullPointerException when the name is null,
        // before any query runs.
        Cursor cursor = db.rawQuery(sql, new String[]{userSettings.getUser().toString()});
        // Only the first matching row is mapped; an unknown user name gives null.
        if (cursor.moveToFirst()) {
            String userString = cursor.getString(cursor.getColumnIndex("userString"));
            String hostnumString = cursor.getString(cursor.getColumnIndex("hostnumString"));
            String passwordString = cursor.getString(cursor.getColumnIndex("passwordString"));
            String cIDnumString = cursor.getString(cursor.getColumnIndex("cIDnumString"));
            String delaycallString = cursor.getString(cursor.getColumnIndex("delaycallString"));
            String delayarmString = cursor.getString(cursor.getColumnIndex("delayarmString"));
            String dateString = cursor.getString(cursor.getColumnIndex("dateString"));
            String timeString = cursor.getString(cursor.getColumnIndex("timeString"));
            String soundvolumeString = cursor.getString(cursor.getColumnIndex("soundvolumeString"));
            String callvolumeString = cursor.getString(cursor.getColumnIndex("callvolumeString"));
            String calltimelengthString = cursor.getString(cursor.getColumnIndex("calltimelengthString"));
            String vibrateString = cursor.getString(cursor.getColumnIndex("vibrateString"));
            String userpassworString = cursor.getString(cursor.getColumnIndex("userpassworString"));
            String administratorpasswordString = cursor.getString(cursor.getColumnIndex("administratorpasswordString"));
            String unupdownloadBoolean = cursor.getString(cursor.getColumnIndex("unupdownloadBoolean"));
            String disarmingBoolean = cursor.getString(cursor.getColumnIndex("disarmingBoolean"));
            String armingBoolean = cursor.getString(cursor.getColumnIndex("armingBoolean"));
            String stayBoolean = cursor.getString(cursor.getColumnIndex("stayBoolean"));
            String nonoticeString = cursor.getString(cursor.getColumnIndex("nonoticeString"));
            String armnoticeBoolean = cursor.getString(cursor.getColumnIndex("armnoticeBoolean"));
            String disarmimgnoticeBoolean = cursor.getString(cursor.getColumnIndex("disarmimgnoticeBoolean"));
            String staynoticeBoolean = cursor.getString(cursor.getColumnIndex("staynoticeBoolean"));
            String messreplyBoolean = cursor.getString(cursor.getColumnIndex("messreplyBoolean"));
            cursor.close();
            db.close();
            // Arguments follow the UserSettings constructor order, not the read order above:
            // cIDnumString is read fourth but passed fourteenth, after the two password columns.
            return new UserSettings(userString, hostnumString, passwordString, delaycallString, delayarmString, dateString, timeString, soundvolumeString, callvolumeString, calltimelengthString, vibrateString, userpassworString, administratorpasswordString, cIDnumString, unupdownloadBoolean, disarmingBoolean, armingBoolean, stayBoolean, nonoticeString, armnoticeBoolean, disarmimgnoticeBoolean, staynoticeBoolean, messreplyBoolean);
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Builds one UserSettings for each DB_User row from the user name alone, so the other fields
     * of the listed objects are not filled here; an empty table gives an empty list, not null.
     */
    public List<UserSettings> listUsers() {
        List<UserSettings> list = new ArrayList<UserSettings>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_User";
        Cursor cursor = db.rawQuery(sql, null);
        // A fresh cursor sits before the first row, so moveToNext visits every row, the first one
        // included, and stops at the end.
        while (cursor.moveToNext()) {
            String userString = cursor.getString(cursor.getColumnIndex("userString"));
            UserSettings userSettings = new UserSettings(userString);
            list.add(userSettings);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void updateUserDateTime(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Date and time are written together, so the caller must set both; a null date or time is
        // bound as NULL and overwrites the stored value.
        String sql = "update DB_User set dateString=?,timeString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getDate(), userSettings.getTime(), userSettings.getUser()});
        db.close();
    }

    public void updateUserCidNum(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes the cIDnumString column, which insertUser filled with its default, for the row of
        // this user.
        String sql = "update DB_User set cIDnumString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getCidNum(), userSettings.getUser()});
        db.close();
    }

    public void updateUserPassword(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes the userpassworString column, not passwordString; updatePassword below writes the
        // other column, which comes from getPassword.
        String sql = "update DB_User set userpassworString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getUserPassword(), userSettings.getUser()});
        db.close();
    }

    public void updatePassword(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes passwordString, the column that insertUser fills from getPassword.
        String sql = "update DB_User set passwordString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getPassword(), userSettings.getUser()});
        db.close();
    }

    public void updateDelayCall(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes only delaycallString; delayarmString has its own method below.
        String sql = "update DB_User set delaycallString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getDelayCall(), userSettings.getUser()});
        db.close();
    }

    public void updateDelayArm(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_User set delayarmString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getDelayArm(), userSettings.getUser()});
        db.close();
    }

    /**
     * Writes calltimelengthString, which insertUser defaults to "1".
     */
    public void updateCallTimeLength(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_User set calltimelengthString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getCallTimeLength(), userSettings.getUser()});
        db.close();
    }

    /**
     * Sound volume and call volume are separate columns, each defaulting to "5" at insert, and
     * each has its own update method.
     */
    public void updateSoundVolume(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_User set soundvolumeString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getSoundVolume(), userSettings.getUser()});
        db.close();
    }

    public void updateCallVolume(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_User set callvolumeString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getCallVolume(), userSettings.getUser()});
        db.close();
    }

    public void updateVibrate(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes vibrateString, which insertUser defaults to "1".
        String sql = "update DB_User set vibrateString=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getVibrate(), userSettings.getUser()});
        db.close();
    }

    public void updateMessReply(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes messreplyBoolean, which insertUser defaults to "1".
        String sql = "update DB_User set messreplyBoolean=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getMessReply(), userSettings.getUser()});
        db.close();
    }

    public void updateArmingFlags(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Four flags change in one statement, so the caller must pass all four in the settings
        // object, including any it did not mean to change, or they are overwritten.
        String sql = "update DB_User set unupdownloadBoolean=?,disarmingBoolean=?,armingBoolean=?,stayBoolean=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getUnUpDownload(), userSettings.getDisarming(), userSettings.getArming(), userSettings.getStay(), userSettings.getUser()});
        db.close();
    }

    public void updateNoticeFlags(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The placeholder order here is no-notice, disarm, stay, arm, and the argument array
        // follows the same order; keep the two lists aligned when editing either one.
        String sql = "update DB_User set nonoticeString=?,disarmimgnoticeBoolean=?,staynoticeBoolean=?,armnoticeBoolean=? where userString=?";
        db.execSQL(sql, new Object[]{userSettings.getNoNotice(), userSettings.getDisarmNotice(), userSettings.getStayNotice(), userSettings.getArmNotice(), userSettings.getUser()});
        db.close();
    }

    //插座
    public Socket querySocket(int socketNum, String username) {
        // The socket number is turned into text for the match, so socket 3 is found only if its
        // socketNumString was stored as "3", which is how insertSocket writes it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_Socket where usernameString=? and socketNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(socketNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String socketNumString = cursor.getString(cursor.getColumnIndex("socketNumString"));
            String isOpenBoolean = cursor.getString(cursor.getColumnIndex("isOpenBoolean"));
            cursor.close();
            db.close();
            // The Socket constructor takes the number, the open flag and then the user name, which
            // differs from the order the columns are read.
            return new Socket(socketNumString, isOpenBoolean, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    public void updateSocketOpen(int socketNum, String username, String isOpen) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A socket with no row yet is not created here; insertSocket must run first, or the open
        // state is lost.
        String sql = "update DB_Socket set isOpenBoolean=? where usernameString=? and socketNumString=?";
        db.execSQL(sql, new Object[]{isOpen, username, String.valueOf(socketNum)});
        db.close();
    }

    public void insertSocket(int socketNum, String username, String isOpen) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Uses raw SQL through execSQL instead of ContentValues, so no row id comes back, and the
        // caller cannot tell from the return whether the row was added.
        String sql = "insert into DB_Socket(socketNumString,isOpenBoolean,usernameString) values (?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(socketNum), isOpen, username});
        db.close();
    }

    public void deleteSockets(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clears every socket row of the user in one statement.
        String sql = "delete from DB_Socket where usernameString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //电话本
    public NumberEntry queryTelephone(int telephoneNum, String username) {
        // Telephone entries are found by user name and slot number; only the first match is
        // returned.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_Telephone where usernameString=? and telephoneNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(telephoneNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String telephoneNumString = cursor.getString(cursor.getColumnIndex("telephoneNumString"));
            String telephoneString = cursor.getString(cursor.getColumnIndex("telephoneString"));
            String callTelephonBoolean = cursor.getString(cursor.getColumnIndex("callTelephonBoolean"));
            String rFIDNoticeBoolean = cursor.getString(cursor.getColumnIndex("rFIDNoticeBoolean"));
            String callMessBoolean = cursor.getString(cursor.getColumnIndex("callMessBoolean"));
            String cIDBoolean = cursor.getString(cursor.getColumnIndex("cIDBoolean"));
            cursor.close();
            db.close();
            // NumberEntry receives the slot number first and the user name last, the reverse of
            // the order in which they are read.
            return new NumberEntry(telephoneNumString, telephoneString, callTelephonBoolean, rFIDNoticeBoolean, callMessBoolean, cIDBoolean, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * The int parameter named telephoneNumString is the slot number and is converted to text for
     * the match; in the array the user name comes before the slot, as in the where clause.
     */
    public void updateTelephone(String telephoneString, String callTelephonBoolean, String rFIDNoticeBoolean, String callMessBoolean, String cIDBoolean, String username, int telephoneNumString) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_Telephone set telephoneString=?,callTelephonBoolean=?,rFIDNoticeBoolean=?,callMessBoolean=?,cIDBoolean=?" +
                "where usernameString=? and telephoneNumString=?";
        // Five values to set, then user and slot: seven arguments for seven placeholders.
        db.execSQL(sql, new Object[]{telephoneString, callTelephonBoolean, rFIDNoticeBoolean, callMessBoolean, cIDBoolean, username, String.valueOf(telephoneNumString)});
        db.close();
    }

    /**
     * The parameter order differs from updateTelephone: here the slot number comes first and the
     * user name last, so callers switching between the two must reorder their arguments.
     */
    public void insertTelephone(int telephoneNumString, String telephoneString, String callTelephonBoolean, String rFIDNoticeBoolean, String callMessBoolean, String cIDBoolean, String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into DB_Telephone(telephoneNumString,telephoneString,callTelephonBoolean,rFIDNoticeBoolean,callMessBoolean,cIDBoolean,usernameString) values (?,?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(telephoneNumString), telephoneString, callTelephonBoolean, rFIDNoticeBoolean, callMessBoolean, cIDBoolean, username});
        db.close();
    }

    /**
     * Performs the same delete as deleteTelephonesByUser further down, but takes the name from a
     * UserSettings instead of a string.
     */
    public void deleteTelephones(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from DB_Telephone where usernameString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //防区报警信息
    public DefenceMess queryDefenceMess(int defenceNum, String username) {
        // Reads the message text stored for one defence number of the user; a missing row gives
        // null.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_Mess where usernameString=? and defenceNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(defenceNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String defenceNumString = cursor.getString(cursor.getColumnIndex("defenceNumString"));
            String defenceMessString = cursor.getString(cursor.getColumnIndex("defenceMessString"));
            cursor.close();
            db.close();
            return new DefenceMess(defenceNumString, defenceMessString, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    public void updateDefenceMess(int defenceNum, String mess, String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Changes only the message text; a defence number with no row stays missing until
        // insertDefenceMess runs.
        String sql = " update DB_Mess set defenceMessString=? where usernameString=? and defenceNumString=?";
        db.execSQL(sql, new Object[]{mess, username, String.valueOf(defenceNum)});
        db.close();
    }

    public void insertDefenceMess(int defenceNum, String mess, String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The number is stored as text so that later lookups, which bind it with String.valueOf,
        // match it exactly.
        String sql = "insert into DB_Mess(defenceNumString,defenceMessString,usernameString) values (?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(defenceNum), mess, username});
        db.close();
    }

    public void deleteDefenceMess(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clears every defence message of the user in one statement.
        String sql = "delete from DB_Mess where usernameString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //RFID报警信息
    public RfidMess queryRfidMess(int rfidNum, String username) {
        // RFID messages are looked up by user and RFID number in their own table, apart from the
        // RFID flags kept in DB_RFID.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_RFIDMess where usernameString=? and RFIDNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(rfidNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String RFIDNumString = cursor.getString(cursor.getColumnIndex("RFIDNumString"));
            String messString = cursor.getString(cursor.getColumnIndex("messString"));
            cursor.close();
            db.close();
            return new RfidMess(RFIDNumString, messString, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Only the message text changes; nothing is written when no row matches the user and number.
     */
    public void updateRfidMess(int rfidNum, String mess, String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = " update DB_RFIDMess set messString=? where usernameString=? and RFIDNumString=?";
        db.execSQL(sql, new Object[]{mess, username, String.valueOf(rfidNum)});
        db.close();
    }

    public void insertRfidMess(int rfidNum, String mess, String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes the number, message and user name in that column order, matching the argument
        // array.
        String sql = "insert into DB_RFIDMess(RFIDNumString,messString,usernameString) values (?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(rfidNum), mess, username});
        db.close();
    }

    public void deleteRfidMess(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clears every RFID message row of the user in one statement.
        String sql = "delete from DB_RFIDMess where usernameString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //设防解防通知RFID
    public AlarmState queryRfid(int rfidNum, String username) {
        // Each RFID number here holds two flags; AlarmState receives the number, the disarming
        // flag, the notice flag and then the user name.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_RFID where usernameString=? and rFIDNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(rfidNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String rFIDNumString = cursor.getString(cursor.getColumnIndex("rFIDNumString"));
            String isDisarmingBoolean = cursor.getString(cursor.getColumnIndex("isDisarmingBoolean"));
            String isNoticeBoolean = cursor.getString(cursor.getColumnIndex("isNoticeBoolean"));
            cursor.close();
            db.close();
            return new AlarmState(rFIDNumString, isDisarmingBoolean, isNoticeBoolean, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Both flags are written as given; the number becomes text to match the String.valueOf lookups
     * in queryRfid and updateRfid.
     */
    public void insertRfid(int rfidNum, String isDisarmingBoolean, String isNoticeBoolean, String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into DB_RFID(rFIDNumString,isDisarmingBoolean,isNoticeBoolean," +
                "usernameString) values (?,?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(rfidNum), isDisarmingBoolean, isNoticeBoolean, username});
        db.close();
    }

    /**
     * Both flags are overwritten together, so a caller changing one must pass the current value of
     * the other.
     */
    public void updateRfid(int rfidNum, String isDisarmingBoolean, String isNoticeBoolean, String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = " update DB_RFID set isDisarmingBoolean=?, isNoticeBoolean=? where usernameString=? and rFIDNumString=?";
        db.execSQL(sql, new Object[]{isDisarmingBoolean, isNoticeBoolean, username, String.valueOf(rfidNum)});
        db.close();
    }

    public void deleteRfids(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every RFID flag row of the user in one statement.
        String sql = "delete from DB_RFID where usernameString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //遥控器
    public TelecontrolRecord queryTelecontroller(int telecontrollerNum, String username) {
        // Remote entries hold one sound flag per number and user; only the first match is
        // returned.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_Telecontroller where usernameString=? and telecontrollerNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(telecontrollerNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String telecontrollerNumString = cursor.getString(cursor.getColumnIndex("telecontrollerNumString"));
            String isSoundBoolean = cursor.getString(cursor.getColumnIndex("isSoundBoolean"));
            cursor.close();
            db.close();
            return new TelecontrolRecord(telecontrollerNumString, isSoundBoolean, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * The parameters arrive as number, user, flag, but the statement binds the flag first, so the
     * array reorders them to flag, user, number.
     */
    public void updateTelecontroller(int telecontrollerNum, String username, String isSound) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_Telecontroller set isSoundBoolean=? where usernameString=? and telecontrollerNumString=?";
        db.execSQL(sql, new Object[]{isSound, username, String.valueOf(telecontrollerNum)});
        db.close();
    }

    /**
     * Same parameter order as updateTelecontroller, so a caller can pass identical arguments to
     * either after deciding through the query.
     */
    public void insertTelecontroller(int telecontrollerNum, String username, String isSound) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into DB_Telecontroller(telecontrollerNumString,isSoundBoolean,usernameString) values (?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(telecontrollerNum), isSound, username});
        db.close();
    }

    public void deleteTelecontrollers(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from DB_Telecontroller where usernameString=?";
        // Clears every remote row of the user in one statement.
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //设防解防定时
    public DisarmTiming queryDisarmTiming(int disarmTimingNum, String username) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Timed entries are found by user and timing number; a number with no row gives null.
        String sql = "select * from DB_DisarmTiming where usernameString=? and disarmTimingNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(disarmTimingNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String disarmTimingNumString = cursor.getString(cursor.getColumnIndex("disarmTimingNumString"));
            String disarmTimingString = cursor.getString(cursor.getColumnIndex("disarmTimingString"));
            // The seven day flags come from the columns monBoolean through sunBoolean, each read
            // as text.
            String monBoolean = cursor.getString(cursor.getColumnIndex("monBoolean"));
            String tueBoolean = cursor.getString(cursor.getColumnIndex("tueBoolean"));
            String wedBoolean = cursor.getString(cursor.getColumnIndex("wedBoolean"));
            String thursBoolean = cursor.getString(cursor.getColumnIndex("thursBoolean"));
            String friBoolean = cursor.getString(cursor.getColumnIndex("friBoolean"));
            String saturBoolean = cursor.getString(cursor.getColumnIndex("saturBoolean"));
            String sunBoolean = cursor.getString(cursor.getColumnIndex("sunBoolean"));
            String isDisarmingBoolean = cursor.getString(cursor.getColumnIndex("isDisarmingBoolean"));
            cursor.close();
            db.close();
            // DisarmTiming receives the timing number, the time string, the seven day flags, the
            // disarming flag and then the user name.
            return new DisarmTiming(disarmTimingNumString, disarmTimingString, monBoolean, tueBoolean, wedBoolean, thursBoolean, friBoolean, saturBoolean, sunBoolean, isDisarmingBoolean, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    public void updateDisarmTiming(int disarmTimingNum, String username, String disarmTimingString, String monBoolean, String tueBoolean,
                                   String wedBoolean, String thursBoolean, String friBoolean, String saturBoolean, String sunBoolean, String isDisarmingBoolean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The number column is set to the same value it is matched on, so a row's timing number
        // never changes through this method.
        String sql = "update DB_DisarmTiming set disarmTimingNumString=? ,disarmTimingString=? " +
                ",monBoolean=? ,tueBoolean=? ,wedBoolean=? ,thursBoolean=? ,friBoolean=? ,saturBoolean=? ,sunBoolean=? ," +
                "isDisarmingBoolean=?where usernameString=? and disarmTimingNumString=?";
        // The number appears twice, once for the set clause and once for the where clause: twelve
        // arguments for twelve placeholders.
        db.execSQL(sql, new Object[]{String.valueOf(disarmTimingNum), disarmTimingString, monBoolean, tueBoolean, wedBoolean, thursBoolean, friBoolean, saturBoolean, sunBoolean, isDisarmingBoolean, username, String.valueOf(disarmTimingNum)});
        db.close();
    }

    public void insertDisarmTiming(int disarmTimingNum, String username, String disarmTimingString, String monBoolean, String tueBoolean,
                                   String wedBoolean, String thursBoolean, String friBoolean, String saturBoolean, String sunBoolean, String isDisarmingBoolean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Eleven columns are listed, and the eleven values in the array follow that order, with
        // the user name last.
        String sql = "insert into DB_DisarmTiming(disarmTimingNumString,disarmTimingString,monBoolean,tueBoolean," +
                "wedBoolean,thursBoolean,friBoolean,saturBoolean,sunBoolean,isDisarmingBoolean,usernameString) " +
                "values (?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(disarmTimingNum), disarmTimingString, monBoolean, tueBoolean, wedBoolean, thursBoolean, friBoolean, saturBoolean, sunBoolean, isDisarmingBoolean, username});
        db.close();
    }

    /**
     * Performs the same delete as deleteDisarmTimingsByUser further down, but takes the name from
     * a UserSettings.
     */
    public void deleteAllDisarmTimings(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from DB_DisarmTiming where usernameString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //插座定时
    public Timing queryTiming(int timeNum, String username) {
        // Rows are matched by timenumString, while the socket being controlled is a separate
        // socketNumString column, so the timing number and the socket number are independent
        // values.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_Timing where usernameString=? and timenumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(timeNum)});
        if (cursor.moveToFirst()) {
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String socketNumString = cursor.getString(cursor.getColumnIndex("socketNumString"));
            String timeString = cursor.getString(cursor.getColumnIndex("timeString"));
            String monBoolean = cursor.getString(cursor.getColumnIndex("monBoolean"));
            String tueBoolean = cursor.getString(cursor.getColumnIndex("tueBoolean"));
            String wedBoolean = cursor.getString(cursor.getColumnIndex("wedBoolean"));
            String thursBoolean = cursor.getString(cursor.getColumnIndex("thursBoolean"));
            String friBoolean = cursor.getString(cursor.getColumnIndex("friBoolean"));
            String saturBoolean = cursor.getString(cursor.getColumnIndex("saturBoolean"));
            String sunBoolean = cursor.getString(cursor.getColumnIndex("sunBoolean"));
            String isOpenBoolean = cursor.getString(cursor.getColumnIndex("isOpenBoolean"));
            cursor.close();
            db.close();
            // The timing number passed to Timing is the argument turned into text, not read from
            // the row; the two are equal, because timeNum 2 matches only a stored "2".
            return new Timing(String.valueOf(timeNum), socketNumString, timeString, monBoolean, tueBoolean, wedBoolean, thursBoolean, friBoolean, saturBoolean, sunBoolean, usernameString, isOpenBoolean);
        }
        cursor.close();
        db.close();
        return null;
    }

    public void updateTiming(int timeNum, String username, String socketNumString, String timeString, String monBoolean, String tueBoolean,
                             String wedBoolean, String thursBoolean, String friBoolean, String saturBoolean, String sunBoolean,
                             String isOpenBoolean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // As in updateDisarmTiming, timenumString is set to the value it is matched on, so only
        // the socket, time, day and open fields change.
        String sql = "update DB_Timing set timenumString=? ,socketNumString=? ,timeString=? " +
                ",monBoolean=? ,tueBoolean=? ,wedBoolean=? ,thursBoolean=? ,friBoolean=? ,saturBoolean=? ,sunBoolean=? ," +
                "isOpenBoolean=?where usernameString=? and timenumString=?";
        // Thirteen arguments for thirteen placeholders: the number, the socket, the time, seven
        // day flags and the open flag, then the user and the number for the where clause.
        db.execSQL(sql, new Object[]{String.valueOf(timeNum), socketNumString, timeString, monBoolean, tueBoolean, wedBoolean, thursBoolean, friBoolean, saturBoolean, sunBoolean, isOpenBoolean, username, String.valueOf(timeNum)});
        db.close();
    }

    public void insertTiming(int timeNum, String username, String socketNumString, String timeString, String monBoolean, String tueBoolean,
                             String wedBoolean, String thursBoolean, String friBoolean, String saturBoolean, String sunBoolean, String isOpenBoolean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Twelve columns with the open flag before the user name; the argument array keeps the
        // same order.
        String sql = "insert into DB_Timing(timenumString,socketNumString,timeString,monBoolean,tueBoolean," +
                "wedBoolean,thursBoolean,friBoolean,saturBoolean,sunBoolean,isOpenBoolean,usernameString) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(timeNum), socketNumString, timeString, monBoolean, tueBoolean, wedBoolean, thursBoolean, friBoolean, saturBoolean, sunBoolean, isOpenBoolean, username});
        db.close();
    }

    //防区列表
    public Defence queryDefence(int defenceNum, String username) {
        // Defence entries are found by user and defence number; only the first match is returned.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from DB_Defence where usernameString=? and defenceNumString=?";
        Cursor cursor = db.rawQuery(sql, new String[]{username, String.valueOf(defenceNum)});
        if (cursor.moveToFirst()) {
            String defenceNumString = cursor.getString(cursor.getColumnIndex("defenceNumString"));
            String usernameString = cursor.getString(cursor.getColumnIndex("usernameString"));
            String defenceTypeString = cursor.getString(cursor.getColumnIndex("defenceTypeString"));
            String callTypeString = cursor.getString(cursor.getColumnIndex("callTypeString"));
            String nOorNCBoolean = cursor.getString(cursor.getColumnIndex("nOorNCBoolean"));
            String isCallBoolean = cursor.getString(cursor.getColumnIndex("isCallBoolean"));
            cursor.close();
            db.close();
            // The Defence constructor takes the number, the two type strings, the two flags and
            // then the user name.
            return new Defence(defenceNumString, defenceTypeString, callTypeString, nOorNCBoolean, isCallBoolean, usernameString);
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Rewrites all four defence fields at once, so a caller changing one must pass the current
     * values of the other three.
     */
    public void updateDefence(int defenceNum, String username, String defenceTypeString, String callTypeString, String nOorNCBoolean, String isCallBoolean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update DB_Defence set defenceTypeString=? ,callTypeString=? ," +
                "nOorNCBoolean=? ,isCallBoolean=? where usernameString=? and defenceNumString=?";
        db.execSQL(sql, new Object[]{defenceTypeString, callTypeString, nOorNCBoolean, isCallBoolean, username, String.valueOf(defenceNum)});
        db.close();
    }

    /**
     * Takes the same parameters in the same order as updateDefence, so one call site can choose
     * between the two.
     */
    public void insertDefence(int defenceNum, String username, String defenceTypeString, String callTypeString, String nOorNCBoolean,
                              String isCallBoolean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into DB_Defence(defenceNumString,defenceTypeString,callTypeString," +
                "nOorNCBoolean,isCallBoolean,usernameString)" +
                "values (?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(defenceNum), defenceTypeString, callTypeString, nOorNCBoolean, isCallBoolean, username});
        db.close();
    }

    public void deleteDefences(UserSettings userSettings) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clears every defence row of the user in one statement.
        String sql = "delete from DB_Defence where usernameString=?";
        db.execSQL(sql, new Object[]{userSettings.getUser()});
        db.close();
    }

    //删除电话本
    public void deleteTelephone(int telephoneNumString, String usernameString) {
        // Removes one telephone slot; the where clause lists the number before the user, and the
        // arguments follow that order.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from DB_Telephone where telephoneNumString=? and usernameString=?";
        db.execSQL(sql, new Object[]{String.valueOf(telephoneNumString), usernameString});
        db.close();
    }

    public void deleteTelephonesByUser(String usernameString) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes all telephone slots of the user, like deleteTelephones but given the name as a
        // string.
        String sql = "delete from DB_Telephone where usernameString=?";
        db.execSQL(sql, new Object[]{usernameString});
        db.close();
    }

    //删除插座定时
    public void deleteTiming(int timenumString, String usernameString) {
        // Removes one timing entry; the int is converted to text so that it matches the form
        // insertTiming stored.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from DB_Timing where timenumString=? and usernameString=?";
        db.execSQL(sql, new Object[]{String.valueOf(timenumString), usernameString});
        db.close();
    }

    public void deleteTimingsByUser(String usernameString) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every timing entry of the user; no other method in this class deletes from
        // DB_Timing by user.
        String sql = "delete from DB_Timing where usernameString=?";
        db.execSQL(sql, new Object[]{usernameString});
        db.close();
    }

    //删除撤防定时
    public void deleteDisarmTiming(int disarmTimingNumString, String usernameString) {
        // Removes one disarm timing entry, matched by its number as text and by the user name.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from DB_DisarmTiming where disarmTimingNumString=? and usernameString=?";
        db.execSQL(sql, new Object[]{String.valueOf(disarmTimingNumString), usernameString});
        db.close();
    }

    public void deleteDisarmTimingsByUser(String usernameString) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every disarm timing entry of the user, like deleteAllDisarmTimings but given the
        // name as a string.
        String sql = "delete from DB_DisarmTiming where usernameString=?";
        db.execSQL(sql, new Object[]{usernameString});
        db.close();
    }
}
