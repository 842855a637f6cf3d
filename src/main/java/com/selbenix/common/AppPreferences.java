/*
 * Persists app settings and device labels in SharedPreferences. One "set" file holds account,
 * login, push and third-party token data, and one file per device model holds names for sockets,
 * zones, sensors, remotes and scenes. Per-user keys are prefixed with the uid, which is read again
 * on every call, so the uid must be stored before those values are used, and changing it switches
 * to another user's values. Device keys append the device id and a slot number. Getters fall back
 * to localized formatted defaults when nothing is stored.
 */
package com.selbenix.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.Locale;

public class AppPreferences {

    /**
     * settingsPrefs holds the general and account data. Each other handle holds the labels for one
     * device model, so the same device id and slot can carry separate names in each file.
     */
    private SharedPreferences w1Prefs, w2Prefs, settingsPrefs, w18Prefs, w19Prefs, k7Prefs, k5Prefs, wp6Prefs, wm7Prefs, wm522Prefs;
    private final String usernameKey = "username"; // for remembering
    // username
    // between sessions
    private final String passwordKey = "password";
    private final String tokenKey = "token";
    private final String uidKey = "uid";
    /**
     * Held so getters can resolve string resources for their default labels on each call.
     */
    private Context context;
    private String[] sensorTypeNames;

    public AppPreferences(Context context) {
        this.context = context;
        // Every handle is opened once here and reused by all getters and setters for the object's
        // lifetime.
        settingsPrefs = context.getApplicationContext().getSharedPreferences("set", Context.MODE_PRIVATE);

        w1Prefs = context.getSharedPreferences("name_w1", Context.MODE_PRIVATE);
        w2Prefs = context.getSharedPreferences("name_w2", Context.MODE_PRIVATE);
        w18Prefs = context.getSharedPreferences("name_w18", Context.MODE_PRIVATE);
        w19Prefs = context.getSharedPreferences("name_w19", Context.MODE_PRIVATE);
        k7Prefs = context.getSharedPreferences("name_k7", Context.MODE_PRIVATE);
        k5Prefs = context.getSharedPreferences("name_k5", Context.MODE_PRIVATE);
        wp6Prefs = context.getSharedPreferences("name_wp6", Context.MODE_PRIVATE);

        wm7Prefs = context.getSharedPreferences("name_wm7", Context.MODE_PRIVATE);
        wm522Prefs = context.getSharedPreferences("name_wm522", Context.MODE_PRIVATE);

        if ("W2".equals("WP7")) {
            sensorTypeNames = context.getResources().getStringArray(
                    R.array.sensor_types);
        }
    }

    public void setOpenApiDomain(String str) {
        // Uses apply, which writes to disk in the background. Most setters below use commit, which
        // blocks until the write finishes.
        settingsPrefs.edit().putString("openAPIDomain", str).apply();
    }

    public String getOpenApiDomain() {
        // Returns the built-in default domain until another domain has been saved.
        return settingsPrefs.getString("openAPIDomain", "api.gizwits.com");
    }

    /**
     * 清理已登录用户信息
     */
    public void clearAccount() {
        // Clears uid, token and password only. The username survives, so getUsername still returns
        // the last name entered. Values stored under the old uid prefix stay in the files and
        // reappear if that uid is stored again.
        setUid("");
        setToken("");
        setPassword("");
    }

    /**
     * 配置记录上次输入用户名
     *
     * @param str
     */
    public void setUsername(String str) {
        settingsPrefs.edit().putString(usernameKey, str).commit();
    }

    /**
     * 获取上次登录用户名
     */
    public String getUsername() {

        return settingsPrefs.getString(usernameKey, "");
    }

    public void setRememberedAccount(String str) {
        // The key is the current username itself, so each username keeps its own value.
        // setUsername must run first, or the value is stored under the previous name.
        settingsPrefs.edit().putString(getUsername(), str).commit();

    }

