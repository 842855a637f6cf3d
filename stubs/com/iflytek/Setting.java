/*
 * Stand-in for the iFlytek speech SDK's Setting (the SDK and its speech cloud can't be had here).
 */
package com.iflytek;

public class Setting {

	/** Whether the SDK logs to logcat; the stand-in logs nothing. */
	public static void showLogcat(boolean show) {
	}
}
