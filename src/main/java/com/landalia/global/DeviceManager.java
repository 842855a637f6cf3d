package com.landalia.global;

/**
 * The camera account's cameras: the saved ones and those found on the LAN. So far it holds the
 * members the P2P service and the status poller call; the saved cameras, the LAN search results
 * and the P2P requests that refresh them come with the camera screens.
 */
public class DeviceManager {
	private static DeviceManager instance;

	/**
	 * Replaces the shared instance, so a new account starts with a new manager.
	 */
	public DeviceManager() {
		instance = this;
	}

	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	/**
	 * Asks the P2P server for the saved cameras' online state. The saved cameras and that request
	 * come with the camera screens; until then there is none to ask for.
	 */
	public void updateOnlineState() {
	}

	/**
	 * Searches the LAN for cameras. The search (com.p2p.discovery) starts here once the camera
	 * screens bring the list it fills; until then nothing is sent.
	 */
	public void searchLanDevices() {
	}

	/**
	 * Asks the saved cameras whether new firmware is out; until the camera screens bring them there
	 * is none to ask.
	 */
	public void checkDeviceUpdate() {
	}
}
