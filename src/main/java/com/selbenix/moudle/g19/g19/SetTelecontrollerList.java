/*
 * Shows a list of 99 remote-controller slots for the device named by "name" in the intent's "bd"
 * bundle. On create it loads the host number and password from the AppDatabase user record.
 * buildItems then makes one row map per slot, and TelecontrollerAdapter binds those rows. Each
 * row's buttons build a command string from the password, a fixed prefix, the two-digit slot and
 * sometimes a status digit, hand it to SmsSender.sendSms with the host number, and show a progress
 * dialog. Background threads post to handler: what 0 rebuilds the rows after a status update, and
 * what 1 dismisses the dialog about three seconds later.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.TelecontrolRecord;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetTelecontrollerList extends Activity {
	/**
	 * getView reuses this field for every row, so it only holds the holder of the row being bound;
	 * each row view keeps its own holder in its tag.
	 */
	ItemHolder holder=null;
    /**
     * The adapter reads this field directly rather than a copy, so assigning a new list and then
     * calling notifyDataSetChanged shows the new rows.
     */
    private List<Map<String, Object>> items;
    TelecontrollerAdapter adapter;
    /**
     * Only the most recently shown dialog is kept here, and a what 1 message dismisses whichever
     * dialog is stored at that moment.
     */
    private ProgressDialog progressDialog;
    private String deviceName;
	private String hostNum=null;
	private String password=null;
	UserSettings config;
	AppDatabase dataStore = new AppDatabase(this);
	/**
	 * The handler is built while the activity is constructed, so it runs on that thread; worker
	 * threads post here instead of touching views themselves.
	 */
	Handler handler=new Handler(){
		
		public void handleMessage(Message msg){		
			switch(msg.what){
			case 0:
				// Reads the database again so that a status just written by updateTelecontroller
				// appears; the workers send this right after the update and before their sleep.
				items = buildItems();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Closes the dialog opened by a button click; the workers send this about 3000 ms
				// after the click.
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}	
		};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_telecontrollist);
		// Requires a "bd" bundle extra holding "name"; without it, getBundleExtra returns null and
		// the next line throws.
		Bundle bd = this.getIntent().getBundleExtra("bd");
		deviceName = bd.getString("name");
		config=new UserSettings(deviceName);
		// queryUser receives a settings object keyed by the device name, and its result replaces
		// config; every button uses the hostNum and password read from that result.
		config=dataStore.queryUser(config);
		hostNum=config.getHostNum();
		password=config.getPassword();
		ImageButton imbutton=(ImageButton) this.findViewById(R.id.numberBack);
		ListView telecontrollerlist=(ListView) this.findViewById(R.id.telecontrollist);
		// items must exist before the adapter is attached, because getCount reads items.size().
		items = buildItems();
		adapter=new TelecontrollerAdapter(this);
		telecontrollerlist.setAdapter(adapter);
		//返回主界面
		imbutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * 列表具体内容
	 */
	private List<Map<String, Object>> buildItems(){
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();			
		// Slots 0 to 98 are shown as numbers 1 to 99; each slot costs one query, plus an insert
		// when it has no record.
		for (int i = 0; i < 99; i++) {	
			TelecontrolRecord record=dataStore.queryTelecontroller(i, deviceName);					
			item = new HashMap<String, Object>();
			item.put("title", String.format(getResources().getString(R.string.j),i+1));//遥控器位置		
			//遥控器状态
			if(record==null){
				// A slot without a record is saved with status "1" and shown with the sound_g19
				// text, so the next build finds a record for it.
				dataStore.insertTelecontroller(i, deviceName, "1");
				item.put("status",getResources().getString(R.string.sound_g19));
			}else{ 
				// Only "0" and "1" set a status text; any other value leaves no "status" key, and
				// getView then passes null to setText.
				if(record.getStatus().equals("0")){
					item.put("status",getResources().getString(R.string.silent_null));
				}
				if(record.getStatus().equals("1")){
					item.put("status", getResources().getString(R.string.sound_g19));
				}
				
			}
			// The drawables are fixed resource ids boxed as Integer, which getView casts back.
			item.put("open",R.drawable.g19_telecontrol_select_open);
			item.put("close",R.drawable.g19_telecontrol_select_close);
			item.put("search",R.drawable.g19_all_search_selector);					
			items.add(item);
		}
		return items;
	}

	public  class ItemHolder{
		public TextView numberText;//遥控器位置
		public TextView statusText;//状态--响声。。。
		public ImageButton searchButton;//搜索
		public ImageButton openButton;//开启
		public ImageButton closeButton;//关闭
	}
	public class TelecontrollerAdapter extends BaseAdapter {
		 private LayoutInflater inflater; 
		public TelecontrollerAdapter(Context context) {
			inflater=LayoutInflater.from(context);
	
		}
		@Override
		public int getCount() {

			return items.size();
		}
		@Override
		public Object getItem(int position) {

			return items.get(position);
		}
		@Override
		public long getItemId(int position) {

			return position;
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			// Views are looked up by id only when a new row is inflated; a recycled row brings its
			// ItemHolder back from its tag.
			if(convertView==null){
				holder = new ItemHolder();
				convertView=inflater.inflate(R.layout.g19_telecontrolgroup, null);
				holder.numberText=(TextView) convertView.findViewById(R.id.telecontrolnum);
				holder.statusText=(TextView) convertView.findViewById(R.id.telecontrolIssound);
				holder.searchButton=(ImageButton) convertView.findViewById(R.id.telecontrolselect);
				holder.openButton=(ImageButton) convertView.findViewById(R.id.telecontrolopen);
				holder.closeButton=(ImageButton) convertView.findViewById(R.id.telecontrolclose);
				convertView.setTag(holder);
			}else{
				holder=(ItemHolder) convertView.getTag();
			}
			//设置列表项内容
			holder.numberText.setText((String)items.get(position).get("title"));
			holder.statusText.setText((String)items.get(position).get("status"));
			holder.searchButton.setBackgroundResource((Integer)items.get(position).get("search"));
			holder.openButton.setBackgroundResource((Integer)items.get(position).get("open"));
			holder.closeButton.setBackgroundResource((Integer)items.get(position).get("close"));
			//查找
			holder.searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Both branches give a two-digit slot: position 4 makes m = 5 and the text
					// password+"1305", and position 11 makes m = 12 and password+"1312".
					int m=position+1;
					if(m<10){
						SmsSender.sendSms(password + "130" + m,hostNum);
					}
					if(m>9){
						SmsSender.sendSms(password + "13" + m,hostNum);
					}
					//对话框开启
					progressDialog = ProgressDialog.show(SetTelecontrollerList.this, null, getResources().getString(R.string.sending_mess));
					// The sleep only delays the dismissal; it does not wait on the send.
					new Thread(){
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}				
							Message m=new Message();
							m.what=1;
							handler.sendMessage(m);
						};
					}.start();
				}
			});
			//开启
			holder.openButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					//发送的信息遥控器位置和状态
					final int m=position+1;
					//对话框开启
					progressDialog = ProgressDialog.show(SetTelecontrollerList.this, null, getResources().getString(R.string.sending_mess));
					new Thread(){
						public void run() {
							try {
								// Stores status "1" and triggers a row rebuild before sending; the
								// text adds a trailing "1", so position 2 (m = 3) sends
								// password+"13031".
								dataStore.updateTelecontroller(position, deviceName, "1");
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
								if(m<10){
									SmsSender.sendSms(password + "130" + m + "1",hostNum);
								}
								if(m>9){
									SmsSender.sendSms(password + "13" + m + "1",hostNum);
								}
								sleep(3000);
								
							} catch (Exception e) {
								e.printStackTrace();
							}				
							Message msg=new Message();
							msg.what=1;
							handler.sendMessage(msg);					
						};
					}.start();
				}
			});
			//关闭
			holder.closeButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {		
					final int m=position+1;
					//对话框开启
					progressDialog = ProgressDialog
							.show(SetTelecontrollerList.this,
									null,
									getResources().getString(
											R.string.sending_mess));
					new Thread() {
						public void run() {
							try {
								// Same order as the open button but with "0": position 9 (m = 10)
								// stores "0" and sends password+"13100".
								dataStore.updateTelecontroller(position,
										deviceName, "0");
								Message msgonn = new Message();
								msgonn.what = 0;
								handler.sendMessage(msgonn);								
								if (m < 10) {
									SmsSender.sendSms(password + "130" + m
											+ "0", hostNum);
								}
								if (m > 9) {
									SmsSender.sendSms(password + "13" + m
											+ "0", hostNum);
								}
								sleep(3000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						};
					}.start();
				}
			});		
			return convertView;
		}
	}
}
