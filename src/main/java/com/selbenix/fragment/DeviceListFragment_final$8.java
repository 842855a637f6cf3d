package com.selbenix.fragment;

import android.content.Intent;
import android.view.View;

import com.selbenix.moudle.g18.kr8218.LoginActivity;

/**
 * Click listener that opens the LoginActivity from the g18 kr8218 module and closes the main
 * activity.
 */
class DeviceListFragment_final$8 implements View.OnClickListener {

	final  DeviceListFragment_final fragment;

	DeviceListFragment_final$8(DeviceListFragment_final fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0) {
		fragment.startActivity(new Intent(fragment.mainActivity,LoginActivity.class));
		// Finishing it removes the device list from the back stack, so Back does not return to it.
		fragment.mainActivity.finish();
	}
}
