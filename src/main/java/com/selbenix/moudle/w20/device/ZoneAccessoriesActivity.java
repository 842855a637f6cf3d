/*
 * Adds or deletes accessories on the device for one chosen zone, either remote controls (type 0)
 * or sensors, and shows how many are enrolled. The count passed in the intent is shown first.
 * Device reports arrive through onDeviceDataReceived into cache, and the RECEIVED handler message
 * reads RemoteNum or SensorNum and updates the number. The zone picker sets zoneIndex, and the add
 * and delete buttons turn it into a one-byte value sent as the AddSensor or DelZone data point.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneAccessoriesActivity extends BaseActivity implements View.OnClickListener {
	private GizWifiDevice device;
	private int type;//0:遥控器 1:传感器
	/**
	 * zoneIndex is the picker's 0-based index; it starts at 0, matching the button's initial zone
	 * 1 label.
	 */
	private int number,zoneIndex;
	private ProgressDialog progressDialog;
	private Dialog  zoneDialog;
	private Button zoneButton;
	private String[] zoneNames;
	private TextView numberText;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(ZoneAccessoriesActivity.this, R.string.no_data_response);
				break;
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				if (cache == null || cache.size() <= 0) {
					return;
				}
				handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(handler_key.GET_STATUE.ordinal());
				try {
					// The count is hex text parsed as base 16, so a byte reading "0A" shows as 10.
					String num = type == 0?GizWifiManager.bytesToHexString((byte[]) cache.get("RemoteNum")).trim():GizWifiManager.bytesToHexString((byte[]) cache.get("SensorNum")).trim();
					numberText.setText(Integer.parseInt(num, 16) + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_accessories_w20);
		Intent intent = getIntent();
		if (intent == null) return;
		device = intent.getParcelableExtra("currentDevice");
		type = intent.getIntExtra("type", 0);
		number = intent.getIntExtra("number", 0);
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		// Ninety-nine labels numbered 1 to 99 feed the zone picker; index i is zone i+1.
		zoneNames = new String[99];
		for(int i=0;i<zoneNames.length;i++){
			zoneNames[i] = String.format(getString(R.string.fangqu_num), i+1);
		}
	}

	private void initViews() {
		ImageView backButton = (ImageView) findViewById(R.id.ivBack);
		TextView typeText = (TextView) findViewById(R.id.tv_type);
		numberText = (TextView) findViewById(R.id.tv_num);
		
		numberText.setText(String.valueOf(number));
		
		zoneButton = (Button)findViewById(R.id.btn_zone);
		zoneButton.setText(String.format(getString(R.string.fangqu_num), 1));
		
		Button addButton = (Button)findViewById(R.id.btn_add);
		Button deleteButton = (Button)findViewById(R.id.btn_delete);
		Button deleteAllButton = (Button)findViewById(R.id.btn_delete_all);
		if(type == 0){
			typeText.setText(getString(R.string.remoteNum));
		}else{
			typeText.setText(getString(R.string.sensorNum));
		}
		
		zoneButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listener and subscription are set again on every resume so reports keep reaching
		// this activity.
		if (handler == null)
			return;
		if (device == null)
			return;
		if (deviceListener != null) {
			device.setListener(deviceListener);
			device.setSubscribe(true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Remotes are sent as zoneIndex+1 (1 to 99) and sensors as zoneIndex+129 (129 to 227).
			// For zone 5 (index 4), that gives 5 for a remote and 133 for a sensor.
			if(type == 0){
				gizManager.sendCommand(device, "AddSensor", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1)));
			}else{
				gizManager.sendCommand(device, "AddSensor", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 129)));
			}
			break;
		case R.id.btn_delete:
			if(type == 0){
				gizManager.sendCommand(device, "DelZone", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1)));
			}else{
				gizManager.sendCommand(device, "DelZone", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 129)));
			}
			break;
		// Delete-all ignores the selected zone and sends one fixed byte per accessory type.
		case R.id.btn_delete_all:
			if(type == 0){
				gizManager.sendCommand(device, "DelZone", HexUtil.hexToBytes("64"));
			}else{
				gizManager.sendCommand(device, "DelZone", HexUtil.hexToBytes("E4"));
			}
			break;
		case R.id.btn_zone:
			zoneDialog = DialogHelper.showZoneCheckboxDialog(this, getString(R.string.zone_attr_tip1_w20), zoneNames, zoneIndex, new DialogHelper.PickerListener() {
				@Override
				public void onValueSelected(String data) {
				}
				@Override
				public void onPicked(int wheelIndex, String data) {
					// The chosen index is kept for the next add or delete, and the button shows
					// the picked label.
					zoneIndex = wheelIndex;
					zoneButton.setText(data);
				}
			});
			zoneDialog.show();
			break;
		case R.id.ivBack:
			finish();
			break;
		}
	}
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // Only non-empty reports for this device are cached; the handler then reads the count from
        // the cache.
        if (map.isEmpty() || !(this.device.getDid().equalsIgnoreCase(device.getDid()))) {
			return;
		}
		cache.clear();
		cache.putAll(map);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both dialogs are dismissed so neither stays attached to the destroyed activity.
		DialogHelper.dismissDialogs(zoneDialog,progressDialog);
	}
	/**
	 * Ordinals are sent as Message.what and decoded with values(), so reordering these entries
	 * changes the handler's meaning.
	 */
	private enum handler_key {
		RECEIVED, 
		GET_STATUE, GET_STATUE_TIMEOUT
	}
	
}
