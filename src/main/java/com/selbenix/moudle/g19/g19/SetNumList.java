/*
 * Shows the eight number slots stored for one device as a list and lets the user edit, query or
 * clear them, mirroring each change to the host by SMS. onCreate looks up the device's host number
 * and password by the name passed in the launching bundle. buildRows then reads each slot from the
 * database into a map, and NumberAdapter binds each map to a row view. Editing happens in
 * SetNumber, and its broadcast makes refreshReceiver rebuild the rows. The rows field is shared by
 * the activity, adapter and receiver, and it must be replaced before notifyDataSetChanged is
 * called.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.NumberEntry;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetNumList extends Activity {
	/**
	 * Shared holder reused by getView; each bind reassigns it, so it only reflects the row bound
	 * last.
	 */
	ViewHolder viewHolder = null;
	NumberAdapter adapter;
	/**
	 * Row maps read by NumberAdapter; always replaced as a whole by buildRows after a change,
	 * never edited in place.
	 */
	private List<Map<String, Object>> rows;
	private ProgressDialog progressDialog;
	private String deviceName;
	UserSettings device;
	private String hostNum = null;
	private String password = null;
	AppDatabase store = new AppDatabase(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_phonelist);
		// The launching intent must carry a bundle under "bd" with the device name; a missing
		// bundle leaves bd null and this line throws.
		Bundle bd = getIntent().getBundleExtra("bd");
		deviceName = bd.getString("name");
		device = new UserSettings(deviceName);
		// queryUser fills in the host number and password for the named device; both go to
		// SetNumber and into every SMS sent from this screen.
		device = store.queryUser(device);
		hostNum = device.getHostNum();
		password = device.getPassword();
		ImageButton numberBack = (ImageButton)findViewById(R.id.numberBack);
		ImageButton allNumberDe = (ImageButton)findViewById(R.id.all_numberdelete);
		ListView listView = (ListView)findViewById(R.id.phonelist);	
		// Rows must exist before the adapter is attached, because getCount reads rows.size().
		rows = buildRows();
		adapter = new NumberAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent_numlist = new Intent(SetNumList.this,SetNumber.class);
				Bundle bd = new Bundle();
				// The list position doubles as the zero-based slot index that SetNumber loads and
				// saves.
				bd.putInt("position", position);
				bd.putString("name", deviceName);
				bd.putString("hostnum", hostNum);
				bd.putString("password", password);
				intent_numlist.putExtra("bd", bd);
				startActivity(intent_numlist );
			}
		});
		numberBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		allNumberDe.setOnClickListener(new View.OnClickListener() {  
			
				@Override
				public void onClick(View v) {
					// clear every stored number locally, then tell the host to do the same
					store.deleteTelephonesByUser(deviceName);
					// Rebuild from the database after the delete so the cleared slots show as
					// empty rows, then redraw.
					rows = buildRows();
					adapter.notifyDataSetChanged();
					// The command is the stored password with a fixed suffix, sent to the device's
					// host number.
					SmsSender.sendSms(password+"1000", hostNum);
				    // The dialog stays up for a fixed three seconds, timed by the thread below; it
				    // does not wait for any SMS result.
				    progressDialog=ProgressDialog.show(SetNumList.this,null,getResources().getString(R.string.sending_mess));
					new Thread(){
						public void run(){
							try{
								sleep(3000);
							}catch (InterruptedException e){
								e.printStackTrace();
							}
						progressDialog.dismiss();
						}
					}.start();	
				}
			});
		
			// Listen for SetNumber's broadcast so that saves made there redraw this list on
			// return.
			IntentFilter refreshFilter = new IntentFilter(SetNumber.action);
			registerReceiver(refreshReceiver, refreshFilter);
		}	
		
	/**
	 * Runs on the main thread for each SetNumber broadcast, so the adapter can be notified
	 * directly after rows are rebuilt.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				rows = buildRows();
				adapter.notifyDataSetChanged();	
			}
		};
	
		@Override													
		protected void onDestroy() {
			// Any exception from unregistering is swallowed so that super.onDestroy still runs.
			try {
				unregisterReceiver(refreshReceiver);
			} catch (Exception e) {	
			}	
			super.onDestroy();
	}
			
	// one row for each of the 8 number slots
	private List<Map<String, Object>> buildRows() {
		List<Map<String, Object>> listrows = new ArrayList<Map<String, Object>>();
		Map<String, Object> row = new HashMap<String, Object>(); 
		for(int position = 0;position < 8;position++) {
			NumberEntry numEntry = store.queryTelephone(position, deviceName);
			row = new HashMap<String, Object>();
			// The title fills a format string with the one-based slot, e.g. position 0 gives slot
			// 1.
			row.put("title", String.format(getResources().getString(R.string.a), position+1));
			// Empty slots still get a row with blank text, so all eight rows appear and row
			// positions match slot indexes.
			if(numEntry == null){
				row.put("onerow","");
				row.put("tworow",""); 
				row.put("number","");
				}else{
					String myState = "";
					String state2 = "";
					// The first status line shows call alone only when messages are off; with
					// messages on it shows the message label, plus " | " and the call label if
					// calls are on too. When both are "0" it stays blank.
					if(numEntry.getCallMess().equals("0")&&numEntry.getCallNum().equals("1")){
						myState  = getResources().getString(R.string.call_phone);
					}
					if(numEntry.getCallMess().equals("1")){
						myState  = getResources().getString(R.string.call_mess);
						if(numEntry.getCallNum().equals("1")){
							myState += " | "+getResources().getString(R.string.call_phone);
						}
					}
					// The second line follows the same pattern for CID and RFID notice, e.g. Cid
					// "1" with RfidNotice "1" gives "CID | " followed by the notice label.
					if(numEntry.getCid().equals("0")&&numEntry.getRfidNotice().equals("1")){
						state2 = getResources().getString(R.string.RFID_notice);
					}
					if(numEntry.getCid().equals("1")){
						state2  ="CID";
						if(numEntry.getRfidNotice().equals("1")){
							state2 = "CID"+" | "+getResources().getString(R.string.RFID_notice);
						}
					}
					row.put("onerow",myState);
					row.put("tworow",state2); 
					row.put("number",numEntry.getNumber()); 
				}		
			// Button backgrounds are stored per row as drawable ids, which getView casts back to
			// Integer.
			row.put("set", R.drawable.g19_set_select);
			row.put("delect", R.drawable.g19_delect_select);
			row.put("search", R.drawable.g19_select_select);
			listrows.add(row);
			}
		return listrows;
		}
	
	/**
	 * Caches a row's views so a recycled convertView skips repeated findViewById lookups.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView numberView;
		public TextView onerowView;
		public TextView tworowView;
		public ImageButton searchButton;
		public ImageButton setButton;
		public ImageButton deleteButton;
	
	}
	
	/**
	 * Serves the outer rows list to the ListView; the item id is simply the position.
	 */
	public class NumberAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NumberAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflate and look up views only for new rows; recycled views carry their holder in
			// the tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.g19_phonegroup,null);
				viewHolder.titleView = (TextView)convertView.findViewById(R.id.phonnum);
				viewHolder.numberView = (TextView)convertView.findViewById(R.id.phonenumber);
				viewHolder.onerowView = (TextView)convertView.findViewById(R.id.onerow);
				viewHolder.tworowView = (TextView)convertView.findViewById(R.id.tworow);
				viewHolder.searchButton = (ImageButton)convertView.findViewById(R.id.phonesearch);
				viewHolder.deleteButton = (ImageButton)convertView.findViewById(R.id.phonedelect);
				viewHolder.setButton = (ImageButton)convertView.findViewById(R.id.phoneset);
				convertView.setTag(viewHolder);				
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.titleView.setText((String)rows.get(position).get("title"));
			viewHolder.numberView.setText((String)rows.get(position).get("number"));
			viewHolder.onerowView.setText((CharSequence)rows.get(position).get("onerow"));
			viewHolder.tworowView.setText((CharSequence)rows.get(position).get("tworow"));
			viewHolder.searchButton.setBackgroundResource((Integer)rows.get(position).get("search"));
			viewHolder.deleteButton.setBackgroundResource((Integer)rows.get(position).get("delect"));
			viewHolder.setButton.setBackgroundResource((Integer)rows.get(position).get("set"));
			viewHolder.searchButton.setTag(position);
			viewHolder.deleteButton.setTag(position);
			// Listeners are replaced on every bind, so a recycled view always acts on the position
			// it now shows.
			viewHolder.setButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent_numlist = new Intent(SetNumList.this,SetNumber.class);
					Bundle bd = new Bundle();
					bd.putInt("position", position);
					bd.putString("name", deviceName);
					bd.putString("password", password);
					bd.putString("hostnum", hostNum);
					intent_numlist.putExtra("bd", bd);
					startActivity(intent_numlist );
				}
			});
			
			viewHolder.searchButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String number = String.format(getResources().getString(R.string.d), position+1);
					// Query command: the password, "110", then the one-based slot, e.g. slot index
					// 2 sends the password followed by "1103".
					SmsSender.sendSms(password+"110"+(position + 1), hostNum);
				    progressDialog=ProgressDialog.show(SetNumList.this,null,getResources().getString(R.string.sending_mess));
					new Thread(){
						public void run(){
							try{
								sleep(3000);
							}catch (InterruptedException e){
								e.printStackTrace();
							}
							progressDialog.dismiss();
						}
					}.start();
				}
			});
			
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Delete locally and rebuild first so the slot shows empty at once. The SMS is
					// then the password, "100" and the one-based slot, e.g. index 0 sends the
					// password plus "1001".
					store.deleteTelephone(position,deviceName);
					rows = buildRows();
					adapter.notifyDataSetChanged();
					String number = String.format(getResources().getString(R.string.e), position+1);
					SmsSender.sendSms(password+"100"+ (position + 1), hostNum);
				    progressDialog=ProgressDialog.show(SetNumList.this,null,getResources().getString(R.string.sending_mess));
					new Thread(){
						public void run(){
							try{
								sleep(3000);
							}catch (InterruptedException e){
								e.printStackTrace();
							}
							progressDialog.dismiss();
						}
					}.start();
				}
			});
				
			return convertView;
		}

	}
	
	
}
