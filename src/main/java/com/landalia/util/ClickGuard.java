package com.landalia.util;

import java.util.Locale;

import android.content.Context;

/**
 * Small helpers of the camera screens.
 */
public class ClickGuard {

	/**
	 * Sleeps on the calling thread.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static boolean isChineseLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return "zh".equals(locale.getLanguage());
	}
}
