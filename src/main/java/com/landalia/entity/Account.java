package com.landalia.entity;

/**
 * The camera account cloud's account of this app: its user ID, the two P2P login codes and the
 * session, as the account login gave them.
 */
public class Account {
	public String userId = "";
	public String loginCode1 = "";
	public String loginCode2 = "";
	public String sessionId = "";
	public String phone = "";
	public String email = "";
	public String countryCode = "";
}
