package com.landalia.data;

/**
 * An alarm a camera sent to the camera account's user.
 */
public class AlarmRecord {
	public int id;
	public String deviceId;
	/** When it came, in milliseconds since 1970. */
	public long alarmTime;
	/** The alarm's kind as the camera sends it, e.g. 1 an external sensor, 2 motion. */
	public int alarmType;
	public String activeUser;
}
