package com.iflytek.ad;

import android.content.Context;

import com.iflytek.msc.util.HttpClient;
import com.iflytek.msc.util.ZipUtil;

import org.apache.http.util.EncodingUtils;

//广告版本请求的回调：有新数据则加载、保存并记下更新时间，然后允许下一次请求
final class VersionListener implements HttpClient.ResponseListener
{
	VersionListener(AdManager manager, Context context)
	{
		this.manager = manager;
		this.context = context;
	}

	final AdManager manager;
	final Context context;

	@Override
	public void onResponse(HttpClient agent, byte[] r)
	{
		try
		{
			String result = EncodingUtils.getString(ZipUtil.decompress(r), "utf-8");
			if (!HttpClient.checkError(result))
			{
				manager.cache.loadJson(result);
				manager.save();
				PrefsHelper.get(context).putLong("ad_last_update", System.currentTimeMillis());
			}
		}
		catch (Exception e)
		{

		}
		done();
	}

	@Override
	public void onFailure(Exception e)
	{
		done();
	}

	private void done()
	{
		synchronized (manager)
		{
			manager.httpClient = null;
		}
	}
}
