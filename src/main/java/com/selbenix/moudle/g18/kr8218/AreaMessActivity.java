/*
 * Lists each of the current user's zones with its number and message text, and opens
 * AreaMessDialog for a row when it is tapped. onCreate loads the user's name, password and host
 * number from the private "user_message" preferences. It then fills messageItems through
 * loadMessages and attaches AreaMessAdapter, which reads that field on each call. A broadcast
 * carrying AreaMessDialog.action makes changeReceiver reload the rows and refresh the list, and
 * onDestroy unregisters it.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.dialog.AreaMessDialog;
import com.selbenix.moudle.g18.bean.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaMessActivity extends Activity{

	private ListView listView;
	private ImageButton backButton;
	/**
	 * Row maps keyed "num", the 1-based zone number as text, and "content", the zone's message.
	 */
	private List<Map<String, Object>> messageItems;
	AreaMessAdapter listAdapter;
	AreaMessHolder holder = null;
	SharedPreferences preferences;
	private String userName;
	private String password;
	private String hostNum;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areamesslist_g18);
		preferences = getSharedPreferences("user_message", MODE_PRIVATE);
		userName = preferences.getString("name", "");
		password = preferences.getString("password", "");
		hostNum = preferences.getString("hostnum", "");
		
		listView = (ListView) findViewById(R.id.areamesslist);
		backButton = (ImageButton) findViewById(R.id.areamesslist_back);
		// Filled before the adapter is attached, because getCount reads it as soon as the list
		// lays out.
		messageItems = loadMessages();
		listAdapter = new AreaMessAdapter(AreaMessActivity.this);
		listView.setAdapter(listAdapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				AreaMessDialog areaMessDialog = new AreaMessDialog();
				// The row position is passed as the zone index. Arguments go in this order: name,
				// position, password, host number.
				areaMessDialog.show2(AreaMessActivity.this, userName, position, password, hostNum);
			}
		});

		IntentFilter filter = new IntentFilter(AreaMessDialog.action);
		registerReceiver(changeReceiver, filter);
	}

	/**
	 * Seeds 99 zones, typed by number range as the zone list screen seeds them, when the store has
	 * none for this user.
	 */
	private List<Map<String, Object>> loadMessages() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		List<Area> areas = new ArrayList<Area>();
		areas = AreaStore.getInstance(AreaMessActivity.this).getAreas(userName);
		
		// First use: create the 99 default zones and store them
		if(areas == null){ 
			for (int i = 0; i < 99; i++) {
				Area areaM = new Area();
				areaM.setUsername(userName);
				areaM.setNumber(i);
				areaM.setIsSound(1);
				// Uses the same ranges as the zone list screen. For example, i = 85 gives type 3
				// and i = 95 gives type 4.
				areaM.setType(i < 59 ? 1 : i < 79 ? 2 : i < 89 ? 3 : i == 89 ? 8 : i == 90 ? 6 : i == 91 ? 7 : 4);
				areaM.setCode("130");
				areaM.setHostnum(hostNum);
				// i + 1 is summed before the text is appended, so zone 4 gets "5" followed by the
				// area_call text.
				areaM.setMess(i + 1 + getResources().getString(R.string.area_call));
				areaM.setPassword(password);
				AreaStore.getInstance(AreaMessActivity.this).saveArea(areaM);
			}
		}
		
		// Runs whether or not seeding happened, so the rows always come from the store's current
		// contents.
		areas = AreaStore.getInstance(AreaMessActivity.this).getAreas(userName);
		
		for (Area area : areas) {
			item = new HashMap<String, Object>();
			// Zone 0 is shown as "1".
			item.put("num", String.valueOf(area.getNumber() + 1));
			item.put("content", area.getMess());
			items.add(item);
		}
		return items;
	}

	BroadcastReceiver changeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			messageItems = loadMessages();
			listAdapter.notifyDataSetChanged();
		}
	};

	protected void onDestroy() {
		// Any exception from unregistering is swallowed so super.onDestroy still runs.
		try {
			unregisterReceiver(changeReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	};

	public class AreaMessAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AreaMessAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return messageItems.size();
		}

		public Object getItem(int position) {
			return messageItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Takes back a recycled row's holder from its tag, or inflates a new row and caches its
		 * two text views there.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new AreaMessHolder();
				convertView = inflater.inflate(R.layout.areamesslist_item_g18,null);
				holder.numView = (TextView) convertView.findViewById(R.id.areamessnum);
				holder.contentView = (TextView) convertView.findViewById(R.id.areamesscontent);
				convertView.setTag(holder);
			} else {
				holder = (AreaMessHolder) convertView.getTag();
			}
			// The hint matches the default message seeding writes, so row 0 gets "1" plus
			// area_call. The hint is visible whenever the stored message is empty.
			holder.contentView.setHint(position + 1 + AreaMessActivity.this.getResources().getString(R.string.area_call));
			holder.numView.setText((String) messageItems.get(position).get("num"));
			holder.contentView.setText((String) messageItems.get(position).get("content"));
			return convertView;
		}

	} 

	public class AreaMessHolder {
		public TextView numView; 
		public TextView contentView;
	}
}
