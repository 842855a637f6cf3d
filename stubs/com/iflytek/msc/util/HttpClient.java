/*
 * Stand-in for the iFlytek MSC utilities' HttpClient and, behind it, the speech ad service (neither
 * can be had here, and ad services are not rebuilt). It reaches no server: each post is answered, on
 * a thread of its own once a listener is set, with the service's refusal, deflated as the service
 * answers: {"ret":-1,"desc":"no ad service"}. So an ad request gets no ad and events stay unsent.
 */
package com.iflytek.msc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	public interface ResponseListener {
		void onResponse(HttpClient agent, byte[] data);

		void onFailure(Exception e);
	}

	private ResponseListener listener;
	private byte[] answer;

	/** Transfer mode (the SDK's 1 is a plain post); it changes nothing here. */
	public void setMode(int mode) {
	}

	public synchronized void post(String url, String contentType, byte[] body) {
		answer = ZipUtil.deflate("{\"ret\":-1,\"desc\":\"no ad service\"}".getBytes());
		deliver();
	}

	public synchronized void setListener(ResponseListener listener) {
		this.listener = listener;
		deliver();
	}

	/** Whether a service answer tells of an error: its "ret" is not 0, or it is no answer at all. */
	public static boolean checkError(String result) {
		try {
			return new JSONObject(result).getInt("ret") != 0;
		} catch (JSONException e) {
			return true;
		}
	}

	private void deliver() {
		if (listener == null || answer == null) {
			return;
		}
		final ResponseListener to = listener;
		final byte[] data = answer;
		answer = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				to.onResponse(HttpClient.this, data);
			}
		}).start();
	}
}
