package com.landalia.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the camera screens: each names itself with an id of its own.
 */
public abstract class BaseActivity extends FragmentActivity {

	/** The screen's id, unique among the camera screens. */
	public abstract int getActivityId();
}
