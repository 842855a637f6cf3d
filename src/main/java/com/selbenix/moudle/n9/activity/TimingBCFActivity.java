/*
 * Lists the device's two auto-arm timers, stored in the data points AutoArm1 and AutoArm2.
 * onResume polls device status at 0, 2, 4 and 7 seconds with a 10-second timeout, and each report
 * for this device rebuilds three lists: the shown entries, their data point names, and the free
 * slots. Tapping an entry opens SetTimeActivity to edit that slot; the add button opens it for a
 * free slot. A long press asks for confirmation and then clears the slot with three zero bytes.
 */
package com.selbenix.moudle.n9.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n9.a.TimingAdapter;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class TimingBCFActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog progressDialog;
	private Dialog confirmDialog;
	private GizWifiDevice device;
	private ArrayList<TimeEntity> timeEntities = new ArrayList<TimeEntity>();
	/**
	 * Parallel to timeEntities: keys.get(i) is the data point that holds timeEntities.get(i), used
	 * for editing and deleting.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Slots not currently shown. The list is rebuilt on each data update and consumed by the add
	 * button.
	 */
	private ArrayList<String> availableKeys = new ArrayList<String>(); // 可用的key
	private TimingAdapter adapter;
	/**
	 * Row chosen by the last long press, read later by the confirm dialog callback.
	 */
	private int selectedPosition;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];

			switch (key) {
			case GET_STATUS:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				DialogHelper.dismissDialogs(progressDialog);
				if (cache != null && cache.size() > 0) {
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					handler.removeMessages(Handler_key.TIMEOUT.ordinal());
					try {
						// Clears all three lists before parsing so every report fully replaces the
						// previous view.
						timeEntities.clear();
						keys.clear();
						availableKeys.clear();
						// Both slots start free and parseAutoArm removes each slot it shows, so
						// only empty slots remain.
						availableKeys.add("AutoArm1");
						availableKeys.add("AutoArm2");
						parseAutoArm(
								GizWifiManager.bytesToHexString(
										(byte[]) cache.get("AutoArm1")).trim(),
								"AutoArm1");
						parseAutoArm(
								GizWifiManager.bytesToHexString(
										(byte[]) cache.get("AutoArm2")).trim(),
								"AutoArm2");

						adapter.setTimeList(timeEntities);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil
						.showShort(TimingBCFActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);

		((TextView) findViewById(R.id.tv_title))
				.setText(getString(R.string.timing_wp6));
		ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		device = (GizWifiDevice) intent.getParcelableExtra("currentDevice");
		device.setListener(deviceListener);

		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new TimingAdapter(this, timeEntities);
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				// Remembers the row because the delete callback runs later, from the dialog.
				selectedPosition = position;

				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				// confirmDialog is built further down in onCreate, before any long press can
				// happen.
				confirmDialog.show();

				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				TimeEntity timeEntity = timeEntities.get(position);

				Intent intent = new Intent(TimingBCFActivity.this,
						SetTimeActivity.class);
				// Type 1 makes SetTimeActivity show the arm/disarm choice taken from week
				// character 0.
				intent.putExtra("type", 1);
				intent.putExtra("hour", timeEntity.getHour());
				intent.putExtra("minute", timeEntity.getMinute());
				intent.putExtra("week", timeEntity.getWeek());
				intent.putExtra("currentDevice", device);
				intent.putExtra("key", keys.get(position));
				startActivity(intent);
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getResources().getString(
				R.string.loging));

		// 用于删除定时
		confirmDialog = DialogHelper.showConfirmDialog(this, null,
				getString(R.string.confirm_delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Three zero bytes clear the slot's hour, minute and week. The list
						// refreshes only when the next status report arrives.
						gizManager.sendCommand(device,
								keys.get(selectedPosition),
								HexUtil.hexToBytes("000000"));
					}
				});

		iv_add.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polls again on every resume, including the return from SetTimeActivity, so edits show up
		// after the device reports them.
		progressDialog.show();
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, confirmDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_add:
			// With both slots in use, adding is refused.
			if (availableKeys.size() <= 0) {
				Toast.makeText(this, this.getString(R.string.group_limit_4),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, SetTimeActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("hour", "");
			intent.putExtra("minute", "");
			// Default week: status 0 with all seven days selected.
			intent.putExtra("week", "01111111");
			intent.putExtra("currentDevice", device);
			// Removing the key here keeps a second add before the next refresh from reusing the
			// same slot; RECEIVE_DATA rebuilds the list anyway.
			intent.putExtra("key", availableKeys.remove(0));
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> tempCache) {
		// Accepts only non-empty reports from this screen's device, matched by did without case.
		if (!tempCache.isEmpty()
				&& this.device.getDid().equalsIgnoreCase(device.getDid())) {
			cache.clear();
			cache.putAll(tempCache);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}

	/**
	 * value holds six hex characters: hour byte, minute byte, week byte. Example 87057F: 0x87 =
	 * 135 has the high bit set, so the entry is enabled with hour 7 shown as 07, and minute 0x05
	 * is shown as 05. The week byte is converted by hexToBinaryText.
	 */
	private void parseAutoArm(String value, String key) {
		String week = HexUtil.hexToBinaryText(value.substring(4, 6));
		// A slot whose week text has no day bit set is not listed and stays in availableKeys, so
		// the add button can fill it.
		if (week.equals("00000000") || week.equals("10000000")) { // 若7位全不选,则隐藏
			return;
		} else {
			TimeEntity timeEntity = new TimeEntity();
			int hour = Integer.parseInt(value.substring(0, 2), 16);
			if (hour >= 128) {
				hour -= 128;
				timeEntity.setEnable(true);
			} else {
				timeEntity.setEnable(false);
			}
			String hourText = String.valueOf(hour);
			// Hour and minute are padded to two digits for display and for the strings passed back
			// to SetTimeActivity.
			timeEntity.setHour(hourText.length() == 1 ? "0" + hourText : hourText);
			String minuteText = String.valueOf(Integer.parseInt(value.substring(2, 4), 16));
			timeEntity.setMinute(minuteText.length() == 1 ? "0" + minuteText
					: minuteText);
			timeEntity.setWeek(HexUtil.hexToBinaryText(value.substring(4, 6)));
			timeEntity.setCmdHex(value);
			timeEntities.add(timeEntity);
			keys.add(key);
			availableKeys.remove(key);
		}
	}

	/**
	 * index is 1-based, so index 1 writes keys.get(0), the first listed slot.
	 */
	public void sendAutoArm(int index, String data) {
		gizManager.sendCommand(device,
				keys.get(index - 1),
				HexUtil.hexToBytes(data));
	}

	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT;
	}
}
