/*
 * Stand-in for the iFlytek speech SDK's error type (see SynthesizerPlayer in this folder).
 */
package com.iflytek.speech;

public class SpeechError extends Exception {

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
