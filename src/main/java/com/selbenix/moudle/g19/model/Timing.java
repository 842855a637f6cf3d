package com.selbenix.moudle.g19.model;

/**
 * One row of DB_Timing, as AppDatabase reads it; all values are text. One appliance timer: socket
 * "1"-"20", switch "1" turns the socket on / "0" off. Arguments in the order AppDatabase passes
 * them.
 */
public class Timing extends WeekTiming {
	private String socket;
	private String switchState;

	public Timing(String timeNum, String socket, String time, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday, String username, String switchState) {
		super(time, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
		this.socket = socket;
		this.switchState = switchState;
	}

	public String getSocket() {
		return socket;
	}

	public String getSwitch() {
		return switchState;
	}
}
