package com.landalia;

import com.landalia.activity.ApMonitorActivity;

/**
 * The video call to a camera (extras "contact" and "callId", its id): the same video screen as
 * the monitor, under an id of its own.
 */
public class CallActivity extends ApMonitorActivity {

	/**
	 * Id 63 identifies this screen among the video screens.
	 */
	@Override
	public int getActivityId() {
		return 63;
	}
}
