/*
 * Shows a device's name, firmware version and password, and lets the user rename the device or set
 * a new password. On resume it subscribes and polls status with a 10-second timeout. Incoming data
 * for this device is copied into the inherited cache and handled as RECEIVED, which formats
 * Version and Password. A rename goes through setCustomInfo and comes back via
 * onDeviceCustomInfoSet as CHANGE_SUCCESS or CHANGE_FAIL. A password of the expected length is
 * sent as the "Password" command and stored through cloudConfig.
 */
package com.selbenix.moudle.w2.activity;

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

import com.codec.encoder.ByteEncoder;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceManageDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView versionView;
	private TextView passwordView;
	private ProgressDialog progressDialog;

	private Dialog nameDialog;
	private Dialog passwordDialog;

	/**
	 * Holds the name confirmed in the dialog until CHANGE_SUCCESS copies it into nameView.
	 */
	private String deviceName;
	private TextView nameView;
	private RelativeLayout nameLayout;
	private RelativeLayout passwordLayout;

	private GizWifiDevice device;
	/**
	 * Required password length: 6 by default, 4 when deviceType is W18. It is used both to
	 * validate input and to configure the password dialog.
	 */
	private int passwordLength = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		device = getIntent().getParcelableExtra("GizWifiDevice");

		initViews();
		initListeners();

		// Must follow initViews, which creates progressDialog.
		DialogHelper.showDialogIfNeeded(this, progressDialog);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The subscription and listener are set before polling starts.
		device.setSubscribe(true);
		device.setListener(deviceListener);
		requestStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, nameDialog, passwordDialog);
	}

	/******************************************************按钮事件*****************************************************************/
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);

		versionView = (TextView) findViewById(R.id.version);
		ImageView ivDetails = (ImageView) findViewById(R.id.ivDetails);

		Intent intent = getIntent();
		if(intent != null){
			String deviceType = intent.getStringExtra("deviceType");
			// Switching on a String throws NullPointerException if the deviceType extra is absent.
			// Types not listed leave the image unchanged and keep the 6-digit length.
			switch (deviceType){
				case "W2": {
					ivDetails.setImageResource(R.drawable.icon_w2_1);
					break;
				}
				case "W18": {
					ivDetails.setImageResource(R.drawable.icon_w18_1);
					passwordLength = 4;
					break;
				}
				case "W19": {
					ivDetails.setImageResource(R.drawable.icon_w19_1);
					break;
				}
				case "K7": {
					ivDetails.setImageResource(R.drawable.icon_k7_1);
					break;
				}
			}
		}

		nameLayout = (RelativeLayout) findViewById(R.id.rl_device_name);
		nameView = (TextView) findViewById(R.id.etName);
		passwordLayout = (RelativeLayout) findViewById(R.id.rl_device_pawd);
		passwordView = (TextView) findViewById(R.id.ed_device_pawd);
		((RelativeLayout) findViewById(R.id.rl_rtc)).setVisibility(View.GONE);

		if (device != null) {
			// The user-set remark takes precedence; the product name is shown only while the
			// remark is empty.
			if (StringUtil.isEmpty(device.getRemark())) {
				nameView.setText(device.getProductName());
			} else {
				nameView.setText(device.getRemark());
			}
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}
	private void initListeners() {
		backButton.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
	}
	/******************************************************按钮事件*****************************************************************/

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.rl_device_name:
				// The dialog is prefilled with the current name. On confirm, the value is passed
				// as both custom-info fields, and the outcome arrives later through
				// onDeviceCustomInfoSet.
				nameDialog = DialogHelper.showTextInputDialog(this, getString(R.string.ple_device_name), getString(R.string.device_name), nameView.getText().toString(), new DialogCallback() {

					@Override
					public void onConfirm(String value, DialogInterface dialog) {
						deviceName = value;
						device.setCustomInfo(value, value);
					}
				});
				nameDialog.show();
				break;
			case R.id.rl_device_pawd:
				passwordDialog = DialogHelper.showPasswordDialog(this, getString(R.string.ple_device_pawd),
						new DialogCallback() {
							@Override
							public void onConfirm(String value, DialogInterface dialog) {
								// For example, with W18 "1234" is accepted and "12345" only shows
								// the length toast.
								if (value.length() != passwordLength) {
									Toast.makeText(DeviceManageDetailActivity.this, getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
								} else {
									// The digits are read as hex, so "123456" becomes bytes 0x12
									// 0x34 0x56; both allowed lengths are even, so they split
									// cleanly into bytes. The typed value itself is what
									// cloudConfig stores under the device's did.
									String valueStr = ByteEncoder.encode(HexUtil.hexToBytes(value));
									gizManager.sendCommand(device, "Password", valueStr);

									String did = device.getDid();
									cloudConfig.setDevicePassword(did, value);
								}
							}
						}, passwordLength);
				passwordDialog.show();
				break;
		}
	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			messageHandler.obtainMessage(handler_key.CHANGE_SUCCESS.ordinal()).sendToTarget();
		} else {
			messageHandler.obtainMessage(handler_key.CHANGE_FAIL.ordinal()).sendToTarget();
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Same filter as other screens: empty maps and other devices' data (did compared
		// case-insensitively) are dropped.
		if (dataMap.isEmpty()) {
			return;
		}
		if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}

		cache.clear();
		cache.putAll(dataMap);
		messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}
	/******************************************************消息处理*****************************************************************/
	private enum handler_key {
		// 改变设备名称成功
		CHANGE_SUCCESS,
		// 改变设备名称失败
		CHANGE_FAIL,
		// 接收到数据
		RECEIVED,
		// 请求状态超时
		GET_STATUE_TIMEOUT,
		DISCONNECTED,
		GET_STATUE
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			handler_key key = handler_key.values()[msg.what];
			// Runs for every message, including the immediate GET_STATUE that requestStatus posts,
			// so the progress dialog closes as soon as the first poll is handled.
			DialogHelper.dismissDialogs(progressDialog);
			switch (key) {
				case CHANGE_SUCCESS:
					ToastUtil.showShort(DeviceManageDetailActivity.this, getResources().getString(R.string.change_success));
					nameView.setText(deviceName);
					break;
				case CHANGE_FAIL:
					ToastUtil.showShort(DeviceManageDetailActivity.this, getResources().getString(R.string.change_fail));
					break;
				case RECEIVED:

					try{
						if (cache != null&&cache.size()>0) {
							// Any non-empty data set stops the remaining polls and the timeout.
							messageHandler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
							messageHandler.removeMessages(handler_key.GET_STATUE.ordinal());

							String s = GizWifiManager.bytesToHexString((byte[]) cache.get("Version"));
							// The hex byte is shown as decimal digits with a dot after the first:
							// 0x05 gives 5, shown "V0.5"; 0x0C gives 12, shown "V1.2"; 0x7B gives
							// 123, also shown "V1.2" because only two digits are used.
							String version = "" + Integer.parseInt(s, 16);
							if (version.length() == 1) {
								versionView.setText("V0." + version);
							} else {
								versionView.setText("V" + version.charAt(0) + "." + version.charAt(1));
							}

							// Displayed as hex, mirroring the hex parsing used when a new password
							// is sent.
							String password = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
							passwordView.setText(password);
						}
					} catch (Exception e){
						// A missing or malformed field is only logged, leaving earlier text in
						// place.
						e.printStackTrace();
					}
					break;
				case GET_STATUE_TIMEOUT:
					ToastUtil.showShort(DeviceManageDetailActivity.this, R.string.no_data_response);
					break;
				case GET_STATUE:
					if(device != null) {
						gizManager.requestDeviceStatus(device);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Same schedule as the alarm screen: requests at 0, 2, 5 and 8 seconds, then a timeout at 10
	 * seconds unless RECEIVED removes them first.
	 */
	private void requestStatus() {
		messageHandler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2 * 1000);
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 5 * 1000);
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 8 * 1000);
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
	}
	/******************************************************消息处理*****************************************************************/
}