    /**
     * When no value has been stored for the current username, returns the username cut at its
     * first "@". For example, "abc@xyz" yields "abc", while "abc" is returned unchanged.
     */
    public String getRememberedAccount() {
        String username = getUsername();
        if (username.contains("@")) {
            int end = username.indexOf("@");
            username = username.substring(0, end);
        }
        return settingsPrefs.getString(getUsername(), username);
    }

    /**
     * Caller-chosen keys share the settings file with the fixed keys used by this class, so a name
     * such as "token" would replace that value.
     */
    public void setString(String name, String str) {
        settingsPrefs.edit().putString(name, str).commit();
    }

    public String getString(String str) {
        return settingsPrefs.getString(str, "");
    }

    /**
     * 配置记录上次密码
     *
     * @param str
     */
    public void setPassword(String str) {
        settingsPrefs.edit().putString(passwordKey, str).commit();
    }

    /**
     * 获取上次登录密码
     */
    public String getPassword() {
        return settingsPrefs.getString(passwordKey, "");
    }

    /**
     * 配置记录上次token
     *
     * @param str
     */
    public void setToken(String str) {
        settingsPrefs.edit().putString(tokenKey, str).commit();
    }

    /**
     * 获取上次token
     */
    public String getToken() {
        return settingsPrefs.getString(tokenKey, "");
    }

    /**
     * 配置记录上次uid
     *
     * @param str
     */
    public void setUid(String str) {
        settingsPrefs.edit().putString(uidKey, str).commit();
    }

    /**
     * 获取上次uid
     */
    public String getUid() {
        return settingsPrefs.getString(uidKey, "");
    }

    /**
     * The uid is prepended with no separator: uid "42" and name "abc" give the key "42abc".
     * setDevicePassword writes through this method, using the device id as the name.
     */
    public void setUserString(String name, String str) {
        settingsPrefs.edit().putString(getUid() + name, str).commit();
    }

    public String getUserString(String str) {
        // An unset value reads back as "123456", not as an empty string.
        return settingsPrefs.getString(getUid() + str, "123456");
    }

    /**
     * 修改推送开关状态
     *
     * @param isenable
     */
    public void setPushEnabled(boolean isenable) {
        settingsPrefs.edit().putBoolean("push", isenable).commit();
    }

    /**
     * 获取上次推送状态，默认打开
     */
    public boolean isPushEnabled() {
        return settingsPrefs.getBoolean("push", true);
    }

    /**
     * 修改推送语音开关状态
     *
     * @param isenable
     */
    public void setPushVoiceEnabled(boolean isenable) {
        settingsPrefs.edit().putBoolean("pushVoice", isenable).commit();
    }

    /**
     * 获取上次推送语音状态，默认关闭
     */
    public boolean isPushVoiceEnabled() {
        return settingsPrefs.getBoolean("pushVoice", false);
    }

    /**
     * 设置最新日志已读时间
     *
     * @param time
     */
    public void setLastReadTime(long time) {
        // Stored per uid, so each account keeps its own read time.
        settingsPrefs.edit().putLong(getUid() + "lastReadTime", time).commit();
    }

    /**
     * 获取最新日志已读时间
     */
    public long getLastReadTime() {
        // Returns 0 until a time has been stored for the current uid.
        return settingsPrefs.getLong(getUid() + "lastReadTime", 0);

    }

    /**
     * 获取最新日志记录时间
     */
    public long getLastLogTime() {
        // Returns 0 until a value has been stored under the uid-prefixed "_LastLogTime_" key.
        return settingsPrefs.getLong(getUid() + "_LastLogTime_", 0);

    }

    /**
     * 设置qq令牌过期时间
     *
     * @param time
     */
    public void setQqTokenExpiryTime(long time) {
        settingsPrefs.edit().putLong("QQAccessTokenExpiryTime", time).commit();
    }

