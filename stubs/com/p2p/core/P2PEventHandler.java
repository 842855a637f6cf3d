/*
 * Stand-in for the P2P camera SDK's handler of events that cameras send (see P2PClient in this
 * folder): a camera's receipt of data sent to it.
 */
package com.p2p.core;

public interface P2PEventHandler {

	/** 9997 the camera received the data sent with this sequence number, 9998 it is offline. */
	void onMessageAck(String msgFlag, int result);
}
