/*
 * Stand-in for the JPush push SDK's JPushInterface (the real SDK and its push cloud can't be had
 * here). Registration gives this installation one ID, kept in its own preferences, and announces it
 * to the app's receiver; an alias is accepted for any non-empty ID; notifications are the system's.
 * push, which the real SDK lacks, is the push cloud delivering to a registration ID: to this
 * installation it posts the notification (a tap is announced as NOTIFICATION_OPENED) and announces
 * the notification and the message to the app's receiver.
 */
package cn.jpush.android.api;

import java.util.UUID;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_ID = "registration_id";
	private static final String CHANNEL = "jpush";

	/** The application that registered, which pushes reach. */
	private static Context installation;

	/** Registers this installation once and tells the app's receiver its registration ID. */
	public static void init(Context context) {
		installation = context.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(KEY_ID, null) != null) {
			return;
		}
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
		prefs.edit().putString(KEY_ID, id).commit();
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(intent);
	}

	/** The ID given by {@link #init}, or "" before registration. */
	public static String getRegistrationID(Context context) {
		installation = context.getApplicationContext();
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Answers later on the main thread: 0 for a non-empty alias, 6002 (invalid alias) otherwise. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		final int code = alias == null || alias.length() == 0 ? 6002 : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, null);
			}
		});
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/** Stand-in only: the push cloud delivers an alert with extras (JSON) to a registration ID. */
	public static void push(final String registrationId, final String alert, final String extras) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context context = installation;
				if (context == null || !registrationId.equals(getRegistrationID(context))) {
					return;
				}
				Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
						.putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extras);
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_HIGH));
				int id = (int) System.currentTimeMillis();
				manager.notify(id, new Notification.Builder(context, CHANNEL)
						.setSmallIcon(android.R.drawable.stat_sys_warning).setContentText(alert).setAutoCancel(true)
						.setContentIntent(PendingIntent.getBroadcast(context, id, opened,
								PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
						.build());
				context.sendBroadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName())
						.putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extras));
				context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
						.putExtra(EXTRA_MESSAGE, alert).putExtra(EXTRA_EXTRA, extras));
			}
		});
	}
}
