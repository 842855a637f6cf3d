/*
 * Stand-in for the P2P camera SDK's parsed registration answer (see ApiClient in this folder).
 */
package com.p2p.core.network;

public class RegisterResult {
	public String errorCode;
}
