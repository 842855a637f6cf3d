/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * the callbacks of the cloud. The app overrides the ones it needs.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSSID;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiSDKListener {

	public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
	}

	/** Answers userLogin and loginWithThirdAccount. */
	public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
	}

	public void didBindDevice(GizWifiErrorCode result, String did) {
	}

	public void didUnbindDevice(GizWifiErrorCode result, String did) {
	}

	/** Answers resetPassword, changeUserPassword and changeUserPasswordByEmail. */
	public void didChangeUserPassword(GizWifiErrorCode result) {
	}

	public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
	}

	public void didGetCaptchaCode(GizWifiErrorCode result, String token, String captchaId, String captchaCode) {
	}

	public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
	}

	/** Answers getBoundDevices, and follows each bind and unbind. */
	public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
	}

	public void didSetDeviceServerInfo(GizWifiErrorCode result, String mac) {
	}

	public void didGetDevicesToSetServerInfo(GizWifiErrorCode result,
			List<ConcurrentHashMap<String, String>> m2mInfoDicArray) {
	}

	public void didGetCurrentCloudService(GizWifiErrorCode result,
			ConcurrentHashMap<String, String> cloudServiceInfo) {
	}

	public void didChannelIDBind(GizWifiErrorCode result) {
	}

	public void didChannelIDUnBind(GizWifiErrorCode result) {
	}

	public void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
	}

	/** eventSource is a GizWifiDevice for GizEventDevice, else a String. */
	public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID,
			String eventMessage) {
	}

	public void didUpdateProduct(int result, String productKey) {
	}

	public void didUpdateProduct(GizWifiErrorCode result, String productKey, String productName) {
	}
}
