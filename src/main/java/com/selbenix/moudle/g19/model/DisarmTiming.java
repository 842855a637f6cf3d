package com.selbenix.moudle.g19.model;

/**
 * One row of DB_DisarmTiming, as AppDatabase reads it; all values are text. One timed arm/disarm
 * slot: arm "1" arms / "0" disarms. Arguments in the order AppDatabase passes them.
 */
public class DisarmTiming extends WeekTiming {
	private String arm;

	public DisarmTiming(String num, String time, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday, String arm, String username) {
		super(time, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
		this.arm = arm;
	}

	public String getArm() {
		return arm;
	}
}
