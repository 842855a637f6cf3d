/*
 * Lists the alarm message of each of 99 defence zones for one device and opens SetMess for the
 * tapped zone. onCreate reads the device's password and host number from AppDatabase and forwards
 * them, with the zone index, in the "bd" bundle that SetMess expects. When SetMess saves, it
 * broadcasts SetMess.ACTION. The receiver here then rebuilds messItems from the store and notifies
 * MessAdapter, which reads that field on each call.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.DefenceMess;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetMessList extends Activity{
	AppDatabase store = new AppDatabase(this);
	UserSettings device;
	private String deviceName;
	private String password;
	private String hostNum;
	MessAdapter adapter;
	/**
	 * Shared across getView calls and overwritten on each one, so it is only meaningful inside a
	 * single getView call.
	 */
	MessHolder holder = null;
	
	/**
	 * One map per zone, replaced as a whole on reload so the adapter sees the new list after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> messItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_messlist);
		
		Intent intent = getIntent();
		Bundle data = intent.getBundleExtra("bd");
		deviceName = data.getString("name");
		device = new UserSettings(deviceName);
		// The password and host number come from the stored user record and are passed unchanged
		// to SetMess.
		device = store.queryUser(device);
		password = device.getPassword();
		hostNum = device.getHostNum();
		
		ImageButton back = (ImageButton)this.findViewById(R.id.numberBack);
		
		ListView list = (ListView) findViewById(R.id.defencemesslist);
		messItems = loadMessItems();
		adapter = new MessAdapter(this);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SetMessList.this, SetMess.class);
				Bundle data = new Bundle();
				data.putInt("position", position);
				data.putString("name", deviceName);
				data.putString("password", password);
				data.putString("hostnum", hostNum);				
				// The list position (0–98) is the zone index SetMess uses for both the store and
				// the SMS.
				intent.putExtra("bd", data);
				startActivity(intent);				
			}
		});
		// Registered for SetMess's save broadcast until onDestroy, so returning from SetMess shows
		// the new text.
		IntentFilter filter = new IntentFilter(SetMess.ACTION);
		registerReceiver(receiver, filter);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});

	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			messItems = loadMessItems();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		// Any exception from unregistering is dropped so super.onDestroy still runs.
		try{
			unregisterReceiver(receiver);
		}catch(Exception e){}
		super.onDestroy();
	}
    
    /**
     * Runs 99 store queries, for zones 0–98, on the calling thread. For example, i=0 gives the
     * title "1" plus the defence-area string. Unlike the timing list, a missing zone is not
     * written back; it only gets the default text, the zone number plus the alarm string.
     */
    private List<Map<String, Object>> loadMessItems() {		
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		DefenceMess mess = null;
		Map<String, Object> map = new HashMap<String, Object>();
		for(int i=0;i<99;i++){
			mess = store.queryDefenceMess(i,deviceName);
			map = new HashMap<String, Object>();
			map.put("title", (i+1)+getResources().getString(R.string.defence_area));
			map.put("messimage",R.drawable.g19_defence_mess);
			if(mess==null){
				map.put("content", (i+1)+getResources().getString(R.string.alarm));
			}else{
				map.put("content", mess.getContent());
			}
			items.add(map);
		}
		return items;
	}
    
    /**
     * Reads messItems on every call; an item's id is its position.
     */
    public class MessAdapter extends BaseAdapter {      
	     
	    private LayoutInflater inflater;     
	          
	    public MessAdapter(Context context){           
	        inflater = LayoutInflater.from(context);  
	    }
	    
	    @Override    
	     public int getCount() {      
	         return messItems.size();    
	     } 
	    
	    @Override    
	     public Object getItem(int position) {      
	         return messItems.get(position);   
	     }
	    
	    // builds or reuses a row view and fills it from the message item
	    public View getView(int position, View convertView, ViewGroup parent) { 
	        
	        // Inflates only when no recycled row is supplied and stores the holder as the view's
	        // tag for later reuse.
	        if (convertView == null) {
	        	holder = new MessHolder();
	            convertView = inflater.inflate(R.layout.g19_messgroup, null);              
	            holder.image = (ImageView) convertView .findViewById(R.id.messimage);
	            holder.title = (TextView) convertView .findViewById(R.id.messnum);
	            holder.content = (TextView) convertView .findViewById(R.id.messcontent);
	            
	            convertView.setTag(holder);
	         
	        } else {               
	            holder = (MessHolder) convertView.getTag();
	            
	        }
	        // Every field is reset because a recycled row still holds the previous zone's image
	        // and text.
	        holder.image.setBackgroundResource((Integer)(messItems.get(position).get("messimage")));
	        holder.title.setText((String)(messItems.get(position).get("title")));
	        holder.content.setText((String)(messItems.get(position).get("content")));
	        
	        return convertView;    
	    }
	    
	    public void notifyDataSetChanged(){  
	        super.notifyDataSetChanged();  
	    }  

		@Override
		public long getItemId(int position) {
			return position;
		}  
	}
	
	/**
	 * Caches one row's image and text views for getView.
	 */
	public class MessHolder{
		public ImageView image;
		public TextView title;
		public TextView content;
	}
}
