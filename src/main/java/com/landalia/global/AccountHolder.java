package com.landalia.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.landalia.entity.Account;

/**
 * Keeps the camera account in the app's preferences.
 */
public class AccountHolder {
	private static final String FILE = "camera_account";
	private static AccountHolder instance;

	public static synchronized AccountHolder getInstance() {
		if (instance == null) {
			instance = new AccountHolder();
		}
		return instance;
	}

	/**
	 * @return the saved account, or null when none was ever saved
	 */
	public Account getAccount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		if (!prefs.contains("userId")) {
			return null;
		}
		Account account = new Account();
		account.userId = prefs.getString("userId", "");
		account.loginCode1 = prefs.getString("loginCode1", "");
		account.loginCode2 = prefs.getString("loginCode2", "");
		account.sessionId = prefs.getString("sessionId", "");
		account.phone = prefs.getString("phone", "");
		account.email = prefs.getString("email", "");
		account.countryCode = prefs.getString("countryCode", "");
		return account;
	}

	public void setAccount(Context context, Account account) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
				.putString("userId", account.userId)
				.putString("loginCode1", account.loginCode1)
				.putString("loginCode2", account.loginCode2)
				.putString("sessionId", account.sessionId)
				.putString("phone", account.phone)
				.putString("email", account.email)
				.putString("countryCode", account.countryCode)
				.commit();
	}
}
