package com.selbenix.moudle.g19.model;

/**
 * One row of DB_RFIDMess, as AppDatabase reads it; all values are text. One RFID tag's name.
 * Arguments in the order AppDatabase passes them.
 */
public class RfidMess {
	private String rfidNum;
	private String content;
	private String username;

	public RfidMess(String rfidNum, String content, String username) {
		this.rfidNum = rfidNum;
		this.content = content;
		this.username = username;
	}

	public String getContent() {
		return content;
	}
}
