/*
 * Host-wide settings for one username: host number, host password, the two delay values and one
 * more string. All values are kept as strings. The dialogs in this document each build a fresh
 * BaseSet holding only the username and the one field they change, then hand it to AreaStore, so
 * the other fields stay null.
 */
package com.selbenix.moudle.g18.bean;

public class BaseSet {
	private String username;
	private String hostnum;
	private String hostpass;
	private String delayarm;
	private String delaycall;
	private String cid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHostnum() {
		return hostnum;
	}

	public void setHostnum(String hostnum) {
		this.hostnum = hostnum;
	}

	public String getHostpass() {
		return hostpass;
	}

	public void setHostpass(String hostpass) {
		this.hostpass = hostpass;
	}

	public String getDelayarm() {
		return delayarm;
	}

	public void setDelayarm(String delayarm) {
		this.delayarm = delayarm;
	}

	public String getDelaycall() {
		return delaycall;
	}

	public void setDelaycall(String delaycall) {
		this.delaycall = delaycall;
	}

	/**
	 * Because the accessor is named with upper-case CID, JavaBeans introspection reports the
	 * property as "CID", not "cid".
	 */
	public String getCID() {
		return cid;
	}

	public void setCID(String cid) {
		this.cid = cid;
	}

}
