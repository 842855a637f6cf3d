/*
 * Lists the 99 alarm zones of one device, named by the "name" entry of the launching intent's "bd"
 * bundle, and opens a per-zone editor when a row is tapped. loadGroups walks zone indexes 0 to 98
 * and reads each stored record through AppDatabase. Where no record exists, it inserts a default
 * chosen by index range. It then builds one map of display strings per row. GroupAdapter renders
 * those maps, and a "setdefence.action" broadcast reloads them and refreshes the list. The host
 * number and password from the stored UserSettings are only forwarded to the editor screen.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.Defence;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDefenceList extends Activity {

	/**
	 * One map per zone, with index i holding zone i. getView reads the keys groupnum, defencetype,
	 * calltype, status (a drawable id) and nonc. The list is replaced whole on each reload rather
	 * than edited in place.
	 */
	private List<Map<String, Object>> groupItems;
	GroupAdapter adapter;
	/**
	 * Built during field initialization with the activity as context, and shared by the user
	 * lookup in onCreate and by every loadGroups pass.
	 */
	AppDatabase defenceManager = new AppDatabase(this);
	UserSettings defenceInfo;
	private String hostNum = null;// 主机号码
	private String password = null; // 密码
	private String deviceName;
	/**
	 * Reassigned by getView for whichever row it is binding, so its value only matters during that
	 * call.
	 */
	ViewHolder holder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_defence_list);

		Intent intent = getIntent();
		// The launcher must supply a "bd" bundle holding a "name" entry, because the bundle is
		// used without a null check.
		Bundle bundle = intent.getBundleExtra("bd");
		deviceName = bundle.getString("name");

		defenceInfo = new UserSettings(deviceName);
		// queryUser looks up the stored settings for this device name, and hostNum and password
		// below are read from its result.
		defenceInfo = defenceManager.queryUser(defenceInfo);

		hostNum = defenceInfo.getHostNum(); // 获取主机号码
		password = defenceInfo.getPassword(); // 获取密码

		ImageButton back = (ImageButton) this.findViewById(R.id.numberBack);
		ListView lv = (ListView) this.findViewById(R.id.setdefencelist);
		
		// Groups are loaded before the adapter is attached, because getCount reads
		// groupItems.size() as soon as the list asks for rows.
		groupItems = this.loadGroups();
		adapter = new GroupAdapter(SetDefenceList.this);
		lv.setAdapter(adapter);
		// 设置监听
		lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								Intent intent = new Intent(SetDefenceList.this,
										SetDefence.class);
								Bundle bundle = new Bundle();
								// position is the 0-based list index, the same index loadGroups
								// passed to queryDefence, while the row itself shows position + 1.
								bundle.putInt("position", position);
								bundle.putString("name", deviceName);
								bundle.putString("password", password);
								bundle.putString("hostnum", hostNum);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
							}

						});

		IntentFilter filterRefresh = new IntentFilter(
				"setdefence.action");
		// Registered here and unregistered in onDestroy, so every matching broadcast while the
		// screen exists reruns loadGroups.
		SetDefenceList.this.registerReceiver(refreshReceiver, filterRefresh);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetDefenceList.this.finish();
			}
		});
	}

	/**
	 * Reads the outer groupItems field on every call, so reassigning that field and then calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	public class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GroupAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groupItems.size();
		}

		@Override
		public Object getItem(int position) {
			return groupItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows already carry their ViewHolder as a tag, so the findViewById lookups
			// only run when a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.g19_set_defence_group, null);
				holder.groupNum = (TextView) view.findViewById(R.id.setdefencegroupnum);
				holder.defenceType = (TextView) view.findViewById(R.id.setdefencesocketnum);
				holder.callType = (TextView) view.findViewById(R.id.setdefenceclock);
				holder.nonc = (TextView) view.findViewById(R.id.setdefenceNOorNC);
				holder.status = (ImageView) view.findViewById(R.id.setdefencestatus);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 绑定数据
			holder.groupNum.setText((String) groupItems.get(position).get("groupnum"));
			holder.defenceType.setText((String) groupItems.get(position).get("defencetype"));
			holder.callType.setText((String) groupItems.get(position).get("calltype"));
			// status holds a drawable resource id, stored in the map as an Integer and unboxed
			// here.
			holder.status.setBackgroundResource((Integer) groupItems.get(
					position).get("status"));
			holder.nonc.setText((String) groupItems.get(position).get("nonc"));
			return view;
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		public TextView groupNum;
		public TextView defenceType;
		public TextView callType;
		public TextView nonc;
		public ImageView status;
	}

	/**
	 * Runs one database query per zone, 99 in all, synchronously each time it is called. Zones
	 * with no record get a default record inserted, so on later passes they take the stored branch
	 * instead.
	 */
	private List<Map<String, Object>> loadGroups() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 99; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Defence defenceData = defenceManager.queryDefence(i, deviceName);
			// Pads single-digit numbers: i = 0 gives "01", i = 8 gives "09", and i = 9 gives "10".
			if (i + 1 > 0 && i + 1 < 10) {
				map.put("groupnum", "0" + (i + 1));
			} else {
				map.put("groupnum", (i + 1) + "");
			}
			// Defaults for every row. The stored branch below overwrites them only when the
			// record's call type or sound code matches a known value.
			map.put("calltype", this.getResources().getString(R.string.robbery_alarm));
			map.put("status", R.drawable.g19_area_isarm);

			if (defenceData == null) {
				// no stored record yet: store the default type for this zone range
				if (i < 59) {
					// Indexes 50 and 51 differ from the rest of this range only in showing "NO" as
					// their contact label; the other rows get an empty string.
					if (i == 50 || i == 51) {
						defenceManager.insertDefence(i, deviceName, "1", "3",
								"0", "1");
						map.put("defencetype", this.getResources().getString(R.string.ordinary) + " "
								+ this.getResources().getString(R.string.defence_area));
						map.put("nonc", "NO");
					} else {
						defenceManager.insertDefence(i, deviceName, "1", "3",
								"0", "1");
						map.put("defencetype", this.getResources().getString(R.string.ordinary) + " "
								+ this.getResources().getString(R.string.defence_area));
						map.put("nonc", "");
					}

				}
				// Together, the ranges cover every index once: 0–58 ordinary, 59–78 left_behind,
				// 79–88 intelligence, 89 old_man, 90 doorbell, 91 usher and 92–98 emergency. In
				// each insert, the leading code string is the one the stored branch maps back to
				// the same label, for example "8" for old_man.
				if (58 < i && i < 79) {
					defenceManager.insertDefence(i, deviceName, "2", "3", "",
							"1");
					map.put("defencetype", this.getResources().getString(R.string.left_behind) + " "
							+ this.getResources().getString(R.string.defence_area));
					map.put("nonc", "");
				}
				if (78 < i && i < 89) {
					defenceManager.insertDefence(i, deviceName, "3", "3", "", "1");
					map.put("defencetype", getResources().getString(R.string.intelligence)
							+ " " + this.getResources().getString(R.string.defence_area));
					map.put("nonc", "");
				}
				if (i == 89) {
					defenceManager.insertDefence(i, deviceName, "8", "3", "", "1");
					map.put("defencetype", this.getResources().getString(R.string.old_man) + " "
							+ this.getResources().getString(R.string.defence_area));
					map.put("nonc", "");
				}
				if (i == 90) {
					defenceManager.insertDefence(i, deviceName, "6", "3", "", "1");
					map.put("defencetype", this.getResources().getString(R.string.doorbell) + " "
							+ this.getResources().getString(R.string.defence_area));
					map.put("nonc", "");
				}
				if (i == 91) {
					defenceManager.insertDefence(i, deviceName, "7", "3", "", "1");
					map.put("defencetype", this.getResources().getString(R.string.usher) + " "
							+ this.getResources().getString(R.string.defence_area));
					map.put("nonc", "");
				}

				if (91 < i && i < 99) {
					defenceManager.insertDefence(i, deviceName, "4", "3", "", "1");
					map.put("defencetype", this.getResources().getString(R.string.emergency) + " "
							+ this.getResources().getString(R.string.defence_area));
					map.put("nonc", "");
				}

			} else {

				// Stored type codes "1" to "8" each map to one label. Any other code leaves the
				// row without a defencetype entry.
				if (defenceData.getDefenceType().equals("1")) {
					map.put("defencetype", this.getResources().getString(R.string.ordinary) + " "
							+ this.getResources().getString(R.string.defence_area));
				} else if (defenceData.getDefenceType().equals("2")) {
					map.put("defencetype", this.getResources().getString(R.string.left_behind) + " "
							+ this.getResources().getString(R.string.defence_area));
				} else if (defenceData.getDefenceType().equals("3")) {
					map.put("defencetype", this.getResources().getString(R.string.intelligence)
							+ " " + getResources().getString(R.string.defence_area));
				} else if (defenceData.getDefenceType().equals("4")) {
					map.put("defencetype", this.getResources().getString(R.string.emergency)
							+ " " + this.getResources().getString(R.string.defence_area));
				}else if (defenceData.getDefenceType().equals("5")) {
					map.put("defencetype", this.getResources().getString(R.string.close)
							+ " " + this.getResources().getString(R.string.defence_area));
				}else if (defenceData.getDefenceType().equals("6")) {
					map.put("defencetype", this.getResources().getString(R.string.doorbell)
							+ " " + this.getResources().getString(R.string.defence_area));
				}else if (defenceData.getDefenceType().equals("7")) {
					map.put("defencetype", this.getResources().getString(R.string.usher)
							+ " " + this.getResources().getString(R.string.defence_area));
				}else if (defenceData.getDefenceType().equals("8")) {
					map.put("defencetype", this.getResources().getString(R.string.old_man)
							+ " " + this.getResources().getString(R.string.defence_area));
				}

				// Call type codes "1" to "7" replace the robbery_alarm default; code "3" maps to
				// that same label, and any other code keeps the default.
				if (defenceData.getCallType().equals("1")) {
					map.put("calltype", this.getResources().getString(R.string.medical_care));
				} else if (defenceData.getCallType().equals("2")) {
					map.put("calltype", this.getResources().getString(R.string.fire_alarm));
				} else if (defenceData.getCallType().equals("3")) {
					map.put("calltype", this.getResources().getString(R.string.robbery_alarm));
				} else if (defenceData.getCallType().equals("4")) {
					map.put("calltype", this.getResources().getString(R.string.silent));
				} else if (defenceData.getCallType().equals("5")) {
					map.put("calltype", this.getResources().getString(R.string.thief_alarm));
				} else if (defenceData.getCallType().equals("6")) {
					map.put("calltype", this.getResources().getString(R.string.perimeter));
				} else if (defenceData.getCallType().equals("7")) {
					map.put("calltype", this.getResources().getString(R.string.gas));
				}

				// A sound code of "0" shows the pressed drawable and "1" shows the plain one. Any
				// other value keeps the plain default set above.
				if (defenceData.getSound().equals("0")) {
					map.put("status", R.drawable.g19_area_isarm_press);
				}
				if (defenceData.getSound().equals("1")) {
					map.put("status", R.drawable.g19_area_isarm);
				}
				// Only indexes 50 and 51 get a NO or NC label from the stored nonc flag; for other
				// stored zones the map has no nonc key.
				if (defenceData.getNonc().equals("0")
						&& (i == 50 || i == 51)) {
					map.put("nonc", "NO");
				}
				if (defenceData.getNonc().equals("1")
						&& (i == 50 || i == 51)) {
					map.put("nonc", "NC");
				}

			}

			list.add(map);
		}
		return list;
	}
	
	/**
	 * Both steps are needed on each broadcast: the reload replaces the data, and the notify call
	 * makes the list redraw from the new groupItems.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			groupItems = loadGroups();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {

		// Any exception from unregistering, such as the receiver no longer being registered, is
		// swallowed so that super.onDestroy still runs.
		try {
			SetDefenceList.this.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}
}
