/*
 * Handles JPush broadcasts: it stores the push registration ID in AppPreferences and sets that ID
 * as the alias once a connection is up. It plays an alarm sound described by a message's JSON
 * extras, and for alarm-shaped custom messages it refreshes the alarm list and may speak the text.
 * A tapped notification opens FlushActivity when the app is in the background. Notifications and
 * custom messages both go through handleMessage, differing only in the isNotification flag.
 */
package com.selbenix.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.f.net.Logger;
import com.f.net.StringUtil;
import com.selbenix.MyApplication;
import com.selbenix.activity.FlushActivity;
import com.selbenix.common.AppPreferences;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MyPushMessageReceiver_JPush extends BroadcastReceiver {
	/**
	 * Rebuilt on every onReceive and read later by the alias callback and by handleMessage.
	 */
	private AppPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = new AppPreferences(context);
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String pushID = JPushInterface.getRegistrationID(context);
			// An empty ID is not stored, but it is still logged.
			if (!StringUtil.isEmpty(pushID))
				prefs.setJPushCid(pushID);
			Logger.info("TAG_Jpush\u63a8\u9001",
					"JPush\u9996\u6b21\u6ce8\u518c\u6210\u529f\uff0cid\u4e3a" + pushID);
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			String pushID = JPushInterface.getRegistrationID(context);
			// Fills the preference only when none is stored yet; a stored ID is never overwritten
			// here.
			if(StringUtil.isEmpty(prefs.getJPushCid()))
				prefs.setJPushCid(pushID);
			// isJPushAlias becomes true only when the callback reports code 0, so a failed attempt
			// is retried on the next connection change.
			if (connected && !prefs.isJPushAlias()) {
				JPushInterface.setAlias(context, pushID, new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
						if (responseCode == 0) {
							Logger.info("lina", "\u6781\u5149\u8bbe\u7f6ealias: \u6210\u529f");
							prefs.setJPushAlias(true);
						} else
							Logger.info("lina", "\u6781\u5149\u8bbe\u7f6ealias: \u5931\u8d25");
					}
				});
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String title = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Logger.debug("TAG_Jpush\u63a8\u9001", ">>\u901a\u77e5<<\n\u624b\u673a\u578b\u53f7\uff1a" + android.os.Build.BRAND
					+ "--" + android.os.Build.MODEL + "\nAction : "
					+ intent.getAction() + "\nmessage : "
					+ (title == null ? "null" : title) + "\nextras = "
					+ (extras == null ? "null" : extras));

			// Notifications take the same path as custom messages but never trigger the alarm-list
			// refresh.
			handleNotification(context, title, extras);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String title = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Logger.debug("TAG_Jpush\u63a8\u9001", ">>\u81ea\u5b9a\u4e49\u6d88\u606f<<\n\u624b\u673a\u578b\u53f7\uff1a" + android.os.Build.BRAND
					+ "--" + android.os.Build.MODEL + "\nAction : "
					+ intent.getAction() + "\nmessage : "
					+ (title == null ? "null" : title) + "\nextras = "
					+ (extras == null ? "null" : extras));
			handleMessage(context, false, title, extras);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// A tap clears all shown notifications and stops any alarm sound before deciding
			// whether to open a page.
			JPushInterface.clearAllNotifications(context);

			MyApplication.alarmPlayer.stop();

			openNotificationPage(context, bundle);
		} else {
			Logger.info("TAG_Jpush\u63a8\u9001", "\u672a\u77e5\u7684intent - " + intent.getAction());
		}
	}

	private void handleNotification(Context context, String title, String extras) {
		handleMessage(context, true, title, extras);
	}

	private void handleMessage(Context context, boolean isNotification, String title, String extras) {
		try {
			if (!StringUtil.isEmpty(extras)) {
				JSONObject extrasJson = new JSONObject(extras);
				// "sound" is a string parsed to an int and "times" is read as an int; a parse
				// failure jumps to the catch and so also skips the alarm-list step below.
				if (extrasJson.has("sound") && extrasJson.has("times")) {
					int soundIndex = Integer.parseInt(extrasJson.getString("sound"));
					// Some device types map their sound numbers onto a shifted range
					if (extrasJson.has("deviceType")) {
						String deviceType = extrasJson.getString("deviceType");
						if (deviceType.equals("WCD18")) {
							// E.g. a WCD18 sound 2 becomes 5, while 0 and 1 stay unchanged.
							if (soundIndex > 1)
								soundIndex += 3;
						} else if (deviceType.equals("N9")) {
							// For N9, sound 17 needs the "language" key and becomes 27 when it is
							// 0, otherwise 28; any other sound is shifted by ten, e.g. 3 becomes
							// 13.
							if (soundIndex == 17) {
								int languageIndex = Integer.parseInt(extrasJson.getString("language"));
								soundIndex = (languageIndex == 0) ? 27 : 28;
							} else
								soundIndex += 10;
						}
					}
					int times = extrasJson.getInt("times");
					// Zero or negative indexes play nothing.
					if (soundIndex > 0) {
						if (MyApplication.alarmPlayer != null) {
							MyApplication.alarmPlayer.play(soundIndex, times);
						}
					}
				} else {
					Logger.warning("TAG_Jpush\u63a8\u9001", "D3 extra has no config sound");
				}
			}
			// Only custom messages shaped like alarm text refresh the alarm list
			if (!isNotification && title != null && title.contains("\n")
					&& title.contains(":") && title.contains("(")
					&& title.contains(")")) {
				// The broadcast is sent for every matching custom message, whether or not speech
				// follows.
				context.sendBroadcast(new Intent("com.selbenix.gplay.w2.ACTION_REFRESH_ALARM_LIST"));

				// Speech happens only when the voice preference is on and the app is not in the
				// foreground.
				if (prefs.isPushVoiceEnabled() && !MyApplication.isForeground()) {
					// Keeps the text up to and including the first line break and replaces each
					// colon; e.g. "Zone 1: Fire (A)\nDetails" keeps "Zone 1: Fire (A)\n" with its
					// colon swapped for the replacement character.
					String warnText = title.substring(0, title.indexOf("\n") + 1).replace(":", "\u3002");
					// The literal "10-99" in that line is replaced with a single character before
					// speaking.
					if (warnText.contains("10-99"))
						warnText = warnText.replace("10-99", "\u5341");
					if (MyApplication.alarmPlayer != null) {
						MyApplication.alarmPlayer.speak(warnText);
					}
				}
			}
		} catch (Exception e) {
			// Malformed extras are only printed, so one bad message does not stop later broadcasts
			// from being handled.
			e.printStackTrace();
		}
	}

	private void openNotificationPage(Context context, Bundle bundle) {
		if (!isAppInForeground(context)) {
			Intent mIntent = new Intent(context, FlushActivity.class);
			// Adds OpenPageIndex 2 to the push extras and forwards all of them to FlushActivity.
			bundle.putInt("OpenPageIndex", 2);
			mIntent.putExtras(bundle);
			// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
			// closes activities above an existing FlushActivity in its task.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(mIntent);
			Logger.debug("lina_MyPushMessageReceiver_JPush_openNotification", "\u540e\u53f0--OpenPageIndex = " + 2);
		} else {
			// In the foreground a tap only clears notifications and stops the sound.
			Logger.debug("lina_MyPushMessageReceiver_JPush_openNotification", "\u524d\u53f0\u65e0\u52a8\u4f5c");
		}
	}

	/*
	 * Whether this app's task is at the top of the task stack
	 */
	protected static boolean isAppInForeground(Context context) {
		// Only the topmost task is fetched; a null manager or an empty list counts as not in the
		// foreground.
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = (am != null) ? am.getRunningTasks(1) : null;
		if (list != null && list.size() > 0) {
			ComponentName cn = list.get(0).topActivity;
			if (packageName.equals(cn.getPackageName()))
				return true;
		}
		return false;
	}
}
