/*
 * Lists each of the current user's zones with its number and the alarm category named by its
 * stored code, and opens AreaNetNumDialog for a row when it is tapped. onCreate reads the user's
 * name, password and host number from the private "user_message" preferences. It then builds
 * areaItems with loadAreas and attaches AreaNetNumAdapter, which reads that field on each call. A
 * broadcast carrying AreaNetNumDialog.action makes changeReceiver rebuild the rows and refresh the
 * list, and onDestroy unregisters it.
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
import com.selbenix.moudle.g18.dialog.AreaNetNumDialog;
import com.selbenix.moudle.g18.bean.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaNetNumActivity extends Activity{

	private ListView listView;
	private ImageButton backButton;
	/**
	 * Row maps keyed "num", the 1-based zone number, and "tel", the label picked from the zone's
	 * code.
	 */
	List<Map<String, Object>> areaItems;
	AreaNetNumAdapter listAdapter;
	AreaNetNumHolder holder = null;
	SharedPreferences preferences;
	private String userName;
	private String password;
	private String hostNum;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areanetnumlist_g18);
		preferences = getSharedPreferences("user_message", MODE_PRIVATE);
		userName = preferences.getString("name", "");
		password = preferences.getString("password", "");
		hostNum = preferences.getString("hostnum", "");

		listView = (ListView) findViewById(R.id.areanetnumlist);
		backButton = (ImageButton) findViewById(R.id.areanetnumlist_back);
		// Must be set before the adapter is attached, because getCount reads it as soon as the
		// list lays out.
		areaItems = loadAreas();
		listAdapter = new AreaNetNumAdapter(AreaNetNumActivity.this);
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
				// Arguments go in this order: name, password, position, host number.
				AreaNetNumDialog areaNetDialog = new AreaNetNumDialog();
				// position is the list position. It equals the zone number only while the store
				// returns zones ordered from 0.
				areaNetDialog.show3(AreaNetNumActivity.this, userName, password, position, hostNum);
			}
		});

		IntentFilter filter = new IntentFilter(AreaNetNumDialog.action);
		registerReceiver(changeReceiver, filter);
	}

	/**
	 * Seeds 99 zones with code "130", typed by number range as the zone list screen seeds them,
	 * when the store returns null for the user, then re-reads them.
	 */
	public List<Map<String, Object>> loadAreas() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		List<Area> areas = new ArrayList<Area>();
		areas = AreaStore.getInstance(AreaNetNumActivity.this).getAreas(userName);
		
		// First use: create the 99 default zones and store them
		if(areas == null){ 
			for (int i = 0; i < 99; i++) {
				Area areaM = new Area();
				areaM.setUsername(userName);
				areaM.setNumber(i);
				areaM.setIsSound(1);
				// Uses the same ranges as the zone list screen. For example, i = 90 gives type 6
				// and i = 91 gives type 7.
				areaM.setType(i < 59 ? 1 : i < 79 ? 2 : i < 89 ? 3 : i == 89 ? 8 : i == 90 ? 6 : i == 91 ? 7 : 4);
				// Every seeded zone starts with code "130", which the row mapping below shows with
				// the thief_alarm label.
				areaM.setCode("130");
				areaM.setHostnum(hostNum);
				// i + 1 is summed before the text is appended, so zone 0 gets "1" followed by the
				// area_call text.
				areaM.setMess(i + 1 + getResources().getString(R.string.area_call));
				areaM.setPassword(password);
				AreaStore.getInstance(AreaNetNumActivity.this).saveArea(areaM);
			}
			// Re-read so the rows reflect what the store now holds.
			areas = AreaStore.getInstance(AreaNetNumActivity.this).getAreas(userName);
		}
		
		for (Area a: areas) {
			item = new HashMap<String, Object>();
			// Zone 0 is shown as "1".
			item.put("num", String.valueOf(a.getNumber() + 1));
			// Maps the seven listed codes to labels. A code outside them puts no "tel" entry in
			// the map.
			if (a.getCode().equals("100")) {
				item.put("tel", getResources().getString(R.string.medical_care));
			} else if (a.getCode().equals("110")) {
				item.put("tel", getResources().getString(R.string.fire_alarm));
			} else if (a.getCode().equals("121")) {
				item.put("tel", getResources().getString(R.string.robbery_alarm));
			} else if (a.getCode().equals("122")) {
				item.put("tel", getResources().getString(R.string.silent));
			} else if (a.getCode().equals("130")) {
				item.put("tel", getResources().getString(R.string.thief_alarm));
			} else if (a.getCode().equals("131")) {
				item.put("tel", getResources().getString(R.string.perimeter));
			} else if (a.getCode().equals("151")) {
				item.put("tel", getResources().getString(R.string.gas));
			}
			items.add(item);
		}
		return items;
	}

	BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Rebuilds every row from the store, then lets the list redraw.
			areaItems = loadAreas();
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

	public class AreaNetNumAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AreaNetNumAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return areaItems.size();
		}

		public Object getItem(int position) {
			return areaItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row only when there is none to recycle, and keeps its two text views in a
		 * holder stored as the tag. Recycled rows get the holder back from that tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new AreaNetNumHolder();
				convertView = inflater.inflate(R.layout.areanetnumlist_item_g18, null);
				holder.numView = (TextView) convertView.findViewById(R.id.areanetnum_number);
				holder.telView = (TextView) convertView.findViewById(R.id.areanetnum);
				convertView.setTag(holder);
			} else {
				holder = (AreaNetNumHolder) convertView.getTag();
			}
			holder.numView.setText((String) areaItems.get(position).get("num"));
			holder.telView.setText((String) areaItems.get(position).get("tel"));
			return convertView;
		}
	}

	/**
	 * Caches one row's text views so that reused rows skip findViewById.
	 */
	public class AreaNetNumHolder {
		public TextView numView; 
		public TextView telView;
	}
}
