/*
 * Logging facade whose four level methods all discard their tag and message.
 */
package com.f.net;

public class Logger {

	public static void info(String tag, String message) {
	}

	public static void debug(String tag, String message) {
	}

	public static void warning(String tag, String message) {
	}

	public static void error(String tag, String message) {
	}
}
