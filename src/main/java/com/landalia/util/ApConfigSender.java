package com.landalia.util;

/**
 * Joins the phone to an AP camera's Wi-Fi and back. The joining calls come with the AP camera
 * screens; the P2P service tells it of each network connection.
 */
public class ApConfigSender {
	private static ApConfigSender instance;

	public static synchronized ApConfigSender getInstance() {
		if (instance == null) {
			instance = new ApConfigSender();
		}
		return instance;
	}

	/**
	 * Called when a network connects; no join is pending until the AP camera screens start one.
	 */
	public void onNetworkConnected() {
	}
}
