/*
 * Lists the device's sensors through SensorAdapter2 and keeps the list in step with the device's
 * push, sensor switch and sensor flag bits. Each resume shows a progress dialog, requests status
 * at once and at 2 s and 4 s, and arms a 7 s timeout. Data for this device is copied into the
 * shared cache and parsed on the handler. The handler then cancels the pending requests and the
 * timeout, and passes the three bit strings to the adapter. Results that return a six-character
 * hex code become a QCodeAdd command whose first byte comes from the request code.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.adapter.SensorAdapter2;

import java.util.concurrent.ConcurrentHashMap;

public class SensorActivity extends BaseActivity {
	private GizWifiDevice device;
	private ListView listView;
	private SensorAdapter2 adapter;
	private ProgressDialog progressDialog;
	/**
	 * The three bit-string builders are created once and handed to the adapter, then cleared and
	 * refilled in place when status arrives.
	 */
	private StringBuilder pushSwitchData = new StringBuilder(
			"000000000000000000000000");
	private StringBuilder sensorSwitchData = new StringBuilder(
			"0000000000000000");
	private StringBuilder sensorFlagData = new StringBuilder("0000000000000000");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_wp6);
		
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);

		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		if (intent == null)
			return;
		device = intent.getParcelableExtra("currentDevice");
		listView = (ListView) findViewById(R.id.lv_list);
		adapter = new SensorAdapter2(this, gizManager, device, sensorSwitchData, 
				pushSwitchData, sensorFlagData, device.getMacAddress());
		listView.setAdapter(adapter);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listener, status requests and timeout are all set up again on every resume, so coming
		// back to the screen repeats the whole cycle.
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(this, progressDialog);

		// 获取状态信息
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);

		// 超时处理
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog);
		// Drops pending status, data and timeout messages so none of them runs after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty()||!device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}


	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String[] dataArray;

			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUS:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				// The dialog closes on any data message, but the requests and the timeout are
				// cancelled only when the cache holds something.
				DialogHelper.dismissDialogs(progressDialog);
				try {
					if (cache != null && cache.size() > 0) {
						handler.removeMessages(Handler_key.TIMEOUT.ordinal());
						handler.removeMessages(Handler_key.GET_STATUS.ordinal());
						// 更新消息推送开关信息
						dataArray = HexUtil
								.bytesToHex((byte[]) cache.get("PushSwitch"))
								.split(" ");
						pushSwitchData.delete(0, pushSwitchData.length());
						for (int i = 0; i < dataArray.length; i++) {
							pushSwitchData.append(HexUtil
									.hexToBinaryText(dataArray[i]));
						}

						// 更新传感器开关信息
						dataArray = HexUtil
								.bytesToHex((byte[]) cache.get("SensorSwitch"))
								.split(" ");
						sensorSwitchData
								.delete(0, sensorSwitchData.length());
						for (int i = 0; i < dataArray.length; i++) {
							sensorSwitchData.append(HexUtil
									.hexToBinaryText(dataArray[i]));
						}

						// 更新传感器标志信息
						dataArray = HexUtil
								.bytesToHex((byte[]) cache.get("SensorFlag"))
								.split(" ");
						sensorFlagData.delete(0, sensorFlagData.length());
						for (int i = 0; i < dataArray.length; i++) {
							sensorFlagData.append(HexUtil
									.hexToBinaryText(dataArray[i]));
						}

						// The adapter is updated only after all three fields have decoded; an
						// exception in any of them skips this call and is printed.
						adapter.updateStatus(sensorSwitchData,
								pushSwitchData, sensorFlagData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				// The timeout only tells the user; the screen stays open.
				ToastUtil.showShort(SensorActivity.this, R.string.no_data_response);
				break;
			}
		}
	};
	
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String qCode = bundle.getString("result");
			if (null != qCode && !"".equals(qCode) && qCode.length() == 6 && HexUtil.isHexString(qCode)) {
				String haltQCode = "";
				// Request codes 100 to 107 give 4 to 11 through HexUtil.intToHex, and 200 to 203
				// give 0 to 3 as decimal text; for example, 202 gives '2', which is padded to
				// '02', and with code A1B2C3 it sends '02A1B2C3' as QCodeAdd.
				if (requestCode >= 100 && requestCode < 108) {
					haltQCode = HexUtil.intToHex(requestCode - 100 + 4);
				} else if (requestCode >= 200 && requestCode < 204) {
					haltQCode = (requestCode - 200) + "";
				}
				haltQCode = haltQCode.length() < 2 ? "0" + haltQCode : haltQCode;
				gizManager.sendCommand(device, "QCodeAdd", HexUtil.hexToBytes(haltQCode + qCode));
			} else {
				Toast.makeText(this, getResources().getString(R.string.operator_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
