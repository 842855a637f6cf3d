package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.util.ToastUtil;
import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;
import com.selbenix.gplay.w2.R;

/**
 * The camera's video (extra "contact"): the camera is called with its saved password and its
 * video starts muted once the call is taken. Sound, capture of the picture and, on the video, a
 * tap to show or hide the controls, a double tap to pause and a swipe to turn the camera.
 */
public class ApMonitorActivity extends BaseMonitorActivity implements OnClickListener {
	Context mContext;
	Contact mContact;
	ImageView back_btn;
	TextView tv_name;
	Button voice, screenshot;
	View control_bar;
	/** The player starts muted. */
	boolean isMute = true;
	boolean isRegFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jw_activity_ap_monitor);
		mContext = this;
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		initComponent();
		regFilter();
		P2PClient.getInstance().call(this, mContact.contactId, mContact.contactPassword);
	}

	public void initComponent() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		tv_name = (TextView) findViewById(R.id.tv_name);
		voice = (Button) findViewById(R.id.voice);
		screenshot = (Button) findViewById(R.id.screenshot);
		control_bar = findViewById(R.id.control_bar);
		videoView = (P2PView) findViewById(R.id.p2pview);
		tv_name.setText(mContact.getContactName());
		configureView(mContact.contactType);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		initView(this, dm.widthPixels * 3 / 4, dm.widthPixels);
		back_btn.setOnClickListener(this);
		voice.setOnClickListener(this);
		screenshot.setOnClickListener(this);
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter("com.p2p.core.P2P_REJECT");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(rejectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(rejectReceiver, filter);
		}
		isRegFilter = true;
	}

	private BroadcastReceiver rejectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("reason", 0) == 9999) {
				ToastUtil.show(mContext, R.string.password_error);
			} else {
				ToastUtil.show(mContext, R.string.net_error);
			}
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.voice:
			isMute = !isMute;
			setMute(isMute);
			voice.setText(isMute ? R.string.monitor_unmute : R.string.monitor_mute);
			break;
		case R.id.screenshot:
			captureScreen(0);
			break;
		}
	}

	@Override
	protected void onPlayStateChanged(boolean state, int code) {
		ToastUtil.show(mContext, state ? R.string.capture_success : R.string.capture_failed);
	}

	@Override
	protected void onViewTapped() {
		control_bar.setVisibility(control_bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onAppHidden() {
	}

	@Override
	protected void onAppShown() {
	}

	@Override
	public void onDestroy() {
		P2PClient.getInstance().hangup();
		if (isRegFilter) {
			unregisterReceiver(rejectReceiver);
			isRegFilter = false;
		}
		super.onDestroy();
	}

	/**
	 * Id 62 identifies this screen among the video screens.
	 */
	@Override
	public int getActivityId() {
		return 62;
	}
}
