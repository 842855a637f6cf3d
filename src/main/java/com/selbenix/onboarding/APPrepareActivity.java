/*
 * Guides the user to join the device's own Wi-Fi hotspot, one whose SSID starts with
 * "XPG-GAgent-", then opens APWifiPwdActivity with the same position. The intent's position picks
 * the instruction images and tip text. Three paths can move on: the connectivity receiver, a
 * delayed check in onResume, and the Next button once onActivityResult has seen that hotspot. The
 * navigated flag stops the receiver and the delayed check from both starting the next screen.
 */
package com.selbenix.onboarding;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.f.net.NetworkStateUtil;
import com.f.net.NetworkUtils;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class APPrepareActivity extends BaseActivity implements View.OnClickListener{
	
    /**
     * 设备配置视图
     */
    private ViewFlipper configFlipper;
    /**
     * 第一步的下一步按钮
     */
    private Button nextButton;
    /**
     * ap热点位置，向下个页面传递
     */
    private int position;
    /**
     * 用于取消通知
     */
    private NotificationManager notificationManager;
    /**
     * Set by the receiver and by the delayed runnable before they leave, so whichever of them
     * fires second does nothing. The Next button path does not read it.
     */
    private boolean navigated;
    /**
     * 是否已经连接上AP
     */
    private boolean apConnected;

	private ConnecteChangeBroadcast connectReceiver;
	/**
	 * Runs only the one-second delayed navigation. It is cleared in onDestroy so that navigation
	 * cannot run after the screen is gone.
	 */
	private Handler handler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_prepare);
        
        if (getIntent() != null) {
			// Defaults to 0 when the extra is missing, which selects the first instruction set.
			position = getIntent().getIntExtra("position", 0);
		}
        
        ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
        iv_back.setOnClickListener(this);
        
        configFlipper = (ViewFlipper) findViewById(R.id.iv_ap_config);
        TextView tipsTV = (TextView) findViewById(R.id.tv_ap_tips);
        // Positions 21 and 19 show three images that rotate every 3000 ms with zoom animations.
        // The other listed positions show one still image. An unlisted position leaves the flipper
        // empty and the tip text as the layout defines it.
        switch (position) {
		case 0:
			configFlipper.addView(createIcon(R.drawable.icon_config_ap_w10));
			tipsTV.setText(getResources().getString(R.string.config_ap_connect_tip_w10));
			break;

		case 18:
			configFlipper.addView(createIcon(R.drawable.icon_config_cd18));
			tipsTV.setText(getResources().getString(R.string.config_ap_connect_tip_wcd18));
			break;
			
		case 11:
			configFlipper.addView(createIcon(R.drawable.icon_config_ap_wp6));
			tipsTV.setText(getResources().getString(R.string.config_ap_connect_tip_wp6));
			break;
			
		case 21:
			configFlipper.addView(createIcon(R.drawable.icon_config_w17_1));
			configFlipper.addView(createIcon(R.drawable.icon_config_w17_2));
			configFlipper.addView(createIcon(R.drawable.icon_config_w17_4));
			configFlipper.setInAnimation(this, R.anim.zoom_in);
			configFlipper.setOutAnimation(this, R.anim.zoom_out);
			configFlipper.setFlipInterval(3000);
			configFlipper.startFlipping();
			tipsTV.setText(getResources().getString(R.string.config_ap_connect_tip_w17));
			break;
			
		case 19:
			configFlipper.addView(createIcon(R.drawable.icon_config_w20_1));
			configFlipper.addView(createIcon(R.drawable.icon_config_w20_2));
			configFlipper.addView(createIcon(R.drawable.icon_config_w20_4));
			configFlipper.setInAnimation(this, R.anim.zoom_in);
			configFlipper.setOutAnimation(this, R.anim.zoom_out);
			configFlipper.setFlipInterval(3000);
			configFlipper.startFlipping();
			tipsTV.setText(getResources().getString(R.string.config_ap_connect_tip_w20));
			break;
			
		case 20:
			configFlipper.addView(createIcon(R.drawable.icon_config_ap_n9));
			tipsTV.setText(getResources().getString(R.string.config_ap_connect_tip_n9));
			break;
			
		case 13:
			configFlipper.addView(createIcon(R.drawable.icon_config_ap_wm522));
			tipsTV.setText(getResources().getString(R.string.config_ap_connect_tip_wm522));
			break;
			
		default:
			break;
		}
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		connectReceiver = new ConnecteChangeBroadcast();
		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectReceiver, filter );
    }

	public class ConnecteChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Moves on only when Wi-Fi is connected to an "XPG-GAgent-" network with no mobile
			// connection and no navigation has happened yet. The position is passed along
			// unchanged.
			if (NetworkUtils.isWifiConnected(context) && !navigated && NetworkUtils.getCurrentSsid(APPrepareActivity.this).startsWith("XPG-GAgent-")
					&& !NetworkStateUtil.isMobileConnected(APPrepareActivity.this)) {
				navigated = true;
				Intent wifiPasswordIntent = new Intent(APPrepareActivity.this, APWifiPwdActivity.class);
				wifiPasswordIntent.putExtra("position", position);
				startActivity(wifiPasswordIntent);
				finish();
			}
		}

	}
    
    @Override
	public void onResume(){
		super.onResume();
		// If the phone is already on the hotspot when the screen shows, the button switches to its
		// Next label. The screen then moves on after one second unless the receiver got there
		// first.
		if (NetworkUtils.getCurrentSsid(this).startsWith("XPG-GAgent-")) {
			// 按钮更新为下一步
			nextButton.setText(getString(R.string.btn_next));
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// the connectivity receiver may have moved on already
					if (navigated)
						return;
					navigated = true;
					Intent wifiPasswordIntent = new Intent(APPrepareActivity.this, APWifiPwdActivity.class);
					wifiPasswordIntent.putExtra("position", position);
					startActivity(wifiPasswordIntent);
					finish();
				}
			}, 1000);
		}
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectReceiver);
		handler.removeCallbacksAndMessages(null);
		// Flipping is only ever started for positions 19 and 21, so it is stopped only when
		// running.
		if (configFlipper.isFlipping()) {
			configFlipper.stopFlipping();
		}
		// Cancels the notification posted under the id R.drawable.ic_launcher. The password screen
		// cancels the same id on creation.
		notificationManager.cancel(R.drawable.ic_launcher);
	}
	
    /**
     * 创建图片imageView
     */
    private ImageView createIcon(int resId) {

		ImageView icon = new ImageView(this);
		icon.setImageResource(resId);
		return icon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// After onActivityResult has confirmed the hotspot, Next opens the password screen
			// directly. Otherwise it opens the system Wi-Fi settings with request code 100.
			if (apConnected) {
				Intent apWifiPwdIntent = new Intent(APPrepareActivity.this, APWifiPwdActivity.class);
				apWifiPwdIntent.putExtra("position", position);
				startActivity(apWifiPwdIntent);
				finish();
			} else {
				startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
			}

			break;
		case R.id.ivBack:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when request 100 returns, or on any OK result, and reads the current SSID again. A
		// match sets apConnected and the Next label; a mismatch clears apConnected but leaves the
		// label as it was.
		if (requestCode == 100 || resultCode == RESULT_OK) {
			String ssid = NetworkUtils.getCurrentSsid(this);
			if (ssid.startsWith("XPG-GAgent-")) {
				nextButton.setText(getString(R.string.btn_next));
				apConnected=true;
			}else{
				apConnected=false;
			}
		}
	}
}
