package com.selbenix.moudle.g19.model;

/**
 * One row of DB_Telecontroller, as AppDatabase reads it; all values are text. One remote control:
 * status "1" sound / "0" silent. Arguments in the order AppDatabase passes them.
 */
public class TelecontrolRecord {
	private String num;
	private String status;
	private String username;

	public TelecontrolRecord(String num, String status, String username) {
		this.num = num;
		this.status = status;
		this.username = username;
	}

	public String getStatus() {
		return status;
	}
}
