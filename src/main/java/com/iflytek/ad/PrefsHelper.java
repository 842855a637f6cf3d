package com.iflytek.ad;

import android.content.Context;
import android.content.SharedPreferences;

//广告模块的设置，如最后更新时间
public class PrefsHelper
{
	private SharedPreferences prefs;

	private PrefsHelper(Context context)
	{
		prefs = context.getSharedPreferences("msc_ad", Context.MODE_PRIVATE);
	}

	public static PrefsHelper get(Context context)
	{
		return new PrefsHelper(context);
	}

	public long getLong(String key, long defValue)
	{
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value)
	{
		prefs.edit().putLong(key, value).apply();
	}
}
