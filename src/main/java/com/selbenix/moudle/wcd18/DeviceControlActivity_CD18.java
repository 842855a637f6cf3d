/*
 * Control screen for one device. It shows the reported CODensity in a wave view, mirrors and
 * toggles the fan switch, runs a test alarm and checks the device password. requestData runs on
 * every resume: it registers the listener, asks for status and queues retries plus a 10 s timeout
 * on the handler. onDeviceDataReceived filters replies by did, copies them into the shared cache,
 * cancels the retries and posts RECEIVED. That handler then reads the password, density and fan
 * state from the cache in that order. isStopped blocks updates between onStop and onStart, and
 * onDestroy clears every queued message.
 */
package com.selbenix.moudle.wcd18;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_CD18 extends BaseActivity implements View.OnClickListener {

	private AnimationDrawable alarmAnimation;
	private AlertDialog passwordDialog;
	private CheckBox fanCheckBox;
	private GizWifiDevice device;
	private ProgressDialog progressDialog;
	private RelativeLayout ringLayout;
	private TextView titleText;
	private WaveView waveView;
	private String devicePassword;
	private ImageView funImage, wave1Image,alarmImage;

	private ObjectAnimator rotateAnimator;
	/**
	 * isStopped is true from onStop until the next onStart. fanOn holds the last reported
	 * FanSwitch value, and the fan click sends its inverse.
	 */
	private boolean isStopped, fanOn;
	/**
	 * Counts polls for the log only and is never reset; as a byte it wraps from 127 to -128.
	 */
	private byte fetchCount;

	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT,
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes are the enum ordinals, so msg.what must be one of them.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				if (device != null) {
					Logger.info("TAG_DeviceControl", "延时获取数据次数" + ++fetchCount);
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog, passwordDialog);
				ToastUtil.showShort(DeviceControlActivity_CD18.this, R.string.no_data_response);
				break;
			case RECEIVED:
				try {
					// If the Password bytes give empty hex text, the handler returns before
					// density and fan are read, so that reply changes nothing on screen.
					devicePassword = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
					if (StringUtil.isEmpty(devicePassword)) {
						return;
					}
					checkPassword();
					String CODensity = String.valueOf(cache.get("CODensity"));
					setWaveValue(CODensity);
					// Any exception from these steps is caught below and printed, and the
					// remaining steps are skipped.
					fanOn = (Boolean) cache.get("FanSwitch");
					fanCheckBox.setBackgroundResource(fanOn ? R.drawable.icon_socket_on : R.drawable.icon_socket_off);
					if (fanOn) {
						// The isRunning check keeps repeated replies from restarting the rotation
						// from its beginning.
						if (!rotateAnimator.isRunning()) {
							rotateAnimator.start();
						}
					} else {
						rotateAnimator.end();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_cd18);
		ActivityUtil.setupActivity(this);
		device = getIntent().getParcelableExtra(GizWifiDevice.class.getSimpleName());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initViews();
	}

	private void initViews() {
		ImageView menuImage = (ImageView) findViewById(R.id.ivMenu);
		ImageView editImage = (ImageView) findViewById(R.id.tv_bianji);
		menuImage.setOnClickListener(this);
		editImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tvTitle_name);
		fanCheckBox = (CheckBox) findViewById(R.id.cb_fan);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		waveView = (WaveView) findViewById(R.id.wave_view);
		waveView.setDefaultText("");
		waveView.setTextUnit("");
		waveView.initValue(999, 100);
		ImageButton testImage = (ImageButton) findViewById(R.id.ib_test);
		testImage.setOnClickListener(this);
		fanCheckBox.setOnClickListener(this);
		ringLayout = (RelativeLayout) findViewById(R.id.rl_ring);
		wave1Image = (ImageView) findViewById(R.id.iv_wave1);
		alarmImage = (ImageView) findViewById(R.id.iv_alarm);
		funImage = (ImageView) findViewById(R.id.iv_fun);
		// The fan image rotates while the fan is reported on and stops when it is off or the
		// screen stops.
		rotateAnimator = AnimationFactory.createRotateAnimation(funImage);
		// The frame-animation resource must be set before getDrawable, whose result is cast to
		// AnimationDrawable.
		alarmImage.setImageResource(R.drawable.anim_frame_alarm);
		alarmAnimation = (AnimationDrawable) alarmImage.getDrawable();
	}

	@Override
	public void onResume() {
		super.onResume();
		requestData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
		if (alarmAnimation != null) {
			alarmAnimation.stop();
		}
		rotateAnimator.end();
	}

	protected void onDestroy() {
		super.onDestroy();
		hideRing();
		DialogHelper.dismissDialogs(progressDialog, passwordDialog);
		// This removes queued polls, the timeout and the pending alarm-stop runnable, so none of
		// them run after destruction.
		handler.removeCallbacksAndMessages(null);
		// Skipped if device was never set from the intent.
		if (device != null) {
			device.setSubscribe(false);
			device.setListener(null);
		}
	}

	private void requestData() {
		if (device == null) {
			return;
		}
		device.setListener(deviceListener);
		gizManager.requestDeviceStatus(device);
		// An old password dialog is closed so the next reply's checkPassword decides afresh
		// whether to show one.
		DialogHelper.dismissDialogs(passwordDialog);
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		// The title shows the user's remark when set, and otherwise the product name.
		if (StringUtil.isEmpty(device.getRemark())) {
			titleText.setText(device.getProductName());
		} else {
			titleText.setText(device.getRemark());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			finish();
			break;
		case R.id.tv_bianji:
			Intent intent = new Intent(this, DeviceInfoActivity.class);
			intent.putExtra(GizWifiDevice.class.getSimpleName(), device);
			startActivity(intent);
			break;
		case R.id.cb_fan:
			// The checkbox background changes only when the device reports the new FanSwitch
			// value, not on the click itself.
			gizManager.sendCommand(device, "FanSwitch", !fanOn);
			break;
		case R.id.ib_test:
			gizManager.sendCommand(device, "Test", true);
			playAlarmAnimation();
			break;
		default:
			break;
		}
	}

	public void setWaveValue(String value) {
		if (value != null) {
			// Non-numeric text makes parseInt throw, and the catch in RECEIVED absorbs it.
			int num = Integer.parseInt(value);
			waveView.updateValue(999, num);
		}
	}

	private void playAlarmAnimation() {
		alarmAnimation.start();
		// The stop runnable is posted on the same handler, so it fires 2.7 s later unless
		// onDestroy clears it first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				alarmAnimation.stop();
			}
		}, 2700);
	}

	private void hideRing() {
		ringLayout.setVisibility(View.GONE);
		wave1Image.clearAnimation();
	}

	protected void checkPassword() {
		final String did = device.getDid();
		String tempPwd = cloudConfig.getDevicePassword(did);
		Logger.info("devlog", "checkPwd");
		// The password is accepted if it equals the fixed default or the value stored for this
		// did. Otherwise a dialog is shown, but only when none is already showing, so repeated
		// replies don't stack dialogs.
		if (devicePassword.equals("123456") || devicePassword.equals(tempPwd)) {
		} else if (passwordDialog == null || !passwordDialog.isShowing()) {
			passwordDialog = DialogHelper.showNewPasswordDialog(this, devicePassword, new DialogCallback() {
				@Override
				public void onConfirm(String newPassword, DialogInterface dialog) {
					// The confirmed password is stored under this did and becomes tempPwd for the
					// next check.
					cloudConfig.setDevicePassword(did, newPassword);
				}
			}, 6);
			DialogHelper.showDialogIfNeeded(this, passwordDialog);
		}
	}

	/**
	 * 设备数据返回
	 */
	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Replies arriving while the screen is stopped are dropped without touching the cache.
		if (isStopped) {
			return;
		}
		if (dataMap.isEmpty()) {
			return;
		}
		boolean isDid = device.getDid().equalsIgnoreCase(this.device.getDid());
		if (!isDid) {
			return;
		}
		cache.clear();
		cache.putAll(dataMap);
		// Retries and the timeout are cancelled here, before the RECEIVED message is handled.
		if (handler != null) {
			DialogHelper.dismissDialogs(progressDialog);
			handler.removeMessages(handler_key.GET_STATUE.ordinal());
			handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
			Logger.info("TAG_GD16", "主控收到数据");
		} else {
			Logger.info("TAG_GD16", "主控 handler = null 收到数据");
		}
	}
}
