/*
 * Stand-in for the iFlytek speech SDK's Setting (the SDK and its speech cloud can't be had here).
 */
package com.iflytek;

public class Setting {

	private static boolean showLogcat = true;

	public static void showLogcat(boolean show) {
		showLogcat = show;
	}

	public static boolean isShowLogcat() {
		return showLogcat;
	}
}
