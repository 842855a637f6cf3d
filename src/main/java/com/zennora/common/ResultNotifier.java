/*
 * Validates required string parameters and forwards results to an optional callback, dropping them
 * silently when the callback is null.
 */
package com.zennora.common;

public class ResultNotifier
{

	/**
	 * Returns false for a null array, for no arguments, or for any null or empty element; for
	 * example, ("a", "") gives false.
	 */
	public static boolean allNonEmpty(String... args)
	{
		if(args == null || args.equals("")) return false;
		if(args.length > 0)
		{
			for (String s : args)
			{
				if (s == null || s.equals("")) return false;
			}
			return true;
		}
		else return false;
	}
	public void notifySuccess(int resultCode,String resultMessage
			,ResultCallback callback){
		if(callback == null){
			return;
		}else {
			callback.onSuccess(resultCode,resultMessage);
		}
	}

	public void notifyFailure(int resultCode,String resultMessage
			,ResultCallback callback){
		if(callback == null){
			return;
		}else {
			callback.onFailure(resultCode,resultMessage);
		}
	}
}
