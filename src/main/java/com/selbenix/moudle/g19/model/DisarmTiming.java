package com.selbenix.moudle.g19.model;

/**
 * One row of DB_DisarmTiming, as AppDatabase reads it; all values are text. One timed arm/disarm slot: time "HH:mm" or "", each day "1" on / "0" off, arm "1" arms / "0" disarms.
 * Arguments in the order AppDatabase passes them.
 */
public class DisarmTiming {
	private String num;
	private String time;
	private String monday;
	private String tuesday;
	private String wednesday;
	private String thursday;
	private String friday;
	private String saturday;
	private String sunday;
	private String arm;
	private String username;

	public DisarmTiming(String num, String time, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday, String arm, String username) {
		this.num = num;
		this.time = time;
		this.monday = monday;
		this.tuesday = tuesday;
		this.wednesday = wednesday;
		this.thursday = thursday;
		this.friday = friday;
		this.saturday = saturday;
		this.sunday = sunday;
		this.arm = arm;
		this.username = username;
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

	public String getArm() {
		return arm;
	}
}
