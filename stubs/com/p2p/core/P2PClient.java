/*
 * Stand-in for the P2P camera SDK's client (its native P2P engine and servers can't be had here).
 * Login is checked against the in-memory AccountCloud (network/ in this folder): it succeeds with
 * the codes of the account's current session. The camera calls reach the cameras running in this
 * process (camera/LanCamera in this folder), as the P2P server would reach them anywhere; a camera
 * not running is offline. Their answers come on the main thread, to the handlers given to init.
 * Only the members the app's built code calls are here.
 */
package com.p2p.core;

import com.p2p.core.camera.LanCamera;
import com.p2p.core.network.AccountCloud;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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

	/** Asks the camera whether the password is its own; an offline camera gives no answer. */
	public void checkPassword(final String contactId, String password) {
		final LanCamera camera = LanCamera.find(contactId);
		if (camera != null) {
			final int result = camera.checkPassword(password);
			answer(new Runnable() {
				public void run() {
					resultHandler.onCheckPassword(contactId, result);
				}
			});
		}
	}

	public void getDefenceState(final String contactId, String password) {
		LanCamera camera = LanCamera.find(contactId);
		final int state = camera == null ? 4 : camera.getDefenceState(password);
		answer(new Runnable() {
			public void run() {
				resultHandler.onGetDefenceState(contactId, state);
			}
		});
	}

	public void getFriendsState(final String[] contactIds) {
		final int[] states = new int[contactIds.length];
		for (int i = 0; i < contactIds.length; i++) {
			states[i] = LanCamera.find(contactIds[i]) == null ? 0 : 1;
		}
		answer(new Runnable() {
			public void run() {
				resultHandler.onFriendsState(contactIds, states);
			}
		});
	}

	/** Sends data to the camera with the id dst; its receipt comes to the event handler. */
	public void sendData(int src, int dst, final int seq, byte[] data) {
		final int result = LanCamera.find(String.valueOf(dst)) == null ? 9998 : 9997;
		answer(new Runnable() {
			public void run() {
				eventHandler.onMessageAck(String.valueOf(seq), result);
			}
		});
	}

	private void answer(Runnable delivery) {
		new Handler(Looper.getMainLooper()).post(delivery);
	}

	/** Gives a camera that has no password yet its first one; an offline camera gets nothing. */
	public void setInitPassword(String contactId, String password) {
		LanCamera camera = LanCamera.find(contactId);
		if (camera != null) {
			camera.setInitPassword(password);
		}
	}

	/**
	 * Calls the camera for its video: when it is online and the password is its own, the broadcast
	 * com.p2p.core.P2P_WINDOW_READY_TO_START tells the video screen to start the player; else
	 * com.p2p.core.P2P_REJECT comes, with "reason" 9999 for a wrong password, 4 for an offline camera.
	 */
	public void call(final Context context, String contactId, String password) {
		LanCamera camera = LanCamera.find(contactId);
		final int reason = camera == null ? 4 : camera.checkPassword(password);
		answer(new Runnable() {
			public void run() {
				Intent intent = new Intent(reason == 9997 ? "com.p2p.core.P2P_WINDOW_READY_TO_START"
						: "com.p2p.core.P2P_REJECT");
				intent.putExtra("reason", reason);
				context.sendBroadcast(intent.setPackage(context.getPackageName()));
			}
		});
	}

	/** Ends the call's video. */
	public void hangup() {
		MediaPlayer.getInstance().stop();
	}

	/** A running camera alarms: the event goes to the event handler, as the P2P server pushes it. */
	public void onCameraAlarm(final String contactId, final int type) {
		answer(new Runnable() {
			public void run() {
				eventHandler.onAlarm(contactId, type);
			}
		});
	}

	/** An AP camera answers the new Wi-Fi password sent to it: 0 set, else refused. */
	public void onApWifiPasswordSet(final int result) {
		answer(new Runnable() {
			public void run() {
				eventHandler.onSetApWifiPassword(result);
			}
		});
	}
}
