/*
 * Stand-in for the P2P camera SDK's parsed account-info answer (see ApiClient in this folder).
 */
package com.p2p.core.network;

public class NetworkResult {
	public String resultCode;
	public String email;
	public String sessionId;
}