    /**
     * 获取qq令牌过期时间
     */
    public long getQqTokenExpiryTime() {
        return settingsPrefs.getLong("QQAccessTokenExpiryTime", 0);

    }

    /**
     * 配置记录qq令牌
     */
    public void setQqToken(String qqToken, String qqOpenID) {
        // Each put is committed on its own, so the token and the open id are two separate
        // synchronous writes rather than one.
        settingsPrefs.edit().putString("QQToken", qqToken).commit();
        settingsPrefs.edit().putString("QQOpenID", qqOpenID).commit();
    }

    /**
     * 获取qq令牌
     */
    public String getQqToken() {
        return settingsPrefs.getString("QQToken", "");
    }

    /**
     * 获取qq用户id
     */
    public String getQqOpenId() {
        return settingsPrefs.getString("QQOpenID", "");
    }

    /**
     * 配置记录微信令牌
     */
    public void setWxToken(String wxToken, String wxOpenID) {
        settingsPrefs.edit().putString("WXToken", wxToken).commit();
        // Stored without a uid prefix, so these values are shared by every account on the phone
        // until they are overwritten.
        settingsPrefs.edit().putString("WXOpenID", wxOpenID).commit();
    }

    /**
     * 配置记录微信刷新令牌
     */
    public void setWxRefreshToken(String refreshToken) {
        settingsPrefs.edit().putString("WXRefreshToken", refreshToken).commit();
    }

    /**
     * 获取微信刷新令牌
     */
    public String getWxRefreshToken() {
        return settingsPrefs.getString("WXRefreshToken", "");
    }

    /**
     * 获取微信令牌
     */
    public String getWxToken() {
        return settingsPrefs.getString("WXToken", "");
    }

    /**
     * 获取微信用户id
     */
    public String getWxOpenId() {
        return settingsPrefs.getString("WXOpenID", "");
    }

    /**
     * 设置wx令牌过期时间
     *
     * @param time
     */
    public void setWxTokenExpiryTime(long time) {
        settingsPrefs.edit().putLong("WXAccessTokenExpiryTime", time).commit();
    }

    /**
     * 获取wx令牌过期时间
     */
    public long getWxTokenExpiryTime() {
        return settingsPrefs.getLong("WXAccessTokenExpiryTime", 0);
    }

    /**
     * 设置wx刷新令牌过期时间
     *
     * @param time
     */
    public void setWxRefreshTokenExpiryTime(long time) {
        settingsPrefs.edit().putLong("WXRefreshTokenExpiryTime", time).commit();
    }

    /**
     * 获取wx刷新令牌过期时间
     */
    public long getWxRefreshTokenExpiryTime() {
        return settingsPrefs.getLong("WXRefreshTokenExpiryTime", 0);
    }

    /**
     * 设置登录类型
     *
     * @param type
     */
    public void setLoginType(int type) {
        // Read back by getLoginType, which returns -1 until a type has been stored.
        settingsPrefs.edit().putInt("LoginType", type).commit();
    }

    /**
     * 获取登录类型，未设置时为-1
     */
    public int getLoginType() {
        return settingsPrefs.getInt("LoginType", -1);
    }

    /**
     * 设置微信用户信息
     */
    public void setWxUserInfo(String wxNickName, String wxImageUrl) {
        settingsPrefs.edit().putString("WXNickName", wxNickName).commit();
        settingsPrefs.edit().putString("WXImageUrl", wxImageUrl).commit();
    }

    /**
     * 获取微信用户名
     */
    public String getWxNickName() {
        return settingsPrefs.getString("WXNickName", "");
    }

    /**
     * 设置qq用户信息
     */
    public void setQqUserInfo(String qqNickName, String qqImageUrl) {
        settingsPrefs.edit().putString("QQNickName", qqNickName).commit();
        settingsPrefs.edit().putString("QQImageUrl", qqImageUrl).commit();
    }

