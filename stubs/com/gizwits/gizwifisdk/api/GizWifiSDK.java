/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves,
 * and for its cloud: user accounts, SMS codes, device binding and configuration, kept in memory.
 * Every answer comes later on the main looper, to the listener set last, never inline.
 *
 * The code that requestSendPhoneSMSCode "texts" can be read back with getTextedCode(phone), the
 * one call that the real SDK lacks, as a person reads it off their phone.
 *
 * After a login or a registration the cloud service's open API domain is announced
 * (didGetCurrentCloudService): it is the stand-in message service (MessageService) on this
 * machine. An alarm that a device raises (GizWifiDevice.raiseAlarm) is recorded there for the user
 * the device is bound to and pushed through JPush to the channel ID that user bound (channelIDBind).
 *
 * A device joins a configuration only while it waits in configuration mode for that mode, network
 * name and password (GizWifiDevice.awaitConfiguration); a bind needs the device's passcode.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiSDK {

	private static GizWifiSDK instance;

	private GizWifiSDKListener listener;
	/** Accounts by user name: phone, email, or "<third type>:<third uid>". */
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** The last code texted to each phone; a code is used up by the call it passes. */
	private final Map<String, String> textedCodes = new HashMap<String, String>();
	private final Random random = new Random();
	/** Product keys of the last getBoundDevices, which the fresh lists after bind/unbind keep. */
	private List<String> productKeys;
	private boolean configuring;

	private static class Account {
		final String uid = UUID.randomUUID().toString().replace("-", "");
		final String token = UUID.randomUUID().toString().replace("-", "");
		/** null for a third-party account. */
		String password;
		/** The push channel ID bound to the account, null when none is. */
		String channelId;
	}

	private GizWifiSDK() {
	}

	public static synchronized GizWifiSDK sharedInstance() {
		if (instance == null) {
			instance = new GizWifiSDK();
		}
		return instance;
	}

	public void setListener(GizWifiSDKListener listener) {
		this.listener = listener;
	}

	/** Stand-in only: the code last texted to this phone, or null. */
	public String getTextedCode(String phone) {
		return textedCodes.get(phone);
	}

	// region accounts

	/** A phone account needs the code last texted to that phone; an email account none. */
	public void registerUser(String userName, String password, String verifyCode,
			GizUserAccountType accountType) {
		GizWifiErrorCode result;
		Account account = null;
		if (isEmpty(userName) || isEmpty(password)) {
			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
		} else if (accounts.containsKey(userName)) {
			result = GizWifiErrorCode.GIZ_SDK_USER_EXIST;
		} else if (accountType == GizUserAccountType.GizUserPhone && !useCode(userName, verifyCode)) {
			result = GizWifiErrorCode.GIZ_SDK_CODE_WRONG;
		} else {
			account = new Account();
			account.password = password;
			accounts.put(userName, account);
			result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		}
		answerUser(Callback.REGISTER, result, account);
	}

	public void userLogin(String userName, String password) {
		Account account = accounts.get(userName);
		if (account == null) {
			answerUser(Callback.LOGIN, GizWifiErrorCode.GIZ_SDK_USER_NOT_EXIST, null);
		} else if (account.password == null || !account.password.equals(password)) {
			answerUser(Callback.LOGIN, GizWifiErrorCode.GIZ_SDK_PASSWORD_WRONG, null);
		} else {
			answerUser(Callback.LOGIN, GizWifiErrorCode.GIZ_SDK_SUCCESS, account);
		}
	}

	/** The first login with a third-party account creates it. */
	public void loginWithThirdAccount(GizThirdAccountType type, String uid, String token) {
		if (type == null || isEmpty(uid) || isEmpty(token)) {
			answerUser(Callback.LOGIN, GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null);
			return;
		}
		String userName = type.name() + ":" + uid;
		Account account = accounts.get(userName);
		if (account == null) {
			account = new Account();
			accounts.put(userName, account);
		}
		answerUser(Callback.LOGIN, GizWifiErrorCode.GIZ_SDK_SUCCESS, account);
	}

	private void answerUser(Callback callback, GizWifiErrorCode result, Account account) {
		if (account == null) {
			answer(callback, result, null, null);
		} else {
			answer(callback, result, account.uid, account.token);
			if (callback == Callback.LOGIN || callback == Callback.REGISTER) {
				answer(Callback.CLOUD_SERVICE, result, MessageService.get(this).domain());
			}
		}
	}

	/** Sets a new password with the code last texted to the user's phone. */
	public void resetPassword(String userName, String code, String newPassword,
			GizUserAccountType accountType) {
		Account account = accounts.get(userName);
		if (account == null) {
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_USER_NOT_EXIST);
		} else if (isEmpty(newPassword)) {
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_PARAM_INVALID);
		} else if (!useCode(userName, code)) {
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_CODE_WRONG);
		} else {
			account.password = newPassword;
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_SUCCESS);
		}
	}

	public void changeUserPassword(String token, String oldPassword, String newPassword) {
		Account account = byToken(token);
		if (account == null) {
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID);
		} else if (account.password == null || !account.password.equals(oldPassword)) {
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_PASSWORD_WRONG);
		} else if (isEmpty(newPassword)) {
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_PARAM_INVALID);
		} else {
			account.password = newPassword;
			answer(Callback.PASSWORD, GizWifiErrorCode.GIZ_SDK_SUCCESS);
		}
	}

	/** Asks for a password reset mail: it goes out when the email has an account. */
	public void changeUserPasswordByEmail(String email) {
		answer(Callback.PASSWORD, accounts.containsKey(email) ? GizWifiErrorCode.GIZ_SDK_SUCCESS
				: GizWifiErrorCode.GIZ_SDK_USER_NOT_EXIST);
	}

	/** "Texts" a new six-digit code to a phone number (digits, "+" first allowed); getTextedCode reads it. */
	public void requestSendPhoneSMSCode(String appSecret, String phone) {
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
		if (phone != null && phone.matches("\\+?[0-9]{5,15}")) {
			textedCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
			result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		}
		answer(Callback.SMS_CODE, result);
	}

	private boolean useCode(String phone, String code) {
		String texted = textedCodes.get(phone);
		if (texted == null || !texted.equals(code)) {
			return false;
		}
		textedCodes.remove(phone);
		return true;
	}

	private Account byToken(String token) {
		for (Account account : accounts.values()) {
			if (account.token.equals(token)) {
				return account;
			}
		}
		return null;
	}

	public void channelIDBind(String token, String channelID, GizPushType pushType) {
		GizWifiErrorCode result = tokenResult(token);
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			byToken(token).channelId = channelID;
		}
		answer(Callback.CHANNEL_BIND, result);
	}

	public void channelIDUnBind(String token, String channelID) {
		GizWifiErrorCode result = tokenResult(token);
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && channelID != null
				&& channelID.equals(byToken(token).channelId)) {
			byToken(token).channelId = null;
		}
		answer(Callback.CHANNEL_UNBIND, result);
	}

	private GizWifiErrorCode tokenResult(String token) {
		return byToken(token) != null ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID;
	}

	// endregion

	// region devices

	/**
	 * Joins the device that waits in configuration mode for this mode, network name and password
	 * (GizWifiDevice.awaitConfiguration): it comes onto the LAN and is announced. Anything else
	 * ends in the timeout, after the given seconds.
	 */
	public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode,
			String softAPSSIDPrefix, int timeout, List<GizWifiGAgentType> gagentTypes) {
		if (configuring) {
			answer(Callback.ONBOARDING, GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING, null, null, null);
			return;
		}
		GizWifiDevice joined = null;
		for (GizWifiDevice device : GizWifiDevice.all()) {
			if (joined == null && device.join(mode, ssid, key == null ? "" : key)) {
				joined = device;
			}
		}
		configuring = true;
		long after = joined == null ? timeout * 1000L : 0;
		// the configuration ends with its answer
		post(new Runnable() {
			@Override
			public void run() {
				configuring = false;
			}
		}, after);
		if (joined == null) {
			answerAfter(after, Callback.ONBOARDING, GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, null, null);
		} else {
			answerAfter(after, Callback.ONBOARDING, GizWifiErrorCode.GIZ_SDK_SUCCESS, joined.getMacAddress(),
					joined.getDid(), joined.getProductKey());
		}
	}

	/**
	 * Answers with the user's bound devices and the unbound ones on the LAN, of the given
	 * products (all when none are given). A token that is not the uid's gets the LAN ones only.
	 */
	public void getBoundDevices(String uid, String token, List<String> productKeys) {
		this.productKeys = productKeys;
		Account account = byToken(token);
		if (account != null && account.uid.equals(uid)) {
			discovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid);
		} else {
			discovered(GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID, null);
		}
	}

	private void discovered(GizWifiErrorCode result, String uid) {
		List<GizWifiDevice> list = new ArrayList<GizWifiDevice>();
		for (GizWifiDevice device : GizWifiDevice.all()) {
			boolean mine = device.isBind() ? device.getBoundUid().equals(uid) : device.isLAN();
			boolean wanted = productKeys == null || productKeys.isEmpty()
					|| productKeys.contains(device.getProductKey());
			if (mine && wanted) {
				list.add(device);
			}
		}
		answer(Callback.DISCOVERED, result, list);
	}

	/** The passcode must be the device's; without one the device gives it while on the LAN. */
	public void bindDevice(String uid, String token, String did, String passCode, String remark) {
		GizWifiDevice device = GizWifiDevice.find(did);
		GizWifiErrorCode result = checkDevice(uid, token, device);
		if (result == null && !device.acceptsPasscode(passCode)) {
			result = GizWifiErrorCode.GIZ_SDK_DEVICE_PASSCODE_INVALID;
		}
		if (result == null && device.isBind() && !device.getBoundUid().equals(uid)) {
			result = GizWifiErrorCode.GIZ_SDK_DEVICE_BOUND_BY_OTHER;
		}
		if (result == null) {
			device.bind(uid, remark);
			result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		}
		answerBinding(Callback.BIND, result, did, uid);
	}

	public void unbindDevice(String uid, String token, String did) {
		GizWifiDevice device = GizWifiDevice.find(did);
		GizWifiErrorCode result = checkDevice(uid, token, device);
		if (result == null && !uid.equals(device.getBoundUid())) {
			result = GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BOUND;
		}
		if (result == null) {
			device.unbind();
			result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		}
		answerBinding(Callback.UNBIND, result, did, uid);
	}

	/** The error for a token that is not the uid's or an unknown device, else null. */
	private GizWifiErrorCode checkDevice(String uid, String token, GizWifiDevice device) {
		Account account = byToken(token);
		if (account == null || !account.uid.equals(uid)) {
			return GizWifiErrorCode.GIZ_SDK_TOKEN_INVALID;
		}
		return device == null ? GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID : null;
	}

	/** A change of binding is followed by the user's fresh device list. */
	private void answerBinding(Callback callback, GizWifiErrorCode result, String did, String uid) {
		answer(callback, result, did);
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			discovered(result, uid);
		}
	}

	// endregion

	static void post(Runnable task) {
		post(task, 0);
	}

	private static void post(Runnable task, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
	}

	/** The callbacks of GizWifiSDKListener that the stand-in answers with. */
	private enum Callback {
		REGISTER, LOGIN, PASSWORD, SMS_CODE, CHANNEL_BIND, CHANNEL_UNBIND, ONBOARDING, DISCOVERED, BIND, UNBIND,
		CLOUD_SERVICE
	}

	/** Answers later on the main looper, to the listener set by then. */
	private void answer(Callback callback, GizWifiErrorCode result, Object... args) {
		answerAfter(0, callback, result, args);
	}

	private void answerAfter(long delayMillis, final Callback callback, final GizWifiErrorCode result,
			final Object... args) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					deliver(listener, callback, result, args);
				}
			}
		}, delayMillis);
	}

	@SuppressWarnings("unchecked")
	private static void deliver(GizWifiSDKListener to, Callback callback, GizWifiErrorCode result, Object[] args) {
		switch (callback) {
		case REGISTER:
			to.didRegisterUser(result, (String) args[0], (String) args[1]);
			break;
		case LOGIN:
			to.didUserLogin(result, (String) args[0], (String) args[1]);
			break;
		case PASSWORD:
			to.didChangeUserPassword(result);
			break;
		case SMS_CODE:
			to.didRequestSendPhoneSMSCode(result, null);
			break;
		case CHANNEL_BIND:
			to.didChannelIDBind(result);
			break;
		case CHANNEL_UNBIND:
			to.didChannelIDUnBind(result);
			break;
		case ONBOARDING:
			to.didSetDeviceOnboarding(result, (String) args[0], (String) args[1], (String) args[2]);
			break;
		case DISCOVERED:
			to.didDiscovered(result, (List<GizWifiDevice>) args[0]);
			break;
		case BIND:
			to.didBindDevice(result, (String) args[0]);
			break;
		case UNBIND:
			to.didUnbindDevice(result, (String) args[0]);
			break;
		case CLOUD_SERVICE:
			ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
			info.put("openAPIDomain", (String) args[0]);
			to.didGetCurrentCloudService(result, info);
			break;
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** The uid of the account with this token, or null. */
	String uidOf(String token) {
		Account account = token == null ? null : byToken(token);
		return account == null ? null : account.uid;
	}

	/**
	 * A device's alarm: recorded as "<text>\nModel: <product>(<mac>)" for the user it is bound to,
	 * and pushed to that user's channel ID with the device's sound (index, times) as extras.
	 */
	void alarm(GizWifiDevice device, String text, int sound, int times) {
		if (!device.isBind()) {
			return;
		}
		String message = text + "\nModel: " + device.getProductName() + "(" + device.getMacAddress() + ")";
		MessageService.get(this).record(device.getBoundUid(), message);
		for (Account account : accounts.values()) {
			if (account.uid.equals(device.getBoundUid()) && account.channelId != null) {
				String extras = "{\"sound\":\"" + sound + "\",\"times\":" + times + ",\"deviceType\":\""
						+ device.getProductName() + "\"}";
				JPushInterface.push(account.channelId, message, extras);
			}
		}
	}
}
