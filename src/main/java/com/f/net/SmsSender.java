/*
 * Sends a text message through the default SmsManager, splitting messages over 70 characters into
 * parts sent one by one without delivery callbacks.
 */
package com.f.net;

import android.telephony.SmsManager;

import java.util.List;

/**
 * 短信发送
 *
 */
public class SmsSender {
	/**
	 * 直接调用短信接口发短信
	 * @param message 短信内容
	 * @param phoneNumber 手机号码
	 */
	public static void sendSms(String message,String phoneNumber){
		 SmsManager smsManager = SmsManager.getDefault();
		 // 70 characters is the single-part limit for UCS-2 text.
		 if(message.length() > 70) {
			 List<String> divideContents = smsManager.divideMessage(message);
			 for (String text : divideContents) {
				 smsManager.sendTextMessage(phoneNumber, null, text, null, null);
			 }
		 } else {
			 smsManager.sendTextMessage(phoneNumber, null, message, null, null);
		 }
    }
}
