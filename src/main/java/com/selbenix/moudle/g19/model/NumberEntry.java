package com.selbenix.moudle.g19.model;

/**
 * One row of DB_Telephone, as AppDatabase reads it; all values are text. One phone book slot: the
 * number and its flags "1"/"0" (call, RFID notice, SMS, CID). Arguments in the order AppDatabase
 * passes them.
 */
public class NumberEntry {
	private String slotNum;
	private String number;
	private String callNum;
	private String rfidNotice;
	private String callMess;
	private String cid;
	private String username;

	public NumberEntry(String slotNum, String number, String callNum, String rfidNotice, String callMess, String cid, String username) {
		this.slotNum = slotNum;
		this.number = number;
		this.callNum = callNum;
		this.rfidNotice = rfidNotice;
		this.callMess = callMess;
		this.cid = cid;
		this.username = username;
	}

	public String getNumber() {
		return number;
	}

	public String getCallNum() {
		return callNum;
	}

	public String getCallMess() {
		return callMess;
	}

	public String getRfidNotice() {
		return rfidNotice;
	}

	public String getCid() {
		return cid;
	}
}
