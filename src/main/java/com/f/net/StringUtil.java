package com.f.net;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern IP_PATTERN = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * null或空字符串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、空字符串或只有空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按设备保存名称的方式计算长度：UTF-8字节数，一个汉字占3个字节
	 */
	public static int getByteLength(String str) {
		if (str == null) {
			return 0;
		}
		return str.getBytes(Charset.forName("UTF-8")).length;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * SIM卡序列号；没有SIM卡或没有权限时返回null
	 */
	public static String getSimserialnumber(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String serial = telephonyManager.getSimSerialNumber();
			return isEmpty(serial) ? null : serial;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * IPv4地址，如 192.168.1.10
	 */
	public static boolean isValidIp(String ip) {
		return ip != null && IP_PATTERN.matcher(ip).matches();
	}
}