    /**
     * 获取qq用户名
     */
    public String getQqNickName() {
        return settingsPrefs.getString("QQNickName", "");
    }

    /**
     * 获取百度设备Id
     */
    public String getBdcId() {
        return settingsPrefs.getString("BDCID", "");
    }

    /**
     * 设置极光设备Id
     */
    public void setJPushCid(String cid) {
        settingsPrefs.edit().putString("JPushCID", cid).commit();
    }

    /**
     * 获取极光设备Id
     */
    public String getJPushCid() {
        return settingsPrefs.getString("JPushCID", "");

    }

    /**
     * 设置极光别名状态
     */
    public void setJPushAlias(boolean isSetted) {
        settingsPrefs.edit().putBoolean("JPushAlias", isSetted).commit();
    }

    /**
     * 获取极光别名状态
     */
    public boolean isJPushAlias() {
        return settingsPrefs.getBoolean("JPushAlias", false);

    }

    /**
     * 设置昵称
     *
     * @param nickname
     */
    public void setNickname(String nickname) {
        // Uid-prefixed, so the nickname belongs to the account that is stored at the time of the
        // call.
        settingsPrefs.edit().putString(getUid() + "nickname", nickname).commit();
    }

    /**
     * 获取昵称
     */
    public String getNickname() {
        return settingsPrefs.getString(getUid() + "nickname", "");
    }

    /**
     * 获取APP昵称，布撤防时发给设备，未设置昵称时为登录用户名
     */
    public String getAppPetName() {
        String petName = getNickname();
        // An empty stored nickname is treated as unset, so the username is used instead.
        if (petName.length() == 0) {
            petName = getUsername();
        }
        return petName;
    }

    /**
     * 获取手机号，手机号注册的账号以手机号为用户名登录
     */
    public String getPhoneNumber() {
        return getUsername();
    }

    /**
     * 保存Wi-Fi密码，配置设备时按Wi-Fi名称自动填入
     *
     * @param ssid
     * @param password
     */
    public void saveWifiPassword(String ssid, String password) {
        // The key is "WifiPassword" followed by the SSID with no uid prefix, so a saved password
        // is shared by all accounts. Saving again under the same SSID replaces the old value.
        settingsPrefs.edit().putString("WifiPassword" + ssid, password).commit();
    }

    /**
     * 获取Wi-Fi密码，未保存时为空
     */
    public String getWifiPassword(String ssid) {
        return settingsPrefs.getString("WifiPassword" + ssid, "");
    }

    /**
     * 保存设备密码，与setUserString(did, ...)是同一个键
     *
     * @param did
     * @param password
     */
    public void setDevicePassword(String did, String password) {
        // Uses the same uid + did key as setUserString, so each account stores its own password
        // for a device.
        setUserString(did, password);
    }

    /**
     * 获取设备密码，未保存或不足4位时为出厂密码123456（四位密码的设备取前4位1234）
     */
    public String getDevicePassword(String did) {
        // An unset value already reads as "123456" from getUserString. Any stored value shorter
        // than 4 characters is also replaced by "123456": "12" returns "123456", while "1234" is
        // returned unchanged.
        String password = getUserString(did);
        if (password.length() < 4) {
            return "123456";
        }
        return password;
    }

    public void setSocketName(String did, int location, String name) {
        // Key layout is uid + did + "socketName" + slot with no separators. For example, uid "7",
        // did "D1" and slot 3 give "7D1socketName3".
        w1Prefs.edit()
                .putString(getUid() + did + "socketName" + location, name)
                .commit();
    }

    public String getSocketName(String did, int location) {
        // When nothing is stored, formats socket_format with the slot number, so slot 3 gets that
        // template filled with 3.
        return w1Prefs.getString(getUid() + did + "socketName" + location,
                String.format(context.getString(R.string.socket_format), location));

    }

