/*
 * Stand-in for the P2P camera SDK's parsed login answer (see ApiClient in this folder).
 */
package com.p2p.core.network;

public class LoginResult {
	public String error_code;
	public String contactId;
	public String rCode1;
	public String rCode2;
	public String sessionId;
	public String phone;
	public String email;
	public String countryCode;
}
