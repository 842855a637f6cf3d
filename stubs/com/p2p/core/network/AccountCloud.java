/*
 * Stand-in for the P2P camera SDK's account cloud (the vendor's servers can't be had here). The
 * accounts live in this process's memory, so a new application starts with an empty cloud.
 * ApiClient answers from it; P2PClient checks its login codes against it. Result codes are those
 * the app tests: 0 ok, 2 no such user, 3 wrong password, 4 bad format, 7 already registered,
 * 10 passwords differ, 23 session expired.
 */
package com.p2p.core.network;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class AccountCloud {

	static class Record {
		String contactId;
		String name;
		String password;
		String email;
		String phone;
		String countryCode;
		long code1;
		long code2;
		String sessionId;
	}

	private static AccountCloud current;

	private final Context application;
	private final Map<String, Record> byName = new HashMap<String, Record>();
	private final Map<String, Record> byId = new HashMap<String, Record>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 100001;

	private AccountCloud(Context application) {
		this.application = application;
	}

	/** The cloud of the application the context belongs to. */
	public static synchronized AccountCloud of(Context context) {
		Context application = context.getApplicationContext();
		if (current == null || current.application != application) {
			current = new AccountCloud(application);
		}
		return current;
	}

	/** The cloud last opened through {@link #of}, or null. */
	public static synchronized AccountCloud current() {
		return current;
	}

	synchronized int register(String name, String email, String phone, String countryCode,
			String password, String confirmPassword) {
		if (name == null || name.isEmpty() || (email != null && !email.isEmpty()
				&& !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
			return 4;
		}
		if (password == null || !password.equals(confirmPassword)) {
			return 10;
		}
		if (byName.containsKey(name)) {
			return 7;
		}
		Record record = new Record();
		record.contactId = "0" + nextId++;
		record.name = name;
		record.password = password;
		record.email = email == null ? "" : email;
		record.phone = phone == null ? "" : phone;
		record.countryCode = countryCode == null ? "" : countryCode;
		byName.put(name, record);
		byId.put(record.contactId, record);
		return 0;
	}

	/** Code 0 starts a new session with new P2P login codes; the record then holds them. */
	synchronized int login(String name, String password) {
		Record record = byName.get(name);
		if (record == null) {
			return 2;
		}
		if (!record.password.equals(password)) {
			return 3;
		}
		record.code1 = random.nextInt() & 0x7fffffffL;
		record.code2 = random.nextInt() & 0x7fffffffL;
		record.sessionId = Long.toString(random.nextLong() & Long.MAX_VALUE);
		return 0;
	}

	synchronized Record find(String name) {
		return byName.get(name);
	}

	/** 0 for the current session of the account, 2 for an unknown account, else 23. */
	synchronized int checkSession(String contactId, String sessionId) {
		Record record = byId.get(contactId);
		if (record == null) {
			return 2;
		}
		return record.sessionId != null && record.sessionId.equals(sessionId) ? 0 : 23;
	}

	synchronized Record findById(String contactId) {
		return byId.get(contactId);
	}

	synchronized int logout(String contactId, String sessionId) {
		int code = checkSession(contactId, sessionId);
		if (code == 0) {
			byId.get(contactId).sessionId = null;
		}
		return code;
	}

	/** Whether the codes are those of the account's current session, as the P2P server checks them. */
	public synchronized boolean checkLoginCodes(String contactId, int code1, int code2) {
		Record record = byId.get(contactId);
		return record != null && record.sessionId != null
				&& (int) record.code1 == code1 && (int) record.code2 == code2;
	}
}
