package com.selbenix.moudle.g19.model;

/**
 * One row of DB_Timing, as AppDatabase reads it; all values are text. One appliance timer: socket "1"-"20", time "HH:mm" or "", each day "1" on / "0" off, switch "1" turns the socket on / "0" off.
 * Arguments in the order AppDatabase passes them.
 */
public class Timing {
	private String timeNum;
	private String socket;
	private String time;
	private String monday;
	private String tuesday;
	private String wednesday;
	private String thursday;
	private String friday;
	private String saturday;
	private String sunday;
	private String username;
	private String switchState;

	public Timing(String timeNum, String socket, String time, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday, String username, String switchState) {
		this.timeNum = timeNum;
		this.socket = socket;
		this.time = time;
		this.monday = monday;
		this.tuesday = tuesday;
		this.wednesday = wednesday;
		this.thursday = thursday;
		this.friday = friday;
		this.saturday = saturday;
		this.sunday = sunday;
		this.username = username;
		this.switchState = switchState;
	}

	public String getSocket() {
		return socket;
	}

	public String getTime() {
		return time;
	}

	public String getMonday() {
		return monday;
	}

	public String getTuesday() {
		return tuesday;
	}

	public String getWednesday() {
		return wednesday;
	}

	public String getThursday() {
		return thursday;
	}

	public String getFriday() {
		return friday;
	}

	public String getSaturday() {
		return saturday;
	}

	public String getSunday() {
		return sunday;
	}

	public String getSwitch() {
		return switchState;
	}
}
