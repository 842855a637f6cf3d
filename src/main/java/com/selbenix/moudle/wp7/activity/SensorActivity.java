/*
 * Shows the sensor list of one device and keeps it in step with the status reports that device
 * sends. onResume asks for the device status three times, two seconds apart, and sets a
 * seven-second timeout. onDeviceDataReceived copies a matching report into cache and posts
 * RECEIVE_DATA. The handler decodes that report into the shared bit strings and name ids, which
 * are the same objects the adapter was given. onActivityResult checks a six-character hex result
 * and sends it to the device as a QCodeAdd command.
 */
package com.selbenix.moudle.wp7.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp7.adapter.SensorAdapter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class SensorActivity extends BaseActivity {
	
	/**
	 * Messages carry the ordinal as msg.what, and handleMessage maps it back through values(), so
	 * a what value outside 0 to 2 would throw an ArrayIndexOutOfBoundsException.
	 */
	private enum HandlerKey { GET_STATUS, RECEIVE_DATA, TIMEOUT }
	
	/**
	 * 显示设备Sensor的列表iew
	 */
	private ListView listView;
	private GizWifiDevice device;
	private SensorAdapter adapter;
	/**
	 * 显示正在加载的对话框
	 */
	private ProgressDialog progressDialog;
	/**
	 * This builder starts as 24 zero characters and the two below as 16. They are the same objects
	 * handed to the adapter, so RECEIVE_DATA replaces their content in place and never reassigns
	 * them.
	 */
	private StringBuilder pushSwitchBits = new StringBuilder("000000000000000000000000");
	/**
	 * 用来保存Sensor开启的状态
	 */
	private StringBuilder sensorSwitchBits = new StringBuilder("0000000000000000");
	/**
	 * 用来保存Sensor的标志位
	 */
	private StringBuilder sensorFlagBits = new StringBuilder("0000000000000000");
	/**
	 * 用来保存每个Sensor对应的名称的id
	 */
	private ArrayList<Integer> sensorNameIds = new ArrayList<Integer>(8);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_wp6);
		
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		Intent intent = this.getIntent();

		if (intent == null) {
			return;
		}
		device = intent.getParcelableExtra("currentDevice");
		// Eight placeholder ids give the adapter eight entries before the first status report
		// arrives.
		for (int i = 0; i < 8; i++) {
			sensorNameIds.add(0);
		}
		listView = (ListView) findViewById(R.id.lv_list);
		adapter = new SensorAdapter(this, gizManager, device, sensorSwitchBits, pushSwitchBits, sensorFlagBits, 
											device.getMacAddress(), sensorNameIds);
		listView.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}
	
	@Override
	public void onResume(){
		super.onResume();
		device.setListener(deviceListener);
		// Status is requested now and again at 2000 and 4000 ms. The TIMEOUT at 7000 ms only fires
		// if no non-empty report has removed the pending TIMEOUT and GET_STATUS messages first.
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(HandlerKey.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 2000L);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 4000L);
		handler.sendEmptyMessageDelayed(HandlerKey.TIMEOUT.ordinal(), 7000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog);
		// Pending polls and the timeout are dropped so none of them runs after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HandlerKey key = HandlerKey.values()[msg.what];
			switch (key) {
			case GET_STATUS:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				// The dialog closes on every data message, even when cache turns out to be empty.
				DialogHelper.dismissDialogs(progressDialog);
				try {
					if (cache != null && cache.size() > 0) {
						handler.removeMessages(HandlerKey.TIMEOUT.ordinal());
						handler.removeMessages(HandlerKey.GET_STATUS.ordinal());
						// Each byte array is turned into space-separated hex text, and every hex
						// token is expanded to binary text and appended in order. A missing key
						// leaves a null array, and the exception it causes is caught below.
						String tmpPushSwitchBit = HexUtil.bytesToHex((byte[])cache.get("PushSwitch"));
						String[] tmpPushSWBit = tmpPushSwitchBit.split(" ");
						StringBuilder newPushBits = new StringBuilder();
						for (int i = 0; i < tmpPushSWBit.length; i++) {
							newPushBits.append(HexUtil.hexToBinaryText(tmpPushSWBit[i]));
						}
						
						String tmpSensorSwitchBit = HexUtil.bytesToHex((byte[])cache.get("SensorSwitch"));
						String[] tmpSWBit = tmpSensorSwitchBit.split(" ");
						StringBuilder newSwitchBits = new StringBuilder();
						for (int i = 0; i < tmpSWBit.length; i++) {
							newSwitchBits.append(HexUtil.hexToBinaryText(tmpSWBit[i]));
						}
						
						String tmpSensorFlagBit = HexUtil.bytesToHex((byte[])cache.get("SensorFlag"));
						tmpSWBit = tmpSensorFlagBit.split(" ");
						StringBuilder newFlagBits = new StringBuilder();
						for (int i = 0; i < tmpSWBit.length; i++) {
							newFlagBits.append(HexUtil.hexToBinaryText(tmpSWBit[i]));
						}
						
						ArrayList<Integer> newNameIds = new ArrayList<Integer>(8);
						for (int i = 0; i < 8; i++) {
							// The values under Sensor1Name to Sensor8Name are parsed through their
							// string form. A missing key becomes "null" and throws
							// NumberFormatException.
							newNameIds.add(Integer.parseInt((cache.get(String.format(Locale.US, "Sensor%dName", i + 1)) + "")));
						}
						// Every value is decoded into locals before this point, so a parse failure
						// above leaves the shared builders and list exactly as they were.
						pushSwitchBits.replace(0, pushSwitchBits.length(), newPushBits.toString());
						sensorSwitchBits.replace(0, sensorSwitchBits.length(), newSwitchBits.toString());
						sensorFlagBits.replace(0, sensorFlagBits.length(), newFlagBits.toString());
						sensorNameIds.clear();
						sensorNameIds.addAll(newNameIds);
						// The new name ids are stored under the device MAC address before the
						// adapter redraws.
						cloudConfig.setWp6Sensors(device.getMacAddress(), sensorNameIds);
						adapter.updateData(sensorSwitchBits, pushSwitchBits, sensorFlagBits, sensorNameIds);
					}
				} catch (Exception e) {
					// Any decoding error is only printed, and the screen keeps its previous data.
					e.printStackTrace();
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(SensorActivity.this, R.string.no_data_response);
				break;
			}
		};
	};
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and reports from other devices, compared by did ignoring case, are ignored.
		// The cache is cleared first so keys from an older report do not survive.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(HandlerKey.RECEIVE_DATA.ordinal());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			// The result must be exactly six hex characters, that is three bytes. Anything else
			// only shows an error toast and sends nothing.
			if (result == null || "".equals(result) || result.length() != 6 || !HexUtil.isHexString(result)) {
				android.widget.Toast.makeText(this,
						getResources().getString(R.string.operator_error),
						android.widget.Toast.LENGTH_SHORT).show();
				return;
			} else {
				String code = "";
				// Request codes 100 to 107 map to slots 4 to 11 and 200 to 203 map to 0 to 3; for
				// example 105 gives "09" and 107 gives "0b", so the command is that byte followed by
				// the three bytes of the result.
				if (requestCode >= 100 && requestCode < 108) {
					code = HexUtil.intToHex((requestCode - 100) + 4);
				} else if (requestCode >= 200 && requestCode < 204) {
					// Values 0 to 3 are written in decimal here, and they read the same as hex
					// digits.
					code = (requestCode - 200) + "";
				}
				// A single digit such as "3" from request 203 becomes "03", so the slot fills one
				// whole byte.
				if(code.length()<2){
					code="0"+code;
				}
				gizManager.sendCommand(device, "QCodeAdd", HexUtil.hexToBytes(code+ result));
			}
		}
	}
}
