/*
 * Shows and edits up to four timed schedules stored on a Gizwits device under the data points
 * AutoArm1 to AutoArm4, plus one bit of the PushSwitch data point. onResume asks the device for
 * its status several times through a Handler. onDeviceDataReceived copies a matching reply into
 * cache and posts RECEIVE_DATA, which rebuilds the schedule list, the parallel keys list and the
 * free-slot list on the thread that created the handler. Tapping a row opens SetTimeActivity with
 * its slot key, a long-press clears the slot, and adapter edits and the toggle are written back
 * with sendCommand.
 */
package com.selbenix.moudle.wp6.activity.device;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.adapter.TimingAdapter;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private Dialog dialog;
	/**
	 * Schedules in display order. Index i here matches index i in keys, which names the data point
	 * holding that schedule, so both lists must be cleared and appended together.
	 */
	private ArrayList<TimeEntity> timeEntities = new ArrayList<TimeEntity>();
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Slots with no active schedule. On each status reply this is refilled with all four keys, and
	 * addTimeEntry then removes each slot it turns into a row.
	 */
	private ArrayList<String> unusedKeys = new ArrayList<String>();
	private TimingAdapter adapter;
	private ToggleButton tbSwitch;
	/**
	 * Binary text of the PushSwitch value, eight characters per byte. The toggle edits character
	 * 10 and the whole string is sent back as three bytes.
	 */
	private StringBuilder pushSwitchBits = new StringBuilder();
	private GizWifiDevice device;
	/**
	 * Row chosen by the last long-press, read later by the delete confirmation callback.
	 */
	private int selectPosition;
	private ProgressDialog progressDialog;
	private ImageView ivAdd;
	private RelativeLayout rlPush;

	/**
	 * Ordinals serve as Message.what codes and are decoded with values(), so reordering the
	 * constants changes which case each pending message reaches.
	 */
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	private Handler handler = new Handler() {
		@Override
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
				try {
					// An empty cache leaves the pending polls and timeout in place, so a later
					// reply or the TIMEOUT toast still follows.
					if (cache != null && cache.size() > 0) {
						handler.removeMessages(Handler_key.TIMEOUT.ordinal());
						handler.removeMessages(Handler_key.GET_STATUS.ordinal());
						timeEntities.clear();
						keys.clear();
						// Every slot starts out free, and each addTimeEntry call that keeps a
						// schedule removes its key again.
						unusedKeys.clear();
						unusedKeys.add("AutoArm1");
						unusedKeys.add("AutoArm2");
						unusedKeys.add("AutoArm3");
						unusedKeys.add("AutoArm4");
						// Slots are read in order AutoArm1 to AutoArm4, and addTimeEntry skips
						// empty ones, so row positions count only active slots.
						addTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache
								.get("AutoArm1")), "AutoArm1");
						addTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache
								.get("AutoArm2")), "AutoArm2");
						addTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache
								.get("AutoArm3")), "AutoArm3");
						addTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache
								.get("AutoArm4")), "AutoArm4");
						// The push toggle is only offered when at least one schedule exists.
						if (timeEntities.size() > 0) {
							rlPush.setVisibility(View.VISIBLE);
							byte[] bs = (byte[]) cache.get("PushSwitch");
							String hexStr = HexUtil.bytesToHex(bs);
							// After the old bits are cleared, the hex text is split on spaces, one
							// piece per byte, and each piece's binary text is appended.
							String[] split = hexStr.split(" ");
							pushSwitchBits.delete(0, pushSwitchBits.length());
							for (int i = 0; i < split.length; i++) {
								pushSwitchBits.append(HexUtil.hexToBinaryText(split[i]));
							}
							// Character 10 of the bit string drives the toggle, and the click
							// handler writes the same index.
							tbSwitch.setChecked((pushSwitchBits.charAt(10) == '1' ? true
									: false));
						} else {
							rlPush.setVisibility(View.GONE);
						}
						adapter.setTimeList(timeEntities);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(TimingActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.timing));
		ivAdd = (ImageView) findViewById(R.id.iv_add);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		if (intent == null)
			return;
		device = intent.getParcelableExtra("currentDevice");
		rlPush = (RelativeLayout) findViewById(R.id.rl_push);
		tbSwitch = (ToggleButton) findViewById(R.id.tb_timing_switch);
		listView = (ListView) findViewById(R.id.lv_list);
		// Edits made inside a row are sent at once to the slot named by keys at that position,
		// with the content given as hex text.
		adapter = new TimingAdapter(this, timeEntities) {
			@Override
			public void onTimingChanged(int position, String content) {
				gizManager.sendCommand(device, keys.get(position),
						HexUtil.hexToBytes(content));
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPosition = position;
				// A dialog still on screen from an earlier long-press is dismissed before the
				// field is replaced.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = DialogHelper.showConfirmDialog(TimingActivity.this,
						null, getString(R.string.confirm_delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing writes three zero bytes. The zero week byte makes
								// addTimeEntry skip this slot on the next reply, so it drops from
								// the list and returns to unusedKeys.
								gizManager.sendCommand(device,
										keys.get(selectPosition),
										HexUtil.hexToBytes("000000"));
								dialog.dismiss();
							}
						});
				dialog.show();
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An existing schedule passes its current values and slot key to SetTimeActivity,
				// so the edit overwrites the same data point.
				TimeEntity timeEntity = timeEntities.get(position);
				Intent intent = new Intent(TimingActivity.this,
						SetTimeActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("hour", timeEntity.getHour());
				intent.putExtra("minute", timeEntity.getMinute());
				intent.putExtra("week", timeEntity.getWeek());
				intent.putExtra("currentDevice", device);
				intent.putExtra("key", keys.get(position));
				startActivity(intent);
			}
		});
		tbSwitch.setOnClickListener(this);
		progressDialog = new ProgressDialog(TimingActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		ivAdd.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set on every resume and before any status request goes out, so replies
		// reach this screen.
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(TimingActivity.this, progressDialog);
		// Polls at 0, 2 and 4 seconds and gives up at 7 seconds. A non-empty reply cancels the
		// remaining polls and the timeout.
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, dialog);
		// Drops every pending poll and timeout so that none runs after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// All four slots already hold schedules.
			if (unusedKeys.size() <= 0) {
				Toast.makeText(TimingActivity.this,
						getString(R.string.group_limit_4), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(TimingActivity.this,
					SetTimeActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("hour", "");
			intent.putExtra("minute", "");
			// A new schedule starts with an empty time and the week mask "01111111".
			intent.putExtra("week", "01111111");
			intent.putExtra("currentDevice", device);
			// The first free slot is taken for the new schedule. The list is rebuilt from the next
			// status reply, so a cancelled add does not keep the slot.
			intent.putExtra("key", unusedKeys.remove(0));
			startActivity(intent);
			break;
		case R.id.tb_timing_switch:
			// Relies on pushSwitchBits already holding at least 24 bits from a status reply; before that
			// this index is out of range.
			pushSwitchBits.replace(10, 11, tbSwitch.isChecked() ? "1" : "0");
			// The bit string is cut into three 8-character groups, each turned into hex and
			// joined, so only the first 24 bits are sent.
			String pushBits = pushSwitchBits.toString();
			String pushHex = HexUtil.binaryToHex(pushBits.substring(0, 8))
					+ HexUtil.binaryToHex(pushBits.substring(8, 16))
					+ HexUtil.binaryToHex(pushBits.substring(16, 24));
			gizManager.sendCommand(device, "PushSwitch",
					HexUtil.hexToBytes(pushHex));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty updates are ignored so they cannot wipe the cache.
		if (dataMap.isEmpty()) {
			return;
		}
		// Replies for any other device are dropped by comparing device IDs case-insensitively.
		if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		// The cache is replaced rather than merged, so keys missing from this reply do not linger;
		// the UI work then moves to the handler.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}

	/**
	 * Reads one slot's hex text as characters 0-1 hour, 2-3 minute and 4-5 week byte. It adds a
	 * row and moves the slot from unusedKeys to keys, unless the week is all zero or has only its
	 * top bit set.
	 */
	private void addTimeEntry(String cmdHex, String type) {
		String weekBinaryStr = HexUtil.hexToBinaryText(cmdHex.substring(4, 6));
		if (weekBinaryStr.equals("00000000") || weekBinaryStr.equals("10000000")) {
			return;
		}
		TimeEntity timeEntity = new TimeEntity();
		// The hour digits are parsed as decimal, not hex, and values of 50 or more set enable
		// false. Example: "58" gives 58, which becomes hour 8, disabled, stored as "08".
		int hour = Integer.parseInt(cmdHex.substring(0, 2));
		if (hour >= 50) {
			hour -= 50;
			timeEntity.setEnable(false);
		} else {
			timeEntity.setEnable(true);
		}
		String hourStr = String.valueOf(hour);
		timeEntity
				.setHour(hourStr.length() == 1 ? "0" + hourStr : hourStr);
		timeEntity.setMinute(cmdHex.substring(2, 4));
		timeEntity.setWeek(HexUtil.hexToBinaryText(cmdHex.substring(4, 6)));
		timeEntity.setCmdHex(cmdHex);
		timeEntities.add(timeEntity);
		keys.add(type);
		unusedKeys.remove(type);
	}
}
