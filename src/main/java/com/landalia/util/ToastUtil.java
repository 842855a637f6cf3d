package com.landalia.util;

import android.content.Context;

/**
 * The camera screens' toasts: the app's short toast (com.f.net.ToastUtil).
 */
public class ToastUtil {

	public static void show(Context context, int resId) {
		com.f.net.ToastUtil.showShort(context, resId);
	}

	public static void show(Context context, String text) {
		com.f.net.ToastUtil.showShort(context, text);
	}
}
