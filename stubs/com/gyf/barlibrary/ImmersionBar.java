/*
 * Stand-in for the ImmersionBar library (com.gyf.barlibrary), which no registry here serves: only
 * the members the wm522 screens call. It colours the status bar, lets the content keep clear of
 * it and resizes the window for the soft keyboard.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ImmersionBar {

	private final Activity activity;
	private int colorRes;
	private boolean fits;
	private boolean keyboard;

	private ImmersionBar(Activity activity) {
		this.activity = activity;
	}

	public static ImmersionBar with(Activity activity) {
		return new ImmersionBar(activity);
	}

	public ImmersionBar statusBarColor(int colorRes) {
		this.colorRes = colorRes;
		return this;
	}

	public ImmersionBar fitsSystemWindows(boolean fits) {
		this.fits = fits;
		return this;
	}

	public ImmersionBar keyboardEnable(boolean enable) {
		this.keyboard = enable;
		return this;
	}

	/** Applies what was set to the activity's window. */
	public void init() {
		if (colorRes != 0) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			View root = content.getChildAt(0);
			root.setFitsSystemWindows(fits);
		}
		if (keyboard) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/** Nothing is held beyond the activity's window. */
	public void destroy() {
	}
}
