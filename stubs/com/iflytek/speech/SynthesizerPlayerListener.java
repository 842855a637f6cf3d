/*
 * Stand-in for the iFlytek speech SDK's player listener (see SynthesizerPlayer in this folder).
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onPlayBegin();

	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();

	void onEnd(SpeechError error);
}
