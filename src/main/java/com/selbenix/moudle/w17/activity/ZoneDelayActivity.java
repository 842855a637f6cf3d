/*
 * Reads and changes the delay switch of one of 99 zones on the device passed in, through the
 * ZoneDelaySwitch value. Each resume polls that value for zone 1 several times with a timeout.
 * Picking a zone sends a request for that zone, and tapping the toggle sends the new on or off
 * state. Every report is parsed by the handler, which updates the shown zone and toggle and, after
 * a toggle tap, compares the reported zone with the one requested to toast success or failure.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneDelayActivity extends BaseActivity implements View.OnClickListener {

	private String[] zoneNames;
	private Button zoneButton;
	private Dialog zoneDialog;
	private ToggleButton switchButton;
	private int selectedIndex;
	private GizWifiDevice device;
	private ProgressDialog progressDialog;
	/**
	 * Set by a toggle tap and cleared by the next parsed report, so only the first report after a
	 * tap shows a result toast.
	 */
	private boolean waitingForResult;
	/**
	 * Zone index at the time of the toggle tap, compared with the zone in the next report.
	 */
	private int lastRequestedIndex;

	private enum handler_key {
		RECEIVED,
		GET_STATUE,
		GET_STATUE_TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_delay_w17);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		device = intent.getParcelableExtra("currentDevice");
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		zoneNames = new String[99];
		for (int i = 0; i < 99; i++) {
			zoneNames[i] = String.format(getString(R.string.fangqu_num), i + 1);
		}
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		zoneButton = (Button) findViewById(R.id.btn_zone);
		switchButton = (ToggleButton) findViewById(R.id.tb_switch);
		zoneButton.setText(String.format(getString(R.string.fangqu_num), 1));
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.delay_switch));
		zoneButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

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
		// Polls at 0, 2, 4 and 7 seconds; the timeout at 10 seconds shows a no-response toast
		// unless a report cancels it first.
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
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
						    // The zone number is written as two decimal digits followed by "00",
						    // e.g. index 4 gives "0500"; the reply then moves the screen to the
						    // zone it reports.
						    gizManager.sendCommand(device, "ZoneDelaySwitch", HexUtil.hexToBytes(String.format("%02d", selectedIndex + 1) + "00"));
						    progressDialog.show();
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
			case R.id.tb_switch:
				waitingForResult = true;
				lastRequestedIndex = selectedIndex;
				// The suffix is "01" when the toggle is now checked and "02" otherwise, e.g.
				// turning zone 5 on sends "0501".
				gizManager.sendCommand(device, "ZoneDelaySwitch", HexUtil.hexToBytes(String.format("%02d", selectedIndex + 1) + (switchButton.isChecked() ? "01" : "02")));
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
						try {
							// first two digits: zone number (decimal), rest: switch state (hex)
							String statusHex = HexUtil.bytesToHex((byte[]) cache.get("ZoneDelaySwitch")).trim();
							// The zone is parsed in base 10 to mirror the "%02d" used when
							// sending; for a reply rendered as "12 01" this gives zone 12, index
							// 11, and status 1, which checks the toggle.
							selectedIndex = Integer.parseInt(statusHex.substring(0, 2), 10) - 1;
							// A zone of "00" gives -1 and leaves the screen unchanged.
							if (selectedIndex >= 0) {
								zoneButton.setText(zoneNames[selectedIndex]);
								int status = Integer.parseInt(statusHex.substring(2).trim(), 16);
								if (status >= 0) {
									switchButton.setChecked(status == 1 ? true : false);
									if (waitingForResult) {
										waitingForResult = false;
										// Success only means the report names the zone selected at
										// tap time; the reported status is not compared with the
										// requested one.
										if (selectedIndex == lastRequestedIndex) {
											ToastUtil.showShort(ZoneDelayActivity.this, getString(R.string.modify_success));
										} else {
											ToastUtil.showShort(ZoneDelayActivity.this, getString(R.string.modify_failed));
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case GET_STATUE_TIMEOUT:
					DialogHelper.dismissDialogs(progressDialog);
					ToastUtil.showShort(ZoneDelayActivity.this, R.string.no_data_response);
					break;
				case GET_STATUE:
					if (device != null) {
						// Every poll asks for zone 1 with the "00" suffix, the same form a zone
						// pick sends.
						gizManager.sendCommand(device, "ZoneDelaySwitch", HexUtil.hexToBytes("0100"));
					}
					break;
			}
		}
	};

	@Override
	public void onDeviceDataReceived(GizWifiDevice anDevice, ConcurrentHashMap<String, Object> data) {
		if (data.isEmpty()) {
			return;
		}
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
