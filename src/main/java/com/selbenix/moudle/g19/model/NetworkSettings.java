/*
 * Holds one user's network options as strings, with fields matching the DB_Add columns in order;
 * username has no setter, so only the full constructor sets it, while every other field can be
 * changed afterwards.
 */
package com.selbenix.moudle.g19.model;

public class NetworkSettings {
	/**
	 * Corresponds to the usernameString column that DB_Add, like every table except DB_User, uses
	 * to tie a row to a user.
	 */
	private String username;
	private String networkSwitch;
	private String networkPoint;
	private String networkIp;
	private String networkPort;
	private String networkAccount;
	
	/**
	 * These three follow the network fields in DB_Add column order as illegal_switch, unline_item
	 * and unline_linkable.
	 */
	private String illegalSwitch;
	private String unlineItem;
	private String unlineLinkable;
	
	/**
	 * Leaves all fields null, username included, and no setter can fill username later.
	 */
	public NetworkSettings() {
		super();
	}

	/**
	 * Arguments are stored as given, without checks, so null or empty strings pass straight
	 * through.
	 */
	public NetworkSettings(String username, String networkSwitch, String networkPoint, String networkIp,
			String networkPort, String networkAccount, String illegalSwitch,
			String unlineItem, String unlineLinkable) {
		super();
		this.username = username;
		this.networkSwitch = networkSwitch;
		this.networkPoint = networkPoint;
		this.networkIp = networkIp;
		this.networkPort = networkPort;
		this.networkAccount = networkAccount;
		this.illegalSwitch = illegalSwitch;
		this.unlineItem = unlineItem;
		this.unlineLinkable = unlineLinkable;
	}

	public String getUsername() {
		return username;
	}

	
	public void setNetworkSwitch(String networkSwitch) {
		this.networkSwitch = networkSwitch;
	}
	public String getNetworkSwitch() {
		return networkSwitch;
	}


	public void setNetworkPoint(String networkPoint) {
		this.networkPoint = networkPoint;
	}
	public String getNetworkPoint() {
		return networkPoint;
	}


	public void setNetworkIp(String networkIp) {
		this.networkIp = networkIp;
	}
	public String getNetworkIp() {
		return networkIp;
	}


	public void setNetworkPort(String networkPort) {
		this.networkPort = networkPort;
	}
	public String getNetworkPort() {
		return networkPort;
	}


	public void setNetworkAccount(String networkAccount) {
		this.networkAccount = networkAccount;
	}
	public String getNetworkAccount() {
		return networkAccount;
	}


	public void setIllegalSwitch(String illegalSwitch) {
		this.illegalSwitch = illegalSwitch;
	}
	public String getIllegalSwitch() {
		return illegalSwitch;
	}


	public void setUnlineItem(String unlineItem) {
		this.unlineItem = unlineItem;
	}
	public String getUnlineItem() {
		return unlineItem;
	}


	public void setUnlineLinkable(String unlineLinkable) {
		this.unlineLinkable = unlineLinkable;
	}
	public String getUnlineLinkable() {
		return unlineLinkable;
	}
	

}
