/*
 * Stand-in for the P2P camera SDK's client (its native P2P engine and servers can't be had here).
 * Login is checked against the in-memory AccountCloud (network/ in this folder): it succeeds with
 * the codes of the account's current session. Only the members the app's built code calls are
 * here; the camera calls, whose answers go to the handlers given to init, are not yet.
 */
package com.p2p.core;

import com.p2p.core.network.AccountCloud;

import android.content.Context;

public class P2PClient {

	private static P2PClient instance;

	private Context context;
	private P2PEventHandler eventHandler;
	private P2PResultHandler resultHandler;
	private String userId;

	private P2PClient() {
	}

	public static synchronized P2PClient getInstance() {
		if (instance == null) {
			instance = new P2PClient();
		}
		return instance;
	}

	/** Keeps the context and the handlers that events from cameras and answers to requests go to. */
	public synchronized void init(Context context, P2PEventHandler eventHandler, P2PResultHandler resultHandler) {
		this.context = context.getApplicationContext();
		this.eventHandler = eventHandler;
		this.resultHandler = resultHandler;
	}

	/** Connects as the account with the login codes its account-cloud login gave. */
	public synchronized boolean login(String userId, int code1, int code2) {
		AccountCloud cloud = AccountCloud.current();
		if (cloud != null && cloud.checkLoginCodes(userId, code1, code2)) {
			this.userId = userId;
			return true;
		}
		return false;
	}

	public synchronized void logout() {
		userId = null;
	}

	/** The account the client is connected as, or null. */
	public synchronized String getUserId() {
		return userId;
	}
}
