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

	/** The error's text, with its code when asked to (lc). */
	public String getErrorDescription(boolean lc) {
		return lc ? getMessage() + " (" + errorCode + ")" : getMessage();
	}

	/** The link with the error code added as a query parameter. */
	public static String appendErrorCodeDes(String url, int errorCode) {
		return url + (url.contains("?") ? "&" : "?") + "errorcode=" + errorCode;
	}
}
