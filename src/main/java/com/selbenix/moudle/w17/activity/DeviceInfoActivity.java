/*
 * Shows and edits the settings of one Gizwits Wi-Fi device passed in the launching intent: name,
 * four-character password, language, alarm and voice volume, firmware version, siren and relay
 * switches, and links to further device screens. onCreate subscribes to the device and builds
 * views and listeners, and each onResume calls queryDeviceStatus, which asks for status at once
 * and retries on a timer. Device callbacks never touch views: onDeviceDataReceived and
 * onDeviceCustomInfoSet only post Handler_key messages. The handler then fills the views from the
 * shared cache or reports the result. Commands are sent through gizManager with a data point name
 * and a value.
 */
package com.selbenix.moudle.w17.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w20.device.PushMsg1Activity;
import com.selbenix.moudle.w20.device.RingtoneActivity;
import com.selbenix.moudle.w20.device.ZoneAttrActivity;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backButton;
	private RelativeLayout deviceNameLayout, sensorNumLayout, remoteNumLayout,
			pwdLayout, pushMsgLayout, pushRingLayout, languageLayout,
			zoneAttrLayout;
	private TextView deviceNameText, languageText, versionText, alarmVolumeText,
			voiceVolumeText, passwordText;
	private SeekBar alarmVolumeSeekBar, voiceVolumeSeekBar;
	private GizWifiDevice device;
	private Activity activity;
	private String newDeviceName;
	private ProgressDialog progressDialog;
	private Dialog deviceNameDialog, passwordDialog;

	/**
	 * Each message's what is the ordinal of one of these keys, and handleMessage maps it back
	 * through values(), so a what outside 0 to 4 would throw.
	 */
	private enum Handler_key {
		GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED
	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so it runs on
	 * the main thread. That is where view updates from the device callbacks must happen.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			// When a status reply arrives, the progress dialog is closed at once. Every view is
			// then filled from the cache in order, and the first parse failure skips all fields
			// after it.
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				if (null != cache && cache.size() > 0) {
					try {
						// Pending retries and the timeout message are removed so no further status
						// request is sent and the no-data toast is not shown after data arrived.
						handler.removeMessages(Handler_key.GET_STATU.ordinal());
						handler.removeMessages(Handler_key.GET_STATU_FAILED
								.ordinal());
						if (StringUtil.isEmpty(device.getRemark())) {
							deviceNameText.setText(device.getProductName());
						} else {
							deviceNameText.setText(device.getRemark());
						}
						String password = GizWifiManager.bytesToHexString(
								(byte[]) cache.get("Password")).trim();
						passwordText.setText(password);
						// Formatting with %s turns any stored object into text before parsing; a
						// missing key gives "null", which makes parseInt throw into the catch
						// below.
						int language = Integer.parseInt(String.format("%s",
								cache.get("Language")));
						if (language == 0) {
							languageText.setText(getResources().getString(
									R.string.chinese));
						} else if (1 == language) {
							languageText.setText(getResources().getString(
									R.string.english));
						} else if (2 == language) {
							languageText.setText(getResources().getString(
									R.string.german));
						} else if (3 == language) {
							languageText.setText(getResources().getString(
									R.string.italy));
						} else if (4 == language) {
							languageText.setText(getResources().getString(
									R.string.russian));
						} else {
							languageText.setText("");
						}
						// Only language 0 leaves the language row clickable; any other value
						// clears its listener.
						if (language == 0) {
							languageLayout.setOnClickListener(DeviceInfoActivity.this);
						} else {
							languageLayout.setOnClickListener(null);
						}
						int alarmVol = Integer.parseInt(String.format("%s",
								cache.get("AlarmVol")));
						// setProgress fires onProgressChanged, which also writes the label, but
						// not onStopTrackingTouch, so showing a reported volume sends no command
						// back.
						alarmVolumeSeekBar.setProgress(alarmVol);
						alarmVolumeText.setText(String.format("%d", alarmVol));
						int voiceVol = Integer.parseInt(String.valueOf(cache
								.get("VoiceVol")));
						voiceVolumeSeekBar.setProgress(voiceVol);
						voiceVolumeText.setText(String.format("%d", voiceVol));
						// The version bytes' hex text is read base 16 and turned into decimal
						// text. For example, text "0c" gives 12, shown as V1.2. A single digit 7
						// becomes V0.7, and three or more digits leave the version label
						// unchanged.
						String version=Integer.parseInt(GizWifiManager.bytesToHexString((byte[])cache
								.get("Version")).trim(),16)+"";
						if (version.length()==1) {
							versionText.setText(String.format("V0.%s", version.substring(0,1)));
						}else if (version.length()==2) {
							versionText.setText(String.format("V%s.%s", version.substring(0,1),version.substring(1)));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			// A retry scheduled by queryDeviceStatus; it asks again only while a device is held.
			case GET_STATU:
				if (null != device) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			// Fires 10 s after queryDeviceStatus unless a non-empty reply removed it first.
			case GET_STATU_FAILED:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(DeviceInfoActivity.this,
						R.string.no_data_response);
				break;
			// newDeviceName holds the last text accepted by the rename dialog, and that is what is
			// shown here.
			case MODIFY_SUCCESS:
				deviceNameText.setText(newDeviceName);
				Toast.makeText(
						activity,
						getResources().getString(
								R.string.device_name_modify_success),
						Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_FAILED:
				Toast.makeText(
						activity,
						getResources().getString(
								R.string.device_name_modify_failed),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_w17);
		// Kept so the anonymous dialog and seek bar callbacks can reach this activity as a
		// Context.
		activity = this;
		// 从前一个activity获取到传递过来的device对象
		Intent intent = getIntent();
		if (intent != null) {
			device = (GizWifiDevice) intent
					.getParcelableExtra("currentDevice");
			// With no device the activity finishes, yet the views are still built below.
			// initListeners then wires only the back button. A null intent leaves device null too.
			if (device == null) {
				finish();
			} else {
				// 订阅设备，以接收数据点回调
				device.setSubscribe(true);
			}
		}
		initViews();// 初始化视图
		initListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		pwdLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
		deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_deviceName);
		deviceNameText = (TextView) findViewById(R.id.tv_deviceName);
		passwordText = (TextView) findViewById(R.id.tv_password);

		alarmVolumeSeekBar = (SeekBar) findViewById(R.id.seekBar);
		voiceVolumeSeekBar = (SeekBar) findViewById(R.id.seekBar_host);
		alarmVolumeText = (TextView) findViewById(R.id.tv_volume);
		voiceVolumeText = (TextView) findViewById(R.id.tv_volume_host);
		//Siren和链动
		Button sirenOnButton=(Button) findViewById(R.id.siren_btn_on);
		Button sirenOffButton=(Button) findViewById(R.id.siren_btn_off);
		Button relayOnButton=(Button) findViewById(R.id.linkble_btn_on);
		Button relayOffButton=(Button) findViewById(R.id.linkble_btn_off);
		sirenOnButton.setOnClickListener(this);
		sirenOffButton.setOnClickListener(this);
		relayOnButton.setOnClickListener(this);
		relayOffButton.setOnClickListener(this);
		
		languageLayout = (RelativeLayout) findViewById(R.id.rl_language);
		sensorNumLayout = (RelativeLayout) findViewById(R.id.rl_sensor_num);
		remoteNumLayout = (RelativeLayout) findViewById(R.id.rl_remote_num);
		pushMsgLayout = (RelativeLayout) findViewById(R.id.rl_push_msg);
		zoneAttrLayout = (RelativeLayout) findViewById(R.id.rl_zone_attr);
		pushRingLayout = (RelativeLayout) findViewById(R.id.rl_push_ring);
		languageText = (TextView) findViewById(R.id.tv_language);
		versionText = (TextView) findViewById(R.id.tv_version);

		// Built once and reused on every tap of the password row. The trailing 4 is passed along
		// with the callback.
		passwordDialog = DialogHelper.showPasswordDialog(this,
				this.getResources().getString(R.string.ple_device_pawd),
				new DialogCallback() {

					@Override
					public void onConfirm(String input, DialogInterface dialog) {
						// Any input that is not exactly four characters is refused with a toast,
						// and nothing is sent or saved.
						if (input.length() != 4) {
							Toast.makeText(
									activity,
									activity.getResources().getString(
											R.string.password_length_must_be_4),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The converted input is sent as the Password data point, then stored
						// against the device id so the app keeps the same value.
						gizManager.sendCommand(device, "Password", gizManager
								.hexStringToBytes(input));
						cloudConfig.setDevicePassword(device.getDid(), input);
					}

				}, 4);

		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(getResources().getString(R.string.loging));


	}

	/**
	 * Registers the device listener, asks for status now and shows the progress dialog. It retries
	 * at 2, 4 and 7 seconds and posts the failure at 10 seconds. Because onResume calls it each
	 * time, data reloads every time the screen comes back.
	 */
	private void queryDeviceStatus() {
		// 查询设备状态
		if (null == device) {
			Toast.makeText(DeviceInfoActivity.this,
					getResources().getString(R.string.xpgDevice_is_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		device.setListener(deviceListener);
		gizManager.requestDeviceStatus(device);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(),
				10000);
		progressDialog.show();
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		if (null == device) {
			return;
		}
		deviceNameLayout.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		pushMsgLayout.setOnClickListener(this);
		pushRingLayout.setOnClickListener(this);
		zoneAttrLayout.setOnClickListener(this);
		remoteNumLayout.setOnClickListener(this);
		sensorNumLayout.setOnClickListener(this);


		// Dragging updates the label on every step, but only the final value is sent as AlarmVol
		// when the finger lifts, so one drag sends one command.
		alarmVolumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar sb) {
						gizManager.sendCommand(device, "AlarmVol", sb.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar sb) {
					}

					@Override
					public void onProgressChanged(SeekBar sb, int progress,
							boolean fromUser) {

						alarmVolumeText.setText(String.format(Locale.CHINA,
								"%d", progress));
					}
				});
		// Same pattern as the alarm bar, but for the VoiceVol data point.
		voiceVolumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar sb) {
						gizManager.sendCommand(device, "VoiceVol", sb.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar sb) {
					}

					@Override
					public void onProgressChanged(SeekBar sb, int progress,
							boolean fromUser) {
						voiceVolumeText.setText(String.format(Locale.CHINA,
								"%d", progress));
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次进入到页面时，查询设备状态
		queryDeviceStatus();
	}

	@Override
	public void onClick(View v) {

		// Siren and relay buttons send a boolean to the matching data point, and row taps open the
		// related screen with the same device in the currentDevice extra.
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.siren_btn_off:
			gizManager.sendCommand(device, "Siren",false);
			break;
		case R.id.siren_btn_on:
			gizManager.sendCommand(device, "Siren",true);
			break;
		case R.id.linkble_btn_off:
			gizManager.sendCommand(device, "Relay",false);
			break;
		case R.id.linkble_btn_on:
			gizManager.sendCommand(device, "Relay",true);
			break;
		case R.id.rl_deviceName:// 修改设备名称
			// A new input dialog is made on each tap, pre-filled with the name now shown.
			deviceNameDialog = DialogHelper.showTextInputDialog(this,
					getString(R.string.ple_device_name),
					getString(R.string.device_name),
					deviceNameText.getText().toString(), new DialogCallback() {

						@Override
						public void onConfirm(String input,
								DialogInterface dialog) {
							newDeviceName = input;
							// Empty names and names holding any of . - ! ( ) are refused with a
							// toast before any request is made.
							if ("".equals(newDeviceName)
									|| newDeviceName.contains(".")
									|| newDeviceName.contains("-")
									|| newDeviceName.contains("!")
									|| newDeviceName.contains("(")
									|| newDeviceName.contains(")")) {
								Toast.makeText(
										activity,
										activity.getResources()
												.getString(
														R.string.device_name_illegal),
										Toast.LENGTH_SHORT).show();
								return;
							}
							if (null != device) {
								// The same text is passed as both custom info values. The outcome
								// comes back later through onDeviceCustomInfoSet, not here.
								device.setCustomInfo(newDeviceName,
										newDeviceName);
								Logger.info("TAG", "设置remark=" + newDeviceName);
							} else {
								Toast.makeText(activity,
										getString(R.string.operator_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			deviceNameDialog.show();

			break;
		case R.id.rl_pwd:
			passwordDialog.show();
			break;
		case R.id.rl_remote_num:
			// The remote and sensor rows open the same screen. The type extra tells them apart: 0
			// for remotes and 1 for sensors.
			Intent remoteIntent = new Intent(activity,
					ZoneAccessoriesActivity.class);
			remoteIntent.putExtra("currentDevice",device);
			remoteIntent.putExtra("type", 0);
			startActivity(remoteIntent);
			break;
		case R.id.rl_sensor_num: // 传感器加设备
			Intent sensorIntent = new Intent(activity,
					ZoneAccessoriesActivity.class);
			sensorIntent.putExtra("currentDevice",device);
			sensorIntent.putExtra("type", 1);
			startActivity(sensorIntent);
			break;
		case R.id.rl_push_msg:
			Intent pushMsgIntent = new Intent(activity,
					PushMsg1Activity.class);
			pushMsgIntent.putExtra("currentDevice",device);
			startActivity(pushMsgIntent);
			break;
		case R.id.rl_zone_attr:
			Intent zoneAttrIntent = new Intent(activity,
					ZoneAttrActivity.class);
			zoneAttrIntent.putExtra("currentDevice",device);
			startActivity(zoneAttrIntent);
			break;
		case R.id.rl_push_ring:
			Intent ringtoneIntent = new Intent(activity,
					RingtoneActivity.class);
			ringtoneIntent.putExtra("currentDevice",device);
			startActivity(ringtoneIntent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeCallbacksAndMessages(null) drops every pending retry and timeout, so no status
		// request or toast runs after the screen is gone.
		DialogHelper.dismissDialogs(progressDialog, deviceNameDialog,
				passwordDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Replies with no data or from another device id are ignored. A matching reply replaces
		// the whole cache rather than merging into it, and the handler does the view work.
		if (dataMap.isEmpty()
				|| !device.getDid().equalsIgnoreCase(
						DeviceInfoActivity.this.device.getDid())) {
			return;
		}
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());

	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device,
			GizWifiErrorCode result) {
		// Any result other than GIZ_SDK_SUCCESS is reported as a failed rename.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
		} else {
			handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
		}
	}
}
