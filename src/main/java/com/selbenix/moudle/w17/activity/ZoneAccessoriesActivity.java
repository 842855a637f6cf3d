/*
 * Lets the user pick one of 99 zones and send an AddDevice or DelDevice command carrying that
 * zone's code to the device passed in. The zone picker only updates selectedIndex and the button
 * text, and the add and delete buttons read selectedIndex when tapped. Reports arriving through
 * onDeviceDataReceived are copied into the inherited cache and posted to the handler, which
 * dismisses the progress dialog and cancels pending status and timeout messages.
 */
package com.selbenix.moudle.w17.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneAccessoriesActivity extends BaseActivity implements View.OnClickListener {

	private String[] zoneNames;
	private Button zoneButton;
	private Dialog zoneDialog;
	/**
	 * Zero-based index into zoneNames; the default 0 matches the button's initial zone 1 text.
	 */
	private int selectedIndex;
	/**
	 * Taken from the intent's "type" extra, default 0; it picks which code range add and delete
	 * use.
	 */
	private int type;
	private GizWifiDevice device;
	private ProgressDialog progressDialog;

	private enum handler_key {
		RECEIVED,
		GET_STATUE,
		GET_STATUE_TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_accessories_w17);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		device = intent.getParcelableExtra("currentDevice");
		type = intent.getIntExtra("type", 0);
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		// Labels are numbered 1 to 99, so label i belongs to zone i + 1.
		zoneNames = new String[99];
		for (int i = 0; i < 99; i++) {
			zoneNames[i] = String.format(getString(R.string.fangqu_num), i + 1);
		}
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		zoneButton = (Button) findViewById(R.id.btn_zone);
		zoneButton.setText(String.format(getString(R.string.fangqu_num), 1));
		Button btnAdd = (Button) findViewById(R.id.btn_add);
		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		zoneButton.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	/**
	 * Only subscribes to device updates; no status request or timeout is queued here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (handler == null) {
			return;
		}
		if (device == null) {
			return;
		}
		if (deviceListener != null) {
			device.setListener(deviceListener);
			device.setSubscribe(true);
		}
	}

	@Override
	public void onClick(View anView) {
		switch (anView.getId()) {
			case R.id.btn_zone:
				zoneDialog = DialogHelper.showZoneCheckboxDialog(this, getString(R.string.zone_attr_tip1_w20), zoneNames, selectedIndex,
				    new DialogHelper.PickerListener() {
					    @Override
					    public void onPicked(int position, String anItem) {
						    selectedIndex = position;
						    zoneButton.setText(anItem);
					    }

					    @Override
					    public void onValueSelected(String value) {
					    }
				    });
				zoneDialog.show();
				break;
			case R.id.ivBack:
				finish();
				break;
			case R.id.btn_add:
				if (type == 0) {
					// Type 0 sends the zone number itself, 1 to 99, e.g. index 2 gives
					// intToHex(3); other types send 129 plus the index, 129 to 227, e.g. index 2
					// gives intToHex(131).
					gizManager.sendCommand(device, "AddDevice", HexUtil.hexToBytes(HexUtil.intToHex(selectedIndex + 1)));
				} else {
					gizManager.sendCommand(device, "AddDevice", HexUtil.hexToBytes(HexUtil.intToHex(129 + selectedIndex)));
				}
				break;
			case R.id.btn_delete:
				if (type == 0) {
					// Delete uses the same code mapping as add, so a zone is addressed the same
					// way in both commands.
					gizManager.sendCommand(device, "DelDevice", HexUtil.hexToBytes(HexUtil.intToHex(selectedIndex + 1)));
				} else {
					gizManager.sendCommand(device, "DelDevice", HexUtil.hexToBytes(HexUtil.intToHex(129 + selectedIndex)));
				}
				break;
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
				case RECEIVED:
					DialogHelper.dismissDialogs(progressDialog);
					if (cache != null && cache.size() > 0) {
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
					}
					break;
				case GET_STATUE_TIMEOUT:
					DialogHelper.dismissDialogs(progressDialog);
					ToastUtil.showShort(ZoneAccessoriesActivity.this, R.string.no_data_response);
					break;
				case GET_STATUE:
					if (device != null) {
						gizManager.requestDeviceStatus(device);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onDeviceDataReceived(GizWifiDevice anDevice, ConcurrentHashMap<String, Object> data) {
		if (data.isEmpty()) {
			return;
		}
		// Compares against the device from the intent, so a report from any other device is
		// dropped before it touches the cache.
		if (!device.getDid().equalsIgnoreCase(anDevice.getDid())) {
			return;
		}
		cache.clear();
		cache.putAll(data);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(zoneDialog, progressDialog);
	}

}
