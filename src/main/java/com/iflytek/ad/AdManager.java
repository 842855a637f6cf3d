/*
 * Owns one process-wide AdCache. It loads the cache from the deflated file links.dat in the data
 * directory at construction and writes it back in save. checkUpdate sends a compressed version
 * request only when the cache has expired; a non-null httpClient marks a request as in flight, and
 * a VersionListener bound to this manager receives the reply. getAd and getErrorAd delegate to the
 * cache. consumeAd decrements an ad, drops it once it is used up, and saves.
 */
package com.iflytek.ad;

import android.content.Context;

import com.iflytek.speech.SpeechError;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import com.iflytek.msc.util.FileUtil;
import com.iflytek.msc.util.HttpClient;
import com.iflytek.msc.util.ZipUtil;

public class AdManager
{
	private static AdManager instance;
	HttpClient httpClient = null;

	AdCache cache = null;

	private AdManager()
	{
		cache = new AdCache();
		// Because load runs in the constructor, the first getInstance call reads the file from
		// disk.
		load();
	}

	public static AdManager getInstance()
	{
		if (instance == null)
		{
			instance = new AdManager();
		}

		return instance;
	}

	/**
	 * 从磁盘上加载数据到内存
	 * 解压 解析到cache类 读取到内存
	 */
	private void load()
	{
		try
		{
			//读取文件转换成byte
			byte[] io = FileUtil.readBytes(FileUtil.getDataPath(null) + "links.dat");

			if (io != null)
			{
				//解压，转字符串，加载到cache
				String info = EncodingUtils.getString(ZipUtil.decompress(io), "utf-8");
				cache.loadJson(info);
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * 保存cache类对象到文件中
	 */
	final synchronized void save()
	{
		//获得cache类的strinf
		String str = cache.toString();

		try
		{
			//压缩cache类的字符串，写入文件
			byte[] compressed = ZipUtil.deflate(str.getBytes("utf-8"));
			FileUtil.writeBytes(compressed, FileUtil.getDataPath(null) + "links.dat", false, 0);
		}
		catch (UnsupportedEncodingException e)
		{

		}
	}

	//调用cache类返回AdInfo对象
	public AdInfo getErrorAd(Context context, SpeechError error, boolean lc) {
		return cache.getErrorAd(context, error, lc);
	}

	/**
	 *
	 * @param context
	 * Pre-retrieving ad and store it in AdCache.
	 */
	public synchronized void checkUpdate(Context context)
	{
		//only when the cache has expired and no request is pending
		if (!cache.isExpired(context) || httpClient != null) return;

		try
		{
			//新建一个httpclient对象，设置模式，绑定一个监听，设置一个request
			httpClient = new HttpClient();
			httpClient.setMode(1);

			VersionListener listener = new VersionListener(this, context);

			AdRequest request = new AdRequest(context);
			// The cached version is sent, which is "-1" when nothing has been loaded.
			request.put("ver", cache.getVersion());

			//json字符串，压缩
			JSONObject json = request.build(true);
			byte[] buffer = ZipUtil.deflate(json.toString().getBytes("utf-8"));

			//填写url和请求体，开启请求
			String url = "http://service.speech.example/mscAd/ad_version.php";
			httpClient.post(url, null, buffer);
			httpClient.setListener(listener);
		}
		catch (Exception e)
		{
			httpClient = null;
		}
	}

	/**
	 *
	 * @param ad
	 * consume a valid ad.
	 */
	public void consumeAd(AdInfo ad)
	{
		// isValid fails for id "-1" and for a negative count, so fallbacks, error hints and
		// unlimited ads are neither decremented nor saved.
		if (!ad.isValid())return ;

		//消费一次
		ad.consume();

		//如果消费没了，把这个从cache中移除
		if (!ad.isAvailable())
		{
			// AdInfo does not override equals, so removal works by identity and needs the same
			// instance that getAd returned.
			cache.removeAd(ad);
		}

		//保存到文件中
		save();
	}

	/**
	 * get a available ad from cache
	 * @param c
	 * @return AdInfo
	 */
	public AdInfo getAd(Context c) {

		//调用cache返回一个AdInfo对象
		return cache.getRandomAd(c);
	}
}
