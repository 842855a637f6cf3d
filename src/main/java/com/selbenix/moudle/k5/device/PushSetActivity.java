/*
 * Shows ten toggles that choose which event types get pushed, and keeps them in step with the
 * device's 16-bit PushSwitch value. queryStatus sends one request and schedules re-requests and a
 * failure toast. onDeviceDataReceived copies a matching report into the inherited cache and posts
 * RECEIVED. The handler for RECEIVED parses PushSwitch into statusBits and sets the toggles from
 * it. Only after that parse does a click change one character of statusBits and send the whole
 * value back as bytes; a click before then is undone and starts the query again.
 */
package com.selbenix.moudle.k5.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 推送过滤设置页面
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener {
	private GizWifiDevice device;
	private ToggleButton alarmToggle; // 报警
	private ToggleButton armToggle; // 布防
	private ToggleButton disarmToggle; // 撤防
	private ToggleButton stayToggle; // home
	private ToggleButton acOffToggle; // 交流断电
	private ToggleButton acOnToggle; // 交流恢复
	private ToggleButton acLowToggle; // 交流偏低电
	private ToggleButton tamperToggle; // 防拆
	private ToggleButton powerOnToggle; // 本地开电源
	private ToggleButton powerOffToggle; // 本地关电源
	/**
	 * Mirror of the 16-bit "PushSwitch" value as text, most significant bit first, so index 15 is
	 * bit 0 and index 6 is bit 9. Each click sends the whole string, so a click before the device
	 * reports is undone and not sent.
	 */
	private StringBuilder statusBits = new StringBuilder(
			"0000000000000000");
	/**
	 * Set only after a report has been parsed into statusBits and the toggles. Until then onClick
	 * treats every click as too early.
	 */
	private boolean statusLoaded;
	private ProgressDialog progressDialog;
	/**
	 * Counts delayed re-requests for the log only. It is never reset, so it keeps counting across
	 * repeated queries.
	 */
	private byte retryCount;
	/**
	 * Senders use ordinal() as msg.what, and handleMessage maps it back through values(), so both
	 * sides must keep using the ordinal.
	 */
	private enum HandlerKey {
		GET_STATU, GET_STATU_FAILED, RECEIVED
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (HandlerKey.values()[msg.what]) {
			case RECEIVED: {
				DialogHelper.dismissDialogs(progressDialog);
				// Only a non-empty cache cancels the pending re-requests and the failure message.
				// Otherwise the schedule from queryStatus keeps running, even though the dialog is
				// already dismissed.
				if (cache != null && cache.size() > 0) {
					handler.removeMessages(HandlerKey.GET_STATU_FAILED
							.ordinal());
					handler.removeMessages(HandlerKey.GET_STATU.ordinal());
					try {
						// The raw PushSwitch bytes become hex text, then a binary string. That
						// string replaces statusBits whole, so later clicks edit the value the
						// device reported. Character 15 drives the alarm toggle, counting down to
						// character 6 for local power off.
						byte[] bytes = (byte[]) cache.get("PushSwitch");
						String binary = GizWifiManager.bytesToHexString(bytes);
						binary = HexUtil.hexToBinaryText(binary.trim());
						statusBits.delete(0, statusBits.length());
						statusBits.append(binary);
						if (binary.charAt(15) == '1') {
							alarmToggle.setChecked(true);
						} else {
							alarmToggle.setChecked(false);
						}
						if (binary.charAt(14) == '1') {
							armToggle.setChecked(true);
						} else {
							armToggle.setChecked(false);
						}

						if (binary.charAt(13) == '1') {
							disarmToggle.setChecked(true);
						} else {
							disarmToggle.setChecked(false);
						}
						if (binary.charAt(12) == '1') {
							stayToggle.setChecked(true);
						} else {
							stayToggle.setChecked(false);
						}
						if (binary.charAt(11) == '1') {
							acOffToggle.setChecked(true);
						} else {
							acOffToggle.setChecked(false);
						}
						if (binary.charAt(10) == '1') {
							acOnToggle.setChecked(true);
						} else {
							acOnToggle.setChecked(false);
						}
						if (binary.charAt(9) == '1') {
							acLowToggle.setChecked(true);
						} else {
							acLowToggle.setChecked(false);
						}
						if (binary.charAt(8) == '1') {
							tamperToggle.setChecked(true);
						} else {
							tamperToggle.setChecked(false);
						}
						powerOnToggle.setChecked(binary.charAt(7) == '1');
						powerOffToggle.setChecked(binary.charAt(6) == '1');
						// Set last, so an exception anywhere above leaves it false.
						statusLoaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			// One of the delayed re-requests from queryStatus. It asks for status again without
			// touching the dialog or the remaining schedule.
			case GET_STATU:
				Log.i("TAG_PowerAlarmActivity", "延时获取数据次数"
						+ ++retryCount);
				gizManager.requestDeviceStatus(device);
				break;
			// Fires 10 s after queryStatus unless a non-empty report cancelled it first.
			case GET_STATU_FAILED:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(PushSetActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set);
		((ImageView) findViewById(R.id.iv_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		alarmToggle = (ToggleButton) findViewById(R.id.tb_push_alarm);
		armToggle = (ToggleButton) findViewById(R.id.tb_push_arm);
		disarmToggle = (ToggleButton) findViewById(R.id.tb_push_disarm);
		stayToggle = (ToggleButton) findViewById(R.id.tb_push_stay);
		acOffToggle = (ToggleButton) findViewById(R.id.tb_push_ac_off);
		acOnToggle = (ToggleButton) findViewById(R.id.tb_push_ac_on);
		acLowToggle = (ToggleButton) findViewById(R.id.tb_push_ac_low);
		tamperToggle = (ToggleButton) findViewById(R.id.tb_push_fangchai);
		powerOnToggle = (ToggleButton) findViewById(R.id.tb_push_power_on);
		powerOffToggle = (ToggleButton) findViewById(R.id.tb_push_power_off);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		Intent intent = getIntent();
		if (intent != null) {
			device = intent.getParcelableExtra("currentDevice");
		}
		// Without a device the toggles are shown but no status is requested and no click listeners
		// are attached.
		if (device == null) {
			return;
		}
		queryStatus();
		// Listeners are attached only after the query starts, so every click passes through the
		// statusLoaded check in onClick.
		alarmToggle.setOnClickListener(this);
		armToggle.setOnClickListener(this);
		disarmToggle.setOnClickListener(this);
		stayToggle.setOnClickListener(this);
		acOffToggle.setOnClickListener(this);
		acOnToggle.setOnClickListener(this);
		acLowToggle.setOnClickListener(this);
		tamperToggle.setOnClickListener(this);
		powerOnToggle.setOnClickListener(this);
		powerOffToggle.setOnClickListener(this);
	}

	/**
	 * 查询推送状态
	 */
	private void queryStatus() {
		if (device == null) {
			Toast.makeText(
					this,
					getResources().getString(R.string.xpgDevice_is_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the request goes out, so the device's reply has a listener to arrive at.
		device.setListener(deviceListener);
		gizManager.requestDeviceStatus(device);
		// Schedule: one immediate request, re-requests at 2 s, 4 s and 7 s, and a failure toast at
		// 10 s. A non-empty report cancels whatever is still pending.
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATU.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATU_FAILED.ordinal(),
				10000);
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog);
		// Drops pending re-requests and the failure message so none fire after the page is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty reports and reports from other devices are ignored; DIDs are compared ignoring
		// case. A match replaces the whole cache and hands the UI work to the handler.
		if (!dataMap.isEmpty()
				&& device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(HandlerKey.RECEIVED.ordinal());
		}
	}

	@Override
	public void onClick(View v) {
		// A ToggleButton has already flipped itself when onClick runs, so this flips it back
		// because statusBits does not yet hold the device's value. The whole handler schedule is
		// cleared before queryStatus so two schedules do not overlap.
		if (!statusLoaded) {
			((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
			ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
			handler.removeCallbacksAndMessages(null);
			queryStatus();
			return;
		}
		switch (v.getId()) {
		// Each case writes its toggle's new state into one character. For example, turning on
		// alarm and then arm from all zeros gives "0000000000000011".
		case R.id.tb_push_alarm:
			if (alarmToggle.isChecked()) {
				statusBits.replace(15, 16, "1");
			} else {
				statusBits.replace(15, 16, "0");
			}
			break;
		case R.id.tb_push_arm:
			if (armToggle.isChecked()) {
				statusBits.replace(14, 15, "1");
			} else {
				statusBits.replace(14, 15, "0");
			}
			break;
		case R.id.tb_push_disarm:
			if (disarmToggle.isChecked()) {
				statusBits.replace(13, 14, "1");
			} else {
				statusBits.replace(13, 14, "0");
			}
			break;
		case R.id.tb_push_stay:
			if (stayToggle.isChecked()) {
				statusBits.replace(12, 13, "1");
			} else {
				statusBits.replace(12, 13, "0");
			}
			break;
		case R.id.tb_push_ac_off:
			if (acOffToggle.isChecked()) {
				statusBits.replace(11, 12, "1");
			} else {
				statusBits.replace(11, 12, "0");
			}
			break;
		case R.id.tb_push_ac_on:
			if (acOnToggle.isChecked()) {
				statusBits.replace(10, 11, "1");
			} else {
				statusBits.replace(10, 11, "0");
			}
			break;
		case R.id.tb_push_ac_low:
			if (acLowToggle.isChecked()) {
				statusBits.replace(9, 10, "1");
			} else {
				statusBits.replace(9, 10, "0");
			}
			break;
		case R.id.tb_push_fangchai:
			if (tamperToggle.isChecked()) {
				statusBits.replace(8, 9, "1");
			} else {
				statusBits.replace(8, 9, "0");
			}
			break;
		case R.id.tb_push_power_on:
			if (powerOnToggle.isChecked()) {
				statusBits.replace(7, 8, "1");
			} else {
				statusBits.replace(7, 8, "0");
			}
			break;
		case R.id.tb_push_power_off:
			if (powerOffToggle.isChecked()) {
				statusBits.replace(6, 7, "1");
			} else {
				statusBits.replace(6, 7, "0");
			}
			break;

		default:
			break;
		}
		// The full 16-bit string is sent, not just the changed bit, so every other bit goes back
		// as last read or set here. The toggles are not re-read from the device after the command.
		String hex = HexUtil.binaryToHex(statusBits.toString());
		gizManager.sendCommand(device, "PushSwitch",
				HexUtil.hexToBytes(hex));
	}
}
