/*
 * Shows short or long toasts through one shared Toast, so a new message replaces the shown text
 * instead of queueing behind it. The first call creates that Toast with the caller's context.
 * Later calls change only its duration and text and ignore their context argument.
 */
package com.f.net;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Public and static, so setting it to null makes the next call build a new toast with a fresh
	 * context.
	 */
	public static Toast toast = null;

	/**
	 * Toast.LENGTH_SHORT
	 * 
	 * @param context
	 * @param text
	 */
	public static void showShort(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * Toast.LENGTH_LONG
	 * 
	 * @param context
	 * @param text
	 */
	public static void showLong(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * Toast.LENGTH_SHORT
	 * 
	 * @param context
	 * @param resText
	 */
	public static void showShort(Context context, int resText) {
		if (toast == null) {
			// resText is a string resource id that the Toast resolves.
			toast = Toast.makeText(context, resText, Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(resText);
		}
		toast.show();
	}

	/**
	 * Toast.LENGTH_LONG
	 * 
	 * @param context
	 * @param resText
	 */
	public static void showLong(Context context, int resText) {
		if (toast == null) {
			toast = Toast.makeText(context, resText, Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setText(resText);
		}
		toast.show();
	}

	
}
