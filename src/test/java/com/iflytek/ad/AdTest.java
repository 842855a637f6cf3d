package com.iflytek.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.iflytek.common.CommonUtil;
import com.iflytek.msc.util.FileUtil;
import com.iflytek.speech.SpeechError;

/** The speech SDK's ad pieces, called as the SDK calls them, with no ad service to answer. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@Test
	public void asksForAdsGetsNoneKeepsItsOwnTextsAndSavesUnsentEvents() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AdManager manager = AdManager.getInstance();
		manager.checkUpdate(context);
		for (int i = 0; i < 100 && manager.httpClient != null; i++) Thread.sleep(20);
		assertNull(manager.httpClient);
		AdInfo ad = manager.getAd(context);
		assertEquals(CommonUtil.getDescription(0), ad.getUrl());
		assertFalse(ad.isValid());
		AdInfo error = manager.getErrorAd(context, new SpeechError(20001, "No network"), false);
		assertEquals("No network", error.getUrl());
		assertEquals(CommonUtil.getTitle(5), error.getTitle());

		File events = new File(FileUtil.getDataPath(null) + "events.dat");
		events.delete();
		AdLoader loader = new AdLoader();
		loader.send("{\"shown\":\"ad-1\"}");
		for (int i = 0; i < 100 && loader.pending != null; i++) Thread.sleep(20);
		char[] text = new char[64];
		try (Reader in = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(FileUtil.readBytes(events.getPath()))))) {
			assertEquals("{\"shown\":\"ad-1\"}", new String(text, 0, in.read(text)));
		}
	}
}
