/*
 * Wraps the GizWifiSDK instance behind a lazily created singleton. It exposes account actions,
 * Wi-Fi onboarding of devices, bound-device listing and data-point writes to a device. The methods
 * only start SDK requests and return nothing, so results must be picked up through the SDK.
 * Commands are packed into a key/value map and passed to the device's write call. Exceptions there
 * are printed, not thrown. Static-style hex helpers convert between bytes and strings via HexUtil.
 */
package com.selbenix.common;

import android.content.Context;

import com.f.net.HexUtil;
import com.f.net.Logger;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.selbenix.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GizWifiManager {

	/**
	 * Static and set by the constructor, so every caller shares the single SDK reference.
	 */
	private static GizWifiSDK sdk;
	private static GizWifiManager instance;

	private GizWifiManager(Context context) {

		// instance is still null during construction, because getInstance assigns it only after
		// the constructor returns, so this check always passes.
		if (null == instance) {
			initSdk(context);
		}
	}

	/**
	 * Only the first call creates the instance. Later calls return it whatever context they pass,
	 * and the method has no synchronization.
	 */
	public static GizWifiManager getInstance(Context context) {

		if (null == instance) {
			instance = new GizWifiManager(context);
		}
		return instance;
	}

	private void initSdk(Context context) {
		// init SDK

		sdk = GizWifiSDK.sharedInstance();

	}

	public GizWifiSDK getSdk() {
		return sdk;
	}

	public void registerPhoneUser(String username, String password, String code) {

		sdk.registerUser(username, password, code, GizUserAccountType.GizUserPhone);
	}

	public void registerEmailUser(String username, String password) {

		// Email registration passes null in place of the SMS code that phone registration sends.
		sdk.registerUser(username, password, null, GizUserAccountType.GizUserEmail);
	}

	public void loginUser(String username, String password) {
		sdk.userLogin(username, password);
	}

	public void resetPasswordByPhone(String phone, String code, String password) {
		sdk.resetPassword(phone, code, password, GizUserAccountType.GizUserPhone);
	}

	public void changePassword(String token, String oldPassword, String newPassword) {
		sdk.changeUserPassword(token, oldPassword, newPassword);
	}

	public void changePasswordByEmail(String email) {
		sdk.changeUserPasswordByEmail(email);
	}

	public void requestPhoneSmsCode(String phone) {
		sdk.requestSendPhoneSMSCode("YOUR_APP_SECRET", phone);
	}

	public void setAirLinkOnboarding(String ssid, String wifiPassword) {
		// Both onboarding modes limit discovery to the HF and ESP module types. AirLink passes
		// null where SoftAP passes the hotspot name prefix "XPG-GAgent-".
		List<GizWifiGAgentType> types = new ArrayList<GizWifiGAgentType>();
		types.add(GizWifiGAgentType.GizGAgentHF);
		types.add(GizWifiGAgentType.GizGAgentESP);
		sdk.setDeviceOnboarding(ssid, wifiPassword, GizWifiConfigureMode.GizWifiAirLink, null, 60, types);
	}

	public void setSoftApOnboarding(String ssid, String wifiPassword) {
		List<GizWifiGAgentType> types = new ArrayList<GizWifiGAgentType>();
		types.add(GizWifiGAgentType.GizGAgentHF);
		types.add(GizWifiGAgentType.GizGAgentESP);
		sdk.setDeviceOnboarding(ssid, wifiPassword, GizWifiConfigureMode.GizWifiSoftAP, "XPG-GAgent-", 60, types);
	}

	public void getBoundDevices(String uid, String token) {

		// The product keys filtering the result come from MyApplication, not from the caller.
		sdk.getBoundDevices(uid, token, MyApplication.getInstance().getProductKeys());

	}

	public void sendCommand(GizWifiDevice device, String key, Object value) {

		try {
			// A fresh single-entry map is built for each command, so no state carries over between
			// calls.
			ConcurrentHashMap<String, Object> commandData = new ConcurrentHashMap<String, Object>();
			commandData.put(key, value);
			device.write(commandData, 1);
			// Logs only after write returns. byte[] values are printed element by element, since a
			// bare array would print only its type and identity.
			Logger.warning("Send2Giz", "key = " + key + "  value = " + (value instanceof byte[] ? Arrays.toString((byte[]) value) : value));
		} catch (Exception e) {
			// A null device also lands here as a NullPointerException, unlike the JSON variants
			// below, which return early.
			e.printStackTrace();
		}
	}

	public void sendCommandsFromJson(GizWifiDevice device, JSONObject json) {
		if (device == null)
			return;
		try {
			ConcurrentHashMap<String, Object> commandData = new ConcurrentHashMap<String, Object>();
			Iterator<String> it = json.keys();

			while (it.hasNext()) {
				String key = it.next();
				// getString turns every value into text, so true is sent as "true" and 5 as "5".
				// sendRawJsonCommand keeps the original JSON types by using get instead.
				String value = json.getString(key);

				commandData.put(key, value);
			}
			// The map is written only after every key has been copied, so a failing key stops the
			// whole command from being sent.
			device.write(commandData, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendRawJsonCommand(GizWifiDevice device, JSONObject json) {
		if (device == null)
			return;
		try {
			ConcurrentHashMap<String, Object> commandData = new ConcurrentHashMap<String, Object>();
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object value = json.get(key);
				commandData.put(key, value);
			}
			device.write(commandData, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestDeviceStatus(GizWifiDevice device) {
		// There is no null check here, so a null device throws to the caller.
		device.getDeviceStatus();
	}

	public void unbindDevice(String uid, String token, String did) {
		sdk.unbindDevice(uid, token, did);
	}

	public static String bytesToHexString(byte[] src) {
		String hexSrc = HexUtil.bytesToHex(src);
		// Splitting on spaces and joining the parts strips any spaces from HexUtil's output, so
		// "0A 1B" becomes "0A1B".
		String[] bs = hexSrc.split(" ");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bs.length; i++) {
			sb.append(bs[i]);
		}
		return sb.toString();
	}

	public byte[] hexStringToBytes(String hexString) {

		return HexUtil.hexToBytes(hexString);

	}

}
