package com.f.net;

import android.app.Activity;
import android.content.Intent;

public class Navigator {
	private static Navigator instance;

	public static Navigator getInstance() {
		if (instance == null) {
			instance = new Navigator();
		}
		return instance;
	}

	/**
	 * 打开界面，不带参数
	 */
	public void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
