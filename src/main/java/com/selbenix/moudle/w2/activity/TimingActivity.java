/*
 * Lists the four timer slots AutoSwitch1 to AutoSwitch4 of one device in a swipe list.
 * refreshStatus subscribes to the device and queues status polls and a timeout.
 * onDeviceDataReceived fills the shared cache with this device's data and posts RECEIVED. There,
 * each slot's byte array is turned into hex fields, parsed by addTiming into a TimingBean and
 * shown by TimingAdapter. Swiping a row offers a delete that writes a fixed value to that slot,
 * and tapping a row opens SetTimingActivity with the slot key, its bean and the device.
 */
package com.selbenix.moudle.w2.activity;

import android.annotation.SuppressLint;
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

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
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

public class TimingActivity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog progressDialog;
	/**
	 * Rebuilt in slot order on each update, so row i belongs to AutoSwitch i+1.
	 */
	private List<TimingBean> timingBeans = new ArrayList<TimingBean>();
	private TimingAdapter adapter;
	private GizWifiDevice device;
	private SwipeMenuListView menuListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timingw2);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		initListeners();

		// progressDialog is created in initListeners, which must run first.
		DialogHelper.showDialogIfNeeded(this, progressDialog);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog);
	}
	
	/**
	 * Converts dp to whole pixels for this screen: at density 2.0, 90 dp gives 180 px, with any
	 * fraction dropped by the int cast.
	 */
	private int toPixels(int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void initViews() {
		
		// Gives this screen a fresh cache map before any device data can arrive.
		cache = new ConcurrentHashMap<String, Object>();
		
		menuListView = (SwipeMenuListView) findViewById(R.id.timingw2_list);
		ImageView backView = (ImageView) findViewById(R.id.timingw2_ivBack);
		backView.setOnClickListener(this);
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(toPixels(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		// set creator
		menuListView.setMenuCreator(creator);

		// step 2. listener item click event
		menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The row position picks the slot key, e.g. row 1 targets AutoSwitch2.
				String autoSet = getAutoSwitchKey(position);
				JSONObject jsonObject = new JSONObject();
				try {
					// The slot is overwritten with the fixed hex text FFFF0000, turned into bytes
					// and passed through ByteEncoder.encode. The list is not changed here and only
					// redraws when the next device update arrives.
					jsonObject.put(autoSet, ByteEncoder.encode(HexUtil.hexToBytes("FFFF0000")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				gizManager.sendRawJsonCommand(device, jsonObject);
			}
		});

	}
	
	
	private void initListeners() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent intent = new Intent(TimingActivity.this, SetTimingActivity.class);
				// SetTimingActivity receives the slot key, the row's bean cast to Serializable,
				// and the device under these extra names.
				intent.putExtra("autoset", getAutoSwitchKey(position));
				intent.putExtra("alarmnumbean", (Serializable)timingBeans.get(position));
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
				
			}
		});
		// Created here, before onCreate shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.timingw2_ivBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshStatus();
	}
	
	/**
	 * Sent as ordinals and read back through values()[msg.what], so the two must stay in step.
	 */
	private enum handler_key {

		RECEIVED,
		
		GET_STATUE,
		
		GET_STATUE_TIMEOUT
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				
				try {

					if (cache != null && cache.size() > 0) {
						// Polls and the timeout are cancelled as soon as any non-empty update
						// arrives, before parsing, so a parse failure does not keep polling.
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
				    	handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
						timingBeans.clear();
						// Each slot value is cast to a byte array; its hex text is split on
						// spaces, and addTiming reads fields 0 to 3 of the result.
						String alarmstr1 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch1"));
						String alarmstr2 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch2"));
						String alarmstr3 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch3"));
						String alarmstr4 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch4"));
						
						String[] alarm1 = alarmstr1.split(" ");
						String[] alarm2 = alarmstr2.split(" ");
						String[] alarm3 = alarmstr3.split(" ");
						String[] alarm4 = alarmstr4.split(" ");
						addTiming(alarm1);
						addTiming(alarm2);
						addTiming(alarm3);
						addTiming(alarm4);
						// The adapter is created and attached on the first update that gets this
						// far, and is only notified after that.
						if (adapter == null) {
							adapter = new TimingAdapter();
							menuListView.setAdapter(adapter);
						} 
							adapter.notifyDataSetChanged();
						

					}
				} catch (Exception e) {
					e.printStackTrace();
					// The list was cleared before the failure, so the rows shown here are only the
					// slots parsed before it.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				// Dismissed after every update, whether parsing succeeded or not.
				DialogHelper.dismissDialogs(progressDialog);
				break;
			case GET_STATUE:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;

			case GET_STATUE_TIMEOUT:
				// Runs 10 s after a refreshStatus call unless an update removed it first.
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(TimingActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Only non-empty updates whose DID matches this device, ignoring case, replace the cache;
		// the list work is posted to handler.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}
	
	private void refreshStatus() {
    	// Needs a non-null device. Each call adds another set of polls at 0, 2, 5 and 8 s, plus a
    	// 10 s timeout.
    	device.setSubscribe(true);
		device.setListener(deviceListener);
		
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 5000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 8000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }
	

	/**
	 * Field 2 becomes a bit string whose first bit is the on/off flag and whose remaining bits are
	 * weekday flags. Fields 0 and 1 are stored unchanged as hour and minute text. For bits 1
	 * followed by 0000011, the bean gets the on text and weekday flags 0000011.
	 */
	public void addTiming(String[] alarm) {
		TimingBean bean = new TimingBean();
		String bits = HexUtil.hexStringToBits(alarm[2]);
		String xingqiString = bits.substring(1);
		
		bean.setXingqi(xingqiString);
		String bster = bits.substring(0, 1);// first bit: on/off flag, the rest: weekdays
		bean.setHour(alarm[0]);
		bean.setMin(alarm[1]);
		
		if ("0".equals(bster)) {
			bean.setOnoff(getResources().getString(R.string.off));

		} else {
			bean.setOnoff(getResources().getString(R.string.on));
		}
		


		bean.setWeeks((toWeekNames(xingqiString)));

			// Field 3 is parsed as a decimal integer, so "03" becomes "3" and "00" becomes "0",
			// the value for which getView hides the timer details. Text such as "0A" throws
			// NumberFormatException, which the handler's catch absorbs.
			bean.setNum(String.valueOf(Integer.valueOf(alarm[3])));
			timingBeans.add(bean);

	}
	@SuppressLint("ResourceAsColor")
	public String toWeekNames(String weektime) {
		// Reads the flags from the last character back to the first, and each set flag at index i
		// adds getWeekName(i) and a space. For 0000011 that gives the names for R.string.one then
		// R.string.two, followed by a trailing space.
		StringBuilder weels = new StringBuilder();
		for (int i = weektime.length()-1; i >= 0; i--) {
			
			if ("1".equals(weektime.charAt(i) + "")) {
				weels.append(getWeekName(i));
				weels.append(" ");
			}
		}

		
		return weels.toString();

	}
	
	
	/**
	 * Index 0 maps to R.string.seven, down to index 6 for R.string.one, matching toWeekNames
	 * reading the flags right to left; any other index gives an empty string.
	 */
	public String getWeekName(int index) {
		String string = "";
		switch (index) {
		case 0:
			string = getResources().getString(R.string.seven);
			
			break;
		case 1:
			string = getResources().getString(R.string.six);
			
			break;
		case 2:
			string = getResources().getString(R.string.five);
			
			break;
		case 3:
			string = getResources().getString(R.string.four);
			
			break;
		case 4:
			string = getResources().getString(R.string.three);
			
			break;
		case 5:
			string = getResources().getString(R.string.two);
			
			break;
		case 6:
			string = getResources().getString(R.string.one);
			
			break;
		
		default:
			break;
		}
		return string;
	}
	
	/**
	 * Rows 0 to 3 map to AutoSwitch1 to AutoSwitch4; any other index returns null.
	 */
	String getAutoSwitchKey(int index){
		String autoSwitch = null;
		switch (index) {
		case 0:
			autoSwitch = "AutoSwitch1";
			break;
		case 1:
			autoSwitch = "AutoSwitch2";
			break;
		case 2:
			autoSwitch = "AutoSwitch3";
			break;
		case 3:
			autoSwitch = "AutoSwitch4";
			break;

		default:
			break;
		}
		return autoSwitch;
	};

	class TimingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return timingBeans == null ? 0 : timingBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return timingBeans == null ? null : timingBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;

			final TimingBean bean = timingBeans.get(position);

			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(TimingActivity.this, R.layout.item_timing, null);
				// The row layout's flag view is hidden for every row in this list.
				view.findViewById(R.id.timing_tbTimingFlag).setVisibility(View.GONE);
				holder.startText = (TextView) view.findViewById(R.id.item_start_Timing);
				holder.onoffText = (TextView) view.findViewById(R.id.item_onoff_Timing);
				holder.repeatText = (TextView) view.findViewById(R.id.item_repeat_Timing);
				holder.socketNumText = (TextView) view.findViewById(R.id.item_socketnum);
				holder.weekLayout =  (RelativeLayout) view.findViewById(R.id.item_weisz_Timing);
				holder.appointmentLayout = (LinearLayout) view.findViewById(R.id.timing_llAppointment);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();

			}

			// A num of "0" shows weekLayout and hides the timer details. A recycled view keeps its
			// old texts in that case, but they sit in the hidden layout.
			if (bean.getNum().equals("0")) {
				holder.weekLayout.setVisibility(View.VISIBLE);
				holder.appointmentLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.weekLayout.setVisibility(View.INVISIBLE);
				holder.appointmentLayout.setVisibility(View.VISIBLE);
				// Hour and minute are the raw field texts from the hex split, joined with a colon.
				holder.startText.setText(String.format("%s:%s", bean.getHour(), bean.getMin()));
				holder.onoffText.setText(bean.getOnoff());
				holder.repeatText.setText(getResources().getString(R.string.week)+bean.getWeeks());
				holder.socketNumText.setText(String.format(getResources().getString(R.string.no_s_time), bean.getNum()));
			}

			return view;
		}

		class ViewHolder {
			public TextView  startText, onoffText, repeatText,socketNumText;
			public RelativeLayout weekLayout;
			public LinearLayout appointmentLayout;
		}
	}

}
