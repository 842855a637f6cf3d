/*
 * Shows the current user's arm/disarm schedule groups in a list and lets the user open, query or
 * delete each group. onCreate reads the login name, password and host number from the
 * "user_message" preferences. loadItems then pulls the user's rows from AreaStore, seeding four
 * default rows when the store returns null, and flattens each row into a string map held in items.
 * The inner adapter renders items and wires each row's buttons; delete and query also text the
 * host number through SmsSender. A receiver registered for the edit screen's action reloads items
 * whenever that screen saves.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.ArmDisarm;
import com.selbenix.moudle.g18.database.AreaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArmDisarmActivity extends Activity{
	private ListView listView;
	private ImageButton backButton;
	
	ArmDisarmAdapter adapter;
	/**
	 * Scratch holder reassigned on every getView call; each row's own holder lives in that row
	 * view's tag.
	 */
	ViewHolder viewHolder;
	/**
	 * One map per schedule row, keyed num, armtime, disarmtime and one to seven for the days;
	 * loadItems rebuilds it wholesale rather than editing it in place.
	 */
	List<Map<String, Object>> items;
	
	private String userName;
	private String password;
	private String hostNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armdisarm_g18);
		
		// All three values fall back to empty strings when nothing has been stored, so the lookups
		// and SMS text below still run with an empty user, password and host.
		SharedPreferences loginInfo = getSharedPreferences("user_message", Context.MODE_PRIVATE);
		userName=loginInfo.getString("name", "");
		password=loginInfo.getString("password", "");
		hostNum=loginInfo.getString("hostnum", "");
		
		listView = (ListView) findViewById(R.id.armdisarmlist);
		backButton = (ImageButton) findViewById(R.id.armdisarm_back);
		
		items=loadItems();
		adapter = new ArmDisarmAdapter();
		listView.setAdapter(adapter);
	
		// The row index is passed as the record's num, so the edit screen looks up the same row
		// that is shown here.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Intent intent = new Intent(ArmDisarmActivity.this,ArmDisarmItemActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Lets ArmDisarmItemActivity signal a save so the list reloads from the store; the
		// matching unregister is in onDestroy.
		IntentFilter intentFilter=new IntentFilter(ArmDisarmItemActivity.actionName);
		registerReceiver(receiver, intentFilter);
	
	}
	
	/**
	 * Returns display maps for the current user's rows. Seeding happens only when the store
	 * returns null, not for an empty list. It inserts four rows numbered 0 to 3, with both times
	 * at 00:00 and every day set to "1", then queries the store again.
	 */
	public List<Map<String, Object>> loadItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ArmDisarm> armDisarmList=new ArrayList<ArmDisarm>();
		armDisarmList=AreaStore.getInstance(this).findByUsername(userName);
		
		if(armDisarmList==null){
			for(int i=0;i<4;i++){
				ArmDisarm armDisarm=new ArmDisarm();
				armDisarm.setNum(i);
				armDisarm.setUsername(userName);
				armDisarm.setOpentime("00:00");
				armDisarm.setClosetime("00:00");
				armDisarm.setMonday("1");
				armDisarm.setTuesday("1");
				armDisarm.setWednesday("1");
				armDisarm.setThursday("1");
				armDisarm.setFriday("1");
				armDisarm.setSaturday("1");
				armDisarm.setSunday("1");
				AreaStore.getInstance(this).insert(armDisarm);
				
			}
			armDisarmList=AreaStore.getInstance(this).findByUsername(userName);
		}
		
		for(ArmDisarm armDisarm:armDisarmList){
			Map<String, Object> map = new HashMap<String, Object>();
			// With an integer num, the addition happens before string concatenation, so row num 0
			// is shown as 1 followed by the group label.
			map.put("num", armDisarm.getNum()+1+getResources().getString(R.string.group_g18));
			map.put("armtime", armDisarm.getOpentime());
			map.put("disarmtime", armDisarm.getClosetime());
			map.put("one", armDisarm.getMonday());
			map.put("two", armDisarm.getTuesday());
			map.put("three", armDisarm.getWednesday());
			map.put("four", armDisarm.getThursday());
			map.put("five", armDisarm.getFriday());
			map.put("six", armDisarm.getSaturday());
			map.put("seven", armDisarm.getSunday());
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Reads the activity's items field directly, so every reassignment of items is followed by
	 * notifyDataSetChanged.
	 */
	public class ArmDisarmAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and caches the row's views only for a fresh row; recycled rows reuse the
			// holder saved in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.armdisarmlist_item_g18, null);
				viewHolder.numText = (TextView) convertView.findViewById(R.id.armdisarm_num);
				viewHolder.openTimeText = (TextView) convertView.findViewById(R.id.armdisarm_open);
				viewHolder.closeTimeText = (TextView) convertView.findViewById(R.id.armdisarm_close);
				viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.armdisarm_delete);
				viewHolder.searchButton = (ImageButton) convertView.findViewById(R.id.armdisarm_search);
				viewHolder.setButton = (ImageButton) convertView.findViewById(R.id.armdisarm_set);
				viewHolder.dayOneView = (ImageView) convertView.findViewById(R.id.armdisarm_one);
				viewHolder.dayTwoView = (ImageView) convertView.findViewById(R.id.armdisarm_two);
				viewHolder.dayThreeView = (ImageView) convertView.findViewById(R.id.armdisarm_three);
				viewHolder.dayFourView = (ImageView) convertView.findViewById(R.id.armdisarm_four);
				viewHolder.dayFiveView = (ImageView) convertView.findViewById(R.id.armdisarm_five);
				viewHolder.daySixView = (ImageView) convertView.findViewById(R.id.armdisarm_six);
				viewHolder.daySevenView = (ImageView) convertView.findViewById(R.id.armdisarm_seven);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.numText.setText((String) items.get(position).get("num"));
			viewHolder.openTimeText.setText((String) items.get(position).get("armtime"));
			viewHolder.closeTimeText.setText((String) items.get(position).get("disarmtime"));
			// Day values "0" and "1" pick the plain or pressed drawable; any other value leaves
			// the background as it was, which on a recycled row is whatever the previous row set.
			if(items.get(position).get("one").equals("0")){
				viewHolder.dayOneView.setBackgroundResource(R.drawable.day1_g18);
			}else if(items.get(position).get("one").equals("1")){
				viewHolder.dayOneView.setBackgroundResource(R.drawable.day1_pressed_g18);
			}
			if(items.get(position).get("two").equals("0")){
				viewHolder.dayTwoView.setBackgroundResource(R.drawable.day2_g18);
			}else if(items.get(position).get("two").equals("1")){
				viewHolder.dayTwoView.setBackgroundResource(R.drawable.day2_pressed_g18);
			}
			if(items.get(position).get("three").equals("0")){
				viewHolder.dayThreeView.setBackgroundResource(R.drawable.day3_g18);
			}else if(items.get(position).get("three").equals("1")){
				viewHolder.dayThreeView.setBackgroundResource(R.drawable.day3_pressed_g18);
			}
			if(items.get(position).get("four").equals("0")){
				viewHolder.dayFourView.setBackgroundResource(R.drawable.day4_g18);
			}else if(items.get(position).get("four").equals("1")){
				viewHolder.dayFourView.setBackgroundResource(R.drawable.day4_pressed_g18);
			}
			if(items.get(position).get("five").equals("0")){
				viewHolder.dayFiveView.setBackgroundResource(R.drawable.day5_g18);
			}else if(items.get(position).get("five").equals("1")){
				viewHolder.dayFiveView.setBackgroundResource(R.drawable.day5_pressed_g18);
			}
			if(items.get(position).get("six").equals("0")){
				viewHolder.daySixView.setBackgroundResource(R.drawable.day6_g18);
			}else if(items.get(position).get("six").equals("1")){
				viewHolder.daySixView.setBackgroundResource(R.drawable.day6_pressed_g18);
			}
			if(items.get(position).get("seven").equals("0")){
				viewHolder.daySevenView.setBackgroundResource(R.drawable.day7_g18);
			}else if(items.get(position).get("seven").equals("1")){
				viewHolder.daySevenView.setBackgroundResource(R.drawable.day7_pressed_g18);
			}
			
			// Listeners are reattached on every bind so the captured position matches the row
			// currently shown.
			viewHolder.setButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ArmDisarmActivity.this, ArmDisarmItemActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("position", position);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
			
			// Removes the record whose num equals this row's position, reloads the list, then
			// texts the host. The message is the password, 570, the 1-based group number and a
			// fixed tail; for position 2 the group number is 3.
			viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplication(), getResources().getString(R.string.sending), Toast.LENGTH_SHORT).show();
					ArmDisarm o=new ArmDisarm();
					o.setUsername(userName);
					o.setNum(position);
					AreaStore.getInstance(ArmDisarmActivity.this).delete(o);
					items=loadItems();
					adapter.notifyDataSetChanged();
					int j=position+1;
					SmsSender.sendSms(password+"570"+j+"240024001#", hostNum);
				}
			});
			
			// Sends only a query message, the password plus 570, the 1-based group number and #,
			// without touching the store; position 0 sends group 1.
			viewHolder.searchButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplication(), getResources().getString(R.string.sending), Toast.LENGTH_SHORT).show();
					int j=position+1;
					SmsSender.sendSms(password+"570"+j+"#", hostNum);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		public TextView numText,openTimeText,closeTimeText;
		public ImageButton setButton,deleteButton,searchButton;
		public ImageView dayOneView,dayTwoView,dayThreeView,dayFourView,dayFiveView,daySixView,daySevenView;
	}
	
	/**
	 * Fired after the edit screen has written its update, so reloading here picks up the saved
	 * values.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			items=loadItems();
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onDestroy() {
		// Any failure from unregistering is ignored so that super.onDestroy still runs.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {}
		super.onDestroy();
	}
	
}
