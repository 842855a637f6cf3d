/*
 * Keeps ad entries and error-hint entries in memory, along with a version and language string, and
 * converts them to and from JSON. loadJson rebuilds both lists from a JSON string. toString writes
 * them back, storing each entry as an embedded JSON string so parseAds can read it again.
 * getRandomAd and getErrorAd read the lists under a shared lock. When the stored language fails
 * CommonUtil.isValidLang, they zero the "ad_last_update" preference so isExpired reports true on
 * the next check. When nothing fits, they return a new AdInfo with id -1.
 */
package com.iflytek.ad;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.speech.SpeechError;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.iflytek.common.CommonUtil;
import com.iflytek.msc.util.RandomUtil;

public class AdCache
{
	//所有和广告数据，错误提示广告数据
	private String version = "-1";
	private String lang = "zh_CN";
	private Vector<AdInfo> ads = null;
	private Vector<AdInfo> errors = null;

	/**
	 * Taken by getErrorAd, getRandomAd and loadJson around reading or replacing the two lists.
	 */
	private Object lock = new Object();

	public AdCache()
	{
		//初始化所有的广告数据，错误链接数据
		ads = new Vector<AdInfo>();
		errors = new Vector<AdInfo>();
	}

	//生成内部对象的json对象
	private JSONObject toJson()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("ver", version);
			json.put("lang", lang);

			json.put("ad", toJsonArray(ads));
			json.put("err", toJsonArray(errors));
		}
		catch (JSONException e)
		{

		}

		// A JSONException is swallowed, so the returned object may hold only the keys put before
		// the failure.
		return json;
	}

	//调用传入的错误信息，通过错误码，返回AdInfo对象，填充其它信息
	public AdInfo getErrorAd(Context c, SpeechError error, boolean lc) {

		synchronized (lock) {

			// language changed,reset last update time. application will re-get error info
			if (CommonUtil.isValidLang(lang) == false) {

				// Zeroing the timestamp makes isExpired return true, so the next
				// AdManager.checkUpdate requests fresh data.
				PrefsHelper.get(c).putLong("ad_last_update", 0L);
			} else {

				if (errors.size() > 0) {
					for (int i = 0; i < errors.size(); i++) {
						AdInfo result = errors.get(i);
						if (result.containsCode(error.getErrorCode())) {
							// The first entry in list order whose code list holds the error code
							// wins.
							return result.copyWithError(error.getErrorCode(),lc);
						}
					}
				}
			}
		}

		// This fallback's id is -1, so AdManager.consumeAd rejects it through isValid.
		return new AdInfo(error.getErrorDescription(lc), CommonUtil.getTitle(5), -1);
	}

	//返回版本号
	public String getVersion()
	{
		return version;
	}

	//把Jsonarray转为Vector，存储的是AdInfo对象
	public Vector<AdInfo> parseAds(JSONArray ads, boolean isAd)
	{
		Vector<AdInfo> links = new Vector<AdInfo>();
		
		try
		{
			//遍历JsonArray的每一个元素
			for (int i = 0; i < ads.length(); i++)
			{
				//new了一个AdInfo对象，添加到Vector
				JSONObject json = new JSONObject(ads.getString(i));
				// Each array element is a string holding a JSON object, as toJsonArray writes it,
				// so it is parsed a second time here.
				AdInfo result = new AdInfo(json, isAd);

				//不是ad或者结果可用,加到链接Vector
				if (!isAd || result.isAvailable())
				{
					// Error entries are always kept; ads only when isAvailable, so for example an
					// ad whose valid count is 0 is dropped at load.
					links.add(result);
				}
			}
		}
		catch (Exception e)
		{

		}

		// A malformed element ends the loop, but entries parsed before it are still returned.
		return links;
	}

	//把AdInfo的Vector转为jsonarray
	public JSONArray toJsonArray(Vector<AdInfo> ads)
	{
		JSONArray array = new JSONArray();

		//遍历Vector的内容，添加到jsonarray中
		for (int i = 0; i < ads.size(); i++)
		{
			//添加jsonobject转的string
			array.put(ads.get(i).toString());
		}

		return array;
	}

	public void removeAd(AdInfo ad)
	{
		ads.remove(ad);
	}

	/**
	 *
	 * @param info
	 * 传入的是经过压缩解压后的cache对象的string
	 * 转换为json对象，赋值给广告和错误
	 */
	public void loadJson(String info)
	{
		if (TextUtils.isEmpty(info))
		{
			return;
		}

		try
		{
			//传入的info转为json对象，内部变量赋值
			JSONObject json = new JSONObject(info);

			// Both keys are read before the lists; if either is missing, the exception skips the
			// list replacement too.
			version = json.getString("ver");
			lang = json.getString("lang");

			//加锁
			synchronized (lock)
			{
				//json对象传为AdInfo的Vector,赋值给ads
				if (json.has("ad"))
				{
					// A list is replaced only when its key is present; otherwise the previous list
					// stays.
					ads = this.parseAds(json.getJSONArray("ad"), true);
				}

				//错误相关的Vector
				if (json.has("err"))
				{
					errors = this.parseAds(json.getJSONArray("err"), false);
				}
			}
		}
		catch (JSONException e)
		{

		}
	}

	//判断广告是不是过期了
	public boolean isExpired(Context context)
	{
		//获得广告最后更新时间，毫秒
		long last = PrefsHelper.get(context).getLong("ad_last_update", 0L);

		//计算与当前时间的差值
		long offset = System.currentTimeMillis() - last;
		// Milliseconds become seconds for the one-day threshold of 86400. With last at 0, the
		// offset is the whole epoch time, so the result is always true.
		offset = offset / 1000;

		//如果超过一天，返回true
		return offset > 24 * 60 * 60;
	}

	//获取一个有效的广告并返回
	public AdInfo getRandomAd(Context context)
	{
		synchronized (lock)
		{
			//如果语言不支持，则让ad过期
			if (CommonUtil.isValidLang(lang) == false) {

				PrefsHelper.get(context).putLong("ad_last_update", 0L);
			}
			else if (ads.size() > 0)
			{
				//随机挑一个出来
				int index = RandomUtil.randomInt(0, ads.size());
				// The cached instance itself is returned, so consume() on it changes the stored
				// counter and removeAd can find it.
				return ads.get(index);
			}
		}

		//阉割版的构造函数，传了个提示文字
		return new AdInfo(CommonUtil.getDescription(0), null, -1);
	}

	@Override
	public String toString()
	{
		JSONObject json = toJson();
		return json.toString();
	}
}
