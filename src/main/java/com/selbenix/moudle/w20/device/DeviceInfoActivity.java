/*
 * Shows and edits the settings of one alarm host, which arrives as the "currentDevice" Parcelable
 * extra. On each resume, requestStatus asks for the device status and queues retries and a timeout
 * on the handler. onDeviceDataReceived copies the reply into cache and posts RECEIVED; the handler
 * then cancels the pending retries and fills the views from the cache. User edits go out as
 * gizManager.sendCommand calls keyed by data-point names. Renames go through setCustomInfo, and
 * their outcome comes back through onDeviceCustomInfoSet.
 */
package com.selbenix.moudle.w20.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.common.GizWifiManager;
import com.selbenix.moudle.k5.device.NetSetActivity;
import com.selbenix.moudle.k5.device.PowerAlarmActivity;
import com.selbenix.moudle.k5.device.PushSetActivity;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements OnClickListener {

	private ImageView backImage;

	private RelativeLayout passwordLayout;
	private RelativeLayout deviceNameLayout;
	private RelativeLayout pushSetLayout;

	private RelativeLayout userSetLayout;
	private RelativeLayout ringTimeLayout;
	private RelativeLayout remoteNumLayout;
	private RelativeLayout sensorNumLayout;
	private RelativeLayout smsSetLayout;
	private RelativeLayout cidSetLayout;

	private SeekBar alarmVolumeSeekBar;
	private SeekBar voiceVolumeSeekBar;

	private TextView passwordText;
	private TextView deviceNameText;
	private TextView powerText;
	private TextView versionText;
	private TextView smsInfoText;
	private TextView cidInfoText;
	private TextView remoteNumText;
	private TextView alarmSetText;
	private TextView networkSetText;
	private TextView pushMsgText;
	private TextView pushRingText;
	private TextView zoneAttrText;
	private TextView sensorNumText;
	private TextView ringTimeText;
	private TextView alarmTimeText;
	private TextView rfidText;
	private TextView languageText;
	private TextView userPasswordText;
	private TextView alarmVolumeText;
	private TextView voiceVolumeText;

	private ToggleButton sirenToggle;
	private ToggleButton relayToggle;
	private ToggleButton readyToArmToggle;
	private ToggleButton lockKeyToggle;
	private ToggleButton smsReplyToggle;

	private Dialog deviceNameDialog;
	private Dialog devicePasswordDialog;
	private Dialog userPasswordDialog;
	private Dialog smsSetDialog;
	private Dialog cidSetDialog;

	private Dialog ringTimeDialog;
	private Activity activity;
	private String[] ringTimeOptions;

	private ProgressDialog progressDialog;
	private String newDeviceName;
	/**
	 * Hex text of the ArmSMS value, handed to the SMS action dialog as its starting state. It
	 * stays "00" until a status reply overwrites it; armCidHex follows the same rule.
	 */
	private String armSmsHex = "00";

	private String armCidHex = "00";
	/**
	 * Counts parsed from the last status. ringerCount preselects the ring-time picker, and the
	 * other two are passed as the "number" extra to the accessory screen.
	 */
	private int ringerCount;
	private int remoteCount;
	private int sensorCount;
	private GizWifiDevice currentDevice;

	/**
	 * msg.what carries a Handler_key ordinal. values()[msg.what] would throw for any other code,
	 * so only these ordinals may be sent to this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key handler_key = Handler_key.values()[msg.what];
			switch (handler_key) {
			default:
				break;

			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				if (cache != null && cache.size() > 0) {
					try {
						// Once data has arrived, the queued retries and the 10 s failure message
						// are dropped, so the "no data" toast cannot appear after a successful
						// load.
						handler.removeMessages(Handler_key.GET_STATU.ordinal());
						handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());

						// A remark set through the rename dialog takes precedence; with no remark,
						// the product name is shown.
						if (StringUtil.isEmpty(currentDevice.getRemark())) {
							deviceNameText.setText(currentDevice.getProductName());
						} else {
							deviceNameText.setText(currentDevice.getRemark());
						}

						// The password data points are byte arrays and are shown as their hex
						// text. The password dialogs write back through hexStringToBytes, so the
						// digits the user types round-trip as hex.
						String str_pwd = GizWifiManager.bytesToHexString((byte[]) cache.get("Password")).trim();
						passwordText.setText(str_pwd);

						str_pwd = GizWifiManager.bytesToHexString((byte[]) cache.get("UserPassword")).trim();
						userPasswordText.setText(str_pwd);

						// AlarmVol comes as a number. Its string form is parsed, so a non-integer
						// value throws and the catch below skips every later field.
						String alarmVol = "" + cache.get("AlarmVol");
						int alarmVolInt = Integer.parseInt(alarmVol);
						alarmVolumeSeekBar.setProgress(alarmVolInt);
						alarmVolumeText.setText("" + alarmVolInt);
						int voiceVol = Integer.parseInt("" + cache.get("VoiceVol"));
						voiceVolumeSeekBar.setProgress(voiceVol);
						voiceVolumeText.setText("" + voiceVol);

						String remoteNum = GizWifiManager.bytesToHexString((byte[]) cache.get("RemoteNum")).trim();
						// Counts are byte values read as hex, e.g. "0a" becomes 10.
						remoteCount = Integer.parseInt(remoteNum, 16);
						remoteNumText.setText(remoteCount + "");
						String sensorNum = GizWifiManager.bytesToHexString((byte[]) cache.get("SensorNum")).trim();
						sensorCount = Integer.parseInt(sensorNum, 16);
						sensorNumText.setText(sensorCount + "");
						String rfidNum = GizWifiManager.bytesToHexString((byte[]) cache.get("RFIDNum")).trim();
						rfidText.setText(Integer.parseInt(rfidNum, 16) + "");

						// Unboxing a missing (null) value throws; the catch below absorbs it, and
						// the toggles after it are left as they were.
						sirenToggle.setChecked((Boolean) cache.get("Siren"));
						relayToggle.setChecked((Boolean) cache.get("Relay"));
						readyToArmToggle.setChecked((Boolean) cache.get("ReadyToArm"));
						lockKeyToggle.setChecked((Boolean) cache.get("LockKey"));
						smsReplyToggle.setChecked((Boolean) cache.get("SMSReply"));

						// E.g. "64" parses to 100 and shows "100%", while "80" parses to 128 and
						// shows the USB text.
						int battery = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("Battery")).trim(), 16);
						// a battery value of 128 means the device is charging over USB
						int battery_left = 0;
						if (battery == 128) {
							battery_left = 1;
						}
						if (battery_left != 0) {
							powerText.setText(getString(R.string.usb_charge));
						} else {
							powerText.setText(battery + "%");
						}
						// The value is parsed as hex and also serves as the picker index, e.g.
						// "05" becomes 5.
						ringerCount = Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("RingerNum")).trim(), 16);
						ringTimeText.setText(ringerCount + "");
						// The version byte is turned into decimal digits and a dot is inserted
						// after the first digit: 0x0C is "12", shown as "V1.2", and 0x05 is "5",
						// shown as "V0.5". Values of 100 or more match neither branch and leave
						// the old text.
						str_pwd = String.valueOf(Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("Version")).trim(), 16));
						if (str_pwd.length() == 1) {
							versionText.setText("V0." + str_pwd.substring(0, 1));
						} else if (str_pwd.length() == 2) {
							versionText.setText("V" + str_pwd.substring(0, 1) + "." + str_pwd.substring(1));
						}

						// Characters 7, 6 and 5 of the binary text select the arm, disarm and stay
						// lines, so a text ending in "011" lists arm and disarm. A text shorter
						// than 8 characters makes charAt throw, and the catch ends the update.
						armSmsHex = GizWifiManager.bytesToHexString((byte[]) cache.get("ArmSMS")).trim();
						String binary = HexUtil.hexToBinaryText(armSmsHex);
						StringBuilder sb = new StringBuilder();
						if (binary.charAt(7) == '1') {
							sb.append(getString(R.string.arm));
							sb.append("\n");
						}
						if (binary.charAt(6) == '1') {
							sb.append(getString(R.string.disarm));
							sb.append("\n");
						}
						if (binary.charAt(5) == '1') {
							sb.append(getString(R.string.stay));
							sb.append("\n");
						}
						// Every entry ends in "\n", so this drops only the trailing newline. When
						// no bit is set the builder is empty and the label is cleared.
						if (sb.length() > 1) {
							sb.delete(sb.length() - 1, sb.length());
						}
						smsInfoText.setText(sb.toString());

						// Decodes ArmCID with the same bit positions as ArmSMS.
						armCidHex = GizWifiManager.bytesToHexString((byte[]) cache.get("ArmCID")).trim();
						binary = HexUtil.hexToBinaryText(armCidHex);
						sb = new StringBuilder();
						if (binary.charAt(7) == '1') {
							sb.append(getString(R.string.arm));
							sb.append("\n");
						}
						if (binary.charAt(6) == '1') {
							sb.append(getString(R.string.disarm));
							sb.append("\n");
						}
						if (binary.charAt(5) == '1') {
							sb.append(getString(R.string.stay));
							sb.append("\n");
						}
						if (sb.length() > 1) {
							sb.delete(sb.length() - 1, sb.length());
						}
						cidInfoText.setText(sb.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Retry step: asks for the status again, while the failure message is still pending.
			case GET_STATU:
				if (currentDevice != null) {
					gizManager.requestDeviceStatus(currentDevice);
				}
				break;
			// Reached only if no RECEIVED arrived within 10 s to remove this message.
			case GET_STATU_FAILED:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(DeviceInfoActivity.this, R.string.no_data_response);
				break;
			case MODIFY_SUCCESS:
				// newDeviceName was stored by the rename dialog before setCustomInfo was called.
				deviceNameText.setText(newDeviceName);
				Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_success), Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_FAILED:
				Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_w20);
		activity = this;

		Intent intent = getIntent();
		if (intent != null) {
			// With no device the activity finishes, but initViews and bindListeners still run,
			// which is why bindListeners and requestStatus both check for null.
			currentDevice = intent.getParcelableExtra("currentDevice");
			if (currentDevice == null) {
				finish();
			} else {
				// Subscription is switched on here, before onResume sends the first status
				// request.
				currentDevice.setSubscribe(true);
			}
		}

		initViews();
		bindListeners();
	}

	/**
	 * Looks up the views and builds the two password dialogs once. onClick only shows these
	 * dialogs; the other dialogs are rebuilt on each click.
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.iv_back);

		passwordLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
		deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_deviceName);

		deviceNameText = (TextView) findViewById(R.id.tv_deviceName);
		passwordText = (TextView) findViewById(R.id.tv_password);

		alarmVolumeSeekBar = (SeekBar) findViewById(R.id.seekBar);
		voiceVolumeSeekBar = (SeekBar) findViewById(R.id.seekBar_host);
		alarmVolumeText = (TextView) findViewById(R.id.tv_volume);
		voiceVolumeText = (TextView) findViewById(R.id.tv_volume_host);

		remoteNumText = (TextView) findViewById(R.id.tv_remoteNum);
		sensorNumText = (TextView) findViewById(R.id.tv_sensorNum);
		rfidText = (TextView) findViewById(R.id.tv_rfid);

		sirenToggle = (ToggleButton) findViewById(R.id.tb_siren_switch);
		relayToggle = (ToggleButton) findViewById(R.id.tb_linkble_switch);
		readyToArmToggle = (ToggleButton) findViewById(R.id.tb_illegal_switch);
		lockKeyToggle = (ToggleButton) findViewById(R.id.tb_screenOff_switch);
		smsReplyToggle = (ToggleButton) findViewById(R.id.tb_smsReply_switch);

		sensorNumLayout = (RelativeLayout) findViewById(R.id.rl_sensor_num);
		remoteNumLayout = (RelativeLayout) findViewById(R.id.rl_remote_num);
		pushSetLayout = (RelativeLayout) findViewById(R.id.rl_push_set);
		userSetLayout = (RelativeLayout) findViewById(R.id.rl_user_set);
		ringTimeLayout = (RelativeLayout) findViewById(R.id.rl_ringTime);
		smsSetLayout = (RelativeLayout) findViewById(R.id.rl_sms_set);
		cidSetLayout = (RelativeLayout) findViewById(R.id.rl_cid_set);
		ringTimeText = (TextView) findViewById(R.id.tv_ringtime);
		alarmTimeText = (TextView) findViewById(R.id.tv_alarmtime);

		alarmSetText = (TextView) findViewById(R.id.rl_alarm_set);
		networkSetText = (TextView) findViewById(R.id.rl_network_set);
		pushMsgText = (TextView) findViewById(R.id.rl_push_msg);
		zoneAttrText = (TextView) findViewById(R.id.rl_zone_attr);
		pushRingText = (TextView) findViewById(R.id.rl_push_ring);

		userPasswordText = (TextView) findViewById(R.id.tv_user_pwd);
		languageText = (TextView) findViewById(R.id.tv_language);
		powerText = (TextView) findViewById(R.id.tv_power);
		versionText = (TextView) findViewById(R.id.tv_version);
		smsInfoText = (TextView) findViewById(R.id.tv_sms_info);
		cidInfoText = (TextView) findViewById(R.id.tv_cid_info);

		devicePasswordDialog = DialogHelper.showPasswordDialog(this, getResources().getString(R.string.ple_device_pawd), new DialogCallback() {
			@Override
			public void onConfirm(String result, DialogInterface dialog) {
				// The device password must be exactly 6 characters. It is sent to the device and
				// also stored through cloudConfig under the device's did.
				if (result.length() != 6) {
					Toast.makeText(activity, activity.getResources().getString(R.string.password_length_must_be_6), Toast.LENGTH_SHORT).show();
					return;
				}
				gizManager.sendCommand(currentDevice, "Password", gizManager.hexStringToBytes(result));
				cloudConfig.setDevicePassword(currentDevice.getDid(), result);
			}
		}, 6);

		userPasswordDialog = DialogHelper.showPasswordDialog(this, getResources().getString(R.string.password), new DialogCallback() {
			@Override
			public void onConfirm(String result, DialogInterface dialog) {
				// The user password must be exactly 4 characters and is sent only to the device.
				if (result.length() != 4) {
					Toast.makeText(activity, activity.getResources().getString(R.string.password_length_must_be_4), Toast.LENGTH_SHORT).show();
					return;
				}
				gizManager.sendCommand(currentDevice, "UserPassword", gizManager.hexStringToBytes(result));
			}
		}, 4);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	/**
	 * Runs on every resume, so returning from a sub-screen reloads the settings. Each call queues
	 * its own set of retry and failure messages.
	 */
	private void requestStatus() {
		if (currentDevice == null) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// The options are "0" to "20" (21 entries), so an entry's index equals its value and
		// ringerCount can serve directly as the selected index.
		ringTimeOptions = new String[21];
		for (int i = 0; i <= 20; i++) {
			ringTimeOptions[i] = i + "";
		}
		// The listener is attached before the request so that the reply reaches this activity.
		currentDevice.setListener(deviceListener);
		gizManager.requestDeviceStatus(currentDevice);

		// ask again a few times, then give up and report no response
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000L);
		// Requests then go out at 0, 2, 4 and 7 s, and failure is reported at 10 s unless RECEIVED
		// removes the pending messages first.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000L);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000L);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000L);
		progressDialog.show();
	}

	/**
	 * The back button is always wired. Every other control is wired only when a device is present,
	 * so without one they do nothing.
	 */
	private void bindListeners() {
		backImage.setOnClickListener(this);
		if (currentDevice == null) {
			return;
		}
		deviceNameLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		networkSetText.setOnClickListener(this);
		alarmSetText.setOnClickListener(this);
		smsSetLayout.setOnClickListener(this);
		cidSetLayout.setOnClickListener(this);
		pushSetLayout.setOnClickListener(this);
		userSetLayout.setOnClickListener(this);
		ringTimeLayout.setOnClickListener(this);
		pushMsgText.setOnClickListener(this);
		pushRingText.setOnClickListener(this);
		zoneAttrText.setOnClickListener(this);
		remoteNumLayout.setOnClickListener(this);
		sensorNumLayout.setOnClickListener(this);

		// The label follows every progress change, including the setProgress calls in RECEIVED.
		// The command is sent only when the touch is released, so one drag sends a single AlarmVol
		// value.
		alarmVolumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int alarmVol = seekBar.getProgress();
				gizManager.sendCommand(currentDevice, "AlarmVol", alarmVol);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				alarmVolumeText.setText("" + progress);
			}
		});
		// Same pattern for VoiceVol: live label, one command on release.
		voiceVolumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int voiceVol = seekBar.getProgress();
				gizManager.sendCommand(currentDevice, "VoiceVol", voiceVol);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				voiceVolumeText.setText("" + progress);
			}
		});

		// The toggles use click listeners rather than checked-change listeners, so the setChecked
		// calls in RECEIVED never send commands back to the device.
		sirenToggle.setOnClickListener(this);
		relayToggle.setOnClickListener(this);
		readyToArmToggle.setOnClickListener(this);
		lockKeyToggle.setOnClickListener(this);
		smsReplyToggle.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		requestStatus();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_deviceName:
			// The dialog is prefilled with the name currently shown.
			deviceNameDialog = DialogHelper.showTextInputDialog(this, getString(R.string.ple_device_name), getString(R.string.device_name), deviceNameText.getText().toString(), new DialogCallback() {
				@Override
				public void onConfirm(String result, DialogInterface dialog) {
					newDeviceName = result;
					// Rejects an empty name or one containing . - ! ( or ), e.g. "Home-1" is
					// refused with a toast.
					if ("".equals(newDeviceName) || newDeviceName.contains(".") || newDeviceName.contains("-") || newDeviceName.contains("!") || newDeviceName.contains("(") || newDeviceName.contains(")")) {
						Toast.makeText(activity, activity.getResources().getString(R.string.device_name_illegal), Toast.LENGTH_SHORT).show();
						return;
					}
					if (currentDevice != null) {
						// The same text is used for remark and alias. The result arrives through
						// onDeviceCustomInfoSet, which updates the label only on success.
						currentDevice.setCustomInfo(newDeviceName, newDeviceName);
						Logger.info("TAG", "设置remark=" + newDeviceName);
					} else {
						Toast.makeText(activity, getString(R.string.operator_error), Toast.LENGTH_SHORT).show();
					}
				}
			});
			deviceNameDialog.show();
			break;
		case R.id.rl_alarm_set:
			intent = new Intent(activity, PowerAlarmActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;
		case R.id.rl_network_set:
			intent = new Intent(activity, NetSetActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;
		case R.id.rl_sms_set:
			// Mode 1 edits the SMS actions, starting from armSmsHex. The returned hex is sent as
			// bytes to ArmSMS.
			smsSetDialog = DialogHelper.showAlarmActionDialog(activity, 1, armSmsHex, new DialogCallback() {
				@Override
				public void onConfirm(String result, DialogInterface dialog) {
					gizManager.sendCommand(currentDevice, "ArmSMS", HexUtil.hexToBytes(result));
				}
			});
			smsSetDialog.show();
			break;
		case R.id.rl_cid_set:
			// Mode 2 edits the CID actions, starting from armCidHex, and sends the result to
			// ArmCID.
			cidSetDialog = DialogHelper.showAlarmActionDialog(activity, 2, armCidHex, new DialogCallback() {
				@Override
				public void onConfirm(String result, DialogInterface dialog) {
					gizManager.sendCommand(currentDevice, "ArmCID", HexUtil.hexToBytes(result));
				}
			});
			cidSetDialog.show();
			break;
		case R.id.rl_pwd:
			devicePasswordDialog.show();
			break;
		case R.id.rl_push_set:
			intent = new Intent(activity, PushSetActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;
		case R.id.rl_user_set:
			userPasswordDialog.show();
			break;
		case R.id.rl_ringTime:
			// The picker opens at ringerCount, which lines up with ringTimeOptions because index
			// equals value.
			ringTimeDialog = DialogHelper.showPickerDialog(this, getString(R.string.ring_time), ringTimeOptions, ringerCount, new DialogHelper.PickerListener() {
				@Override
				public void onValueSelected(String selected) {
					// Converts the chosen value to hex and pads it to two digits, giving one byte:
					// "5" becomes "05", "15" becomes "0f" and "20" becomes "14".
					String reStr = Integer.toHexString(Integer.parseInt(selected));
					int len = reStr.length();
					for (int i = 0; i < 2 - len; i++) {
						reStr = "0" + reStr;
					}
					gizManager.sendCommand(currentDevice, "RingerNum", HexUtil.hexToBytes(reStr));
				}
			});
			ringTimeDialog.show();
			break;
		case R.id.rl_push_msg:
			intent = new Intent(activity, PushMsg1Activity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;
		case R.id.rl_push_ring:
			intent = new Intent(activity, RingtoneActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;
		case R.id.rl_zone_attr:
			intent = new Intent(activity, ZoneAttrActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;
		case R.id.rl_remote_num:
			intent = new Intent(activity, ZoneAccessoriesActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			// Type 0 opens the remote list with the remote count; type 1 below opens the sensor
			// list with the sensor count.
			intent.putExtra("type", 0);
			intent.putExtra("number", remoteCount);
			startActivity(intent);
			break;
		case R.id.rl_sensor_num:
			intent = new Intent(activity, ZoneAccessoriesActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			intent.putExtra("type", 1);
			intent.putExtra("number", sensorCount);
			startActivity(intent);
			break;
		case R.id.tb_siren_switch:
			// By the time onClick runs, the toggle has already flipped, so isChecked is the new
			// state being requested.
			gizManager.sendCommand(currentDevice, "Siren", sirenToggle.isChecked());
			break;
		case R.id.tb_linkble_switch:
			gizManager.sendCommand(currentDevice, "Relay", relayToggle.isChecked());
			break;
		case R.id.tb_illegal_switch:
			gizManager.sendCommand(currentDevice, "ReadyToArm", readyToArmToggle.isChecked());
			break;
		case R.id.tb_screenOff_switch:
			gizManager.sendCommand(currentDevice, "LockKey", lockKeyToggle.isChecked());
			break;
		case R.id.tb_smsReply_switch:
			gizManager.sendCommand(currentDevice, "SMSReply", smsReplyToggle.isChecked());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses every dialog this screen may have created and drops all queued messages, so no
		// retry or timeout runs against the destroyed activity.
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, deviceNameDialog, devicePasswordDialog, userPasswordDialog, cidSetDialog, smsSetDialog, ringTimeDialog);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The ordinals serve as Message.what codes, and the handler decodes them with values()[what].
	 */
	private enum Handler_key {
		GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED;
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty updates and updates for other devices, compared by did case-insensitively.
		if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(currentDevice.getDid())) {
			return;
		}

		// The cache is replaced rather than merged, so it holds only the latest report. The views
		// are updated later on the handler's thread through RECEIVED.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
		// Only GIZ_SDK_SUCCESS counts as success; every other code reports the rename as failed.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
		} else {
			handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
		}
	}
}
