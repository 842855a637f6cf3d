/*
 * Keeps a static list of activities so the whole app can be finished at once. addActivity appends
 * on the executor from NetworkStateUtil and drops entries that are already finishing. exitApp
 * finishes every listed activity, clears the list, then kills the process. The list is created
 * through the constructor, which replaces the static list each time it runs.
 */
package com.f.net;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	private static ActivityStack instance;

	private static ActivityStack getInstance() {
		if (instance == null) {
			synchronized (ActivityStack.class) {
				if (instance == null) {
					instance = new ActivityStack();
				}
			}
		}
		return instance;
	}

	private static List<Activity> activities;

	public ActivityStack() {
		activities = new ArrayList<>();
	}

	/**
	 * 添加一个activity到堆栈
	 * 
	 * @param activity
	 */
	public static void addActivity(final Activity activity) {
		if (activities == null) {
			// Called only for its side effect, since the constructor is what creates the static
			// list.
			getInstance();
		}
		NetworkStateUtil.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				activities.add(activity);
				List<Activity> tmp = new ArrayList<Activity>();
				int size = activities.size();
				for (int i = 0; i < size; i++) {
					Activity act = activities.get(i);
					if (act == null) {
						continue;
					}
					if (act.isFinishing()) {
						// Finishing activities are gathered first and removed after the loop, so
						// removal never shifts the indices being scanned.
						tmp.add(act);
					}
				}
				activities.removeAll(tmp);
			}
		});
	}

	/**
	 * 
	 * 退出程序
	 */
	public static void exitApp() {
		if (activities == null) {
			return;
		}
		for (int i = 0, size = activities.size(); i < size; i++) {
			Activity activity = activities.get(i);
			finishActivity(activity);
		}
		activities.clear();
		// Activities are finished before the process is killed, so each gets its finish call
		// first.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private static void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
