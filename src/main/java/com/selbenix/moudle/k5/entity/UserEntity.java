/*
 * Plain data holder for a user's password and zone settings, each with a companion key string,
 * plus an enabled flag; it has no logic beyond getters and setters.
 */
package com.selbenix.moudle.k5.entity;

public class UserEntity {

	private String pwd;
	private String pwdKey;
	private String zone;
	private String zoneStr;
	private String zoneKey;
	/**
	 * A primitive, so it reads false until setEnable is called.
	 */
	private boolean enable;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * The key fields are reached through underscore-style accessors (getPwd_key, setPwd_key,
	 * getZone_key, setZone_key), not camelCase ones, so callers must use these names.
	 */
	public String getPwd_key() {
		return pwdKey;
	}

	public void setPwd_key(String pwdKey) {
		this.pwdKey = pwdKey;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZoneStr() {
		return zoneStr;
	}

	public void setZoneStr(String zoneStr) {
		this.zoneStr = zoneStr;
	}

	public String getZone_key() {
		return zoneKey;
	}

	public void setZone_key(String zoneKey) {
		this.zoneKey = zoneKey;
	}
}
