/*
 * Lists the device's four socket timer slots, data points AutoSwitch1 to AutoSwitch4, and lets the
 * user add, edit or clear them. onResume polls the status with retries and a timeout,
 * onDeviceDataReceived stores matching data in cache, and the handler parses each slot with
 * loadEntry. entities and keys are filled in step so a list position maps to its data point, and
 * pendingKeys keeps the slots that read as unused. Edits and additions open SetTimeActivity with
 * type 0, which also sends a socket number, and clearing writes four zero bytes to the selected
 * key.
 */
package com.selbenix.moudle.k5.device;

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
import com.selbenix.moudle.k5.adapter.SocketClockListAdapter;
import com.selbenix.moudle.k5.entity.TimeEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingSwitchActivity extends BaseActivity implements View.OnClickListener 
{ 
	private GizWifiDevice device;
	private SocketClockListAdapter adapter;
	private ArrayList<TimeEntity> entities = new ArrayList<TimeEntity>();
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Unused slots from the last parse; it stays empty until data arrives, and each add takes out
	 * the first one.
	 */
	private ArrayList<String> pendingKeys = new ArrayList<String>();
	private ProgressDialog progressDialog;
	private Dialog confirmDialog;
	/**
	 * Set on long click before the delete dialog opens; the confirm callback reads it to pick the
	 * key.
	 */
	private int selectedPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);

		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(getString(R.string.timing_switch));
		ImageView ivAdd = (ImageView) findViewById(R.id.iv_add);

		
		ImageView ivCancel = (ImageView)findViewById(R.id.ivBack);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		if (intent == null)	{ 
			return;
		}
		device = intent.getParcelableExtra("currentDevice");
		device.setListener(deviceListener);
		
		ListView lv = (ListView) findViewById(R.id.lv_list);
		adapter = new SocketClockListAdapter(this, entities);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectedPosition = position;
				if(confirmDialog != null && confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}			
				confirmDialog.show();
				return true;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TimeEntity entity = entities.get(position);
				Intent intent = new Intent(TimingSwitchActivity.this,SetTimeActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("hour", entity.getHour());
				intent.putExtra("minute", entity.getMinute());
				intent.putExtra("week", entity.getWeek());
				// The two-character socket text kept by loadEntry, such as "03", which
				// SetTimeActivity parses into its picker.
				intent.putExtra("socketNum", entity.getSocketNum());
				intent.putExtra("currentDevice", device);
				intent.putExtra("key", keys.get(position));
				startActivity(intent);	
			}	
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		// Touching outside does not close the dialog; it closes on a data message or on the 10
		// second timeout.
		progressDialog.setCanceledOnTouchOutside(false);
		
		confirmDialog = DialogHelper.showConfirmDialog(TimingSwitchActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Four zero bytes clear hour, minute, week and socket; the zero socket byte is
				// what loadEntry reads as an unused slot.
				gizManager.sendCommand(device, keys.get(selectedPosition), HexUtil.hexToBytes("00000000"));
			}
		});		
		
		ivAdd.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		progressDialog.show();
		// Polls now and after 2, 4 and 7 seconds, with a timeout at 10 seconds; the first
		// RECEIVE_DATA with data removes the remaining polls and the timeout.
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}
	
	@Override
	
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog,confirmDialog);
		// Removing every pending message stops delayed polls and the timeout from firing after the
		// screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		// No id check is made because only the add icon is given this listener; with no free slot,
		// or before any data has arrived, the limit message is shown.
		if (pendingKeys.size() == 0){
			Toast.makeText(this, getString(R.string.group_limit_4), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, SetTimeActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("hour", "");
		intent.putExtra("minute", "");
		// A new slot defaults to action bit 0, all days ticked, socket 1 and the picker's own
		// time.
		intent.putExtra("week", "01111111");
		intent.putExtra("socketNum", "1");
		intent.putExtra("currentDevice", device);
		intent.putExtra("key", pendingKeys.remove(0));
		startActivity(intent);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Only non-empty updates for the same device id, compared ignoring case, replace the
		// cache; parsing happens later on the handler.
		if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);

			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) 
		{ 
			// Every message sent to this handler uses an enum ordinal as what, so the index stays
			// within values().
			Handler_key key = Handler_key.values()[message.what];
			switch(key){
			case GET_STATUS:
				if (device!= null) {
					gizManager.requestDeviceStatus(device);
				} 
				break;
			case RECEIVE_DATA:
				DialogHelper.dismissDialogs(progressDialog);
				if (cache != null && cache.size() > 0) {
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					handler.removeMessages(Handler_key.TIMEOUT.ordinal());
					
					try {
					    String data1,data2,data3,data4;
					    
					    entities.clear();
					    keys.clear();
					    // Each parse starts with all four slots free; loadEntry removes the ones
					    // that hold a socket number.
					    pendingKeys.clear();
					    
					    pendingKeys.add("AutoSwitch1");
					    pendingKeys.add("AutoSwitch2");
					    pendingKeys.add("AutoSwitch3");
					    pendingKeys.add("AutoSwitch4");
					    
					    data1 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoSwitch1")).trim();
					    loadEntry(data1,"AutoSwitch1");
					    
						data2 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoSwitch2")).trim();
						loadEntry(data2,"AutoSwitch2");

						data3 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoSwitch3")).trim();
						loadEntry(data3,"AutoSwitch3");

						data4 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoSwitch4")).trim();
						loadEntry(data4,"AutoSwitch4");
						
						// Skipped when any slot throws, for example on a hex value shorter than
						// eight characters.
						adapter.setData(entities);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(TimingSwitchActivity.this, R.string.no_data_response);
				break;
			}
		};
	};
	
	/**
	 * Slot layout is hour, minute, week byte and socket byte, two hex characters each, in the
	 * order SetTimeActivity writes with type 0. Hour, minute and socket are kept as the raw
	 * characters, which are the decimal digits written, so text starting "0705" and ending "03"
	 * gives hour "07", minute "05" and socket "03".
	 */
	private void loadEntry(String data,String key) {
		
		// socket number "00" marks an unused slot
		if (!data.substring(6, 8).equals("00")) {
			TimeEntity entity = new TimeEntity();
			entity.setHour(data.substring(0, 2));
			entity.setMinute(data.substring(2, 4));
			entity.setWeek(HexUtil.hexToBinaryText(data.substring(4, 6)));
			entity.setSocketNum(data.substring(6, 8));
			entities.add(entity);
			keys.add(key);
			pendingKeys.remove(key);
		}
	}
	
	/**
	 * Message kinds for handler, sent as their ordinal in Message.what.
	 */
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}
}
