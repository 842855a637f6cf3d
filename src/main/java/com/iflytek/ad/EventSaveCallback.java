/*
 * Handles the reply to an upload of loader.pending. A response is decompressed and checked, and an
 * error result is routed to onFailure. onFailure writes the compressed pending bytes to events.dat
 * so they are kept. Both paths set loader.pending to null afterwards.
 */
package com.iflytek.ad;

import com.iflytek.msc.util.FileUtil;
import com.iflytek.msc.util.HttpClient;
import com.iflytek.msc.util.ZipUtil;

import org.apache.http.util.EncodingUtils;

final class EventSaveCallback implements HttpClient.ResponseListener
{
	EventSaveCallback(AdLoader loader)
	{
		this.loader = loader;
	}

	final AdLoader loader;

	@Override
	public void onResponse(HttpClient agent, byte[] r)
	{
		try
		{
			String result = EncodingUtils.getString(ZipUtil.decompress(r), "utf-8");
			if (HttpClient.checkError(result))
			{
				onFailure(new Exception());
			}
			loader.pending = null;
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onFailure(Exception e)
	{
		byte[] data = (byte[]) loader.pending.getBytes();
		String path = FileUtil.getDataPath(null) + "events.dat";

		FileUtil.writeBytes(ZipUtil.compress(data), path, true, 0);
		loader.pending = null;
	}
};
