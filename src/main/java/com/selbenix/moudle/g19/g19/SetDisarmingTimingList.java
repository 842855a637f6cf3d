/*
 * Shows the eight disarm-timing slots of one device and lets the user open a slot for editing or
 * clear all of them. onCreate looks up the device's password and host number from AppDatabase and
 * builds the list with loadTimingItems. The TimingAdapter reads the timingItems field on every
 * call. Any path that changes the data replaces that field and then calls notifyDataSetChanged:
 * the broadcast receiver, and the delete-all worker thread through the handler. Loading a slot
 * that has no stored row also writes a default row, so reading the list can change the database.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.DisarmTiming;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDisarmingTimingList extends Activity{
	AppDatabase store = new AppDatabase(this);
	UserSettings device;
	private String deviceName;
	private String password;
	private String hostNum;
	TimingAdapter adapter;
    /**
     * Shared by every getView call and overwritten each time, so outside getView it only points at
     * the last row's holder.
     */
    TimingHolder holder = null;
     
	/**
	 * One map per slot, indexed by slot number. It is replaced as a whole, never edited in place,
	 * so reassigning it and notifying the adapter is enough to redraw.
	 */
	private List<Map<String, Object>> timingItems;
	private ProgressDialog progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_disarmtiming_main);
		
		Intent intent = getIntent();
		// The launching intent must carry a "bd" bundle containing "name"; that device name keys
		// every store query below.
		Bundle data = intent.getBundleExtra("bd");
		deviceName = data.getString("name");
		device = new UserSettings(deviceName);
		// The password and host number are read once here and later form the delete-all SMS.
		device = store.queryUser(device);
		password = device.getPassword();
		hostNum = device.getHostNum();	
		
		ImageButton back = (ImageButton)this.findViewById(R.id.numberBack);
		ImageButton deleteAll = (ImageButton)this.findViewById(R.id.all_disarmtimingdelete);
		
		ListView list = (ListView) findViewById(R.id.disarmtiminglist);
		// Loaded before the adapter is created because getCount reads timingItems as soon as the
		// list is attached.
		timingItems = loadTimingItems();
		adapter = new TimingAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position (0–7) is the same slot index used by the store.
				// SetDisarmTiming receives it under the "bundle" key, not "bd".
				Intent intent = new Intent(SetDisarmingTimingList.this, SetDisarmTiming.class);
				Bundle extras = new Bundle();
				extras.putInt("position", position);
				extras.putString("name", deviceName);
				extras.putString("password", device.getPassword());
				extras.putString("hostnum", device.getHostNum());
				intent.putExtra("bundle", extras);
				startActivity(intent);				
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(SetDisarmTiming.ACTION_SET_DISARM_TIMING);
		// Stays registered until onDestroy, so a save in SetDisarmTiming refreshes this list even
		// while it sits underneath.
		registerReceiver(receiver, filter);  
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the worker starts; the worker
				// dismisses it after its one-second pause.
				progressDialog = ProgressDialog.show(SetDisarmingTimingList.this,null,getResources().getString(R.string.sending_mess));
				new Thread(){
					public void run() {
						// Deleting before reloading means loadTimingItems finds no rows and
						// re-inserts the eight defaults, so the list then shows empty times, every
						// day and the arming icon.
						store.deleteDisarmTimingsByUser(deviceName);	
						timingItems = loadTimingItems();
						// The command is the password followed by "1800", sent to the device's
						// host number from the worker thread.
						SmsSender.sendSms(password+"1800", hostNum);
						Message msg = new Message();    
						msg.obj = timingItems;    
						// The adapter must be refreshed on the main thread. The handler belongs to
						// the thread that built this activity, so the message is handled there; it
						// ignores msg.obj and relies on the field set above.
						handler.sendMessage(msg);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}.start();				
			}
		});
	}
	
	/**
	 * Queries slots 0–7 and labels each with R.string.a formatted with slot+1, so slot 0 is shown
	 * as group 1. A slot with no stored row is written back with an empty time and eight "1"
	 * flags, and shown with all seven day names and the arming icon.
	 */
	private List<Map<String, Object>> loadTimingItems() {		
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		DisarmTiming disarmTiming=null;	
		Map<String, Object> map = null;
		for(int i=0;i<8;i++){			
			disarmTiming = store.queryDisarmTiming(i, deviceName);	
			map = new HashMap<String, Object>();
			map.put("groupnum", String.format(getResources().getString(R.string.a),(i+1)));
			if(disarmTiming==null){
				store.insertDisarmTiming(i, deviceName, "", "1", "1", "1", "1", "1", "1", "1", "1");
				map.put("time","");
				map.put("one", getResources().getString(R.string.monday));
				map.put("two", getResources().getString(R.string.tuesday));
				map.put("three", getResources().getString(R.string.wednesday));
				map.put("four", getResources().getString(R.string.thirsday));
				map.put("five", getResources().getString(R.string.friday));
				map.put("six", getResources().getString(R.string.saturday));
				map.put("seven", getResources().getString(R.string.sunday));
				map.put("status",R.drawable.g19_arming);	
			}else{				
				map.put("time",disarmTiming.getTime());
				// For each day, the flag "1" maps to the localized day name and "0" to an empty
				// string. Any other value leaves that key unset in the map.
				if(disarmTiming.getMonday().equals("0")){
					map.put("one","");
				}				
				if(disarmTiming.getMonday().equals("1")){
					map.put("one", getResources().getString(R.string.monday));
				}
				if(disarmTiming.getTuesday().equals("0")){
					map.put("two","");
				}
				if(disarmTiming.getTuesday().equals("1")){
					map.put("two", getResources().getString(R.string.tuesday));
				}
				if(disarmTiming.getWednesday().equals("1")){
					map.put("three", getResources().getString(R.string.wednesday));
				}
				if(disarmTiming.getWednesday().equals("0")){
					map.put("three","");
				}
				if(disarmTiming.getThursday().equals("0")){
					map.put("four","");
				}
				if(disarmTiming.getThursday().equals("1")){
					map.put("four", getResources().getString(R.string.thirsday));
				}
				if(disarmTiming.getFriday().equals("0")){
					map.put("five","");
				}
				if(disarmTiming.getFriday().equals("1")){
					map.put("five", getResources().getString(R.string.friday));
				}
				if(disarmTiming.getSaturday().equals("0")){
					map.put("six", "");
				}
				if(disarmTiming.getSaturday().equals("1")){
					map.put("six", getResources().getString(R.string.saturday));
				}
				if(disarmTiming.getSunday().equals("0")){
					map.put("seven","");
				}
				if(disarmTiming.getSunday().equals("1")){
					map.put("seven", getResources().getString(R.string.sunday));
				}				
				// Only "0" (disarming icon) and "1" (arming icon) set "status". getView casts that
				// value to Integer for setBackgroundResource.
				if(disarmTiming.getArm().equals("0")){
					map.put("status",R.drawable.g19_disarming);
				}
				if(disarmTiming.getArm().equals("1")){
					map.put("status",R.drawable.g19_arming);
				}				
			}			
			items.add(map);
		}
		return items;
	}
	
	/**
	 * Receives the worker's message and redraws the list.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {    
            super.handleMessage(msg);   
            adapter.notifyDataSetChanged();
        }   
    };
	
	/**
	 * Fired by SetDisarmTiming's action; it rereads all eight slots from the store and redraws.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			timingItems = loadTimingItems();
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onDestroy() {
		// Any exception from unregistering is discarded, so super.onDestroy always runs.
		try{
			unregisterReceiver(receiver);
		}catch(Exception e){			
		}
		super.onDestroy();
	}

	/**
	 * Backed directly by the timingItems field; an item's id is its position.
	 */
	private class TimingAdapter extends BaseAdapter {      
	     
	    private LayoutInflater inflater;     
	    
	    TimingAdapter(Context context){           
	        inflater = LayoutInflater.from(context);  
	    }
	     
	    @Override    
	     public int getCount() {      
	         return timingItems.size();    
	     }      
	     
	    @Override    
	     public Object getItem(int position) {      
	         return timingItems.get(position);   
	     }   
	     
	    @Override   
	    public long getItemId(int position) {     
	        return position;    
	    }   
	      
	    // builds or reuses a row view and fills it from the timing item
	    public View getView(int position, View convertView, ViewGroup parent) { 
	        
	        // A row is inflated only when no recycled view is offered; the holder is stored as the
	        // view's tag so reuse skips the findViewById calls.
	        if (convertView == null) {
	            holder = new TimingHolder();  
	            convertView = inflater.inflate(R.layout.g19_disarmingtiming_list, null);              
	            holder.groupNum = (TextView) convertView .findViewById(R.id.groupnum);
	            holder.clock = (TextView) convertView .findViewById(R.id.disarmingclock);
	            holder.mondayView = (TextView) convertView .findViewById(R.id.disarmingtimeone);
	            holder.tuesdayView = (TextView) convertView .findViewById(R.id.disarmingtimetwo);
	            holder.wednesdayView = (TextView) convertView .findViewById(R.id.disarmingtimethree);
	            holder.thursdayView = (TextView) convertView .findViewById(R.id.disarmingtimefour);
	            holder.fridayView = (TextView) convertView .findViewById(R.id.disarmingtimefive);
	            holder.saturdayView = (TextView) convertView .findViewById(R.id.disarmingtimesix);
	            holder.sundayView = (TextView) convertView .findViewById(R.id.disarmingtimeseven);
	            holder.status = (ImageView) convertView .findViewById(R.id.disarmingtimestatus);
	            
	            
	            convertView.setTag(holder);
	         
	        } else {               
	        	holder = (TimingHolder) convertView.getTag();
	            
	        } 
	        // Every field is set on every call because a recycled row still shows the previous
	        // slot's values.
	        holder.groupNum.setText((String)(timingItems.get(position).get("groupnum")));
	        holder.clock.setText((String)(timingItems.get(position).get("time")));
	        holder.mondayView.setText((String)(timingItems.get(position).get("one")));
	        holder.tuesdayView.setText((String)(timingItems.get(position).get("two")));
	        holder.wednesdayView.setText((String)(timingItems.get(position).get("three")));
	        holder.thursdayView.setText((String)(timingItems.get(position).get("four")));
	        holder.fridayView.setText((String)(timingItems.get(position).get("five")));
	        holder.saturdayView.setText((String)(timingItems.get(position).get("six")));
	        holder.sundayView.setText((String)(timingItems.get(position).get("seven")));
	        holder.status.setBackgroundResource((Integer) (timingItems.get(position).get("status")));
	        
	        return convertView;    
	    }  
	    
	    /**
	     * Only delegates to BaseAdapter; it adds no behaviour.
	     */
	    public void notifyDataSetChanged(){  
	        super.notifyDataSetChanged();  
	    }  
	}

	/**
	 * Caches one row's child views so getView can fill them without repeated lookups.
	 */
	public class TimingHolder{  
	    public TextView groupNum;
	    public TextView clock;
	    public TextView mondayView;
	    public TextView tuesdayView;
	    public TextView wednesdayView;
	    public TextView thursdayView;
	    public TextView fridayView;
	    public TextView saturdayView;
	    public TextView sundayView;
	    public ImageView status;
	}
}
