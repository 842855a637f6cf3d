package com.landalia.data;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A camera saved for the camera account's user, with the state the P2P server last reported.
 */
public class Contact implements Serializable {
	public String contactId = "";
	public String contactName = "";
	public String contactPassword = "";
	/** The user the camera is saved for. */
	public String activeUser = "";
	public String wifiPassword = "";
	public int contactType;
	public int contactFlag;
	public int messageCount;
	public int rtspflag;
	/** 1 online, 0 offline, as the last friends-state answer said. */
	public int onLineState;
	/** The last defence state the camera answered, -1 while unknown. */
	public int defenceState = -1;
	public InetAddress ipadressAddress;
	/** Set while the user asked for the defence state, so its failure is shown to him. */
	public boolean isClickGetDefenceState;
	public boolean isConnectApWifi;

	public String getContactName() {
		return contactName;
	}
}
