/*
 * Shows and changes the settings of one device. Each onResume asks for device status at 0, 2, 4
 * and 7 seconds and arms a 10-second timeout. onDeviceDataReceived copies each report for this
 * device into the cache inherited from BaseActivity and posts UPDATE_UI, which fills the views and
 * cancels the remaining polls and the timeout. Clicks open dialogs that send single data-point
 * commands, or start the timer, mute and push screens with the same device. All handler traffic
 * uses Handler_key ordinals as msg.what.
 */
package com.selbenix.moudle.n9.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm522.activity.MuteActivity;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog progressDialog;

	private Dialog deviceNameDialog, pwdDialog,
			languageDialog;

	// 主设置
	private TextView deviceNameView, pwdView, languageView, batteryView,
			versionView;
	private ToggleButton voiceToggle;

	private String newDeviceName = "";

	/**
	 * getTimezoneOffset returns minutes west of UTC, so negating it and multiplying by 60000 gives
	 * milliseconds east of UTC; UTC+8 gives 28,800,000.
	 */
	private long timeZoneOffset = -new Date().getTimezoneOffset() * 60000L;
	private String[] languageOptions;
	private GizWifiDevice device;
	private int languageIndex;
	/**
	 * Set to true in onCreate and cleared after the first successful UI update, so the time zone
	 * is sent once per activity instance.
	 */
	private boolean firstLoad;

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// msg.what is always a Handler_key ordinal, so values() maps it back to the key. A
			// message with any other what value would index out of range.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			// Shows the name kept by the name dialog once onDeviceCustomInfoSet reports that the
			// SDK saved it.
			case MODIFY_SUCCESS:
				deviceNameView.setText(newDeviceName);
				break;
			case MODIFY_FAILED:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(SettingsActivity.this,
						R.string.no_data_response);
				break;
			case UPDATE_UI:
				DialogHelper.dismissDialogs(progressDialog);
				// Fresh data cancels the remaining polls and the timeout. Any missing key or wrong
				// value type throws into the catch below, so every later field and the time zone
				// send are skipped for that report.
				if (cache != null && cache.size() > 0) {
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						if (StringUtil.isEmpty(device.getRemark())) {
							deviceNameView.setText(device.getProductName());
						} else {
							deviceNameView.setText(device.getRemark());
						}
						// The password arrives as raw bytes and is shown as their hex string.
						String pwd = GizWifiManager.bytesToHexString((byte[]) cache
								.get("Password"));
						pwdView.setText(pwd);

						// Also preselects the entry in the language picker: 0 shows Chinese, any
						// other value English.
						languageIndex = Integer.parseInt(cache.get("Language")
								+ "");
						if (languageIndex == 0) {
							languageView.setText(getString(R.string.chinese));
						} else {
							languageView.setText(getString(R.string.english));
						}

						voiceToggle
								.setChecked((Boolean) cache.get("PushSameSound"));

						int battery = Integer
								.parseInt(
										GizWifiManager
												.bytesToHexString((byte[]) cache
														.get("Battery")), 16);
						// Values above 0x7f mean USB charging; otherwise the byte is a percentage,
						// so 0x50 shows 80%.
						batteryView.setText(battery > 0x7f ? getString(R.string.usb_charge)
								: battery + "%");

						String version = Integer
								.parseInt(
										GizWifiManager
												.bytesToHexString((byte[]) cache
														.get("Version")), 16)
								+ "";
						// The decimal digits of the version byte become major.minor: 0x0C is 12
						// and shows V1.2, while 0x05 shows V0.5.
						if (version.length() == 1) {
							versionView.setText("V0." + version);
						} else {
							versionView.setText("V" + version.charAt(0) + "."
									+ version.charAt(1));
						}

						if (firstLoad) { // 第一次刷新，完后之后就不再再次刷新
							// Offset counted in 15-minute steps plus 48: UTC+8 gives 32 + 48 = 80,
							// UTC−5 gives −20 + 48 = 28, and UTC gives 48.
							long value = (timeZoneOffset / 900000) + 48;
							gizManager.sendCommand(device, "TimeZone", value);
							firstLoad = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(SettingsActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_n9);

		// May be null; onResume then skips both the listener and polling.
		device = getIntent().getParcelableExtra("GizWifiDevice");

		firstLoad = true;
		languageOptions = new String[] { getString(R.string.chinese),
				getString(R.string.english) };

		initViews();
	}

	private void initViews() {
		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		RelativeLayout rl_devicename = (RelativeLayout) findViewById(R.id.rl_device_name);
		RelativeLayout rl_devicepwd = (RelativeLayout) findViewById(R.id.rl_device_pwd);
		RelativeLayout rl_language = (RelativeLayout) findViewById(R.id.rl_language);
		deviceNameView = (TextView) findViewById(R.id.tv_deviceName);
		pwdView = (TextView) findViewById(R.id.tv_pwd);
		languageView = (TextView) findViewById(R.id.tv_language);
		batteryView = (TextView) findViewById(R.id.tv_hostbattery);
		versionView = (TextView) findViewById(R.id.tv_hostVersion);
		voiceToggle = (ToggleButton) findViewById(R.id.tb_voice);
		voiceToggle.setOnClickListener(this);

		TextView muteSetting = (TextView) findViewById(R.id.tv_mute_settings);
		TextView pushSetting = (TextView) findViewById(R.id.tv_push_switch);
		TextView autoArm = (TextView) findViewById(R.id.tv_autoArm);

		btn_back.setOnClickListener(this);
		rl_devicename.setOnClickListener(this);
		rl_devicepwd.setOnClickListener(this);
		rl_language.setOnClickListener(this);

		muteSetting.setOnClickListener(this);
		pushSetting.setOnClickListener(this);
		autoArm.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getResources().getString(
				R.string.loging));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_device_name: {
			deviceNameDialog = DialogHelper.showTextInputDialog(this,
					getString(R.string.ple_device_name),
					getString(R.string.device_name), deviceNameView.getText()
							.toString(), new DialogCallback() {

						@Override
						public void onConfirm(String result,
								DialogInterface dialog) {
							newDeviceName = result;
							// Passes the entered name as both arguments. The SDK answer arrives in
							// onDeviceCustomInfoSet, and only on success is newDeviceName
							// displayed.
							device.setCustomInfo(result, result);
						}
					});
			deviceNameDialog.show();
		}
			break;
		case R.id.rl_device_pwd:
			pwdDialog = DialogHelper.showPasswordDialog(this,
					getString(R.string.ple_device_pawd), new DialogCallback() {

						@Override
						public void onConfirm(String result,
								DialogInterface dialog) {
							// Only exactly four characters are accepted. They are converted by
							// HexUtil.hexToBytes and ByteEncoder.encode before sending, and the
							// plain entry is also stored under this device's did in cloudConfig.
							if (result.length() != 4) {
								Toast.makeText(
										SettingsActivity.this,
										SettingsActivity.this.getResources()
												.getString(R.string.pwd_nums),
										Toast.LENGTH_SHORT).show();
							} else {
								String value = ByteEncoder.encode(HexUtil
										.hexToBytes(result));
								gizManager.sendCommand(device, "Password",
										value);
								cloudConfig.setDevicePassword(device.getDid(),
										result);
							}
						}
					}, 4);
			pwdDialog.show();
			break;
		case R.id.rl_language:
			languageDialog = DialogHelper.showPickerDialog(this,
					getString(R.string.language), languageOptions,
					languageIndex, new DialogHelper.PickerListener() {

						@Override
						public void onValueSelected(String item) {
							// Sends 0 for the Chinese label and 1 for anything else. languageView
							// changes only when a later status report reaches UPDATE_UI.
							gizManager.sendCommand(device, "Language",
									toLanguageIndex(item));
						}
					});
			languageDialog.show();
			break;
		// 铃声
		case R.id.tb_voice:
			// ToggleButton flips its state before calling the click listener, so isChecked is
			// already the new value sent to the device.
			gizManager.sendCommand(device, "PushSameSound",
					voiceToggle.isChecked());
			break;
		case R.id.tv_autoArm: // 定时布防撤
		{
			Intent intent = new Intent(this, TimingBCFActivity.class);
			intent.putExtra("currentDevice", device);
			startActivity(intent);
		}
			break;
		case R.id.tv_mute_settings: {
			Intent intent = new Intent(this, MuteActivity.class);
			intent.putExtra("GizWifiDevice", device);
			intent.putExtra("APPType", "N9");
			startActivity(intent);
		}
			break;

		case R.id.tv_push_switch: {
			Intent intent = new Intent(this, PushSetActivity.class);
			intent.putExtra("GizWifiDevice", device);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registering the listener on every resume routes this device's reports back here after
		// other screens replaced it. The 10-second timeout fires only if no data arrives to cancel
		// it first.
		if (device != null) {
			device.setListener(deviceListener);

			DialogHelper.showDialogIfNeeded(this, progressDialog);
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, deviceNameDialog,
				pwdDialog, languageDialog);
		// Drops pending polls and the timeout so none of them run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> hashMap) {
		// Ignores empty maps and reports for other devices, compared by did without case. The
		// cache is replaced, not merged, before the UI update is posted.
		if (!hashMap.isEmpty()
				&& device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(hashMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device,
			GizWifiErrorCode result) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
		} else {
			Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
		}
	}

	/**
	 * Any label other than the Chinese one maps to 1, matching the display rule in UPDATE_UI.
	 */
	private int toLanguageIndex(String str) {
		if (str.equals(getString(R.string.chinese))) {
			return 0;
		}
		return 1;
	}

	/**
	 * Ordinals serve as msg.what in every send, so values sent and values decoded stay consistent
	 * as long as both use these constants.
	 */
	private enum Handler_key {
		MODIFY_SUCCESS, MODIFY_FAILED, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT;
	}
}
