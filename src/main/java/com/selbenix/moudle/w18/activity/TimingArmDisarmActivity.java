/*
 * Shows up to two timed schedules stored on a Gizwits device under the keys AutoArm1 and AutoArm2,
 * and lets the user add, open or delete them. Each onResume calls requestStatus, which asks for
 * device status twice and arms a ten-second timeout. onDeviceDataReceived copies a matching report
 * into the inherited cache and posts RECEIVED. That handler then rebuilds timingBeans, beanKeys
 * and pendingKeys and refreshes the adapter. Tapping a row or the add button opens
 * SetTimingDisarmActivity with the slot key, while a swipe delete writes the empty-slot value
 * straight to that key.
 */
package com.selbenix.moudle.w18.activity;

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
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenu;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuCreator;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuItem;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView;
import com.selbenix.moudle.w18.bean.TimingDisarmBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TimingArmDisarmActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backButton, addButton;
	private SwipeMenuListView listView;
	private TimingListAdapter adapter;
	private ProgressDialog progressDialog;
	private GizWifiDevice device;

	
	/**
	 * Maps each bean in timingBeans to the device key it was parsed from; the bean class keeps
	 * default equals, so lookups match by identity.
	 */
	HashMap<Object, String> beanKeys = new HashMap<Object, String>();
	/**
	 * Device keys that held no schedule in the last report; the add button takes the first one.
	 */
	private ArrayList<String> pendingKeys = new ArrayList<String>();
	/**
	 * Parsed schedules in display order; list positions index straight into this list.
	 */
	private List<TimingDisarmBean> timingBeans = new ArrayList<TimingDisarmBean>();

	/**
	 * Message what values are these ordinals, and handleMessage turns them back with values(), so
	 * any other what value would throw.
	 */
	private enum handler_key {RECEIVED,GET_STATUE_TIMEOUT,GET_STATUE}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_w18);
		device = this.getIntent().getParcelableExtra("GizWifiDevice");		
		initViews();
		initListeners();
	}

	/**
	 * 获取组件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.timing_disarm));
		addButton = (ImageView) findViewById(R.id.iv_add);

		listView = (SwipeMenuListView) findViewById(R.id.lv_alarmnum);
		SwipeMenuCreator creator = new SwipeMenuCreator() {			
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));				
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
		// Deleting writes to the row's key the five bytes that RECEIVED treats as an unused slot;
		// the row stays until a later device report rebuilds the list.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				String	command = getKeyAt(position);	
				byte[] status =HexUtil.hexToBytes("FFFFFFFF00");
				gizManager.sendCommand(device, command, status);
			}
		});	
	}

	/**
	 * 注册事件
	 */
	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent it = new Intent(TimingArmDisarmActivity.this,
						SetTimingDisarmActivity.class);
				// Passes the slot key and the current bean so the editor can show and rewrite that
				// schedule.
				it.putExtra("jsonkey", getKeyAt(position));
				it.putExtra("bean", timingBeans.get(position));
				it.putExtra("GizWifiDevice", device);
				TimingArmDisarmActivity.this.startActivity(it);
			}
		});

		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);				
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,ConcurrentHashMap<String, Object> map) {
		// Reports from other devices and empty maps are ignored; the copy in cache is handed to
		// the handler so the list is rebuilt there rather than in the callback.
		if (!map.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			
			cache.clear();
			cache.putAll(map);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every return to the screen, so the list is reloaded after the editor closes.
		requestStatus();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				try {
					if(cache==null||cache.size()<=0){
						return;
					}
					// Only reached with data, so the timeout toast is cancelled; an empty cache
					// leaves the timeout pending.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					timingBeans.clear();
					beanKeys.clear();
					pendingKeys.clear();
	
					// Both keys start as free, and addScheduleFromStatus removes each one that
					// holds a schedule, so afterwards pendingKeys holds only unused slots.
					// Example: AutoArm1 set and AutoArm2 equal to the empty value gives one bean
					// and pendingKeys [AutoArm2].
					pendingKeys.add("AutoArm1");
					pendingKeys.add("AutoArm2");
					
					String status1 = HexUtil.bytesToHex((byte[])cache.get("AutoArm1"));
					String status2 = HexUtil.bytesToHex((byte[])cache.get("AutoArm2"));
					// This comparison and the later split on spaces rely on bytesToHex producing
					// space-separated pairs.
					if (!status1.trim().equals("FF FF FF FF 00")) {
						addScheduleFromStatus("AutoArm1", status1.split(" "));
					}
					if (!status2.trim().equals("FF FF FF FF 00")) {
						addScheduleFromStatus("AutoArm2", status2.split(" "));
					}

					if (adapter == null) {
						adapter = new TimingListAdapter();
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUE:
				if (device != null)
					gizManager.requestDeviceStatus(device);
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(TimingArmDisarmActivity.this,R.string.no_data_response);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.iv_add:
			// 判断布放时间段最多为两段
			if (timingBeans.size() >= 2) {
				Toast.makeText(this, getString(R.string.two_group_limit), Toast.LENGTH_SHORT).show();
				return;
			}
			if (pendingKeys.isEmpty()) {
				return;
			}

			// 跳转到详细设置界面
			Intent it = new Intent(this, SetTimingDisarmActivity.class);

			// Position timingBeans.size() makes getKeyAt hand out a free key; no bean extra is
			// sent for a new schedule.
			it.putExtra("jsonkey", getKeyAt(timingBeans.size()));
			it.putExtra("GizWifiDevice", device);

			startActivity(it);
			break;
		}
	}
	
	private int dpToPx(int dp) {
		// Example: 90 dp at a density of 2.0 gives 180 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, getResources().getDisplayMetrics());
	}
	
	private void requestStatus(){
	 	device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(this, progressDialog);		
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		// A second status request follows after two seconds; the timeout after ten seconds shows a
		// toast unless RECEIVED removes it first.
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2 * 1000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);		
	}

	private String getKeyAt(int position) {
		// A position one past the last bean means a new schedule. The first free key is removed
		// from pendingKeys, so a repeated add before the next refresh takes the second key. With
		// the list empty (no report yet, or both keys taken) onClick does not get here.
		if (position == timingBeans.size()) {
			return pendingKeys.remove(0);
		} else {
			return beanKeys.get(timingBeans.get(position));
		}
	}
	/**
	 * The first four fields are kept as the hex text the device sent, and rows show them joined as
	 * hour:minute. The fifth field's bit string loses its first character, and the rest is walked
	 * from last to first, naming each set position. Example: if the rest were 0000011, i=6 then
	 * i=5 add R.string.one then R.string.two. This is called only after RECEIVED refills
	 * pendingKeys, so indexOf finds the key.
	 */
	public void addScheduleFromStatus(String command, String[] status) {
		TimingDisarmBean bean = new TimingDisarmBean();
		bean.setStartHour(status[0]);
		bean.setStartMinute(status[1]);
		bean.setEndtHour(status[2]);
		bean.setEndMinute(status[3]);
		String xingqi = HexUtil.hexStringToBits(status[4]).substring(1);
		bean.setXingqi(xingqi);

		// 按位拼接重复的星期
		StringBuffer repeatDays = new StringBuffer();
		for (int i = xingqi.length() - 1; i >= 0; i--) {
			if ("1".equals("" + xingqi.charAt(i))) {
				repeatDays.append(getWeekdayName(i)).append(" ");
			}
		}
		if (StringUtil.isEmpty(repeatDays.toString().trim())) {
			repeatDays.append(getString(R.string.no_repeat));
		}
		bean.setRepeateDays(repeatDays.toString());
		timingBeans.add(bean);
		beanKeys.put(bean, command);
		pendingKeys.remove(pendingKeys.indexOf(command));

	}

	/**
	 * Maps bit index 0 to R.string.seven, up to index 6 to R.string.one; any other index yields an
	 * empty string.
	 */
	public String getWeekdayName(int i) {
		String day = "";
		switch (i) {
		case 0:
			day = getResources().getString(R.string.seven);
			break;
		case 1:
			day = getResources().getString(R.string.six);
			break;
		case 2:
			day = getResources().getString(R.string.five);
			break;
		case 3:
			day = getResources().getString(R.string.four);
			break;
		case 4:
			day = getResources().getString(R.string.three);
			break;
		case 5:
			day = getResources().getString(R.string.two);
			break;
		case 6:
			day = getResources().getString(R.string.one);
			break;
		}
		return day;
	}

	class TimingListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (timingBeans != null) {
				return timingBeans.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list instead of throwing.
			if (timingBeans != null && timingBeans.size() > 0) {
				return timingBeans.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int positon, View convertView, ViewGroup parent) {

			TimingItemHolder h;
			View view;
			TimingDisarmBean bean = timingBeans.get(positon);
			// Reuses the row view and its holder when the list recycles one, so findViewById runs
			// only once per inflated row.
			if (convertView == null) {
				h = new TimingItemHolder();
				view = View.inflate(TimingArmDisarmActivity.this,R.layout.activity_timingdisarm_lv_item, null);
				h.armTimeView = (TextView) view.findViewById(R.id.item_arm_Time);
				h.disarmTimeView = (TextView) view.findViewById(R.id.item_disarm_Time);
				h.repeatDaysView = (TextView) view.findViewById(R.id.item_repeat_weeks);
				view.setTag(h);
			} else {
				view = convertView;
				h = (TimingItemHolder) view.getTag();
			}
			// 赋值
			h.armTimeView.setText(bean.getStartHour() + ":" + bean.getStartMinute());
			h.disarmTimeView.setText(bean.getEndtHour() + ":" + bean.getEndMinute());
			h.repeatDaysView.setText(bean.getRepeateDays());

			return view;
		}

		class TimingItemHolder {
			public TextView armTimeView;
			public TextView disarmTimeView;
			public TextView repeatDaysView;
		}
	}

}
