package com.iflytek.ad;

import com.iflytek.msc.util.HttpClient;
import com.iflytek.msc.util.ZipUtil;

import java.io.UnsupportedEncodingException;

//把广告事件（展示、点击）发给广告服务，发送失败的由EventSaveCallback存入events.dat
public class AdLoader
{
	String pending = null;

	public synchronized void send(String events) throws UnsupportedEncodingException
	{
		pending = events;

		HttpClient httpClient = new HttpClient();
		httpClient.setMode(1);
		httpClient.setListener(new EventSaveCallback(this));
		httpClient.post("http://service.speech.example/mscAd/ad_event.php", null, ZipUtil.deflate(events.getBytes("utf-8")));
	}
}
