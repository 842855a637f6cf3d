package com.selbenix;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selbenix.service.MyD3PushSoundService;

/**
 * The application: holds the Volley queue behind {@link #requestQueue}, binds the alarm sound
 * service and hands it out as {@link #alarmPlayer} and {@link #soundPlayer}, and tracks whether
 * any of the app's screens is in the foreground.
 */
public class MyApplication extends Application {

	/** Product keys of the cloud products this app controls, asked for with the bound devices. */
	private static final String[] PRODUCT_KEYS = { "pk-w1", "pk-w10", "pk-kr-s72", "pk-kr-w2-v",
			"pk-w2", "pk-w18", "pk-w19", "pk-k7", "pk-gd13", "pk-k5", "pk-wp6", "pk-wp7", "pk-wm7",
			"pk-wm522", "pk-wgd16", "pk-wcd18", "pk-w20", "pk-w21", "pk-n9", "pk-w17" };

	/** 1: the push registration ID is bound to the cloud account after a login. */
	public static int appType = 1;
	/** 0: Baidu push; otherwise JiGuang (JPush). */
	public static int pushType = 1;

	/** The application itself: a Context, and the app's Volley queue through its queue methods. */
	public static MyApplication requestQueue;

	public static AlarmPlayer alarmPlayer;
	public static AlarmPlayer soundPlayer;
	public static boolean isServiceBound;

	public static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			alarmPlayer = new AlarmPlayer(((MyD3PushSoundService.LocalBinder) service).getService());
			soundPlayer = alarmPlayer;
			isServiceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			alarmPlayer = null;
			soundPlayer = null;
			isServiceBound = false;
		}
	};

	private static int startedActivities;
	private RequestQueue volleyQueue;

	public static MyApplication getInstance() {
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = this;
		// a new application has no screen started yet
		startedActivities = 0;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		Intent sound = new Intent(this, MyD3PushSoundService.class);
		bindService(sound, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public List<String> getProductKeys() {
		return Arrays.asList(PRODUCT_KEYS);
	}

	public static boolean isOverseasVersion() {
		return false;
	}

	public static boolean isFreeVersion() {
		return false;
	}

	public static boolean isPushAvailable() {
		return true;
	}

	/** True while one of the app's screens is started. */
	public static boolean isForeground() {
		return startedActivities > 0;
	}

	private RequestQueue getVolleyQueue() {
		if (volleyQueue == null) {
			volleyQueue = Volley.newRequestQueue(this);
		}
		return volleyQueue;
	}

	public <T> Request<T> add(Request<T> request) {
		return getVolleyQueue().add(request);
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		getVolleyQueue().add(request);
	}

	public void cancelPendingRequests(Object tag) {
		getVolleyQueue().cancelAll(tag);
	}

	/** Plays the alarm sounds and speaks alarm texts through the bound sound service. */
	public static class AlarmPlayer {
		private final MyD3PushSoundService service;

		AlarmPlayer(MyD3PushSoundService service) {
			this.service = service;
		}

		/** Plays sound {@code index} (1..9, 11..28), {@code times} as the service counts them. */
		public void play(int index, int times) {
			service.playSound(index, times);
		}

		public void stop() {
			service.pauseAll();
		}

		public void speak(String text) {
			service.speak(text);
		}
	}
}
