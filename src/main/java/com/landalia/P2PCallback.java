package com.landalia;

import android.content.Intent;

import com.landalia.global.DeviceManager;
import com.p2p.core.P2PResultHandler;
import com.selbenix.MyApplication;

/**
 * Turns the P2P client's answers to requests into the app's broadcasts; the states answered are
 * kept on the saved cameras first, so the screens redraw with them.
 */
public class P2PCallback implements P2PResultHandler {

	@Override
	public void onCheckPassword(String contactId, int result) {
		Intent intent = new Intent("com.selbenix.gplay.w2.ACK_RET_CHECK_PASSWORD");
		intent.putExtra("result", result);
		MyApplication.getInstance().sendBroadcast(intent);
	}

	@Override
	public void onGetDefenceState(String contactId, int state) {
		DeviceManager.getInstance().setDefenceState(contactId, state);
		Intent intent = new Intent("com.selbenix.gplay.w2.RET_GET_REMOTE_DEFENCE");
		intent.putExtra("contactId", contactId);
		intent.putExtra("state", state);
		MyApplication.getInstance().sendBroadcast(intent);
	}

	@Override
	public void onFriendsState(String[] contactIds, int[] states) {
		DeviceManager.getInstance().setOnlineStates(contactIds, states);
		MyApplication.getInstance().sendBroadcast(new Intent("com.selbenix.gplay.w2.GET_FRIENDS_STATE"));
	}
}
