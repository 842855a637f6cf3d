/*
 * Lists the device's four timer slots, stored under data points AutoArm1 to AutoArm4, and lets the
 * user add, edit or clear them. onResume polls the device status several times with a timeout,
 * onDeviceDataReceived copies matching data into cache, and the handler parses each slot through
 * loadEntry. Parsing keeps three lists in step: entities for display, keys holding each shown
 * entity's data point at the same index, and pendingKeys holding the slots found unused. Editing
 * and adding open SetTimeActivity with type 1 and a slot key, and clearing writes zeros to the
 * selected key.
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
import com.selbenix.moudle.k5.adapter.ClockListAdapter;
import com.selbenix.moudle.k5.entity.TimeEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingBCFActivity extends BaseActivity implements View.OnClickListener 
{
	private GizWifiDevice device;
	private ClockListAdapter adapter;
	private ArrayList<TimeEntity> entities = new ArrayList<TimeEntity>();
	/**
	 * Data point name for each entry in entities at the same index; loadEntry appends to both
	 * together, so a list position maps straight to its key.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Slots left unused after the last parse, in AutoArm1 to AutoArm4 order; it stays empty until
	 * the first data arrives, so adding before then shows the limit message.
	 */
	private ArrayList<String> pendingKeys = new ArrayList<String>();
	private ProgressDialog progressDialog;
	private Dialog confirmDialog;
	/**
	 * selectedPosition is set on long click before the delete dialog opens and read when it is
	 * confirmed; timingType selects the decoding branch in loadEntry.
	 */
	private int selectedPosition,timingType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(getString(R.string.timing_wp6));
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
		// A timingType of 2 uses the BCD-style decoding in loadEntry; K5 and W20, its callers, both
		// pass 2. Any other value, including the default 1, would decode hour and minute as hex.
		timingType = intent.getIntExtra("timingType", 1);
		device.setListener(deviceListener);
		
		confirmDialog = DialogHelper.showConfirmDialog(TimingBCFActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writing "000000" zeroes hour, minute and week, so a later read finds an all-zero
				// week and loadEntry skips the slot as unused.
				gizManager.sendCommand(device, keys.get(selectedPosition), HexUtil.hexToBytes("000000"));
			}
		});		
		
		ListView lv = (ListView)findViewById(R.id.lv_list);
		adapter = new ClockListAdapter(TimingBCFActivity.this,entities);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stored before showing the dialog because the confirm callback has only this
				// field to know which key to clear.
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
				Intent intent = new Intent(TimingBCFActivity.this,SetTimeActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("hour", entity.getHour());
				intent.putExtra("minute", entity.getMinute());
				intent.putExtra("week", entity.getWeek());
				intent.putExtra("currentDevice", device);
				// The key at the same position as the tapped entity, so SetTimeActivity overwrites
				// that same slot.
				intent.putExtra("key", keys.get(position));
				startActivity(intent);		
			}			
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		
		ivAdd.setOnClickListener(this);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Requests status at once and again after 2, 4 and 7 seconds, giving up after 10 seconds;
		// the first RECEIVE_DATA with data cancels the rest. This runs on every return from
		// SetTimeActivity, so the list refreshes after each edit.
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
		// Removing every pending message stops delayed polls and the timeout from firing after the
		// screen is gone.
		DialogHelper.dismissDialogs(progressDialog,confirmDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){ 
		case R.id.iv_add:	
			// When all four slots are in use, or no data has arrived yet, pendingKeys is empty and
			// adding is refused.
			if (pendingKeys.size() <= 0)
			{
				Toast.makeText(this, getString(R.string.group_limit_4), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(TimingBCFActivity.this, SetTimeActivity.class);
			
			intent.putExtra("type", 1);
			intent.putExtra("hour", "");
			intent.putExtra("minute", "");
			// New slots start with an empty time, which keeps the picker's default, action bit 0
			// and all seven days ticked.
			intent.putExtra("week", "01111111");
			intent.putExtra("currentDevice", device);
			// The first free slot is taken out locally, so a second add before the next refresh
			// gets the next free slot.
			intent.putExtra("key", pendingKeys.remove(0));

			startActivity(intent);
			break;
		}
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
		public void handleMessage(Message message) {
			// Every message sent to this handler uses an enum ordinal as what, so the index stays
			// within values().
			Handler_key key = Handler_key.values()[message.what];
			switch(key){
			case GET_STATUS:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				} 
				break;
			case RECEIVE_DATA:
				// The progress dialog closes on any data message, even when cache is empty and
				// nothing is parsed.
				DialogHelper.dismissDialogs(progressDialog);
				if (cache != null && cache.size() > 0) {
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					handler.removeMessages(Handler_key.TIMEOUT.ordinal());
					
					try {
					    String data1,data2,data3,data4;
					    
					    // All three lists are rebuilt from scratch; pendingKeys starts with all
					    // four slots and loadEntry removes each one found in use.
					    entities.clear();
					    keys.clear();
					    pendingKeys.clear();
					    
					    pendingKeys.add("AutoArm1");
					    pendingKeys.add("AutoArm2");
					    pendingKeys.add("AutoArm3");
					    pendingKeys.add("AutoArm4");
					    
					    // Any exception in these reads, such as a value too short for loadEntry's
					    // substrings, jumps to the catch and skips adapter.setData for this
					    // update.
					    data1 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoArm1")).trim();
					    loadEntry(data1,"AutoArm1");
					    
						data2 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoArm2")).trim();
						loadEntry(data2,"AutoArm2");

						data3 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoArm3")).trim();
						loadEntry(data3,"AutoArm3");

						data4 = GizWifiManager.bytesToHexString((byte[])cache.get("AutoArm4")).trim();
						loadEntry(data4,"AutoArm4");
						
						adapter.setData(entities);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(TimingBCFActivity.this, R.string.no_data_response);
				break;
			}
		};
	};
	
	/**
	 * Decodes one slot from its hex text: characters 0 to 2 are the hour, 2 to 4 the minute and 4
	 * to 6 the week byte, the order SetTimeActivity writes with type 1. A used slot is appended to
	 * entities and keys and dropped from pendingKeys, so it can no longer be picked for adding.
	 */
	private void loadEntry(String data,String key) {
        if(timingType == 2) {
            // an all-zero week (with either action bit) marks an unused slot
            String weekData = HexUtil.hexToBinaryText(data.substring(4, 6));
            if (weekData.equals("00000000") || weekData.equals("10000000")) {
                return;
            }
            TimeEntity entity = new TimeEntity();
            // The stored characters are the decimal digits SetTimeActivity wrote, so text starting
            // "0705" gives the hour from "07" and the minute from "05", each passed through
            // padHex.
            entity.setHour(HexUtil.padHex(data.substring(0, 2)));
            entity.setMinute(HexUtil.padHex(data.substring(2, 4)));
            entity.setWeek(HexUtil.hexToBinaryText(data.substring(4, 6)));
            entities.add(entity);
            keys.add(key);
            pendingKeys.remove(key);
        }else{
            TimeEntity entity = new TimeEntity();
            // No caller takes this branch. It reads the byte as a hex number, so 0x10 shows as 16.
            entity.setHour(HexUtil.hexToDecimalText(data.substring(0, 2)));
            entity.setMinute(HexUtil.hexToDecimalText(data.substring(2, 4)));
            entity.setWeek(HexUtil.hexToBinaryText(data.substring(4, 6)));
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
