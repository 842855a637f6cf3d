/*
 * Stand-in for the P2P camera SDK's home-key listener (the SDK can't be had here).
 */
package com.p2p.core.utils;

public interface OnHomePressedListener {

	void onHomePressed();

	void onHomeLongPressed();
}