    public void setZoneName(String did, int location, String name) {
        w1Prefs.edit()
                .putString(getUid() + did + "zoneName" + location, name)
                .commit();
    }

    public String getZoneName(String did, int location) {
        // The default zone label is fangqu_num formatted with the slot number.
        return w1Prefs.getString(getUid() + did + "zoneName" + location,
                String.format(context.getString(R.string.fangqu_num), location));

    }

    public void setSensorName(String did, int location, int type, String name) {
        // The location and type are appended one after the other with nothing between them.
        w1Prefs.edit()
                .putString(getUid() + did + "sensorName" + location + type, name)
                .commit();
    }

    public String getSensorName(String did, int location, int type) {
        // The default label is formatted from the sensor type, not the location, so unnamed
        // sensors of the same type share one default label.
        return w1Prefs.getString(getUid() + did
                        + "sensorName" + location + type,
                String.format(context.getString(R.string.tanceqii_num), type));

    }

    public void setW2SocketName(String did, int location, String name) {
        // Same key layout as the socket names above but in the W2 file, so W1 and W2 names for the
        // same device id never overwrite each other.
        w2Prefs.edit()
                .putString(getUid() + did + "socketName" + location, name)
                .commit();
    }

    public String getW2SocketName(String did, int location) {
        return w2Prefs.getString(getUid() + did + "socketName" + location,
                String.format(context.getString(R.string.socket_format), location));

    }

    public void setW2ZoneName(String did, int location, String name) {
        w2Prefs.edit()
                .putString(getUid() + did + "zoneName" + location, name)
                .commit();
    }

    public String getW2ZoneName(String did, int location) {
        return w2Prefs.getString(getUid() + did + "zoneName" + location,
                String.format(context.getString(R.string.fangqu_num), location));

    }

    public void setW18ZoneName(String did, int location, String name) {
        // W18 keeps only zone names, in its own file, under the same key layout as the other
        // models.
        w18Prefs.edit()
                .putString(getUid() + did + "zoneName" + location, name)
                .commit();
    }

    public String getW18ZoneName(String did, int location) {
        return w18Prefs.getString(getUid() + did + "zoneName" + location,
                String.format(context.getString(R.string.fangqu_num), location));

    }

    public void setW19SocketName(String did, int location, String name) {
        w19Prefs.edit()
                .putString(getUid() + did + "socketName" + location, name)
                .commit();
    }

    public String getW19SocketName(String did, int location) {
        return w19Prefs.getString(getUid() + did + "socketName" + location,
                String.format(context.getString(R.string.socket_format), location));

    }

    public void setW19ZoneName(String did, int location, String name) {
        w19Prefs.edit()
                .putString(getUid() + did + "zoneName" + location, name)
                .commit();
    }

    public String getW19ZoneName(String did, int location) {
        return w19Prefs.getString(getUid() + did + "zoneName" + location,
                String.format(context.getString(R.string.fangqu_num), location));

    }

    public void setK7SocketName(String did, int location, String name) {
        // K7 socket and zone names follow the same layout in the K7 file.
        k7Prefs.edit()
                .putString(getUid() + did + "socketName" + location, name)
                .commit();
    }

    public String getK7SocketName(String did, int location) {
        return k7Prefs.getString(getUid() + did + "socketName" + location,
                String.format(context.getString(R.string.socket_format), location));

    }

    public void setK7ZoneName(String did, int location, String name) {
        k7Prefs.edit()
                .putString(getUid() + did + "zoneName" + location, name)
                .commit();
    }

    public String getK7ZoneName(String did, int location) {
        return k7Prefs.getString(getUid() + did + "zoneName" + location,
                String.format(context.getString(R.string.fangqu_num), location));

    }

    public void setWp6Scene(String did, int location, String str) {
        // Scene data is stored as an opaque string per slot under the "Scene" key, separate from
        // the scene names saved under "SceneName".
        wp6Prefs.edit().putString(getUid() + did + "Scene" + location, str)
                .commit();
    }

