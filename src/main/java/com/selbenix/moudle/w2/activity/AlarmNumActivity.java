/*
 * Shows the three alarm phone number slots stored on a Gizwits device and lets the user clear or
 * edit each one. On each resume, requestStatus subscribes to the device and queues status requests
 * and a timeout on messageHandler. onDeviceDataReceived copies matching data into the inherited
 * cache and posts RECEIVED. That handler cancels the pending polls, decodes AlarmNum1–3 with
 * parseAlarmNum or parseAlarmNumK7 into phoneNums, and refreshes the adapter. A swipe-delete
 * writes a fixed byte pattern to the slot's key, and tapping a row opens SetAlarmActivity with
 * that slot's bean, key and the device.
 */
package com.selbenix.moudle.w2.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.codec.encoder.ByteEncoder;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenu;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuCreator;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuItem;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNumActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private SwipeMenuListView listView;
	private ProgressDialog progressDialog;
	/**
	 * Filled in slot order by the parse methods, so position 0–2 always corresponds to
	 * AlarmNum1–3; getAlarmKey and both click handlers rely on that mapping.
	 */
	private List<PhoneNumBean> phoneNums = new ArrayList<PhoneNumBean>();
	private GizWifiDevice device;
	private AlarmAdapter adapter;
	/**
	 * Set once in onCreate from the product name and read on every RECEIVED to choose the parser
	 * that ignores the RFID bit.
	 */
	private boolean isK7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		if(device!=null&&device.getProductName().equals("K7")){
			isK7 = true;
		}

		initViews();
		initListeners();

		// Must run after initListeners, because that is where progressDialog is created; before it
		// the field is still null.
		DialogHelper.showDialogIfNeeded(this, progressDialog);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);

		listView = (SwipeMenuListView) findViewById(R.id.lv_alarmnum);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// Converts 90 dp to pixels for the current screen density, for example 180 px at
				// density 2.0.
				deleteItem.setWidth(dpToPx(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only positions 0–2 map to a key; any other position yields null.
				String key = getAlarmKey(position);
				JSONObject object = new JSONObject();
				try {
					// Writes a fixed 36-hex-character (18-byte) pattern, the same length the
					// parsers index up to split[17]. phoneNums is not changed here, so the row
					// only updates when fresh device data arrives through onDeviceDataReceived.
					object.put(key, ByteEncoder.encode(HexUtil.hexToBytes("000000000000000000000000000000000001")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				gizManager.sendCommandsFromJson(device, object);
			}
		});
	}

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlarmNumActivity.this, SetAlarmActivity.class);
				intent.putExtra("alarmnumbean", (Serializable) phoneNums.get(position));
				// The slot's data-point key travels under the "autoswitch" extra so
				// SetAlarmActivity knows which AlarmNum field to write.
				intent.putExtra("autoswitch", getAlarmKey(position));
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
			}
		});
		backButton.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling restarts on every resume, so returning from SetAlarmActivity reloads the edited
		// numbers.
		requestStatus();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and data from other devices (did compared case-insensitively) are ignored;
		// otherwise the whole cache is replaced so the handler sees only the latest snapshot.
		if (dataMap.isEmpty()) {
			return;
		}
		if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		cache.clear();
		cache.putAll(dataMap);
		// Parsing and list updates are handed to messageHandler instead of running inside the SDK
		// callback.
		messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}
	/******************************************************消息处理*****************************************************************/
	private enum handler_key {
		// 接收到数据
		RECEIVED,
		// 请求状态超时
		GET_STATUE_TIMEOUT,
		/**
		 * Constants travel as msg.what by ordinal and are mapped back with values()[msg.what], so
		 * only ordinals of this enum may be posted.
		 */
		GET_STATUE
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogHelper.dismissDialogs(AlarmNumActivity.this.progressDialog);
				try {
					if (cache != null && cache.size() > 0) {

						// Pending polls and the timeout are cancelled before the AlarmNum keys are
						// checked, so even data lacking those keys stops polling.
						messageHandler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
						messageHandler.removeMessages(handler_key.GET_STATUE.ordinal());
						// If any of the three slots is missing, phoneNums and the list are left
						// untouched.
						if (cache.get("AlarmNum1") == null || cache.get("AlarmNum2") == null
								|| cache.get("AlarmNum3") == null) {
							break;
						}
						phoneNums.clear();
						String s1 = HexUtil.bytesToHex((byte[]) cache.get("AlarmNum1"));
						String s2 = HexUtil.bytesToHex((byte[]) cache.get("AlarmNum2"));
						String s3 = HexUtil.bytesToHex((byte[]) cache.get("AlarmNum3"));

						// Each piece is treated as the hex of one byte by the parsers, which index
						// pieces by byte position.
						String[] split1 = s1.split(" ");
						String[] split2 = s2.split(" ");
						String[] split3 = s3.split(" ");

						// Three calls in slot order append rows 0, 1 and 2.
						if (isK7){
							parseAlarmNumK7(split1);
							parseAlarmNumK7(split2);
							parseAlarmNumK7(split3);
						} else{
							parseAlarmNum(split1);
							parseAlarmNum(split2);
							parseAlarmNum(split3);
						}

						// The adapter is attached lazily, so the list stays empty until the first
						// complete data set arrives.
						if (adapter == null) {
							adapter = new AlarmAdapter();
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					// phoneNums was already cleared, so an exception during parsing leaves only
					// the rows added before it, and the adapter is not notified.
					e.printStackTrace();
					break;
				}
				break;

			// Fires only if no RECEIVED removed it within 10 seconds.
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(AlarmNumActivity.this.progressDialog);
				ToastUtil.showShort(AlarmNumActivity.this, R.string.no_data_response);
				break;
			case GET_STATUE:
				if(device != null){
					gizManager.requestDeviceStatus(device);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Example timeline for one call: requests at 0, 2, 5 and 8 s and a timeout at 10 s; data
	 * arriving at 3 s removes the 5 s and 8 s requests and the timeout.
	 */
	private void requestStatus() {

		if (this.device == null) {
			return;
		}

		this.device.setSubscribe(true);
		this.device.setListener(this.deviceListener);
		// 发送获取状态时长10秒
		messageHandler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2 * 1000);
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 5 * 1000);
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 8 * 1000);
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
	}
	/******************************************************消息处理*****************************************************************/

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	class AlarmAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads phoneNums directly, so the list reflects whatever the parsers last appended.
			return phoneNums != null ? phoneNums.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return phoneNums != null ? phoneNums.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhoneNumBean phoneNumBean = phoneNums.get(position);
			AlarmViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new AlarmViewHolder();
				view = View.inflate(AlarmNumActivity.this, R.layout.item_alarmnum, null);

				holder.phoneView = (TextView) view.findViewById(R.id.item_alarm_nums);
				holder.typeView = (TextView) view.findViewById(R.id.item_alarm_type);
				holder.numberView = (TextView) view.findViewById(R.id.item_alarmnum);
				holder.emptyLayout = (RelativeLayout) view.findViewById(R.id.item_weisz_alarm);
				holder.contentLayout = (LinearLayout) view.findViewById(R.id.alarm_llAppointment);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AlarmViewHolder) view.getTag();
			}
			// An empty phone marks an unset slot; INVISIBLE rather than GONE keeps both layouts
			// occupying space so the row height stays fixed.
			if ("".equals(phoneNumBean.getPhone())) {
				holder.emptyLayout.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.emptyLayout.setVisibility(View.INVISIBLE);
				holder.contentLayout.setVisibility(View.VISIBLE);

				holder.phoneView.setText(phoneNumBean.getPhone());
				holder.typeView.setText(phoneNumBean.getType());
				// Row label is the slot number counted from 1, for example position 0 shows the
				// alarm_nums text followed by 1.
				holder.numberView.setText(getResources().getString(R.string.alarm_nums) + (position + 1));
			}

			return view;
		}

		class AlarmViewHolder {
			public TextView typeView;
			public TextView phoneView;
			public TextView numberView;
			public RelativeLayout emptyLayout;
			public LinearLayout contentLayout;
		}
	}

	/**
	 * split holds one hex byte per element and needs at least 18 of them. split[0] is a count of
	 * hex characters, not bytes: for "05", "12", "34", "5F", the joined string "0512345F…" is cut
	 * from 2 to 7, giving "12345". Hex A and B become * and +. A count larger than the data makes
	 * substring throw.
	 */
	public void parseAlarmNum(String[] split) {

		PhoneNumBean phoneNumBean = new PhoneNumBean();
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<split.length; i++){
			sb.append(split[i]);
		}
		String phoneStr = sb.substring(2, Integer.parseInt(split[0], 16)+2).replace('A', '*').replace('B', '+');
		phoneNumBean.setPhone(phoneStr);

		String valueStr = split[17];
		// Only the last byte carries the alarm-type flags; bits are read from the right end of
		// this bit string, which must hold at least four characters.
		String alarmType = HexUtil.hexStringToBits(valueStr);

		StringBuilder typeString = new StringBuilder();
		// bits counted from the right: 0 phone, 1 SMS, 2 RFID, 3 CID
		if ("1".equals(alarmType.substring(alarmType.length() - 4, alarmType.length() - 3))){
			typeString.append(getResources().getString(R.string.alarm_cid));
		}else{
			// The nested branches list whichever of phone, SMS and RFID are set, in that order,
			// joined by a full-width comma. For example, bits ending 0101 give phone, RFID, and
			// bits ending 0000 leave the list empty.
			if ("1".equals(alarmType.substring(alarmType.length() - 1, alarmType.length()))) {
				typeString.append(getResources().getString(R.string.alarm_phone));
				if ("1".equals(alarmType.substring(alarmType.length() - 2, alarmType.length() - 1))) {
					typeString.append("，");
					typeString.append(getResources().getString(R.string.alarm_sms));
					if ("1".equals(alarmType.substring(alarmType.length() - 3, alarmType.length() - 2))) {
						typeString.append("，");
						typeString.append(getResources().getString(R.string.alarm_rfid));
					}
				} else {
					if ("0".equals(alarmType.substring(alarmType.length() - 2, alarmType.length() - 1))) {
						if ("1".equals(alarmType.substring(alarmType.length() - 3, alarmType.length() - 2))) {
							typeString.append("，");
							typeString.append(getResources().getString(R.string.alarm_rfid));
						}
					}
				}
			} else {
				if("0".equals(alarmType.substring(alarmType.length() - 1, alarmType.length()))){
					if("1".equals(alarmType.substring(alarmType.length() - 2, alarmType.length() - 1))){
						typeString.append(getResources().getString(R.string.alarm_sms));
						if ("1".equals(alarmType.substring(alarmType.length() - 3, alarmType.length() - 2))) {
							typeString.append("，");
							typeString.append(getResources().getString(R.string.alarm_rfid));
						}
					}else{
						if("0".equals(alarmType.substring(alarmType.length() - 2, alarmType.length() - 1))){
							if ("1".equals(alarmType.substring(alarmType.length() - 3, alarmType.length() - 2))) {
								typeString.append(getResources().getString(R.string.alarm_rfid));
							}
						}
					}
				}
			}
		}

		// With no flags set, the type text ends right after the label and colon.
		phoneNumBean.setType(getResources().getString(R.string.alarm_types) + "：" + typeString.toString());
		phoneNums.add(phoneNumBean);
	}

	/**
	 * Decodes the phone number exactly like parseAlarmNum, but the flags only offer CID, phone and
	 * SMS, so bit 2 is never read.
	 */
	public void parseAlarmNumK7(String[] split) {

		PhoneNumBean phoneNumBean = new PhoneNumBean();
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<split.length; i++){
			sb.append(split[i]);
		}
		String phoneStr = sb.substring(2, Integer.parseInt(split[0], 16)+2).replace('A', '*').replace('B', '+');
		phoneNumBean.setPhone(phoneStr);

		String valueStr = split[17];
		String alarmType = HexUtil.hexStringToBits(valueStr);

		StringBuilder typeString = new StringBuilder();
		// bits counted from the right: 0 phone, 1 SMS, 3 CID (no RFID on K7)
		if ("1".equals(alarmType.substring(alarmType.length() - 4, alarmType.length() - 3))){
			typeString.append(getResources().getString(R.string.alarm_cid));
		}else{
			if("1".equals(alarmType.substring(alarmType.length() - 1, alarmType.length()))){
				typeString.append(getResources().getString(R.string.alarm_phone));
				if("1".equals(alarmType.substring(alarmType.length() - 2, alarmType.length() - 1))){
					typeString.append("，");
					typeString.append(getResources().getString(R.string.alarm_sms));
				}
			} else {
				if("0".equals(alarmType.substring(alarmType.length() - 1, alarmType.length()))){
					if("1".equals(alarmType.substring(alarmType.length() - 2, alarmType.length() - 1))){
						typeString.append(getResources().getString(R.string.alarm_sms));
					}
				}
			}
		}

		phoneNumBean.setType(getResources().getString(R.string.alarm_types) + "：" + typeString.toString());
		phoneNums.add(phoneNumBean);
	}

	/**
	 * Inverse of the slot order used by the parsers; any position other than 0–2 returns null.
	 */
	String getAlarmKey(int position) {
		String key = null;
		switch (position) {
		case 0:
			key = "AlarmNum1";
			break;
		case 1:
			key = "AlarmNum2";
			break;
		case 2:
			key = "AlarmNum3";
			break;
		}
		return key;
	}
}
