/*
 * Shows the current user's alarm zones as rows of number, type, sound and nonc, and opens
 * AreaSetDialog for a row when it is tapped. onCreate reads the user's name, password and host
 * number from the private "user_message" preferences. It then builds the row maps with loadAreas,
 * which seeds 99 default zones on first use, and attaches AreaListAdapter, which reads the shared
 * areaItems field on every call. A broadcast carrying AreaSetDialog.action makes changeReceiver
 * rebuild areaItems and refresh the list, and onDestroy unregisters that receiver.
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
import com.selbenix.moudle.g18.dialog.AreaSetDialog;
import com.selbenix.moudle.g18.bean.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaActivity extends Activity{

	private ListView listView;
	private ImageButton backButton;
	/**
	 * Row maps with string values under the keys "num", "type" and "issound", plus "nonc".
	 * loadAreas replaces the list as a whole, and the adapter reads it on every call.
	 */
	private List<Map<String, Object>> areaItems;
	AreaListAdapter listAdapter;
	/**
	 * Shared slot that getView points at whichever row it is filling; it keeps no per-row state
	 * between calls.
	 */
	AreaListHolder holder = null;
	SharedPreferences preferences;
	private String userName;
	private String password;
	private String hostNum;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arealist_g18);
		// Each value defaults to an empty string when absent. They are copied into seeded zones
		// and passed to the settings dialog.
		preferences = getSharedPreferences("user_message", MODE_PRIVATE);
		userName = preferences.getString("name", "");
		password = preferences.getString("password", "");
		hostNum = preferences.getString("hostnum", "");

		listView = (ListView) findViewById(R.id.arealist);
		backButton = (ImageButton) findViewById(R.id.arealist_back);
		// Must be set before the adapter is attached, because the list asks getCount for
		// areaItems.size() as soon as it lays out.
		areaItems = loadAreas();
		listAdapter = new AreaListAdapter(this);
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
				AreaSetDialog areaSetDialog = new AreaSetDialog(AreaActivity.this);
				// position is the list position. This matches the zone number only while the store
				// returns the zones in number order starting from 0.
				areaSetDialog.show4(AreaActivity.this, userName, password, hostNum, position);
				
			}
		});
		
		// Registered only after listAdapter exists, so a refresh always has an adapter to notify;
		// onDestroy removes it.
		IntentFilter filter = new IntentFilter(AreaSetDialog.action);
		registerReceiver(changeReceiver, filter);
	}
	
	/**
	 * Reads the user's zones from AreaStore and turns each one into a row map. Only a null result
	 * triggers seeding, so an empty list from the store gives an empty screen.
	 */
	private List<Map<String, Object>> loadAreas() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item ;
		List<Area> areas = new ArrayList<Area>();
		areas = AreaStore.getInstance(AreaActivity.this).getAreas(userName);
		
		// First use: create the 99 default zones and store them
		if(areas == null){ 
			for (int i = 0; i < 99; i++) {
				Area areaM = new Area();
				areaM.setUsername(userName);
				areaM.setNumber(i);
				areaM.setIsSound(1);
				// Types by zone index: 0–58 get 1, 59–78 get 2, 79–88 get 3, 89 gets 8, 90 gets 6,
				// 91 gets 7, and 92–98 get 4. For example, i = 60 falls to type 2.
				if (i < 59) {
					areaM.setType(1);
				} else if (i < 79) {
					areaM.setType(2);
				} else if (i <89) {
					areaM.setType(3);
				} else if (i == 89) {
					areaM.setType(8);
				} else if (i == 90) {
					areaM.setType(6);
				} else if (i == 91) {
					areaM.setType(7);
				} else {
					areaM.setType(4);
				}
				areaM.setCode("130");
				areaM.setHostnum(hostNum);
				// i + 1 is added as a number before the string is appended, so zone 0 gets "1"
				// followed by the area_call text.
				areaM.setMess(i + 1 + getResources().getString(R.string.area_call));
				areaM.setPassword(password);
				AreaStore.getInstance(AreaActivity.this).saveArea(areaM);
			}
			// Re-read so the rows come from what the store now holds rather than from the objects
			// just built.
			areas = AreaStore.getInstance(AreaActivity.this).getAreas(userName);
		}
		for (int i = 0; i < areas.size(); i++) {
			item = new HashMap<String, Object>();
			// Stored numbers start at 0 but the list shows them from 1, so zone 0 appears as "1".
			item.put("num", String.valueOf(areas.get(i).getNumber() + 1));
			item.put("type", String.valueOf(areas.get(i).getType()));
			item.put("issound", String.valueOf(areas.get(i).getIsSound()));
			item.put("nonc", areas.get(i).getNonc());
			items.add(item);
		}
		return items;
	}
	
	BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Rebuilds the whole list from the store instead of patching the one row that changed.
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

	public class AreaListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AreaListAdapter(Context context) {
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

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Inflates a new row only when there is none to recycle, and caches its four text views in
		 * a holder stored as the view's tag. A recycled row gets its holder back from that tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new AreaListHolder();
				convertView = inflater.inflate(R.layout.arealist_item_g18,
						null);
				holder.numView = (TextView) convertView
						.findViewById(R.id.areanum);
				holder.typeView = (TextView) convertView
						.findViewById(R.id.areatype);
				holder.soundView = (TextView) convertView
						.findViewById(R.id.areaissound);
				holder.noncView = (TextView) convertView
						.findViewById(R.id.areanonc);
				convertView.setTag(holder);
			} else {
				holder = (AreaListHolder) convertView.getTag();
			}
			holder.numView.setText((String) areaItems.get(position).get("num"));
			// Type strings "1" to "8" each pick a label that is joined to the area_attribute text
			// by a space. Seeding never produces "5", but a stored zone of type 5 still gets the
			// guanbi label.
			String type = (String) areaItems.get(position).get("type");
			if(type.equals("1")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.ordinary) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			if(type.equals("2")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.left_behind) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			if(type.equals("3")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.intelligence) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			if(type.equals("4")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.emergency) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			if(type.equals("5")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.guanbi) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			if(type.equals("6")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.doorbell) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			if(type.equals("7")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.usher) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			if(type.equals("8")){
				holder.typeView.setText(AreaActivity.this.getResources().getString(R.string.old_man) + " " + AreaActivity.this.getResources().getString(R.string.area_attribute));
			}
			// "1" shows the ring text and "0" shows the unring text.
			String issound = (String) areaItems.get(position).get("issound");
			if (issound.equals("1")) {
				holder.soundView.setText(AreaActivity.this.getResources()
						.getString(R.string.ring));
			}

			if (issound.equals("0")) {
				holder.soundView.setText(AreaActivity.this.getResources()
						.getString(R.string.unring));
			}

			holder.noncView.setText((String) areaItems.get(position).get("nonc"));
			return convertView;
		}
	}

	/**
	 * Caches one row's text views so that getView skips findViewById when a row is reused.
	 */
	public class AreaListHolder {
		public TextView numView; 
		public TextView typeView;
		public TextView soundView; 
		public TextView noncView;
	}
}
