/*
 * Shows the alarm sensors of one Gizwits device in a list and sends the user's changes back to it.
 * On resume it sets the device listener, shows a progress dialog and posts status requests to the
 * handler at 0, 2, 4 and 7 seconds, with a timeout at 10 seconds. onDeviceDataReceived copies
 * matching data into cache and posts UPDATE_UI, which cancels the pending polls and rebuilds the
 * 20 list rows from the attribute bytes. The public methods turn tone and model bit codes into
 * display names and back, and send add, delete and QR-add commands. A QR scan comes back through
 * onActivityResult with the prefix that startQrScan stored.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm522.adapter.SensorAdapter;
import com.selbenix.moudle.wm522.entity.SensorEntity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class SensorActivity extends BaseActivity {

	/**
	 * Taken from the "GizWifiDevice" extra; every command and status request targets it, and data
	 * from any other device is ignored by comparing Did values.
	 */
	private GizWifiDevice device;
	/**
	 * Cleared and refilled on each UPDATE_UI with data, then handed to the adapter.
	 */
	private ArrayList<SensorEntity> entities = new ArrayList<SensorEntity>();
	private SensorAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Hex prefix set by startQrScan and put in front of the six-character scan result in
	 * onActivityResult; it stays "00" until a scan is started.
	 */
	private String qrPrefix = "00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_wm522);
		ImmersionBar.with(this)
		.statusBarColor(R.color.bg_wm522)
		.fitsSystemWindows(true)
		.init();
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));

		ListView lvSensor = (ListView) findViewById(R.id.lv_sensor);
		adapter = new SensorAdapter(this, entities, cloudConfig, device.getMacAddress());
		lvSensor.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (device != null) {
			device.setListener(deviceListener);
			DialogHelper.showDialogIfNeeded(this, progressDialog);
			// Polls now and again at 2, 4 and 7 seconds. UPDATE_UI with data removes the remaining
			// polls and the 10-second timeout, so the timeout toast shows only if nothing came
			// back.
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
		if (adapter != null) {
			adapter.dismissDialogs();
		}
		DialogHelper.dismissDialogs(progressDialog);
		// Removing all pending messages stops delayed polls and the timeout from firing after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Only non-empty data from the same device (Did compared ignoring case) replaces cache,
		// and the list work is posted to the handler rather than done here.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	/**
	 * Message codes are the ordinals of these constants. handleMessage maps msg.what back through
	 * values(), so any other what value would throw an index exception.
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				DialogHelper.dismissDialogs(progressDialog);
				// The dialog is closed even when cache is empty, but in that case the polls and
				// the timeout stay scheduled.
				if (cache!=null && cache.size() > 0) {
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						entities.clear();
						// Builds twenty rows in four blocks of five. Positions 0, 5, 10 and 15 are
						// added as bare entities. Rows 1-4 read Remote1Attr to Remote4Attr, 6-9
						// read PIR1Attr to PIR4Attr, 11-14 read Door1Attr to Door4Attr, and 16-19
						// read Sensor1Attr to Sensor4Attr. For example, i = 7 reads PIR2Attr.
						for (int i = 0; i < 20; i++) {
							SensorEntity entity = new SensorEntity();
							if (i > 0 && i < 5) {
								// Each attribute byte array is turned into hex and then into a
								// string of '0' and '1' characters. Characters 0, 1 and 2 give the
								// added, enabled and push flags.
								String strAttr = GizWifiManager.bytesToHexString((byte[]) cache.get(String.format(Locale.US, "Remote%dAttr", i)));
								String strAttrBits = HexUtil.hexToBinaryText(strAttr);
								entity.setAdded(strAttrBits.charAt(0) == '1');
								entity.setEnable(strAttrBits.charAt(1) == '1');
								entity.setPush(strAttrBits.charAt(2) == '1');
							} else if (i > 5 && i < 10) {
								String strAttr = GizWifiManager.bytesToHexString((byte[]) cache.get(String.format(Locale.US, "PIR%dAttr", i - 5)));
								String strAttrBits = HexUtil.hexToBinaryText(strAttr);
								entity.setAdded(strAttrBits.charAt(0) == '1');
								entity.setEnable(strAttrBits.charAt(1) == '1');
								entity.setPush(strAttrBits.charAt(2) == '1');
								// A '0' at character 3 means normal, and characters 4-5 are the
								// two-bit tone code used by getAlarmToneName and
								// getAlarmToneIndex.
								entity.setNormal(strAttrBits.charAt(3) == '0');
								entity.setAlarmTone(strAttrBits.substring(4, 6));
							} else if (i > 10 && i < 15) {
								String strAttr = GizWifiManager.bytesToHexString((byte[]) cache.get(String.format(Locale.US, "Door%dAttr", i - 10)));
								String strAttrBits = HexUtil.hexToBinaryText(strAttr);
								entity.setAdded(strAttrBits.charAt(0) == '1');
								entity.setEnable(strAttrBits.charAt(1) == '1');
								entity.setPush(strAttrBits.charAt(2) == '1');
								entity.setNormal(strAttrBits.charAt(3) == '0');
								entity.setAlarmTone(strAttrBits.substring(4, 6));
							} else if (i > 15 && i < 20) {
								String strAttr = GizWifiManager.bytesToHexString((byte[]) cache.get(String.format(Locale.US, "Sensor%dAttr", i - 15)));
								String strAttrBits = HexUtil.hexToBinaryText(strAttr);
								// Sensor attributes keep the same flags and tone from character 8
								// onward and the four-bit model code in characters 4-7, so their
								// bit text must be at least 14 characters long.
								entity.setAdded(strAttrBits.charAt(8) == '1');
								entity.setEnable(strAttrBits.charAt(9) == '1');
								entity.setPush(strAttrBits.charAt(10) == '1');
								entity.setNormal(strAttrBits.charAt(11) == '0');
								entity.setAlarmTone(strAttrBits.substring(12, 14));
								entity.setSensorModel(strAttrBits.substring(4, 8));
							}
							entities.add(entity);
						}
						adapter.setEntities(entities);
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
				// Reached only if no non-empty data arrived within 10 seconds of onResume, because
				// UPDATE_UI with data removes this message.
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(SensorActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	/**
	 * Maps a two-bit tone code to its name in R.array.alarm_tone; for example, "10" gives the
	 * third entry. Any other string falls back to the first entry.
	 */
	public String getAlarmToneName(String tone) {
		String[] alarmArray = getResources().getStringArray(R.array.alarm_tone);
		String strTone = alarmArray[0];
		switch (tone) {
		case "00":
			strTone = alarmArray[0];
			break;
		case "01":
			strTone = alarmArray[1];
			break;
		case "10":
			strTone = alarmArray[2];
			break;
		case "11":
			strTone = alarmArray[3];
			break;
		}
		return strTone;
	}

	/**
	 * Same mapping as getAlarmToneName, but it returns the array position, with 0 for unknown
	 * codes.
	 */
	public int getAlarmToneIndex(String tone) {
		int toneIndex = 0;
		switch (tone) {
		case "00":
			toneIndex = 0;
			break;
		case "01":
			toneIndex = 1;
			break;
		case "10":
			toneIndex = 2;
			break;
		case "11":
			toneIndex = 3;
			break;
		}
		return toneIndex;
	}

	/**
	 * Reverse of getAlarmToneName: the name is compared with entries 3, 2 and 1 in turn. Any
	 * unmatched name, including the first entry, yields "00".
	 */
	public String getAlarmToneCode(String toneName) {
		String[] alarmArray = getResources().getStringArray(R.array.alarm_tone);
		String strTone = "00";
		if (toneName.equals(alarmArray[3])) {
			strTone = "11";
		} else if (toneName.equals(alarmArray[2])) {
			strTone = "10";
		} else if (toneName.equals(alarmArray[1])) {
			strTone = "01";
		} else {
			strTone = "00";
		}
		return strTone;
	}

	/**
	 * Maps the four-bit codes "0000" to "1000" onto entries 0-8 of R.array.sensor_model; for
	 * example, "0101" gives entry 5. Unlisted codes such as "1001" fall back to entry 0.
	 */
	public String getSensorModelName(String model) {
		String[] modelArray = getResources().getStringArray(R.array.sensor_model);
		String strModel = modelArray[0];
		switch (model) {
		case "0000":
			strModel = modelArray[0];
			break;
		case "0001":
			strModel = modelArray[1];
			break;
		case "0010":
			strModel = modelArray[2];
			break;
		case "0011":
			strModel = modelArray[3];
			break;
		case "0100":
			strModel = modelArray[4];
			break;
		case "0101":
			strModel = modelArray[5];
			break;
		case "0110":
			strModel = modelArray[6];
			break;
		case "0111":
			strModel = modelArray[7];
			break;
		case "1000":
			strModel = modelArray[8];
			break;
		}
		return strModel;
	}
	
	/**
	 * Reverse lookup by name, checking entries 8 down to 1, and anything else becomes "0000". If
	 * two entries had the same text, the higher index would win.
	 */
	public String getSensorModelCode(String model) {
		String[] modelArray = getResources().getStringArray(R.array.sensor_model);
		String strModel = "0000";
		if (model.equals(modelArray[8])) {
			strModel = "1000";
		} else if (model.equals(modelArray[7])) {
			strModel = "0111";
		} else if (model.equals(modelArray[6])) {
			strModel = "0110";
		} else if (model.equals(modelArray[5])) {
			strModel = "0101";
		} else if (model.equals(modelArray[4])) {
			strModel = "0100";
		} else if (model.equals(modelArray[3])) {
			strModel = "0011";
		} else if (model.equals(modelArray[2])) {
			strModel = "0010";
		} else if (model.equals(modelArray[1])) {
			strModel = "0001";
		} else {
			strModel = "0000";
		}
		return strModel;
	}

	/**
	 * Array index for a four-bit model code, with 0 for any code not listed.
	 */
	public int getSensorModelIndex(String model) {
		int modelIndex = 0;
		switch (model) {
		case "0000":
			modelIndex = 0;
			break;
		case "0001":
			modelIndex = 1;
			break;
		case "0010":
			modelIndex = 2;
			break;
		case "0011":
			modelIndex = 3;
			break;
		case "0100":
			modelIndex = 4;
			break;
		case "0101":
			modelIndex = 5;
			break;
		case "0110":
			modelIndex = 6;
			break;
		case "0111":
			modelIndex = 7;
			break;
		case "1000":
			modelIndex = 8;
			break;
		}
		return modelIndex;
	}

	public void sendCommand(String key, Object value) {
		gizManager.sendCommand(device, key, value);
	}

	/**
	 * The id hex string is turned into bytes and sent as DelSensor or AddSensor. Only adding shows
	 * a toast.
	 */
	public void updateSensor(boolean delete, String id) {
		if (delete) {
			byte[] data = HexUtil.hexToBytes(id);
			gizManager.sendCommand(device, "DelSensor", data);
		} else {
			byte[] data = HexUtil.hexToBytes(id);
			gizManager.sendCommand(device, "AddSensor", data);
			Toast.makeText(SensorActivity.this, getString(R.string.add_sensor), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The prefix is kept in a field because the scan result arrives later in onActivityResult,
	 * which matches it by request code 200.
	 */
	public void startQrScan(String prefix) {
		qrPrefix = prefix;
		startActivityForResult(new Intent(SensorActivity.this, CaptureActivity.class), 200);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 200) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// Only a six-character hex code is accepted. It is joined after qrPrefix, so with the
			// default "00" the QcodeAdd command is built from eight hex characters.
			if (scanResult.length() == 6 && HexUtil.isHexString(scanResult)) {
				byte[] bytes = HexUtil.hexToBytes(qrPrefix + scanResult);
				gizManager.sendCommand(device, "QCodeAdd", bytes);
				Toast.makeText(SensorActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(SensorActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
			}
		}
	}
}
