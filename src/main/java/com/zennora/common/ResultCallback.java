/*
 * Receives the outcome of a start or stop request as a code and a JSON message.
 */
package com.zennora.common;

public interface ResultCallback
{
	void onSuccess(int resultCode, String resultMessage);
	void onFailure(int resultCode, String resultMessage);
}
