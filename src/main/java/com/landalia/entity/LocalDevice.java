package com.landalia.entity;

import java.net.InetAddress;

/**
 * A camera that answered the LAN search.
 */
public class LocalDevice {
	public String contactId;
	public String name;
	public int type;
	/** 1 a password is set, 0 none yet; other values an access-point camera. */
	public int contactFlag;
	public int rtspFlag;
	public InetAddress address;

	public int getFlag() {
		return contactFlag;
	}
}
