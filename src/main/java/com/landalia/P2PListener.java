package com.landalia;

import android.content.Intent;

import com.p2p.core.P2PEventHandler;
import com.selbenix.MyApplication;

/**
 * Turns the events cameras send through the P2P client into the app's broadcasts.
 */
public class P2PListener implements P2PEventHandler {

	@Override
	public void onMessageAck(String msgFlag, int result) {
		Intent intent = new Intent("com.selbenix.gplay.w2.RECEIVE_MSG");
		intent.putExtra("msgFlag", msgFlag);
		intent.putExtra("result", result);
		MyApplication.getInstance().sendBroadcast(intent);
	}
}
