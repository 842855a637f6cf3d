package com.selbenix.moudle.g19.model;

/**
 * One row of DB_RFID, as AppDatabase reads it; all values are text. One RFID tag's options: disarm
 * "1" means the tag disarms, "0" that it arms; notice "1" sends an SMS notice. Arguments in the
 * order AppDatabase passes them.
 */
public class AlarmState {
	private String rfidNum;
	private String disarm;
	private String notice;
	private String username;

	public AlarmState(String rfidNum, String disarm, String notice, String username) {
		this.rfidNum = rfidNum;
		this.disarm = disarm;
		this.notice = notice;
		this.username = username;
	}

	public String getDisarm() {
		return disarm;
	}

	public String getNotice() {
		return notice;
	}
}
