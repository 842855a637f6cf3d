/*
 * Lists twenty RFID slots for one device; each row is built from the slot's stored text (RfidMess)
 * and notice/disarm flags (AlarmState) in AppDatabase. The host number and password come from the
 * UserSettings stored under the name passed in the "bd" bundle. Tapping a row opens SetRFIDMess
 * with the zero-based position, the name, the host number and the password. When that screen
 * broadcasts SetRFIDMess.ACTION, the receiver rebuilds the rows and tells the adapter to redraw.
 * The adapter reads the shared items field on every call, so replacing that list is how new data
 * reaches the view.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.AlarmState;
import com.selbenix.moudle.g19.model.RfidMess;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetRFIDMessList extends Activity{
	/**
	 * One map per row with the keys title, messimage, content, notice and disarm; loadItems
	 * replaces the whole list rather than editing it.
	 */
	private List<Map<String, Object>> items;
	
	/**
	 * Created in a field initializer with this activity as its context.
	 */
	AppDatabase store=new AppDatabase(this);
	UserSettings deviceInfo;
	
	/**
	 * Scratch field that getView reuses for whichever row it is binding.
	 */
	RfidItemHolder holder=null;
	private String deviceName,password,hostNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_rfidmesslist);
		
		Intent intent1=getIntent();
		Bundle bundle=intent1.getBundleExtra("bd");
		deviceName=bundle.getString("name");
		
		// The lookup result from queryUser replaces the probe object built from the name alone.
		deviceInfo=new UserSettings(deviceName);
		deviceInfo=store.queryUser(deviceInfo);
		hostNum=deviceInfo.getHostNum();
		password=deviceInfo.getPassword();
		
		ImageButton back=(ImageButton) findViewById(R.id.numberBack);
		ListView listView=(ListView) findViewById(R.id.rfidmesslist);
		
		// items must be filled before the adapter is attached, because getCount reads it.
		items=loadItems();
		adapter=new RfidItemAdapter(this);
		
		// A cache color hint of 0 makes the list's scrolling cache color transparent.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			
			// The row index equals the slot index because loadItems adds rows in slot order from 0
			// to 19.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SetRFIDMessList.this,SetRFIDMess.class);
				Bundle bundle=new Bundle();
				bundle.putInt("position", position);
				bundle.putString("name", deviceName);
				bundle.putString("hostnum", hostNum);
				bundle.putString("password", password);
				intent.putExtra("bd", bundle);
				startActivity(intent);
			}

			
		});
		
		// reload the list when an entry was saved
		IntentFilter filter=new IntentFilter(SetRFIDMess.ACTION);
		// It is unregistered in onDestroy, so each save in SetRFIDMess refreshes this list only
		// while this activity exists.
		registerReceiver(receiver, filter);
		
//// back button		
		back.setOnClickListener(new OnClickListener() {
					
				public void onClick(View v) {
					SetRFIDMessList.this.finish();
				}
			});
	}
	
	/**
	 * Builds all twenty rows with two database queries per slot, forty queries for each load or
	 * reload.
	 */
	private List<Map<String, Object>> loadItems(){
		List<Map<String, Object>> items=new ArrayList<Map<String,Object>>();
		
		Map<String, Object> map=new HashMap<String, Object>();
		
		// Slots 0 to 19 are fixed; titles and default texts use i+1, e.g. slot 0 is labelled 1.
		for(int i=0;i<20;i++){
			RfidMess rfidMess=store.queryRfidMess(i, deviceName);
			AlarmState rfid=store.queryRfid(i, deviceName);

			map=new HashMap<String, Object>();
			map.put("title", String.format(getResources().getString(R.string.h), (i+1)));
			map.put("messimage", R.drawable.g19_rfid_mess);
			if(rfidMess==null){
				map.put("content", String.format(getResources().getString(R.string.g), (i+1)));
			}else{
				map.put("content", rfidMess.getContent());
			}
			// A slot without stored flags shows empty notice and disarm labels.
			if(rfid==null){
				map.put("notice", "");
				map.put("disarm", "");
			}
			if(rfid!=null){
			// A flag value other than "0" or "1" adds no key, so getView passes null to setText
			// for that label.
			if(rfid.getNotice().equals("0"))
				map.put("notice", getResources().getString(R.string.disnotice));
			if(rfid.getNotice().equals("1"))
				map.put("notice", getResources().getString(R.string.noticed));
			if(rfid.getDisarm().equals("0"))
				map.put("disarm", getResources().getString(R.string.arm));
			if(rfid.getDisarm().equals("1"))
				map.put("disarm", getResources().getString(R.string.disarming));
			}
			
			items.add(map);
		}
		return items;
	}

	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the whole list rather than only the row that was saved, then redraws.
			items=loadItems();
			adapter.notifyDataSetChanged();
		} 
	};
	
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}
	RfidItemAdapter adapter;
	public class RfidItemAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public RfidItemAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		
		public int getCount() {
			return items.size();
		}

		
		public Object getItem(int position) {
			return items.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		/**
		 * A new row inflates g19_messgroup and caches its views in the tag, while a recycled row
		 * reuses the cached views. Every field is bound again on each call, so a recycled row
		 * shows the data of its current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				holder=new RfidItemHolder();
				
				convertView=inflater.inflate(R.layout.g19_messgroup, null);
				
				holder.icon=(ImageView) convertView.findViewById(R.id.messimage);
				holder.numText=(TextView) convertView.findViewById(R.id.messnum);
				holder.contentText=(TextView) convertView.findViewById(R.id.messcontent);
				holder.noticeText=(TextView) convertView.findViewById(R.id.isnoticelist);
				holder.disarmText=(TextView) convertView.findViewById(R.id.isdiaarmlist);
				
				convertView.setTag(holder);
				
			}else{
				holder=(RfidItemHolder) convertView.getTag();
			}
			
			// messimage holds a drawable resource id as an Integer; the other values are Strings.
			holder.icon.setBackgroundResource((Integer) items.get(position).get("messimage"));
			holder.numText.setText((String) items.get(position).get("title"));
			holder.contentText.setText((String) items.get(position).get("content"));
			holder.noticeText.setText((String) items.get(position).get("notice"));
			holder.disarmText.setText((String) items.get(position).get("disarm"));
			return convertView;
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
	}
	
	public class RfidItemHolder{
		public ImageView icon;
		public TextView numText;
		public TextView noticeText;
		public TextView disarmText;
		public TextView contentText;
	}
}
