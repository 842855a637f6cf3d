package com.iflytek.ad;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//发给广告服务的请求体
public class AdRequest
{
	private Context context;
	private JSONObject values = new JSONObject();

	public AdRequest(Context context)
	{
		this.context = context;
	}

	public void put(String key, String value) throws JSONException
	{
		values.put(key, value);
	}

	//生成请求的json对象，withDevice时带上应用和设备的信息
	public JSONObject build(boolean withDevice) throws JSONException
	{
		JSONObject json = new JSONObject(values.toString());

		if (withDevice)
		{
			json.put("pkg", context.getPackageName());
			json.put("os", "Android " + Build.VERSION.RELEASE);
			json.put("lang", Locale.getDefault().toString());
		}

		return json;
	}
}
