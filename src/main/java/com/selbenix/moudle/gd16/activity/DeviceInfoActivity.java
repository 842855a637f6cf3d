/*
 * Shows one Gizwits device's settings screen: device name, password, alarm threshold, alarm link,
 * firmware version and nine push-notification switches, and writes changes back as commands.
 * onCreate reads the device from the intent, requests its status and schedules retries. A data
 * report for the same device is copied into cache and posted to the main thread, where updateUi
 * reads cache into the views. Push switches and the alarm link are kept as binary-digit strings,
 * so each toggle changes one digit and the whole string is sent again.
 */
package com.selbenix.moudle.gd16.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements OnClickListener{
	private ImageView ivBack;
	private RelativeLayout rlPassword,rlDeviceName,rlLink;
	private Button  btnMax, btnMinus, btnPlus;
	private SeekBar seekBar;
	private TextView tvPassword,tvDeviceName,tvLink,tvVersion;
	private Button btnLanguage;
	private ToggleButton tbPushAlarm, tbPushFault, tbPushPowerOn, tbPushPowerOff, tbPushFunOn, tbPushFunOff, tbPushGasOn, tbPushGasOff, tbPushTest;

	private Dialog deviceNameDialog, passwordDialog, thresholdDialog, alarmLinkDialog;
	/**
	 * Set in onPause and cleared in onResume; while true, onDeviceDataReceived drops reports, so
	 * the screen is not refreshed in the background.
	 */
	private boolean paused;
	/**
	 * Only counts GET_STATU retries for the log line; nothing else reads it.
	 */
	private byte delayCount;
	private Context context;
	private ProgressDialog progressDialog;
	private GizWifiDevice device;

	/***保存推送开关低地位顺序*/
	private StringBuilder pushSwitchBits = new StringBuilder("1111111111111111");
	/** Set once a report has filled pushSwitchBits; until then the all-ones default is not sent. */
	private boolean pushSwitchRead;
	/***告警联动低地位顺序*/
	private StringBuilder alarmLinkBits = new StringBuilder("00000000");
	/**
	 * Rebuilt from alarmLinkBits on each report to give the text shown in tvLink.
	 */
	private StringBuilder alarmLinkText = new StringBuilder();

	/**
	 * Holds the name typed in the rename dialog until onDeviceCustomInfoSet reports the outcome,
	 * because MODIFY_SUCCESS shows this value rather than reading the device again.
	 */
	private String pendingDeviceName;

	/**
	 * Message codes are the ordinals of these constants, and handleMessage maps msg.what back with
	 * values(), so reordering them changes nothing as long as sender and receiver both use
	 * ordinal().
	 */
	private enum Handler_key{
		GET_STATU, GET_STATU_FAILED, 
		RECEIVED, 
		MODIFY_SUCCESS, MODIFY_FAILED 
	}

	/**
	 * Runs on the main thread, so device callbacks post here instead of touching views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				updateUi();
				break;
			case GET_STATU:
				if (device != null) {
					// GET_STATU is a delayed retry: it asks for status again and leaves the
					// pending failure message in place.
					Logger.info("TAG_DeviceInfoActivity", "延时获取数据次数" + (++delayCount));
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATU_FAILED:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(DeviceInfoActivity.this, R.string.no_data_response);
				break;
			case MODIFY_SUCCESS:
				tvDeviceName.setText(pendingDeviceName);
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
		setContentView(R.layout.activity_info_gd16);
		ActivityUtil.addActivity(this);
		context = this;
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		initDevice();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all handler messages stops the delayed retries and the failure toast from
		// firing after the screen is gone.
		DialogHelper.dismissDialogs(progressDialog, deviceNameDialog, passwordDialog,thresholdDialog,alarmLinkDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
		if(result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
		} else {
			handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
		// Reports are ignored while paused, when the map is empty, or when the reporting device's
		// did differs (case-insensitive) from this screen's device.
		if (paused || map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		try {
			// cache is cleared first so keys missing from this report do not keep values from an
			// earlier one.
			cache.clear();
			cache.putAll(map);
			// A real report cancels the remaining retries and the 10-second failure message before
			// posting RECEIVED.
			handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
			handler.removeMessages(Handler_key.GET_STATU.ordinal());
			handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rlPassword = (RelativeLayout) findViewById(R.id.rl_pwd);
		rlDeviceName = (RelativeLayout) findViewById(R.id.rl_deviceName);
		rlLink = (RelativeLayout) findViewById(R.id.rl_link);

		btnMax = (Button) findViewById(R.id.btn_max);
		btnMinus = (Button) findViewById(R.id.btn_minus);
		btnPlus = (Button) findViewById(R.id.btn_plus);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		tvDeviceName = (TextView) findViewById(R.id.tv_deviceName);
		tvPassword = (TextView) findViewById(R.id.tv_password);
		tvLink = (TextView) findViewById(R.id.tv_link);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		
		btnLanguage=(Button) findViewById(R.id.btn_language);

		tbPushAlarm = (ToggleButton) findViewById(R.id.tb_push_alarm);
		tbPushFault = (ToggleButton) findViewById(R.id.tb_push_fault);
		tbPushPowerOn = (ToggleButton) findViewById(R.id.tb_push_power_on);
		tbPushPowerOff = (ToggleButton) findViewById(R.id.tb_push_power_off);
		tbPushFunOn = (ToggleButton) findViewById(R.id.tb_push_fun_on);
		tbPushFunOff = (ToggleButton) findViewById(R.id.tb_push_fun_off);
		tbPushGasOn = (ToggleButton) findViewById(R.id.tb_push_gas_on);
		tbPushGasOff = (ToggleButton) findViewById(R.id.tb_push_gas_off);
		tbPushTest = (ToggleButton) findViewById(R.id.tb_push_test);

		// Runs before any data arrives, so with the all-ones default every push toggle starts
		// checked.
		updateToggles();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));

	}

	/**
	 * @description 初始化设备并请求状态
	 */
	private void initDevice() {
		// Without a device the screen only shows a toast: no listener, no request, no progress
		// dialog.
		if (device == null) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		device.setListener(deviceListener);

		gizManager.requestDeviceStatus(device);
		// Retries at 2, 4 and 7 seconds, with the failure message at 10 seconds. Any report
		// received first removes whatever is still pending.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);

		DialogHelper.showDialogIfNeeded(this, progressDialog);
	}
	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		ivBack.setOnClickListener(this);
		rlPassword.setOnClickListener(this);
		rlDeviceName.setOnClickListener(this);
		rlLink.setOnClickListener(this);

		btnMax.setOnClickListener(this);
		btnMinus.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		
		btnLanguage.setOnClickListener(this);

		tbPushAlarm.setOnClickListener(this);
		tbPushFault.setOnClickListener(this);
		tbPushPowerOn.setOnClickListener(this);
		tbPushPowerOff.setOnClickListener(this);
		tbPushGasOn.setOnClickListener(this);
		tbPushGasOff.setOnClickListener(this);
		tbPushFunOn.setOnClickListener(this);
		tbPushFunOff.setOnClickListener(this);
		tbPushTest.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is an offset from the minimum threshold: progress 0 sends 5 and
				// progress 15 sends 20.
				int progress = (seekBar.getProgress());
				gizManager.sendCommand(device, "Threshold", progress + 5);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

	}

	/**
	 * Handles every registered view. Until the first report has filled pushSwitchBits, any
	 * ToggleButton click is undone by flipping the toggle back, because the click has already
	 * changed its state, and the handler returns before sending.
	 */
	@Override
	public void onClick(View v) {
		// Until the first report fills pushSwitchBits, a push toggle is put back and sends nothing.
		if (v instanceof ToggleButton && !pushSwitchRead) {
			((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
			ToastUtil.showShort(this, R.string.no_data_response);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_max:
			thresholdDialog = DialogHelper.showNumericInputDialog(this, getResources().getString(R.string.Threhold), "5 - 20",btnMax.getText().toString(), new DialogCallback() {

				@Override
				public void onConfirm(String currentInput, DialogInterface dialog) {
					// Out-of-range values only raise a toast and nothing is sent. For example, 21
					// is rejected and 12 is sent as is.
					int value = Integer.parseInt(currentInput);
					if (value < 5 || value > 20) {
						Toast.makeText(context, context.getResources().getString(R.string.Threhold_must_between_5_20), Toast.LENGTH_SHORT).show();
					} else {
						gizManager.sendCommand(device, "Threshold", Integer.parseInt(currentInput));
					}
				}
			}, 2);

			thresholdDialog.show();
			break;
		case R.id.btn_minus:
			// Minus and plus send the neighbouring threshold, not a new seekbar position. With
			// progress 3 (threshold 8), minus sends 7. The seekbar itself moves only when the next
			// report reaches updateUi.
			if (seekBar.getProgress() > 0) {
				gizManager.sendCommand(device, "Threshold", 5 + seekBar.getProgress() - 1);
			}

			break;
		case R.id.btn_plus:
			// Plus sends only while progress is below 15, so the largest value it can send is 5 +
			// 14 + 1 = 20.
			if (seekBar.getProgress() < 15) {
				gizManager.sendCommand(device, "Threshold", 5 + seekBar.getProgress() + 1);
			}
			break;

		case R.id.iv_back:
			finish();
			break;

		case R.id.rl_deviceName:

			deviceNameDialog = DialogHelper.showTextInputDialog(this, getString(R.string.ple_device_name), getString(R.string.device_name),tvDeviceName.getText().toString(), new DialogCallback() {

				@Override
				public void onConfirm(String currentInput, DialogInterface dialog) {
					// The name is saved before the request so the success message can show it. The
					// same input is passed as both arguments of setCustomInfo.
					pendingDeviceName = currentInput;
					device.setCustomInfo(currentInput, currentInput);
				}
			});

			deviceNameDialog.show();
			break;

		case R.id.rl_link:
			alarmLinkDialog = DialogHelper.showLinkDialog(this,alarmLinkBits.toString(), new DialogCallback() {

				@Override
				public void onConfirm(String currentInput, DialogInterface dialog) {
					// The dialog starts from the current alarmLinkBits string, and its confirmed
					// input is converted with hexStringToBytes before sending.
					gizManager.sendCommand(device, "AlarmLink", gizManager.hexStringToBytes(currentInput));
				}
			});
			alarmLinkDialog.show();
			break;

		case R.id.rl_pwd:
			passwordDialog = DialogHelper.showPasswordDialog(this, getResources().getString(R.string.change_password), new DialogCallback() {

				@Override
				public void onConfirm(String currentInput, DialogInterface dialog) {
					// Only input of exactly four characters is accepted. It is sent as bytes
					// through hexStringToBytes and also stored with cloudConfig under the device's
					// did.
					if (currentInput.length() != 4) {
						Toast.makeText(context, getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
						return;
					}
					gizManager.sendCommand(device, "Password", gizManager.hexStringToBytes(currentInput));
					cloudConfig.setDevicePassword(device.getDid(), currentInput);
				}
			}, 4);
			passwordDialog.show();

			break;

		case R.id.tb_push_alarm:
			// Each toggle owns one digit of pushSwitchBits, from 15 (alarm) down to 7 (test); the
			// same indices are read back in updateToggles.
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(15, tbPushAlarm.isChecked()));
			break;
		case R.id.tb_push_fault:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(14, tbPushFault.isChecked()));
			break;
		case R.id.tb_push_fun_off:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(8, tbPushFunOff.isChecked()));
			break;
		case R.id.tb_push_fun_on:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(9, tbPushFunOn.isChecked()));			
			break;
		case R.id.tb_push_gas_off:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(10, tbPushGasOff.isChecked()));			
			break;
		case R.id.tb_push_gas_on:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(11, tbPushGasOn.isChecked()));			
			break;
		case R.id.tb_push_power_off:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(12, tbPushPowerOff.isChecked()));						
			break;
		case R.id.tb_push_power_on:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(13, tbPushPowerOn.isChecked()));						
			break;
			
		case R.id.tb_push_test:
			gizManager.sendCommand(device, "PushSwitch", buildPushSwitchBytes(7, tbPushTest.isChecked()));						
			break;

		default:
			break;
		}
	}

	/**
	 *  @description 更新页面
	 */
	 protected void updateUi() {
		 try {
			 // An empty remark falls back to the product name.
			 if(StringUtil.isEmpty(device.getRemark())){
				 tvDeviceName.setText(device.getProductName());
			 }else{
				 tvDeviceName.setText(device.getRemark());
			 }
			 
			 /***密码*/
			 String pwd =GizWifiManager.bytesToHexString((byte[]) cache.get("Password")); 
			 // The password comes back as bytes and is shown as their hex string.
			 tvPassword.setText(pwd);						
			 /***阈值*/
			 int threhold = Integer.parseInt("" + cache.get("Threshold"));
			 // The button shows the raw reported value, but the seekbar gets a value clamped to
			 // 5–20. A report of 25 shows "25%" and sets progress 15.
			 btnMax.setText(threhold + "%");

			 if(threhold < 5){
				 threhold = 5;
			 }else if(threhold>20){
				 threhold = 20;
			 }
			 
			 seekBar.setProgress(threhold-5);
			 /***推送开关*/
			 String pushSwitch = GizWifiManager.bytesToHexString((byte[]) cache.get("PushSwitch"));
			 // pushSwitchBits is replaced in place, not reassigned, and pushSwitchRead is set only
			 // after the toggles match it. From then on, toggle clicks send the reported bits with
			 // one digit changed.
			 pushSwitchBits.delete(0, pushSwitchBits.length());
			 pushSwitchBits.append(HexUtil.hexToBinaryText(pushSwitch));
			 updateToggles();
			 pushSwitchRead = true;
			 /***告警联动*/
			 String alarmLink = GizWifiManager.bytesToHexString((byte[]) cache.get("AlarmLink"));
			 // Of the eight alarm-link digits, only index 7 (valve) and index 6 (fan) are shown.
			 // For "00000011" the text is the valve line, a newline, then fan; for "00000001" only
			 // the valve line remains after the trailing newline is trimmed.
			 alarmLinkBits.delete(0, alarmLinkBits.length());
			 alarmLinkBits.append(HexUtil.hexToBinaryText(alarmLink));
			 alarmLinkText.delete(0, alarmLinkText.length());
			 if (alarmLinkBits.charAt(7) == '1') {
				 alarmLinkText.append(getString(R.string.alarm_link_valve)).append("\n");
			 }
			 if (alarmLinkBits.charAt(6) == '1') {
				 alarmLinkText.append(getString(R.string.alarm_link_fan));
			 }
			 if (alarmLinkText.toString().endsWith("\n")) {
				 alarmLinkText.delete(alarmLinkText.length() - 1, alarmLinkText.length());
			 }
			 
			 tvLink.setText(alarmLinkText.toString());
			 
			 /***版本*/
			 String ver = "" + cache.get("Version");
			 // The version number is split after its first digit: 7 becomes "07" and shows "V0.7",
			 // 12 shows "V1.2", and 123 shows "V1.23".
			 if(ver.length() == 1){
				 ver = "0"+ver;
			 }
			 tvVersion.setText("V"+ver.substring(0, 1)+"."+ver.substring(1));
			 
			
		} catch (Exception e) {
			// Any failure while reading cache is only printed, so views set before the failing
			// step keep their new values and later ones keep their old values.
			e.printStackTrace();
		}
	}

	/**
	 * @description 推送开关低地位顺序切换,返回要下发的字节
	 * @param index 第几位
	 * @param check 开关开or关
	 */
	private byte[] buildPushSwitchBytes(int index, boolean check) {
		// Changes one digit in place and returns the whole 16-digit string converted through hex
		// to bytes. With all ones and index 15 switched off, the string sent is
		// "1111111111111110". Because the change is kept, later clicks build on it even if the
		// device never confirms it.
		pushSwitchBits.replace(index, index + 1, check?"1":"0");
		return HexUtil.hexToBytes(HexUtil.binaryToHex(pushSwitchBits.toString()));
	}
	/**
	 * @description 更新推送开关UI(根据低地位顺序)
	 */
	private void updateToggles() {
		// Only indices 7–15 are shown; the lower seven digits are never changed here and are sent
		// back as they were last reported.
		tbPushAlarm.setChecked(pushSwitchBits.charAt(15) == '1');
		tbPushFault.setChecked(pushSwitchBits.charAt(14) == '1');
		tbPushPowerOn.setChecked(pushSwitchBits.charAt(13) == '1');
		tbPushPowerOff.setChecked(pushSwitchBits.charAt(12) == '1');
		tbPushGasOn.setChecked(pushSwitchBits.charAt(11) == '1');
		tbPushGasOff.setChecked(pushSwitchBits.charAt(10) == '1');
		tbPushFunOn.setChecked(pushSwitchBits.charAt(9) == '1');
		tbPushFunOff.setChecked(pushSwitchBits.charAt(8) == '1');
		tbPushTest.setChecked(pushSwitchBits.charAt(7) == '1');
	}
}
