/*
 * Stand-in for the P2P camera SDK's handler of events that cameras send (see P2PClient in this
 * folder): a camera's receipt of data sent to it, a camera's alarm,
 * an AP camera's answer to a new Wi-Fi password.
 */
package com.p2p.core;

public interface P2PEventHandler {

	/** 9997 the camera received the data sent with this sequence number, 9998 it is offline. */
	void onMessageAck(String msgFlag, int result);

	/** The camera alarmed; type is the alarm's kind (1 an external sensor, 2 motion, ...). */
	void onAlarm(String contactId, int type);

	/** 0 the AP camera took the new Wi-Fi password, else it refused it. */
	void onSetApWifiPassword(int result);
}
