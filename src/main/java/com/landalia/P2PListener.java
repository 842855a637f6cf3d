package com.landalia;

import android.content.Intent;

import com.landalia.data.AlarmRecord;
import com.landalia.data.ApContactDao;
import com.landalia.global.NpcCommon;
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

	/**
	 * Keeps the camera's alarm as a record of the user and has the alarm records redrawn.
	 */
	@Override
	public void onAlarm(String contactId, int type) {
		AlarmRecord record = new AlarmRecord();
		record.deviceId = contactId;
		record.alarmType = type;
		record.alarmTime = System.currentTimeMillis();
		record.activeUser = NpcCommon.userId;
		ApContactDao.insertAlarmRecord(MyApplication.getInstance(), record);
		MyApplication.getInstance().sendBroadcast(new Intent("com.selbenix.gplay.w2.REFRESH_ALARM_RECORD"));
	}

	@Override
	public void onSetApWifiPassword(int result) {
		Intent intent = new Intent("com.selbenix.gplay.w2.SET_AP_DEVICE_WIFI_PWD");
		intent.setPackage(MyApplication.getInstance().getPackageName());
		intent.putExtra("result", result);
		MyApplication.getInstance().sendBroadcast(intent);
	}
}
