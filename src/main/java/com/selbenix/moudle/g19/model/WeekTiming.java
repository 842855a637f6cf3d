package com.selbenix.moudle.g19.model;

/**
 * The time and weekday flags that an appliance timer (Timing) and a timed arm/disarm slot
 * (DisarmTiming) share: time "HH:mm" or "", each day "1" on / "0" off.
 */
public class WeekTiming {
	private String time;
	private String monday;
	private String tuesday;
	private String wednesday;
	private String thursday;
	private String friday;
	private String saturday;
	private String sunday;

	public WeekTiming(String time, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday) {
		this.time = time;
		this.monday = monday;
		this.tuesday = tuesday;
		this.wednesday = wednesday;
		this.thursday = thursday;
		this.friday = friday;
		this.saturday = saturday;
		this.sunday = sunday;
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
}
