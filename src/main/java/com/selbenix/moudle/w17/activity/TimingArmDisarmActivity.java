/*
 * Shows and edits the device's two automatic arm/disarm schedule slots. Each resume subscribes to
 * the device and polls its status. A report arriving through onDeviceDataReceived is copied into
 * the inherited cache and handed to the handler, which rebuilds the schedule lists from the
 * AutoArm1 and AutoArm2 entries and refreshes the list. Tapping a row opens the editor for that
 * slot, the add button opens it for a free slot, and a long press sends a fixed payload to the
 * slot's key after confirmation.
 */
package com.selbenix.moudle.w17.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w18.activity.SetTimingDisarmActivity;
import com.selbenix.moudle.w18.bean.TimingDisarmBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TimingArmDisarmActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Data keys of the listed slots, kept index-aligned with timingBeans so a list position maps
	 * to the key to edit or clear.
	 */
	private ArrayList<String> itemKeys = new ArrayList<String>();
	/**
	 * Keys of slots whose report marked them unused; refilled on each report and consumed by the
	 * add button.
	 */
	private ArrayList<String> emptySlots = new ArrayList<String>();
	private List<TimingDisarmBean> timingBeans = new ArrayList<TimingDisarmBean>();
	private ScheduleAdapter adapter;
	private ListView listView;

	private GizWifiDevice device;
	private Dialog dialog;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.timing_disarm));
		device = getIntent().getParcelableExtra("currentDevice");
		initViews();
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ImageView ivAdd = (ImageView) findViewById(R.id.iv_add);
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TimingArmDisarmActivity.this, SetTimingDisarmActivity.class);
				// The position indexes itemKeys and timingBeans together, which holds because
				// addSchedule appends to both in the same step.
				intent.putExtra("jsonkey", itemKeys.get(position));
				intent.putExtra("bean", timingBeans.get(position));
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				dialog = DialogHelper.showConfirmDialog(TimingArmDisarmActivity.this, null, getString(R.string.confirm_delete),
				    new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
						    // Writes a fixed byte pattern to this slot's key; the list itself is
						    // not changed here and only follows the device's next report.
						    gizManager.sendCommand(device, itemKeys.get(position), HexUtil.hexToBytes("FFFFFFFF00"));
					    }
				    });
				dialog.show();
				return true;
			}
		});
		ivBack.setOnClickListener(this);
		ivAdd.setOnClickListener(this);

		// Created once here and reused by every status poll, so onDestroy can dismiss the same
		// instance.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	class ScheduleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return timingBeans != null ? timingBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return timingBeans != null && timingBeans.size() > 0 ? timingBeans.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView reuses its holder, so the three TextViews are looked up only
			// once per inflated row; the text is still reset from timingBeans on every call.
			TimingDisarmBean bean = timingBeans.get(position);
			View currentView = null;
			ScheduleViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ScheduleViewHolder();
				currentView = View.inflate(TimingArmDisarmActivity.this, R.layout.activity_timingdisarm_lv_item, null);
				viewHolder.armTimeView = (TextView) currentView.findViewById(R.id.item_arm_Time);
				viewHolder.disarmTimeView = (TextView) currentView.findViewById(R.id.item_disarm_Time);
				viewHolder.repeatView = (TextView) currentView.findViewById(R.id.item_repeat_weeks);
				currentView.setTag(viewHolder);
			} else {
				currentView = convertView;
				viewHolder = (ScheduleViewHolder) (currentView.getTag());
			}

			// Times show the raw hex pieces of the report joined by a colon, e.g. pieces "08" and
			// "30" give "08:30".
			viewHolder.armTimeView.setText(String.format("%s:%s", bean.getStartHour(), bean.getStartMinute()));
			viewHolder.disarmTimeView.setText(String.format("%s:%s", bean.getEndtHour(), bean.getEndMinute()));
			viewHolder.repeatView.setText(bean.getRepeateDays());
			return currentView;
		}

		class ScheduleViewHolder {
			public TextView armTimeView;
			public TextView disarmTimeView;
			public TextView repeatView;
		}
	}

	/**
	 * Ignores empty reports and reports from other devices; the rest replace the cache contents
	 * and are passed to the handler, so parsing and view updates run on the handler's thread
	 * rather than in this callback.
	 */
	@Override
	public void onDeviceDataReceived(GizWifiDevice anDevice, ConcurrentHashMap<String, Object> data) {
		if (data.isEmpty()) {
			return;
		}
		if (!anDevice.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		cache.clear();
		cache.putAll(data);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	/**
	 * Runs on every return to the screen, including after the editor closes, so the list is
	 * reloaded from the device each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(dialog, progressDialog);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.iv_add:
				// The device exposes two slots, so two listed beans means none is free; before the
				// first report no slot is known free either.
				if (timingBeans.size() >= 2 || emptySlots.isEmpty()) {
					Toast.makeText(this, getResources().getString(R.string.two_group_limit), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(this, SetTimingDisarmActivity.class);
				// Removing the key means a second add before the next report cannot get the same
				// slot; the next report refills emptySlots.
				intent.putExtra("jsonkey", emptySlots.remove(0));
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Message codes are these constants' ordinals, and handleMessage turns msg.what back into a
	 * constant by indexing values().
	 */
	private enum handler_key {
		RECEIVED,
		GET_STATUE_TIMEOUT,
		GET_STATUE
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			handler_key key = handler_key.values()[what];
			switch (key) {
				case RECEIVED:
					DialogHelper.dismissDialogs(progressDialog);
					try {
						if (cache != null && cache.size() > 0) {
							// A report cancels the pending timeout toast; status polls already
							// queued still run.
							handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
							// All three lists are rebuilt from scratch, slot 1 before slot 2, so
							// list order follows slot order and each parsed slot lands either in
							// the listed schedules or in emptySlots.
							timingBeans.clear();
							itemKeys.clear();
							emptySlots.clear();

							String hexString = HexUtil.bytesToHex((byte[]) cache.get("AutoArm1"));
							// Each value is rendered as space-separated hex pieces; addSchedule
							// reads pieces 0 to 4.
							addSchedule("AutoArm1", hexString.split(" "));
							hexString = HexUtil.bytesToHex((byte[]) cache.get("AutoArm2"));
							addSchedule("AutoArm2", hexString.split(" "));

							// The adapter is created on the first successful report, so the list
							// stays empty until then.
							if (adapter == null) {
								adapter = new ScheduleAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						// A parse error is only logged; the lists keep whatever was added before
						// it and the adapter is not refreshed for this report.
						e.printStackTrace();
					}
					break;
				// Fires 10 seconds after refreshStatus unless a non-empty report cancelled it.
				case GET_STATUE_TIMEOUT:
					DialogHelper.dismissDialogs(progressDialog);
					ToastUtil.showShort(TimingArmDisarmActivity.this, R.string.no_data_response);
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

	/**
	 * Pieces 0 to 3 become start hour, start minute, end hour and end minute; piece 4 holds the
	 * weekday bits.
	 */
	public void addSchedule(String key, String[] datas) {
		// a weekday byte of "00" marks an unused slot
		if (datas[4].equals("00")) {
			emptySlots.add(key);
			return;
		}
		TimingDisarmBean bean = new TimingDisarmBean();
		bean.setStartHour(datas[0]);
		bean.setStartMinute(datas[1]);
		bean.setEndtHour(datas[2]);
		bean.setEndMinute(datas[3]);
		// The bit string's first character is dropped and the rest is kept on the bean; with
		// remaining bits 1000001 the loop below visits index 6 first, giving R.string.one, then
		// index 0, giving R.string.seven.
		String binary = HexUtil.hexStringToBits(datas[4]).substring(1);
		bean.setXingqi(binary);
		StringBuilder repeatWeeks = new StringBuilder();

		for (int diff = binary.length() - 1; diff >= 0; diff--) {
			if ("1".equals("" + binary.charAt(diff))) {
				repeatWeeks.append(getWeekName(diff)).append(" ");
			}
		}

		// When no weekday bit is set the text falls back to the no-repeat label.
		if (StringUtil.isEmpty(repeatWeeks.toString().trim())) {
			repeatWeeks.append(getString(R.string.no_repeat));
		}
		bean.setRepeateDays(repeatWeeks.toString());
		timingBeans.add(bean);
		itemKeys.add(key);
	}

	/**
	 * Maps a bit index to a day label, index 6 to R.string.one down to index 0 to R.string.seven;
	 * any other index gives an empty string.
	 */
	public String getWeekName(int number) {
		String dateName = "";
		switch (number) {
			case 6:
				dateName = getResources().getString(R.string.one);
				break;
			case 5:
				dateName = getResources().getString(R.string.two);
				break;
			case 4:
				dateName = getResources().getString(R.string.three);
				break;
			case 3:
				dateName = getResources().getString(R.string.four);
				break;
			case 2:
				dateName = getResources().getString(R.string.five);
				break;
			case 1:
				dateName = getResources().getString(R.string.six);
				break;
			case 0:
				dateName = getResources().getString(R.string.seven);
				break;
		}
		return dateName;
	}

	/**
	 * Skips all polling when no device was passed in; otherwise subscribes through the inherited
	 * listener, shows the progress dialog and queues status requests.
	 */
	private void refreshStatus() {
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
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		// Requests go out at 0, 2, 4 and 7 seconds, and the timeout message at 10 seconds ends the
		// wait unless a report arrives first.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}
}
