/*
 * Stand-in for the P2P camera SDK's HTTP client of its account cloud: each call is answered by the
 * in-memory AccountCloud in this folder, in the JSON this class's parsers read.
 */
package com.p2p.core.network;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

public class ApiClient {

	private static ApiClient instance;
	private final AccountCloud cloud;

	private ApiClient(AccountCloud cloud) {
		this.cloud = cloud;
	}

	public static synchronized ApiClient getInstance(Context context) {
		AccountCloud cloud = AccountCloud.of(context);
		if (instance == null || instance.cloud != cloud) {
			instance = new ApiClient(cloud);
		}
		return instance;
	}

	/** Logs in with an email (or phone) account name. */
	public JSONObject login(String username, String password) {
		int code = cloud.login(username, password);
		JSONObject json = answer(code);
		if (code == 0) {
			AccountCloud.Record record = cloud.find(username);
			put(json, "contact_id", record.contactId);
			put(json, "code1", Long.toString(record.code1));
			put(json, "code2", Long.toString(record.code2));
			put(json, "session_id", record.sessionId);
			put(json, "email", record.email);
			put(json, "phone", record.phone);
			put(json, "country_code", record.countryCode);
		}
		return json;
	}

	/**
	 * Registers an email account (type "1") or a phone account (country code and phone number).
	 * The verification code and flag are not checked here.
	 */
	public JSONObject register(String type, String email, String countryCode, String phone,
			String password, String confirmPassword, String code, String flag) {
		String name = "1".equals(type) ? email : countryCode + "-" + phone;
		return answer(cloud.register(name, "1".equals(type) ? email : null, phone, countryCode,
				password, confirmPassword));
	}

	public JSONObject getAccountInfo(String userId, String sessionId) {
		int code = cloud.checkSession(userId, sessionId);
		JSONObject json = answer(code);
		if (code == 0) {
			AccountCloud.Record record = cloud.findById(userId);
			put(json, "email", record.email);
			put(json, "session_id", record.sessionId);
		}
		return json;
	}

	public Integer logout(String userId, String sessionId) {
		return cloud.logout(userId, sessionId);
	}

	public static LoginResult parseLoginResult(JSONObject json) {
		LoginResult result = new LoginResult();
		result.error_code = json.optString("error_code");
		result.contactId = json.optString("contact_id");
		result.rCode1 = json.optString("code1");
		result.rCode2 = json.optString("code2");
		result.sessionId = json.optString("session_id");
		result.email = json.optString("email");
		result.phone = json.optString("phone");
		result.countryCode = json.optString("country_code");
		return result;
	}

	public static RegisterResult parseRegisterResult(JSONObject json) {
		RegisterResult result = new RegisterResult();
		result.errorCode = json.optString("error_code");
		return result;
	}

	public static NetworkResult parseAccountInfo(JSONObject json) {
		NetworkResult result = new NetworkResult();
		result.resultCode = json.optString("error_code");
		result.email = json.optString("email");
		result.sessionId = json.optString("session_id");
		return result;
	}

	private static JSONObject answer(int code) {
		JSONObject json = new JSONObject();
		put(json, "error_code", Integer.toString(code));
		return json;
	}

	private static void put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Has the cloud send a registration code by SMS (not sent here): 9 for a number not all
	 * digits, 6 for a phone already registered, else 0.
	 */
	public Integer getPhoneCode(String countryCode, String phone) {
		if (!phone.matches("[0-9]+")) {
			return 9;
		}
		return cloud.find(countryCode + "-" + phone) != null ? 6 : 0;
	}

	/** The registration answer, read as {@link #parseRegisterResult}. */
	public static RegisterResult parseResult(JSONObject json) {
		return parseRegisterResult(json);
	}
}
