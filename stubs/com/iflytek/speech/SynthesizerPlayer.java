/*
 * Stand-in for the iFlytek speech synthesiser (the SDK and its speech cloud can't be had here).
 * It does not make sound: it "speaks" the text one character per step on the main thread, reporting
 * begin, buffer and play progress by the characters done, and the end, to the listener. An empty
 * text ends at once with an error. The text last given can be read back, as a listener heard it.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SynthesizerPlayer {

	/** Milliseconds one character takes at speed 50. */
	private static final int CHAR_MILLIS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int speed = 50;
	private static String lastText;

	private SynthesizerPlayer() {
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	/** Voice, volume and background sound change nothing here, as the stand-in makes no sound. */
	public void setVoiceName(String voiceName) {
	}

	public void setSpeed(int speed) {
		this.speed = Math.max(1, Math.min(100, speed));
	}

	public void setVolume(int volume) {
	}

	public void setBackgroundSound(String backgroundSound) {
	}

	/** The text of the last playText call (stand-in only: what a listener would have heard). */
	public static String getLastText() {
		return lastText;
	}

	public void playText(final String text, String params, final SynthesizerPlayerListener listener) {
		lastText = text;
		if (text == null || text.length() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onEnd(new SpeechError(20009, "empty text"));
				}
			});
			return;
		}
		final int length = text.length();
		final long step = CHAR_MILLIS * 50L / speed;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPlayBegin();
				listener.onBufferPercent(100, 0, length);
			}
		});
		for (int i = 1; i <= length; i++) {
			final int done = i;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onPlayPercent(done * 100 / length, done - 1, done);
					if (done == length) {
						listener.onEnd(null);
					}
				}
			}, step * i);
		}
	}
}