    public String getWp6Scene(String did, int location) {
        // Unset scenes read back as a string of ten '0' characters rather than an empty string.
        return wp6Prefs.getString(getUid() + did + "Scene" + location,
                "0000000000");
    }

    public void setWp6Remote(String did, int location, String str) {
        wp6Prefs.edit().putString(getUid() + did + "Remote" + location, str)
                .commit();
    }

    public String getWp6Remote(String did, int location) {
        // Unset remotes read back as an empty string.
        return wp6Prefs.getString(getUid() + did + "Remote" + location, "");
    }

    public void setWp6Sensor(String did, int location, String str) {
        // Uses apply, unlike the neighbouring setters, so the call returns before the value
        // reaches disk.
        wp6Prefs.edit().putString(getUid() + did + "Sensor" + location, str)
                .apply();
    }

    /**
     * List position i maps to slot i + 1, and the entry's value indexes the sensor_types array,
     * whose item is formatted with the slot number. For example, [2, 11, 0] writes slot 1 from
     * item 2, skips slot 2 and writes slot 3 from item 0. Skipped slots keep any name already
     * saved. A value outside the array's range throws before apply runs, so nothing from the batch
     * is saved.
     */
    public void setWp6Sensors(String did, ArrayList<Integer> list) {

        // All puts go into one editor, so the whole list is saved by the single apply after the
        // loop.
        SharedPreferences.Editor editor = wp6Prefs.edit();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != 11) {
                editor.putString(
                        getUid() + did + "Sensor" + (i + 1),
                        String.format(Locale.US, context.getResources().getStringArray(R.array.sensor_types)[list.get(i)], (i + 1)));
            }
        }
        editor.apply();
    }

    public String getWp6Sensor(String did, int location) {
        return wp6Prefs.getString(getUid() + did + "Sensor" + location, "");
    }

    public void setWp6SceneName(String did, int location, String str) {
        wp6Prefs.edit().putString(getUid() + did + "SceneName" + location, str)
                .commit();
    }

    public String getWp6SceneName(String did, int location) {
        // Slots 1, 2 and 3 each have their own default name. Any other slot, including 0 or a
        // negative number, falls back to the model_sleep default.
        if (location == 1) {
            return wp6Prefs
                    .getString(getUid() + did + "SceneName" + location,
                            context.getString(R.string.model_hone));
        } else if (location == 2) {
            return wp6Prefs
                    .getString(getUid() + did + "SceneName" + location,
                            context.getString(R.string.model_out));

        } else if (location == 3) {
            return wp6Prefs
                    .getString(getUid() + did + "SceneName" + location,
                            context.getString(R.string.model_getup));
        } else {
            return wp6Prefs
                    .getString(getUid() + did + "SceneName" + location,
                            context.getString(R.string.model_sleep));
        }
    }

    public void setK5SocketName(String did, int location, String name) {
        // K5 stores four kinds of labels in one file, and their distinct key words ("socketName",
        // "zoneName", "remoteName", "UserName") keep them from colliding.
        k5Prefs.edit()
                .putString(getUid() + did + "socketName" + location, name)
                .commit();
    }

    public String getK5SocketName(String did, int location) {
        return k5Prefs.getString(getUid() + did + "socketName" + location,
                String.format(context.getString(R.string.socket_format), location));

    }

    public void setK5ZoneName(String did, int location, String name) {
        k5Prefs.edit()
                .putString(getUid() + did + "zoneName" + location, name)
                .commit();
    }

    public String getK5ZoneName(String did, int location) {
        return k5Prefs.getString(getUid() + did + "zoneName" + location,
                String.format(context.getString(R.string.fangqu_num), location));

    }

    public void setK5RemoteName(String did, int location, String name) {
        k5Prefs.edit()
                .putString(getUid() + did + "remoteName" + location, name)
                .commit();
    }

    public String getK5RemoteName(String did, int location) {
        // The default remote label is remote_num_str formatted with the slot number.
        return k5Prefs.getString(getUid() + did + "remoteName" + location,
                String.format(context.getString(R.string.remote_num_str), location));
    }

    public void setK5UserName(String did, int location, String name) {
        k5Prefs.edit()
                .putString(getUid() + did + "UserName" + location, name)
                .commit();
    }

    public String getK5UserName(String did, int location) {
        // The default user label is user_format formatted with the slot number.
        return k5Prefs.getString(getUid() + did + "UserName" + location,
                String.format(context.getString(R.string.user_format), location));

    }

    public void setWm7RemoteName(String did, int location, String name) {
        // The key uses capitalised "RemoteName", the same key word as in the WM522 file, but the
        // two live in different files.
        wm7Prefs.edit()
                .putString(getUid() + did + "RemoteName" + location, name)
                .commit();
    }

    public String getWm7RemoteName(String did, int location) {
        return wm7Prefs.getString(getUid() + did
                        + "RemoteName" + location,
                String.format(context.getString(R.string.remote_format), location));

    }

    /**
     * index plays the same role as location in the getter, so the two must be given the same value
     * to meet.
     */
    public void setWm7DoorBellName(String did, int index, String name) {
        wm7Prefs.edit()
                .putString(getUid() + did + "DoorBellName" + index, name)
                .commit();
    }

    public String getWm7DoorBellName(String did, int location) {
        return wm7Prefs.getString(getUid() + did
                        + "DoorBellName" + location,
                String.format(context.getString(R.string.sensor_format), location));
    }

    public void setWm522RemoteName(String did, int location, String name) {
        // WM522 keeps remote, PIR, door, sensor and custom zone names in one file, each under its
        // own key word.
        wm522Prefs.edit()
                .putString(getUid() + did + "RemoteName" + location, name)
                .commit();
    }

    public String getWm522RemoteName(String did, int location) {
        return wm522Prefs.getString(getUid() + did
                        + "RemoteName" + location,
                String.format(context.getString(R.string.remotes_format), location));

    }

    public void setWm522PirName(String did, int location, String name) {
        wm522Prefs.edit()
                .putString(getUid() + did + "PirName" + location, name)
                .commit();
    }

    public String getWm522PirName(String did, int location) {
        // Unnamed PIRs get pirs_format filled with the slot number.
        return wm522Prefs.getString(getUid() + did + "PirName" + location,
                String.format(context.getString(R.string.pirs_format), location));

    }

    public void setWm522DoorName(String did, int location, String name) {
        wm522Prefs.edit()
                .putString(getUid() + did + "DoorName" + location, name)
                .commit();
    }

    public String getWm522DoorName(String did, int location) {
        // Unnamed doors get doors_format filled with the slot number.
        return wm522Prefs.getString(getUid() + did + "DoorName" + location,
                String.format(context.getString(R.string.doors_format), location));

    }

    public void setWm522SensorName(String did, int location, String name) {
        wm522Prefs.edit()
                .putString(getUid() + did + "SensorName" + location, name)
                .commit();
    }

    public String getWm522SensorName(String did, int location) {
        // Unnamed sensors get sensors_format filled with the slot number.
        return wm522Prefs.getString(getUid() + did + "SensorName" + location,
                String.format(context.getString(R.string.sensors_format), location));

    }

    public void setCustomZoneName(String did, int location, String name) {
        // Custom zone names are stored in the WM522 file, under the uid + did + "CustomZoneName" +
        // slot key.
        wm522Prefs.edit()
                .putString(getUid() + did + "CustomZoneName" + location, name)
                .commit();
    }

    public String getCustomZoneName(String did, int location) {
        return wm522Prefs.getString(getUid() + did + "CustomZoneName"
                        + location,
                String.format(context.getString(R.string.format_doorbell_custom), location));

    }
}
