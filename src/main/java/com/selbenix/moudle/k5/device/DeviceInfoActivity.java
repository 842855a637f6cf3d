/*
 * Shows a monitored device's settings screen and turns each control into a device command. The
 * device arrives as the "currentDevice" intent extra. onCreate builds the views and dialogs, asks
 * for device status with timed retries, and then wires the listeners. Status replies come in
 * through onDeviceDataReceived, which copies them into the shared cache and posts RECEIVED. The
 * handler then refreshes every view from that cache on the thread that created it. Name changes
 * are confirmed through onDeviceCustomInfoSet. Sub-screens get the same device as the
 * "currentDevice" extra.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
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
import android.widget.SeekBar;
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

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener{
	private ToggleButton sirenSwitch, relaySwitch, readyToArmSwitch, lockKeySwitch, smsReplySwitch;
	private ImageView backButton;
	private RelativeLayout passwordLayout, deviceNameLayout, networkSetLayout, userSetLayout, alarmSetLayout, smsSetLayout, 
		cidSetLayout, ringTimeLayout, alarmTimeLayout, pushSetLayout;
	private TextView passwordText, deviceNameText, ringTimeText, alarmTimeText, languageText, alarmVolumeText, voiceVolumeText,
			powerText, versionText, smsInfoText, cidInfoText, remoteNumText, sensorNumText;
	private SeekBar alarmVolumeBar, voiceVolumeBar;
	private ProgressDialog progressDialog;
	/**
	 * 设备别名修改对话框
	 */
	private Dialog deviceNameDialog;
	private Dialog passwordDialog;
	private Dialog smsDialog;
	private Dialog cidDialog;
	private Dialog timeDialog;
	private Activity hostActivity;
	/**
	 * armSmsCode and armCidCode hold the last reported hex text for the reply and code options and
	 * seed their dialogs, so they read "00" until a status arrives; pendingDeviceName keeps the
	 * last confirmed name so the handler can show it once the change succeeds.
	 */
	private String armSmsCode = "00", armCidCode = "00", pendingDeviceName;
	/**
	 * Hold the last reported ring and siren times, already parsed from hex, so the picker dialogs
	 * can open on the current value.
	 */
	private int sirenTime, ringerNum;
	private String[] timeOptions;
	private GizWifiDevice device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_k5);
		hostActivity = this;

		Intent intent = getIntent();
		if(intent!=null){
			device = (GizWifiDevice) intent.getParcelableExtra("currentDevice");
		}
		
		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		passwordLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
		deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_deviceName);
		deviceNameText = (TextView) findViewById(R.id.tv_deviceName);
		
		passwordText = (TextView) findViewById(R.id.tv_password);
		
		alarmVolumeBar = (SeekBar) findViewById(R.id.seekBar);
		voiceVolumeBar = (SeekBar) findViewById(R.id.seekBar_host);
		alarmVolumeText = (TextView) findViewById(R.id.tv_volume);
		voiceVolumeText = (TextView) findViewById(R.id.tv_volume_host);
		
		remoteNumText = (TextView) findViewById(R.id.tv_remoteNum);
		sensorNumText = (TextView) findViewById(R.id.tv_sensorNum);
		
		sirenSwitch = (ToggleButton) findViewById(R.id.tb_siren_switch);
		relaySwitch = (ToggleButton) findViewById(R.id.tb_linkble_switch);
		readyToArmSwitch = (ToggleButton) findViewById(R.id.tb_illegal_switch);
		lockKeySwitch = (ToggleButton) findViewById(R.id.tb_screenOff_switch);
		smsReplySwitch = (ToggleButton) findViewById(R.id.tb_smsReply_switch);
		
		networkSetLayout = (RelativeLayout) findViewById(R.id.rl_network_set);
		alarmSetLayout = (RelativeLayout) findViewById(R.id.rl_alarm_set);
		smsSetLayout = (RelativeLayout) findViewById(R.id.rl_sms_set);
		cidSetLayout = (RelativeLayout) findViewById(R.id.rl_cid_set);
		pushSetLayout = (RelativeLayout) findViewById(R.id.rl_push_set);
		userSetLayout = (RelativeLayout) findViewById(R.id.rl_user_set);
		ringTimeLayout = (RelativeLayout) findViewById(R.id.rl_ringTime);
		alarmTimeLayout = (RelativeLayout) findViewById(R.id.rl_alarmTime);
		
		ringTimeText = (TextView) findViewById(R.id.tv_ringtime);
		alarmTimeText = (TextView) findViewById(R.id.tv_alarmtime);
		
		languageText = (TextView) findViewById(R.id.tv_language);
		powerText = (TextView) findViewById(R.id.tv_power);
		versionText = (TextView) findViewById(R.id.tv_version);
		smsInfoText = (TextView) findViewById(R.id.tv_sms_info);
		cidInfoText = (TextView) findViewById(R.id.tv_cid_info);
		
		// The password dialog is built once here and reused by the rl_pwd click; a confirmed entry
		// must be exactly six characters, otherwise only a toast is shown and nothing is sent.
		passwordDialog = DialogHelper.showPasswordDialog(hostActivity,getResources().getString(R.string.ple_device_pawd), new DialogCallback() {
			@Override
			public void onConfirm(String inputValue, DialogInterface inputDialog) {
				if (inputValue.length()!=6) {
					Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.password_length_must_be_6), Toast.LENGTH_SHORT).show();
				}else {
					// The password is sent to the device and also stored in cloudConfig under the
					// device id.
					gizManager.sendCommand(device,"Password",gizManager.hexStringToBytes(inputValue));
					cloudConfig.setDevicePassword(device.getDid(), inputValue);
				}
			}
		}, 6);
		
		progressDialog = new ProgressDialog(hostActivity);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}
	
	private void initData(){
	  // Without a device, no status request, retries or progress dialog happen and timeOptions
	  // stays null; bindListeners then wires only the back button.
	  if(device == null){
			Toast.makeText(hostActivity, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// Twenty-one picker entries, "0" through "20", shared by the ring-time and siren-time
		// pickers.
		timeOptions = new String[21];
		for (int i = 0; i <=20; i++) {
			timeOptions[i] = i + "";
		}
		device.setListener(deviceListener);
		// Status is requested now and again at 2, 4 and 7 seconds; if no RECEIVED arrives with
		// data, GET_STATU_FAILED at 10 seconds closes the progress dialog and reports no response.
		gizManager.requestDeviceStatus(device);
		// retry the status request a few times before giving up
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
		progressDialog.show();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		if(device == null){
			return;
		}
		deviceNameLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		networkSetLayout.setOnClickListener(this);
		alarmSetLayout.setOnClickListener(this);
		smsSetLayout.setOnClickListener(this);
		cidSetLayout.setOnClickListener(this);
		pushSetLayout.setOnClickListener(this);
		userSetLayout.setOnClickListener(this);
		ringTimeLayout.setOnClickListener(this);
		alarmTimeLayout.setOnClickListener(this);
		
		// Dragging only updates the number beside the bar; the volume command is sent once, when
		// the touch ends. A setProgress from a status refresh also updates the text but sends
		// nothing, because no touch ends.
		alarmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int volume = seekBar.getProgress();
				gizManager.sendCommand(device,"AlarmVol",volume);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				alarmVolumeText.setText(progress+"");
			}
		});
		
		voiceVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int volume = seekBar.getProgress();
				gizManager.sendCommand(device,"VoiceVol",volume);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				voiceVolumeText.setText(progress+"");
			}
		});
		
		// ToggleButton flips its checked state before onClick runs, so each switch command below
		// sends the new state; setChecked during a refresh does not trigger onClick, so refreshing
		// from status sends no commands back.
		sirenSwitch.setOnClickListener(this);
		relaySwitch.setOnClickListener(this);
		readyToArmSwitch.setOnClickListener(this);
		lockKeySwitch.setOnClickListener(this);
		smsReplySwitch.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_deviceName:
			// A new dialog is built on each click, prefilled with the name on screen; the
			// displayed name changes only after onDeviceCustomInfoSet reports success.
			deviceNameDialog = DialogHelper.showTextInputDialog(hostActivity,getString(R.string.ple_device_name),getString(R.string.device_name), deviceNameText.getText().toString(),
					new DialogCallback() {
						@Override
						public void onConfirm(String inputValue,DialogInterface inputDialog) {
							pendingDeviceName = inputValue;
							// Rejects an empty name or one containing '.', '-', '!', '(' or ')'.
							if ("".equals(pendingDeviceName)||pendingDeviceName.contains(".") || pendingDeviceName.contains("-")||pendingDeviceName.contains("!")
									|| pendingDeviceName.contains("(")|| pendingDeviceName.contains(")")) {
								Toast.makeText(hostActivity,
										hostActivity.getResources().getString(R.string.device_name_illegal),
										Toast.LENGTH_SHORT).show();
							}else {
								 if(device != null){
									 // The same text is passed as both arguments of setCustomInfo;
									 // the SDK answers through onDeviceCustomInfoSet.
									 device.setCustomInfo(pendingDeviceName, pendingDeviceName);
									 Logger.info("TAG", "设置remark="+pendingDeviceName);
								 }else {
									Toast.makeText(hostActivity,
											getString(R.string.operator_error),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			deviceNameDialog.show();
			break;
		case R.id.rl_pwd:
			passwordDialog.show();
			break;
		case R.id.rl_network_set:
			Intent networkSetIntent = new Intent(hostActivity, NetSetActivity.class);
			networkSetIntent.putExtra("currentDevice", device);
			startActivity(networkSetIntent);
			break;
		case R.id.rl_alarm_set:
			Intent alarmSetIntent = new Intent(hostActivity, PowerAlarmActivity.class);
			alarmSetIntent.putExtra("currentDevice", device);
			startActivity(alarmSetIntent);
			break;
		case R.id.rl_sms_set:
			// The argument 1 here and 2 for the CID dialog are passed to showAlarmActionDialog
			// along with the current code; the confirmed hex text is turned into bytes and sent as
			// ArmSMS.
			smsDialog = DialogHelper.showAlarmActionDialog(hostActivity, 1, armSmsCode, new DialogCallback() {
				@Override
				public void onConfirm(String inputValue, DialogInterface inputDialog) {
					gizManager.sendCommand(device,"ArmSMS",HexUtil.hexToBytes(inputValue));
				}
			});
			smsDialog.show();
			break;
		case R.id.rl_cid_set:
			cidDialog = DialogHelper.showAlarmActionDialog(hostActivity, 2, armCidCode, new DialogCallback() {
				@Override
				public void onConfirm(String inputValue, DialogInterface inputDialog) {
					gizManager.sendCommand(device,"ArmCID",HexUtil.hexToBytes(inputValue));
				}
			});
			cidDialog.show();
			break;
		case R.id.rl_push_set:
			Intent pushIntent = new Intent(hostActivity, PushSetActivity.class);
			pushIntent.putExtra("currentDevice", device);
			startActivity(pushIntent);
			break;
		case R.id.rl_user_set:
			Intent userSetIntent = new Intent(hostActivity, UserCtrlActivity.class);
			userSetIntent.putExtra("currentDevice", device);
			startActivity(userSetIntent);
			break;
		case R.id.rl_ringTime:
			// The chosen number is sent as one byte written as two hex digits. For example, "12"
			// becomes "c" from toHexString, and the loop prepends one '0' to give "0c"; "0"
			// becomes "00" and "20" becomes "14".
			timeDialog = DialogHelper.showPickerDialog(hostActivity, getString(R.string.ring_time), timeOptions, ringerNum, new DialogHelper.PickerListener() {
				@Override
				public void onValueSelected(String value) {
					String hexString = Integer.toHexString(Integer.parseInt(value));
					int length = hexString.length();
					for (int i = 0; i < 2-length; i++) {
						hexString = "0"+hexString;
					}
					gizManager.sendCommand(device,"RingerNum",HexUtil.hexToBytes(hexString));
				}
			});
			timeDialog.show();
			break;
		case R.id.rl_alarmTime:
			timeDialog = DialogHelper.showPickerDialog(hostActivity, getString(R.string.mingjing_time), timeOptions, sirenTime, new DialogHelper.PickerListener() {
				@Override
				public void onValueSelected(String value) {
					String hexString = Integer.toHexString(Integer.parseInt(value));
					int length = hexString.length();
					for (int i = 0; i < 2-length; i++) {
						hexString = "0"+hexString;
					}
					gizManager.sendCommand(device,"SirenTime",HexUtil.hexToBytes(hexString));
				}
			});
			timeDialog.show();
			break;
		case R.id.tb_siren_switch:
			gizManager.sendCommand(device,"Siren",sirenSwitch.isChecked());
			break;
		case R.id.tb_linkble_switch:
			gizManager.sendCommand(device,"Relay",relaySwitch.isChecked());
			break;
		case R.id.tb_screenOff_switch:
			gizManager.sendCommand(device,"LockKey",lockKeySwitch.isChecked());
			break;
		case R.id.tb_illegal_switch:
			gizManager.sendCommand(device,"ReadyToArm",readyToArmSwitch.isChecked());
			break;
		case R.id.tb_smsReply_switch:
			gizManager.sendCommand(device,"SMSReply",smsReplySwitch.isChecked());
			break;
		default:
			break;
		}
	}

	/**
	 * 消息处理Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
					// The pending retries and the failure message are cancelled only when the
					// cache holds data, so an empty reply lets the retry schedule carry on.
					if(cache!=null && cache.size() > 0){
						try {
							// Cancelling happens before parsing, so if a malformed value throws
							// below, the retries stay cancelled and views after the failing field
							// keep their old values.
							handler.removeMessages(Handler_key.GET_STATU.ordinal());
							handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
							// An empty remark falls back to the product name.
							if (StringUtil.isEmpty(device.getRemark())) {
								deviceNameText.setText(device.getProductName());
							}else {
								deviceNameText.setText(device.getRemark());
							}
							// Byte-array fields are shown as their hex text; counts such as
							// RemoteNum and SensorNum are then parsed from that hex, so "0a" shows
							// as 10.
							String passwordHex = GizWifiManager.bytesToHexString((byte[]) cache.get("Password")).trim();
							passwordText.setText(passwordHex);
							
							int alarmVol = Integer.parseInt(cache.get("AlarmVol") + "");
							alarmVolumeBar.setProgress(alarmVol);
							alarmVolumeText.setText(alarmVol + "");
							
							int voiceVol = Integer.parseInt(cache.get("VoiceVol") + "");
							voiceVolumeBar.setProgress(voiceVol);
							voiceVolumeText.setText(voiceVol + "");
							
							String remoteNumHex = GizWifiManager.bytesToHexString((byte[]) cache.get("RemoteNum")).trim();
							int remoteNum = Integer.parseInt(remoteNumHex, 16);
							remoteNumText.setText(remoteNum + "");
							
							String sensorNumHex = GizWifiManager.bytesToHexString((byte[]) cache.get("SensorNum")).trim();
							int sensorNum = Integer.parseInt(sensorNumHex, 16);
							sensorNumText.setText(sensorNum + "");
							
							sirenSwitch.setChecked((Boolean) cache.get("Siren"));
							relaySwitch.setChecked((Boolean) cache.get("Relay"));
							readyToArmSwitch.setChecked((Boolean) cache.get("ReadyToArm"));
							lockKeySwitch.setChecked((Boolean) cache.get("LockKey"));
							smsReplySwitch.setChecked((Boolean) cache.get("SMSReply"));
							
							// A battery value of 128 (hex "80") is shown as the USB charge text;
							// any other value is shown as a percentage, so "64" shows "100%".
							int power = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("Battery")).trim(), 16);
							boolean isExternal = (power == 128);
							if (isExternal) {
								powerText.setText(getString(R.string.usb_charge));
							} else {
								powerText.setText(power + "%");
							}
							
							// The parsed ring and siren times are kept in fields so the picker
							// dialogs open on them.
							ringerNum = Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("RingerNum")).trim(), 16);
							ringTimeText.setText(ringerNum + "");
							
							sirenTime = Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("SirenTime")).trim(), 16);
							alarmTimeText.setText(sirenTime + "");
							
							//version
							String versionHex = GizWifiManager.bytesToHexString((byte[]) cache.get("Version")).trim();
							// Digits of the decimal version number become major and minor: hex
							// "0c" is 12, shown as "V1.2"; "05" is 5, shown as "V0.5". A value of
							// 100 or more leaves the version text unchanged.
							String vsersionString = Integer.parseInt(versionHex, 16) + "";
							if (vsersionString.length() == 1) {
								versionText.setText("V0." + vsersionString.substring(0, 1));
							} else if (vsersionString.length() == 2) {
								versionText.setText("V" + vsersionString.substring(0, 1) + "."
										+ vsersionString.substring(1));
							}
							
							//sms reply
							armSmsCode = GizWifiManager.bytesToHexString((byte[]) cache.get("ArmSMS")).trim();
							// Positions 7, 6 and 5 of the binary text are read as the arm, disarm
							// and stay flags, so the text must be at least eight characters long;
							// shorter text throws and is caught below.
							String binary = HexUtil.hexToBinaryText(armSmsCode);
							StringBuilder sb = new StringBuilder();
							if (binary.charAt(7) == '1') {//arm reply
								sb.append(getString(R.string.arm));
								sb.append("\n");
							}
							if (binary.charAt(6) == '1') {// disarm reply
								sb.append(getString(R.string.disarm));
								sb.append("\n");
							}
							if (binary.charAt(5) == '1') {// stay reply
								sb.append(getString(R.string.stay));
								sb.append("\n");
							}
							// Drops the newline after the last label; if no flag is set, the
							// builder is empty and the view shows an empty string.
							if (sb.length() > 1) {// remove last new line char
								sb.delete(sb.length() - 1, sb.length());
							}
							smsInfoText.setText(sb.toString());
							
							//cid
							armCidCode = GizWifiManager.bytesToHexString((byte[]) cache.get("ArmCID")).trim();
							// Same flag positions and labels as the SMS block above, applied to
							// the ArmCID value.
							String cidBinary = HexUtil.hexToBinaryText(armCidCode);
							StringBuilder sb1 = new StringBuilder();
							if (cidBinary.charAt(7) == '1') {// arm code 
								sb1.append(getString(R.string.arm));
								sb1.append("\n");
							}
							if (cidBinary.charAt(6) == '1') {// disarm code 
								sb1.append(getString(R.string.disarm));
								sb1.append("\n");
							}
							if (cidBinary.charAt(5) == '1') {// stay code 
								sb1.append(getString(R.string.stay));
								sb1.append("\n");
							}
							if (sb1.length() > 1) {// remove last new line char
								sb1.delete(sb1.length() - 1, sb1.length());
							}
							cidInfoText.setText(sb1.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				break;
			case GET_STATU:
				// Each retry is skipped if the device has gone, but the later failure message
				// still fires.
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATU_FAILED:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(DeviceInfoActivity.this, R.string.no_data_response);
				break;
			case MODIFY_SUCCESS:
				// Shows the name that was last confirmed in the dialog, since the SDK callback
				// does not return it.
				deviceNameText.setText(pendingDeviceName);
				Toast.makeText(hostActivity,
						getResources().getString(R.string.device_name_modify_success),
						Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_FAILED:
				Toast.makeText(hostActivity,
						getResources().getString(R.string.device_name_modify_failed),
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs are dismissed and all pending retries and results are dropped, so no status
		// request or view update runs after the screen is gone.
		DialogHelper.dismissDialogs(progressDialog, deviceNameDialog, passwordDialog, cidDialog, smsDialog, timeDialog);
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device,ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty reports and reports for any other device id; the cache is replaced as a
		// whole, so keys from an earlier report do not survive.
		if (dataMap.isEmpty()|| !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		cache.clear();
		cache.putAll(dataMap);
		// Posts to the handler so the views are updated on its thread and not on the SDK
		// callback's thread.
		handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
	}
	
	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device,GizWifiErrorCode result) {
		// Any result other than GIZ_SDK_SUCCESS counts as a failed name change.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
		} else {
			handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
		}
	}
	/**
	 * Constants are sent by ordinal as msg.what and decoded with values(), so any reordering
	 * changes the numbers on both sides together.
	 */
	private enum Handler_key{
		GET_STATU,
		GET_STATU_FAILED,
		RECEIVED,
		MODIFY_SUCCESS,
		MODIFY_FAILED,
	}
}
