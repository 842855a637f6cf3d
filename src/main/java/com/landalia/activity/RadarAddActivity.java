package com.landalia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

/**
 * Second step of the radar add flow; so far it tells how a camera is added.
 */
public class RadarAddActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.cam_radar_add);
		setContentView(text);
	}

	@Override
	public int getActivityId() {
		return 58;
	}
}
