/*
 * Stand-in for the P2P camera SDK's build settings: the device ids its LAN search answers to.
 */
package com.p2p.core.global;

public class Config {

	public static class Values {
		/** Device ids accepted from the LAN search; 0 accepts any device. */
		public static int[] buffer = { 0 };
	}
}
