/*
 * Stand-in for the P2P camera SDK's engine manager (the native engine can't be had here). The
 * engine starts for the account the P2PClient is connected as.
 */
package com.p2p.core.manager;

import com.p2p.core.P2PClient;

public class P2pManager {

	private static final String VERSION_NAME = "1.0";

	private static P2pManager instance;

	public static synchronized P2pManager getInstance() {
		if (instance == null) {
			instance = new P2pManager();
		}
		return instance;
	}

	public boolean init(String userId) {
		return userId != null && userId.equals(P2PClient.getInstance().getUserId());
	}

	public String getVersionName() {
		return VERSION_NAME;
	}

	public String getVersionDetail() {
		return "P2P engine stand-in, version " + VERSION_NAME;
	}
}
