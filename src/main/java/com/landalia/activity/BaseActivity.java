package com.landalia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Base of the camera screens: each names itself with an id of its own, and shows its own title
 * bar instead of the window's.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** The screen's id, unique among the camera screens. */
	public abstract int getActivityId();
}
