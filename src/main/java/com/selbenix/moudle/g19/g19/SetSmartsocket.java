/*
 * Shows twenty smart-socket rows for one device, each with a status icon and query, open and close
 * buttons, with the state of each row kept in AppDatabase. Open and close first store "1" or "0"
 * and ask the main-thread handler to reload the list. They then send password + "14" + the
 * two-digit slot + the state through SmsSender, while query sends only the prefix and the slot.
 * Each press shows a progress dialog and does its work on a new thread that sleeps three seconds
 * and then sends message 1 to the handler to dismiss the dialog.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.Socket;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetSmartsocket extends Activity {

	private List<Map<String, Object>> items;
	/**
	 * Created in a field initializer with this activity as its context.
	 */
	AppDatabase store=new AppDatabase(this);
	/**
	 * Of type SocketHolder: the view holder that getView binds for the current row.
	 */
	SocketHolder adapter;
	/**
	 * Of type SocketAdapter: the list adapter, which the handler notifies after a reload.
	 */
	SocketAdapter holder;
	UserSettings deviceInfo;
	
	/**
	 * Starts out empty and is replaced from the stored UserSettings in onCreate.
	 */
	private String hostNum="" ,password="",deviceName;
	
	SmsSender sender;
	/**
	 * A single field shared by all rows; each button press stores a new dialog here, and case 1 of
	 * the handler dismisses whichever dialog is stored at that moment.
	 */
	private ProgressDialog progressDialog;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_household_appliances);
		
		Intent intent=getIntent();
		// Requires a "bd" bundle that holds the device name.
		deviceName=intent.getBundleExtra("bd").getString("name");
		
		deviceInfo=new UserSettings(deviceName);
		deviceInfo=store.queryUser(deviceInfo);
		hostNum=deviceInfo.getHostNum();
		password=deviceInfo.getPassword();
	
		sender=new SmsSender();
		
		ImageButton back=(ImageButton) findViewById(R.id.numberBack);
		ListView listView=(ListView) findViewById(R.id.socketlist);
		// Loaded before the adapter is attached, because getCount reads items.
		items=loadItems();
		holder=new SocketAdapter(this);
		listView.setAdapter(holder);
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetSmartsocket.this.finish();
			}
		});
	}
	
	/**
	 * Builds twenty rows and, as a side effect, inserts a closed "0" record for each slot that has
	 * none, so every slot has a stored record after the first load.
	 */
	private List<Map<String, Object>> loadItems() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		
		for (int i = 0; i < 20; i++) {
			Socket socket=store.querySocket(i, deviceName);

			map = new HashMap<String, Object>();
			// Titles use i+1, e.g. slot 0 is labelled 1.
			map.put("title", String.format(getResources().getString(R.string.i), i+1));
			
			// sockets without a stored state start closed
			if(socket==null){
				store.insertSocket(i, deviceName, "0");
				map.put("status", R.drawable.g19_smartsocket_close);
			}else{
			// Only the status values "1" and "0" map to an icon.
			if(socket.getStatus().equals("1")){
				map.put("status", R.drawable.g19_smartsocket_open);
			}
			if(socket.getStatus().equals("0")){
				map.put("status", R.drawable.g19_smartsocket_close);
			}
			}
			// These button drawables are the same for every row, but each row stores them so
			// getView can bind every row the same way.
			map.put("open", R.drawable.g19_socket_open_selector);
			map.put("close", R.drawable.g19_socket_close_selector);
			map.put("search", R.drawable.g19_all_search_selector);
			items.add(map);
		}
		
		return items;
	}
	public class SocketAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public SocketAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row inflates g19_socketgroup and caches its views in the tag, while a recycled
			// row takes them back from the tag.
			if (convertView == null) {
				adapter = new SocketHolder();
				
				convertView = inflater.inflate(R.layout.g19_socketgroup, null);
				adapter.nameText = (TextView) convertView.findViewById(R.id.socketnum);
				
				adapter.statusIcon = (ImageView) convertView.findViewById(R.id.socketstatus);
				
				adapter.selectButton = (ImageButton) convertView.findViewById(R.id.socketselect);
				adapter.openButton = (ImageButton) convertView.findViewById(R.id.socketopen);
				adapter.closeButton = (ImageButton) convertView.findViewById(R.id.socketclose);
				
				convertView.setTag(adapter);
			} else {
				adapter = (SocketHolder) convertView.getTag();
			}

			adapter.nameText.setText((String) items.get(position).get("title"));
			
			adapter.statusIcon.setBackgroundResource((Integer) items.get(position).get("status"));
			
			adapter.selectButton.setBackgroundResource((Integer) items.get(position).get("search"));
			adapter.openButton.setBackgroundResource((Integer) items.get(position).get("open"));
			adapter.closeButton.setBackgroundResource((Integer) items.get(position).get("close"));

			// Listeners are set again on every bind, so a recycled row's buttons act on the
			// position now shown, not the one the row was first inflated for.
			adapter.selectButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					progressDialog=ProgressDialog.show(SetSmartsocket.this, null, getResources().getString(R.string.sending_mess));
					// The send runs on a new thread, and the following three-second sleep keeps
					// the dialog visible until message 1 dismisses it on the main thread.
					new Thread(){
						public void run() {
							try {

								// num is one-based and gets a leading zero below 10, e.g. position
								// 4 sends password+"1405" and position 11 sends password+"1412".
								int num=position+1;
								if(num<10)
								sender.sendSms(password+"140"+num, hostNum);
								if(num>9)
								sender.sendSms(password+"14"+num, hostNum);
							
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg=new Message();
							msg.what=1;
							handler.sendMessage(msg);
						};
					}.start();			
				}
			});

			adapter.openButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					progressDialog=ProgressDialog.show(SetSmartsocket.this, null, getResources().getString(R.string.sending_mess));
					new Thread(){
						public void run() {
							try {
								int num=position+1;
								// The new state is stored before sending, and message 0 then makes
								// the main thread reload the list so the icon shows open right
								// away.
								store.updateSocketOpen(position, deviceName, "1");
								 Message msg=new Message();
								 msg.what=0;
								handler.sendMessage(msg);
								// Example: opening position 0 sends password+"14011", and opening
								// position 10 sends password+"14111".
								if(num<10)
								sender.sendSms(password+"140"+num+"1",hostNum );
								if(num>9)
								sender.sendSms(password+"14"+num+"1",hostNum );
							
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Sent after the try/catch, so it also goes out when the sleep is
							// interrupted.
							Message msg=new Message();
							msg.what=1;
							handler.sendMessage(msg);
						};
					}.start();	
				}
			});

			adapter.closeButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					progressDialog=ProgressDialog.show(SetSmartsocket.this, null, getResources().getString(R.string.sending_mess));
					new Thread(){
						public void run() {
							try {
								int num=position+1;
								// Same flow as open but with "0", e.g. closing position 9 sends
								// password+"14100".
								store.updateSocketOpen(position, deviceName, "0");
								 Message msg=new Message();
								 msg.what=0;
								handler.sendMessage(msg);
								if(num<10)
								sender.sendSms(password+"140"+num+"0",hostNum);
								if(num>9)
								sender.sendSms(password+"14"+num+"0",hostNum);
							
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg=new Message();
							msg.what=1;
							handler.sendMessage(msg);
						};
					}.start();	
				}
			});
			return convertView;
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}
	public class SocketHolder {
		public TextView nameText;
		public ImageButton selectButton;
		public ImageView statusIcon;
		public ImageButton openButton;
		public ImageButton closeButton;
	}
	
	// 0: reload the list, 1: hide the progress dialog
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the looper of the thread that builds the activity, which
			// is the main thread, so these cases may touch views and the adapter.
			switch (msg.what) {
			case 0:
				// A reload also runs the insert-if-missing pass in loadItems again.
				items=loadItems();
				holder.notifyDataSetChanged();
				break;

			case 1:

				// Dismisses the dialog most recently stored in progressDialog.
				progressDialog.dismiss();
			
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
