/*
 * Stand-in for the P2P camera SDK's handler of answers to the client's requests (see P2PClient in
 * this folder): the password check, a camera's defence state and the cameras' online state.
 */
package com.p2p.core;

public interface P2PResultHandler {

	/** 9997 right password, 9999 wrong password (9998 retry, 9996 no permission). */
	void onCheckPassword(String contactId, int result);

	/** 0 disarmed, 1 armed, 3 wrong password, 4 no answer (the camera is offline). */
	void onGetDefenceState(String contactId, int state);

	/** 1 online, 0 offline, for each camera asked about. */
	void onFriendsState(String[] contactIds, int[] states);
}
