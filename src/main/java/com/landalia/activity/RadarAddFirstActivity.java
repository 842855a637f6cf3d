/*
 * Shows an introductory step before adding a device: the next button opens RadarAddActivity and
 * closes this screen, while the back image only closes it.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selbenix.gplay.w2.R;

public class RadarAddFirstActivity extends BaseActivity{
	Button nextButton;
	ImageView backButton;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jw_activity_radar_add_first);
		// Kept so the anonymous click listeners below can build their intent from this activity.
		context = this;
		nextButton = (Button)findViewById(R.id.next);
		backButton = (ImageView)findViewById(R.id.back_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,RadarAddActivity.class);
				startActivity(intent);
				// Finishing after the launch takes this screen off the back stack, so pressing
				// back from RadarAddActivity does not return here.
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    /**
     * Id 55 identifies this screen to BaseActivity.
     */
    @Override
    public int getActivityId() {
    	return 55;
    }
}
