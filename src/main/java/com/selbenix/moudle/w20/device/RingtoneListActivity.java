/*
 * Shows the alarm ringtone choices for a device, marks the current one, and lets the user preview
 * a choice and write it back to the device. The current value arrives as a hex string in the
 * intent. With position -1 the whole string is the index; otherwise the index is the single hex
 * digit at that offset. Picking a new row sends a two-digit hex value and sets waitingResult. The
 * next report for this device then goes from onDeviceDataReceived into cache, a RECEIVED message
 * reaches the handler, and the handler shows success or failure and moves the checkmark. Row 0
 * previews the system default notification sound; other rows play through
 * MyApplication.soundPlayer.
 */
package com.selbenix.moudle.w20.device;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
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

import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class RingtoneListActivity extends BaseActivity implements View.OnClickListener {
	private GizWifiDevice device;
	private Ringtone ringtone;// 响铃声
	private String dataPoint;
	private String data;
	private int position;
	private String[] ringtoneNames;
	private int selectedIndex;
	/**
	 * waitingResult is set by a tap that sends a command and cleared by the next RECEIVED; playing
	 * records whether the preview for the selected row is sounding, so a second tap on that row
	 * stops it.
	 */
	private boolean waitingResult,playing;
	private RingtoneAdapter adapter;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message.what carries a handler_key ordinal, so the enum order decides which case
			// runs.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				ToastUtil.showShort(RingtoneListActivity.this, R.string.no_data_response);
				break;
			case RECEIVED:
				if (cache == null || cache.size() <= 0) {
					return;
				}
				try {
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					// The hex text is read the same way as in onCreate: if the bytes give "25",
					// position 0 yields 2, position 1 yields 5, and position -1 yields 37.
					String data = HexUtil.bytesToHex((byte[]) cache.get(dataPoint)).trim();
					int index;
					if(position == -1){
						index = Integer.parseInt(data, 16);
					}else{
						index = Integer.parseInt(data.substring(position, position + 1), 16);
					}
					// Only the first report after a send is treated as the answer to it; later
					// reports just refresh the selection.
					if(waitingResult){
						waitingResult = false;
						if(index == selectedIndex){
							//修改成功
							ToastUtil.showShort(RingtoneListActivity.this, getString(R.string.modify_success));
						}else{
							ToastUtil.showShort(RingtoneListActivity.this, getString(R.string.modify_failed));
						}
					}
					// The device's value always overrides the locally chosen row, so a rejected
					// change moves the checkmark back.
					selectedIndex = index;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtonelist_w20);
		Intent intent = getIntent();
		if (intent == null) return;
		device = intent.getParcelableExtra("currentDevice");
		dataPoint = intent.getStringExtra("dataPoint");
		data = intent.getStringExtra("data");
		// A missing extra defaults to offset 0, the first digit.
		position = intent.getIntExtra("position", 0);
		// The whole-value form offers seven sounds; the one-digit form offers ten, one for each
		// decimal digit 0 to 9.
		if(position == -1){
			selectedIndex = Integer.parseInt(data, 16);
			ringtoneNames = new String[] { 
					getString(R.string.alarm_ringtone0_w20),
					getString(R.string.alarm_ringtone1_w20),
					getString(R.string.alarm_ringtone2_w20),
					getString(R.string.alarm_ringtone3_w20),
					getString(R.string.alarm_ringtone4_w20),
					getString(R.string.alarm_ringtone5_w20),
					getString(R.string.alarm_ringtone6_w20)
			};
		}else{
			selectedIndex = Integer.parseInt(data.substring(position, position + 1), 16);
			ringtoneNames = new String[] { 
					getString(R.string.alarm_ringtone0_w20),
					getString(R.string.alarm_ringtone1_w20),
					getString(R.string.alarm_ringtone2_w20),
					getString(R.string.alarm_ringtone3_w20),
					getString(R.string.alarm_ringtone4_w20),
					getString(R.string.alarm_ringtone5_w20),
					getString(R.string.alarm_ringtone6_w20),
					getString(R.string.alarm_ringtone7_w20),
					getString(R.string.alarm_ringtone8_w20),
					getString(R.string.alarm_ringtone9_w20)
			};
		}
		// Subscribing and setting the listener is what makes device reports reach
		// onDeviceDataReceived.
		device.setSubscribe(true);
		device.setListener(deviceListener);
		initViews();
	}

	private void initViews() {
		ListView lv = (ListView)findViewById(R.id.lv_tingtone);
		adapter = new RingtoneAdapter();
		lv.setAdapter(adapter);
		ImageView backButton = (ImageView) findViewById(R.id.ivBack);
		backButton.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row already selected only toggles the preview and sends nothing.
				if(selectedIndex == position){
					if(playing){
						if(position == 0){
							stopRingtone();
						}else{
							MyApplication.soundPlayer.stop();
						}
						playing = false;
					}else{
						if(position == 0){
							playRingtone();
						}else{
							MyApplication.soundPlayer.play(adjustIndex(RingtoneListActivity.this.position, position), 5);
						}
						playing = true;
					}
				}else{
					if(position == 0){
						// The sound player is stopped before the system ringtone starts so the two
						// previews don't overlap.
						MyApplication.soundPlayer.stop();
						playRingtone();
					}else{
						MyApplication.soundPlayer.play(adjustIndex(RingtoneListActivity.this.position, position), 5);
					}
					// The new value keeps the other digit from the intent's data string. For
					// example, with data "25", tapping row 7 at position 0 gives "75", and at
					// position 1 gives "27". With position -1, row 3 gives "03".
					String data = "";
					if(RingtoneListActivity.this.position == -1){
						data = "0" + Integer.toHexString(position);
					}else if(RingtoneListActivity.this.position == 0){
						data = Integer.toHexString(position) + RingtoneListActivity.this.data.charAt(1);
					}else{
						data = RingtoneListActivity.this.data.charAt(0) + Integer.toHexString(position);
					}
					gizManager.sendCommand(device, dataPoint, HexUtil.hexToBytes(data));
					playing = true;
					// The command is sent before the device confirms it, so the checkmark moves at
					// once and the toast comes later from the handler.
					waitingResult = true;
					selectedIndex = position;
					adapter.notifyDataSetChanged();
				}
			}
		});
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
	protected void onDestroy() {
		super.onDestroy();
		// Both preview paths are stopped so no sound outlives the screen.
		stopRingtone();
		MyApplication.soundPlayer.stop();
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
		super.onDeviceDataReceived(this.device, map);
        // Empty reports and reports from other devices are ignored by comparing did values without
        // regard to case.
        if (map.isEmpty() || !(this.device.getDid().equalsIgnoreCase(device.getDid()))) {
			return;
		}
		// The cache is refilled here and the UI work is posted to the handler, so the list is
		// changed only from the handler.
		cache.clear();
		cache.putAll(map);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}
	
	private Uri getDefaultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
	}
	
	public Ringtone createRingtone() {
		return RingtoneManager.getRingtone(this, getDefaultRingtoneUri());
	}
	
	 /**
	  * The ringtone is created on first use and reused; stopRingtone drops it, so the next play
	  * builds a new one.
	  */
	 private void playRingtone() {
		if(ringtone == null){
			ringtone = createRingtone();
		}
        ringtone.play();
     }

     private void stopRingtone() {
         if (ringtone != null) {
             ringtone.stop();
             ringtone = null;
         }
     }

	// With the short list (position -1), items above 1 map to sound indices shifted by 3
	private int adjustIndex(int position, int index) {
		// For example, row 2 plays sound 5 and row 6 plays sound 9, while rows 0 and 1 play their
		// own index. With any other position the row number is used as is.
		if(position == -1){
			if(index > 1){
				return index + 3;
			}else{
				return index;
			}
		}
		return index;
	}
	
	private enum handler_key {
		RECEIVED, 
		GET_STATUE, GET_STATUE_TIMEOUT
	}
	
	private class ViewHolder {
		private ImageView imageView;
		private TextView textView;
	}
	
	private class RingtoneAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ringtoneNames.length;
		}

		@Override
		public Object getItem(int position) {
			return ringtoneNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			if (convertView == null) {
				convertView = View.inflate(RingtoneListActivity.this, R.layout.item_ringtone, null); 
				holder = new ViewHolder();  
				
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_select);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_ringtone);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();  
			}
			holder.textView.setText(ringtoneNames[position]);
			// INVISIBLE rather than GONE keeps the mark's space, so row text stays aligned.
			if(selectedIndex == position){
				holder.imageView.setVisibility(View.VISIBLE);
			}else{
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
}
