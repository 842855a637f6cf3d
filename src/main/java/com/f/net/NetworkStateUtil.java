package com.f.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkStateUtil {
	private static ExecutorService executor;

	/**
	 * 共用的后台线程，任务按提交顺序逐个执行
	 */
	public static synchronized Executor getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/**
	 * 设备的语言编码：0中文，1英文，2德语，3意大利语，4俄语；其他语言按英文
	 */
	public static int getLanguage(Context context) {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if (language.equals("zh")) {
			return 0;
		} else if (language.equals("de")) {
			return 2;
		} else if (language.equals("it")) {
			return 3;
		} else if (language.equals("ru")) {
			return 4;
		}
		return 1;
	}

	public static boolean isMobileConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}
}
