/*
 * Shows two independent delay timers of one device, stored in the data points "DelaySwitch1" and
 * "DelaySwitch2". Each timer has a toggle, a countdown view, and plain text shown when no
 * countdown runs. startPolling queues status requests and a timeout, and onDeviceDataReceived
 * copies a matching non-empty report into cache and posts RECEIVED. handleMessage then decodes
 * both data points into the views. Turning a toggle off sends an all-zero value and polls again.
 * Tapping a row opens SetYanshiActivity to edit that timer, and the next onResume polls again to
 * pick up the change.
 */
package com.selbenix.moudle.s72;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 插座延时
 */
public class ListDelayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageView backIcon;
	private ToggleButton delaySwitch1;
	private ToggleButton delaySwitch2;
	private ProgressDialog progressDialog;
	/**
	 * Milliseconds that startPolling waits before queuing the timeout toast.
	 */
	private int timeoutMs = 10000;
	private TimeTextView delayTime1;
	private TimeTextView delayTime2;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private TextView delayText;
	private TextView delayText2;
	private GizWifiDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delay_socket);
		initViews();
		device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		bindListeners();
	}

	private void initViews() {
		layout1 = (RelativeLayout) findViewById(R.id.appoint_layout1);
		layout2 = (RelativeLayout) findViewById(R.id.appoint_layout2);
		delayTime1 = (TimeTextView) findViewById(R.id.time_text);
		delayTime2 = (TimeTextView) findViewById(R.id.time_text1);
		delayText = (TextView) findViewById(R.id.tvDelay);
		delayText2 = (TextView) findViewById(R.id.tvDelay1);
		delaySwitch1 = (ToggleButton) findViewById(R.id.tbDelayFlag);
		delaySwitch2 = (ToggleButton) findViewById(R.id.tbDelayFlag1);
		backIcon = (ImageView) findViewById(R.id.ivBack);
	}

	private void bindListeners() {
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		delaySwitch1.setOnCheckedChangeListener(this);
		delaySwitch2.setOnCheckedChangeListener(this);
		// The progress dialog must exist before onResume, which calls startPolling.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a device, no listener is attached and no polling starts, so the screen keeps its
		// layout defaults.
		if (null == device) {
			return;
		}
		device.setListener(deviceListener);
		// 开始轮询，10秒后未收到响应则提示超时
		startPolling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.appoint_layout1:
			Intent intent11 = new Intent(this, SetYanshiActivity.class);
			// DELAYSWITCH names the data point the next screen edits, matching the cache keys read
			// in RECEIVED.
			intent11.putExtra("DELAYSWITCH", "DelaySwitch1");
			intent11.putExtra("GizWifiDevice", device);

			startActivity(intent11);
			break;
		case R.id.appoint_layout2:
			Intent intent22 = new Intent(this, SetYanshiActivity.class);
			intent22.putExtra("DELAYSWITCH", "DelaySwitch2");
			intent22.putExtra("GizWifiDevice", device);
			startActivity(intent22);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean on) {
		switch (buttonView.getId()) {
		case R.id.tbDelayFlag:
			if (!buttonView.isChecked()) {
				// Ten zero hex digits, in the same five-pair layout RECEIVED decodes, where pair 0
				// being "00" means disabled.
				gizManager.sendCommand(device, "DelaySwitch1", HexUtil.hexToBytes("0000000000"));
				startPolling();
			}
			break;

		case R.id.tbDelayFlag1:
			if (!buttonView.isChecked()) {
				gizManager.sendCommand(device, "DelaySwitch2", HexUtil.hexToBytes("0000000000"));
				startPolling();
			}
			break;

		default:
			break;
		}
	}

	private enum handler_key {
		RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what must be a handler_key ordinal, which values() maps back.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// An empty cache keeps the requests and the timeout queued, though the dialog
				// below is still dismissed.
				if (null != cache && cache.size() > 0) {
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					// Each value is split into hex pairs. Pair 0 "00" means disabled, and pairs 1
					// to 3 are joined and parsed as a decimal countdown. Pair 4 "00" labels the
					// countdown with the after and off strings, and any other value uses after and
					// on. For example, "01 00 01 30 01" gives 130 with the after-on label.
					try {
						byte data[] = (byte[]) cache.get("DelaySwitch1");
						byte data2[] = (byte[]) cache.get("DelaySwitch2");

						String delay1Hex = GizWifiManager.bytesToHexString(data);
						String delay2Hex = GizWifiManager.bytesToHexString(data2);

						int time1, time2;
						String[] delay1Pairs = HexUtil.splitIntoPairs(delay1Hex);
						String[] delay2Pairs = HexUtil.splitIntoPairs(delay2Hex);

						if ("00".equals(delay1Pairs[0])) {
							ListDelayActivity.this.delaySwitch1.setChecked(false);
							ListDelayActivity.this.delayText.setVisibility(View.VISIBLE);
							ListDelayActivity.this.delayTime1.setVisibility(View.GONE);
						} else {
							ListDelayActivity.this.delaySwitch1.setChecked(true);
							// Parsed as decimal, so a pair holding a hex letter throws, and the
							// catch skips the remaining updates. A total of zero shows the plain
							// text instead of a countdown.
							time1 = Integer.parseInt(delay1Pairs[1] + delay1Pairs[2] + delay1Pairs[3]);
							if (time1 != 0) {
								String statusStr = "";
								if ("00".equals(delay1Pairs[4])) {
									statusStr = getResources().getString(R.string.after) + " "
											+ getResources().getString(R.string.off);
								} else {
									statusStr = getResources().getString(R.string.after) + " "
											+ getResources().getString(R.string.on);
								}
								ListDelayActivity.this.delayTime1.setCountdown(time1, statusStr);
								ListDelayActivity.this.delayTime1.start();
								ListDelayActivity.this.delayTime1.setVisibility(View.VISIBLE);
								ListDelayActivity.this.delayText.setVisibility(View.GONE);
							} else {
								ListDelayActivity.this.delayTime1.setVisibility(View.GONE);
								ListDelayActivity.this.delayText.setVisibility(View.VISIBLE);
							}
						}
						// The second timer is decoded the same way from its own pairs.
						if ("00".equals(delay2Pairs[0])) {
							ListDelayActivity.this.delaySwitch2.setChecked(false);
							ListDelayActivity.this.delayText2.setVisibility(View.VISIBLE);
							ListDelayActivity.this.delayTime2.setVisibility(View.GONE);
						} else {
							ListDelayActivity.this.delaySwitch2.setChecked(true);
							time2 = Integer.parseInt(delay2Pairs[1] + delay2Pairs[2] + delay2Pairs[3]);
							if (time2 != 0) {
								String statusStr = "";
								if ("00".equals(delay2Pairs[4])) {
									statusStr = getResources().getString(R.string.after) + " "
											+ getResources().getString(R.string.off);
								} else {
									statusStr = getResources().getString(R.string.after) + " "
											+ getResources().getString(R.string.on);
								}

								ListDelayActivity.this.delayTime2.setCountdown(time2, statusStr);
								ListDelayActivity.this.delayTime2.start();
								ListDelayActivity.this.delayTime2.setVisibility(View.VISIBLE);
								ListDelayActivity.this.delayText2.setVisibility(View.GONE);
							} else {
								ListDelayActivity.this.delayTime2.setVisibility(View.GONE);
								ListDelayActivity.this.delayText2.setVisibility(View.VISIBLE);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Dismissed on every RECEIVED, even when the cache was empty.
				DialogHelper.dismissDialogs(progressDialog);
				break;
			case GET_STATUE:
				if (null != device) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				// Reached only when no non-empty report cancelled this message within timeoutMs.
				DialogHelper.dismissDialogs(ListDelayActivity.this.progressDialog);
				ToastUtil.showShort(ListDelayActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Requests status at once and at 2 and 4 seconds, then queues the timeout at timeoutMs. A
	 * non-empty RECEIVED cancels everything still pending, including duplicates from earlier
	 * calls.
	 */
	private void startPolling() {
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), timeoutMs);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty reports and reports from other devices by case-insensitive DID. Clearing
		// first keeps keys from older reports out of cache.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}

	}
}
