/*
 * Stand-in for the iFlytek speech SDK's CommonUtil (the SDK can't be had here): the language check
 * and the texts its ad pieces show when they have no ad.
 */
package com.iflytek.common;

import java.util.Locale;

public class CommonUtil {

	/** Whether cached ad texts in this language (e.g. "zh_CN") suit the device's current language. */
	public static boolean isValidLang(String lang) {
		return Locale.getDefault().toString().equals(lang);
	}

	/** The SDK's titles by index; the stand-in has one wording for all. */
	public static String getTitle(int index) {
		return "Speech service";
	}

	/** The SDK's descriptions by index; the stand-in has one wording for all. */
	public static String getDescription(int index) {
		return "Speech by iFlytek";
	}
}
