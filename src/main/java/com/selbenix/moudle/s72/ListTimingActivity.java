/*
 * Shows the timer slots AutoSet1 to AutoSet10 of a Gizwits device as a swipeable list, and lets
 * the user enable, disable, clear, edit or add timers. On resume the activity registers its
 * listener and queues status requests on the handler. Received data is copied into the shared
 * cache and handled on the main thread by the RECEIVED case, which rebuilds both the timings list
 * and the list of free keys before refreshing the adapter. Changes go to the device directly
 * (clear, enable toggle) or through SetTimingActivity, and the list only changes after the device
 * reports new data.
 */
package com.selbenix.moudle.s72;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenu;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuCreator;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuItem;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ListTimingActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView addImage;

	/**
	 * Passed in by the launching activity under "GizWifiDevice". If it is absent this stays null,
	 * and onResume then never queries.
	 */
	private GizWifiDevice device;
	private SwipeMenuListView listView;

	/**
	 * Rebuilt from scratch on every RECEIVED message. It holds only the slots whose data starts
	 * with 01, in slot order, so a list position is also an index into this list.
	 */
	private List<TimingBean> timings = new ArrayList<TimingBean>();

	// 保存剩余的控制key
	private ArrayList<String> keys = new ArrayList<String>();

	private ProgressDialog progressDialog;

	private TimingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listtiming);

		device = getIntent().getParcelableExtra("GizWifiDevice");

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving the activity's window.
		DialogHelper.dismissDialogs(progressDialog);
	}

	private int dpToPx(int dp) {
		// Scales by screen density, so 90 dp at density 2.0 becomes 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void initView() {
		listView = (SwipeMenuListView) findViewById(R.id.list_timing);
		adapter = new TimingAdapter();
		listView.setAdapter(adapter);

		ImageView backButton = (ImageView) findViewById(R.id.timing_ivBack);
		addImage = (ImageView) findViewById(R.id.timing_list_add);
		backButton.setOnClickListener(this);
		addImage.setOnClickListener(this);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dpToPx(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// clear the timer slot on the device
				String key = timings.get(position).getKey();
				// Twelve hex zeros give six zero bytes. The first byte becomes 00, so on the next
				// report the slot fails the startsWith("01") test and is treated as free. The row
				// itself is not removed locally.
				byte[] value = HexUtil.hexToBytes("000000000000");
				// publish to device
				ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
				map.put(key, value);
				device.write(map, 0);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ListTimingActivity.this,
						SetTimingActivity.class);
				// true marks an edit of an existing timer and passes its parsed TimingBean. The
				// add path in onClick sends false with a free key instead.
				intent.putExtra("flag", true);
				intent.putExtra("timings", timings.get(position));
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
			}
		});
		// loading
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(getResources().getString(R.string.loging));
	}

	/**
	 * 解析数据，变成时间对象
	 * 
	 * @param hex hex string of the timer data
	 * @param key data point key of the timer
	 * @return
	 */
	public TimingBean parseTiming(String hex, String key) {
		// 分割
		String[] pairs = HexUtil.splitIntoPairs(hex);
		// The hex string is split into byte pairs. Pair 1 is the enable flag, pairs 2 and 3 are
		// shown as HH:mm, pair 4 holds the weekday bits and pair 5 is the on/off action. A string
		// shorter than six pairs throws here, and the catch in addTiming absorbs it.
		TimingBean bean = new TimingBean();

		bean.setIsSet(true);
		bean.setKey(key);
		// The two pairs are shown as their hex text, so "08" and "30" give "08:30".
		bean.setTime(pairs[2] + ":" + pairs[3]); // HH:mm

		// Any value other than 00 in pair 5 counts as start.
		if (pairs[5].equals("00")) {
			bean.setOnoff(getResources().getString(R.string.stop));
		} else {
			bean.setOnoff(getResources().getString(R.string.start));
		}
		// 解析星期--周期循环的
		// 星期字节转换为 2的进制字符串
		String weekBits = HexUtil.hexStringToBits(pairs[4]);
		// The raw bit string is stored alongside the readable weekday text.
		bean.setWeeknum(weekBits);
		String result = weekdaysToText(weekBits);
		bean.setWeeks(getResources().getString(R.string.week) + result);
		// 使能开关
		if (pairs[1].equals("00")) {
			bean.setShineng(false);
		} else {
			bean.setShineng(true);
		}
		return bean;
	}

	private String toHex(byte[] data) {
		// A missing data point becomes "", which fails the startsWith("01") test, so that slot is
		// counted as free.
		return data == null ? "" : GizWifiManager.bytesToHexString(data);
	}

	private void addTiming(String s, String key) {
		try {
			// A slot whose data fails to parse is left out of timings. RECEIVED still removes its
			// key from keys, so that slot is neither listed nor offered as free.
			timings.add(parseTiming(s, key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据repeat数字返回字符串
	public String weekdaysToText(String result) {
		StringBuffer sb = new StringBuffer();
		// Walks the bit string from its last character to its first and passes each index to
		// weekdayName. For "01000001", index 7 adds the R.string.one text first and index 1 then
		// adds the R.string.seven text, each followed by a space. A set bit at index 0 adds only a
		// space.
		for (int i = result.length() - 1; i >= 0; i--) {
			String flag = result.charAt(i) + "";
			if ("1".equals(flag)) {
				sb.append(weekdayName(i));
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	// 1~7
	public String weekdayName(int i) {
		// Maps indexes in reverse: 1 gives R.string.seven and 7 gives R.string.one. Any other
		// index yields "".
		switch (i) {
		case 1:
			return getResources().getString(R.string.seven);
		case 2:
			return getResources().getString(R.string.six);
		case 3:
			return getResources().getString(R.string.five);
		case 4:
			return getResources().getString(R.string.four);
		case 5:
			return getResources().getString(R.string.three);
		case 6:
			return getResources().getString(R.string.two);
		case 7:
			return getResources().getString(R.string.one);
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timing_ivBack:
			finish();
			break;
		case R.id.timing_list_add:
			// no free timer key known yet
			if (keys.isEmpty()) {
				break;
			}
			Intent intent = new Intent(this, SetTimingActivity.class);
			intent.putExtra("flag", false);
			// Removing the key hands out each free slot once. A second tap before the next report
			// gets the next free key, and the list is refilled on the next RECEIVED.
			intent.putExtra("keys", keys.remove(0));
			intent.putExtra("GizWifiDevice", device);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a device there is nothing to query, and the listener is not registered.
		if (device == null) {
			return;
		}
		device.setListener(deviceListener);
		queryStatus();
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Drops empty reports and reports from any other device, comparing dids without regard to
		// case.
		if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		// Clearing first drops keys missing from this report, so the handler reads only the latest
		// data.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	private void queryStatus() {
		// Sends one request now, with retries at 2 s and 4 s. If no report is handled by 10 s, the
		// timeout hides the dialog and shows a toast.
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is always a handler_key ordinal sent by this class. Any other value would
			// index past values().
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(ListTimingActivity.this, getResources().getString(R.string.no_data_response));
				break;
			case GET_STATUE:
				gizManager.requestDeviceStatus(device);
				break;
			case RECEIVED:
				if (cache != null && cache.size() > 0) {
					// A handled report cancels the pending retries and the timeout, so no toast
					// follows a successful load.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					byte[] autoSet1;
					byte[] autoSet2;
					byte[] autoSet3;
					byte[] autoSet4;
					byte[] autoSet5;
					byte[] autoSet6;
					byte[] autoSet7;
					byte[] autoSet8;
					byte[] autoSet9;
					byte[] autoSet10;
					// The casts run before the lists are cleared. A value that is not a byte[]
					// therefore leaves the previous timings and keys unchanged.
					try {
						autoSet1 = (byte[]) cache.get("AutoSet1");
						autoSet2 = (byte[]) cache.get("AutoSet2");
						autoSet3 = (byte[]) cache.get("AutoSet3");
						autoSet4 = (byte[]) cache.get("AutoSet4");
						autoSet5 = (byte[]) cache.get("AutoSet5");
						autoSet6 = (byte[]) cache.get("AutoSet6");
						autoSet7 = (byte[]) cache.get("AutoSet7");
						autoSet8 = (byte[]) cache.get("AutoSet8");
						autoSet9 = (byte[]) cache.get("AutoSet9");
						autoSet10 = (byte[]) cache.get("AutoSet10");

						String s1 = toHex(autoSet1);
						String s2 = toHex(autoSet2);
						String s3 = toHex(autoSet3);
						String s4 = toHex(autoSet4);
						String s5 = toHex(autoSet5);
						String s6 = toHex(autoSet6);
						String s7 = toHex(autoSet7);
						String s8 = toHex(autoSet8);
						String s9 = toHex(autoSet9);
						String s10 = toHex(autoSet10);

						// clear first
						timings.removeAll(timings);
						keys.removeAll(keys);
						// 保存所有key
						for (int i = 1; i < 11; i++) {
							keys.add("AutoSet" + i);
						}
						// Parse every timer data
						if (s1.startsWith("01")) {
							addTiming(s1, "AutoSet1");
							// 删掉AutoSet1,剩下需要设置的key将会保存在keys中
							keys.remove("AutoSet1");
						}
						if (s2.startsWith("01")) {
							addTiming(s2, "AutoSet2");
							keys.remove("AutoSet2");
						}
						if (s3.startsWith("01")) {
							addTiming(s3, "AutoSet3");
							keys.remove("AutoSet3");
						}
						if (s4.startsWith("01")) {
							addTiming(s4, "AutoSet4");
							keys.remove("AutoSet4");
						}
						if (s5.startsWith("01")) {
							addTiming(s5, "AutoSet5");
							keys.remove("AutoSet5");
						}
						if (s6.startsWith("01")) {
							addTiming(s6, "AutoSet6");
							keys.remove("AutoSet6");
						}
						if (s7.startsWith("01")) {
							addTiming(s7, "AutoSet7");
							keys.remove("AutoSet7");
						}
						if (s8.startsWith("01")) {
							addTiming(s8, "AutoSet8");
							keys.remove("AutoSet8");
						}
						if (s9.startsWith("01")) {
							addTiming(s9, "AutoSet9");
							keys.remove("AutoSet9");
						}
						if (s10.startsWith("01")) {
							addTiming(s10, "AutoSet10");
							keys.remove("AutoSet10");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					adapter.notifyDataSetChanged();

					// With all ten slots holding timers there is no free key, so the add button is
					// hidden.
					if (timings.size() == 10) { // 如果空间设置完成，则隐藏加号按钮，导此页面不能添加定时器；反之显示加号按钮
						addImage.setVisibility(View.INVISIBLE);
					} else {
						addImage.setVisibility(View.VISIBLE);
					}
				}
				DialogHelper.dismissDialogs(progressDialog);
				break;
			}
		}
	};

	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
	}

	// ListView Adapter
	class TimingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (timings != null && timings.size() > 0) {
				return timings.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(ListTimingActivity.this, R.layout.item_timing_s72, null);
				holder.timeText = (TextView) view
						.findViewById(R.id.item_start_Timing);
				holder.onoffText = (TextView) view
						.findViewById(R.id.item_onoff_Timing);
				holder.repeatText = (TextView) view
						.findViewById(R.id.item_repeat_Timing);
				holder.toggle = (ToggleButton) view
						.findViewById(R.id.item_timing_tbTimingFlag);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.timeText.setText(timings.get(position).getTime());
			holder.onoffText.setText(timings.get(position).getOnoff());
			holder.repeatText.setText(timings.get(position).getWeeks());
			// Reflects the enable flag, pair 1 of the slot data.
			holder.toggle.setChecked(timings.get(position).getShineng());
			// The listener is set again on each bind, so a recycled row writes to the timer now at
			// this position.
			holder.toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String key = timings.get(position).getKey();
					// toggle boolean
					byte[] exchangeData;
					// Starts from the bytes last reported for this slot in the cache, not from the
					// TimingBean.
					byte[] data = (byte[]) cache.get(key);
					// flag option
					String hexStr = GizWifiManager.bytesToHexString(data);
					StringBuilder sb = new StringBuilder(hexStr);
					// A ToggleButton has already flipped its checked state when onClick runs, so
					// this reads the new state.
					if (holder.toggle.isChecked()) {
						// Characters 2 to 4 of the hex string are pair 1, the enable flag. For
						// example, "010008300301" becomes "010108300301" when the toggle is
						// checked.
						sb.replace(2, 4, "01");
					} else {
						sb.replace(2, 4, "00");
					}
					exchangeData = HexUtil.hexToBytes(sb.toString());
					// publish data
					gizManager.sendCommand(device,
							key, exchangeData);
				}
			});
			return view;
		}

		class ViewHolder {
			public TextView timeText;
			public TextView onoffText;
			public TextView repeatText;
			public ToggleButton toggle;
		}
	}
}
