package com.selbenix.moudle.s72;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * KR-S72 智能插座主页: the socket's switch ("Switch", Boolean) and the way into its timers, delays
 * and device details. The device arrives as the "GizWifiDevice" extra from the device list.
 */
public class MainControlActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;
	private TextView titleText;
	private ImageView switchImage;
	private TextView switchText;
	private ProgressDialog progressDialog;
	private Dialog passwordDialog;
	private boolean switchOn;

	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_control_s72);
		device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tvTitle_name);
		switchImage = (ImageView) findViewById(R.id.iv_switch);
		switchText = (TextView) findViewById(R.id.tv_switch);
		ImageBt timingButton = (ImageBt) findViewById(R.id.bt_timing);
		ImageBt delayButton = (ImageBt) findViewById(R.id.bt_delay);
		timingButton.setImageResource(R.drawable.icon_timing_s72);
		timingButton.setTextViewText(getString(R.string.timing_s72));
		delayButton.setImageResource(R.drawable.icon_delay_s72);
		delayButton.setTextViewText(getString(R.string.delay_s72));

		findViewById(R.id.ivMenu).setOnClickListener(this);
		findViewById(R.id.tv_bianji).setOnClickListener(this);
		switchImage.setOnClickListener(this);
		timingButton.setOnClickListener(this);
		delayButton.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (device == null) {
			return;
		}
		if (StringUtil.isEmpty(device.getRemark())) {
			titleText.setText(device.getProductName());
		} else {
			titleText.setText(device.getRemark());
		}
		device.setSubscribe(true);
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 3000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 6000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 8000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, passwordDialog);
		handler.removeCallbacksAndMessages(null);
		if (device != null) {
			device.setSubscribe(false);
			device.setListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ivMenu:
			finish();
			return;
		case R.id.iv_switch:
			// 开关插座: the new state shows when the device reports it back
			gizManager.sendCommand(device, "Switch", !switchOn);
			return;
		case R.id.tv_bianji:
			intent = new Intent(this, DeviceManageDetailActivity.class);
			break;
		case R.id.bt_timing:
			intent = new Intent(this, ListTimingActivity.class);
			break;
		case R.id.bt_delay:
			intent = new Intent(this, ListDelayActivity.class);
			break;
		default:
			return;
		}
		intent.putExtra("GizWifiDevice", device);
		startActivity(intent);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				if (cache == null || cache.size() <= 0) {
					break;
				}
				handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(handler_key.GET_STATUE.ordinal());
				try {
					// 密码验证: S72 spells the key in lower case
					verifyPassword(GizWifiManager.bytesToHexString((byte[]) cache.get("password")));
					switchOn = (Boolean) cache.get("Switch");
					switchImage.setImageResource(switchOn ? R.drawable.icon_socket_on : R.drawable.icon_socket_off);
					switchText.setText(switchOn ? R.string.on : R.string.off);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUE:
				gizManager.requestDeviceStatus(device);
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(MainControlActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	/**
	 * Asks for the device's 6-digit password when it is neither the factory "123456" nor the one
	 * kept for this device, and keeps what is entered.
	 */
	private void verifyPassword(String devicePassword) {
		if (StringUtil.isEmpty(devicePassword)) {
			return;
		}
		final String did = device.getDid();
		if (devicePassword.equals("123456") || devicePassword.equals(cloudConfig.getDevicePassword(did))
				|| (passwordDialog != null && passwordDialog.isShowing())) {
			return;
		}
		passwordDialog = DialogHelper.showNewPasswordDialog(this, devicePassword, new DialogCallback() {
			@Override
			public void onConfirm(String password, DialogInterface dialog) {
				cloudConfig.setDevicePassword(did, password);
			}
		}, 6);
		DialogHelper.showDialogIfNeeded(this, passwordDialog);
	}
}
