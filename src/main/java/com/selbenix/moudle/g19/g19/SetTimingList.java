/*
 * Shows the 40 timer groups stored for one device as a list. Each row gives a two-digit group
 * number, the socket, a status label, the clock time and the enabled weekday labels. onCreate
 * reads the device name from the "bd" bundle and loads that device's password and host number from
 * AppDatabase. It then builds timingList with loadTimings and binds it through TimingAdapter, and
 * tapping a row opens SetTiming with the row position and the device credentials. A receiver for
 * SetTiming.ACTION reloads the list on each broadcast, and the delete button clears the stored
 * timings, reloads defaults and sends a coded SMS before refreshing through handler.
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
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.Timing;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetTimingList extends Activity {

	UserSettings device;
	/**
	 * Created during field initialisation with the activity as context; every database read and
	 * write on this screen goes through it.
	 */
	AppDatabase controller = new AppDatabase(this);
	/**
	 * One map per group, with keys title, socket, status, clock and one to seven. loadTimings
	 * replaces the whole list rather than editing it in place, and the adapter always reads
	 * whichever list is currently assigned.
	 */
	private List<Map<String, Object>> timingList;
	TimingAdapter adapter;
	/**
	 * Scratch slot shared by getView; each call reassigns it before use, so it carries nothing
	 * from one row to the next.
	 */
	ItemHolder holder = null;
	private String deviceName;
	private String password, hostNum;
	private ProgressDialog progressDialog;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there; the
	 * delete worker posts to it so that notifyDataSetChanged happens on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			adapter.notifyDataSetChanged();

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_timing_list);

		Intent intent = getIntent();
		// The starting intent must carry a bundle under "bd" holding "name". The device row is
		// looked up by that name, and its password and host number are used in every SMS sent from
		// this screen.
		Bundle bundle = intent.getBundleExtra("bd");
		deviceName = bundle
				.getString("name");
		device = new UserSettings(deviceName);
		device = controller.queryUser(device);
		password = device.getPassword();
		hostNum = device.getHostNum();

		ImageButton imageButtonback = (ImageButton) findViewById(R.id.numberBack);

		ImageButton deleteButton = (ImageButton) findViewById(R.id.all_timingdelete);
		ListView list = (ListView) findViewById(R.id.jiadiandingshilist);
		// Loaded before the adapter is attached, because setAdapter leads to getCount, which reads
		// timingList.size().
		timingList = loadTimings();

		adapter = new TimingAdapter(this);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SetTimingList.this,
						SetTiming.class);
				Bundle bundle = new Bundle();

				// The 0-based row position equals the group index i used in loadTimings, so row 0
				// (title "01") is group 0.
				bundle.putInt("position", position);
				bundle.putString("name",
						deviceName);
				bundle.putString("hostnum", hostNum);
				bundle.putString("password", password);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});

		// Stays registered for the whole life of the activity and is released in onDestroy; each
		// broadcast reloads all 40 groups.
		IntentFilter intentFilter = new IntentFilter(SetTiming.ACTION);
		registerReceiver(receiver, intentFilter);

		imageButtonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the worker starts, and the worker
				// dismisses it when it ends.
				progressDialog = ProgressDialog
						.show(SetTimingList.this,
								null,
								getResources().getString(
										R.string.sending_mess));

				// Deletion and reload run off the UI thread. loadTimings re-inserts a default row
				// for every missing index, so right after the delete the list comes back as 40
				// default groups.
				new Thread() {

					public void run() {
						controller
								.deleteTimingsByUser(deviceName);

						timingList = loadTimings();

						// The message is the stored password followed by the fixed code 1500,
						// handed to SmsSender with the device's host number.
						SmsSender.sendSms(password + "1500", hostNum);

						Message msg = new Message();

						msg.obj = timingList;
						handler.sendMessage(msg);

						try {
							// Keeps the progress dialog visible for about a second after the send.
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();
			}
		});

	}

	// 读取40组定时，缺失的组先写入默认值
	private List<Map<String, Object>> loadTimings() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Indexes 0 to 39 are queried one at a time. A missing index is inserted with an empty
		// socket and time and every flag "1", and its row shows those same defaults, so the screen
		// matches what was just stored.
		for (int i = 0; i < 40; i++) {
			Timing timing = controller.queryTiming(i,
					deviceName);
			Map<String, Object> map = new HashMap<String, Object>();
			// Titles are 1-based and zero-padded to two digits: i = 4 gives "05" and i = 39 gives
			// "40".
			int j = i + 1;
			if (j < 10) {
				map.put("title", "0" + j);
			}
			if (j > 9) {
				map.put("title", j + "");
			}

			if (timing == null) {
				controller.insertTiming(i,
						deviceName, "", "", "1", "1", "1",
						"1", "1", "1", "1", "1");

				map.put("socket", "");
				map.put("status",
						getResources()
								.getString(R.string.shut));
				map.put("clock", "");
				map.put("one", getResources()
						.getString(R.string.monday));
				map.put("two",
						getResources().getString(R.string.tuesday));
				map.put("three",
						getResources().getString(R.string.wednesday));
				map.put("four", getResources()
						.getString(R.string.thirsday));
				map.put("five",
						getResources().getString(R.string.friday));
				map.put("six", getResources()
						.getString(R.string.saturday));
				map.put("seven",
						getResources()
								.getString(R.string.sunday));
			}

			else {
				map.put("socket", timing.getSocket());
				// Only switch values "0" and "1" are mapped to labels; any other value leaves the
				// "status" key unset.
				if (timing.getSwitch().equals("0")) {
					map.put("status",
							getResources()
									.getString(
											R.string.cut));
				}
				if (timing.getSwitch().equals("1")) {
					map.put("status",
							getResources()
									.getString(
											R.string.shut));
				}
				map.put("clock", timing.getTime());
				// Each weekday flag follows the same rule: "1" stores the localized day name under
				// its key, with one as Monday through seven as Sunday, and "0" stores an empty
				// string so that column shows blank.
				if (timing.getMonday().equals("0")) {
					map.put("one", "");
				}
				if (timing.getMonday().equals("1")) {
					map.put("one", getResources()
							.getString(R.string.monday));
				}
				if (timing.getTuesday().equals("0")) {
					map.put("two", "");
				}
				if (timing.getTuesday().equals("1")) {
					map.put("two",
							getResources()
									.getString(
											R.string.tuesday));
				}
				if (timing.getWednesday().equals("0")) {
					map.put("three", "");
				}
				if (timing.getWednesday().equals("1")) {
					map.put("three",
							getResources()
									.getString(
											R.string.wednesday));
				}
				if (timing.getThursday().equals("0")) {
					map.put("four", "");
				}
				if (timing.getThursday().equals("1")) {
					map.put("four",
							getResources()
									.getString(
											R.string.thirsday));
				}
				if (timing.getFriday().equals("0")) {
					map.put("five", "");
				}
				if (timing.getFriday().equals("1")) {
					map.put("five",
							getResources()
									.getString(
											R.string.friday));
				}
				if (timing.getSaturday().equals("0")) {
					map.put("six", "");
				}
				if (timing.getSaturday().equals("1")) {
					map.put("six",
							getResources()
									.getString(
											R.string.saturday));
				}
				if (timing.getSunday().equals("0")) {
					map.put("seven", "");
				}
				if (timing.getSunday().equals("1")) {
					map.put("seven",
							getResources()
									.getString(
											R.string.sunday));
				}
			}

			list.add(map);
		}
		return list;
	}

	/**
	 * Reads the outer timingList field on every call instead of keeping its own copy. Reassigning
	 * timingList and then calling notifyDataSetChanged is therefore enough to refresh the list.
	 */
	public class TimingAdapter extends BaseAdapter {

		private LayoutInflater inflater; // 得到一个LayoutInfalter对象用来导入布局

		/* 构造函数 */
		public TimingAdapter(Context context) {

			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return timingList.size();
		}

		public Object getItem(int position) {
			return timingList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated and its eleven TextViews are looked up once and cached in the
			// view's tag. Recycled rows reuse that cached holder instead of calling findViewById
			// again.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater
						.inflate(R.layout.g19_set_timing_group,
								null);

				holder.titleText = (TextView) convertView
						.findViewById(R.id.settiminggroupnum);
				holder.socketText = (TextView) convertView
						.findViewById(R.id.settimingsocketnum);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.settimingstatus);
				holder.clockText = (TextView) convertView
						.findViewById(R.id.settimingclock);
				holder.mondayText = (TextView) convertView
						.findViewById(R.id.settimeone);
				holder.tuesdayText = (TextView) convertView
						.findViewById(R.id.setimetwo);
				holder.wednesdayText = (TextView) convertView
						.findViewById(R.id.setimethree);
				holder.thursdayText = (TextView) convertView
						.findViewById(R.id.setimefour);
				holder.fridayText = (TextView) convertView
						.findViewById(R.id.setimefive);
				holder.saturdayText = (TextView) convertView
						.findViewById(R.id.setimesix);
				holder.sundayText = (TextView) convertView
						.findViewById(R.id.setimeseven);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Every field is rebound on each call, because a recycled view still shows the text of
			// the row it held before.
			holder.titleText.setText((String) timingList
					.get(position).get("title"));
			holder.socketText.setText((String) timingList
					.get(position).get("socket"));
			holder.statusText.setText((String) timingList
					.get(position).get("status"));
			holder.clockText.setText((String) timingList
					.get(position).get("clock"));

			holder.mondayText.setText((String) timingList
					.get(position).get("one"));

			holder.tuesdayText.setText((String) timingList
					.get(position).get("two"));

			holder.wednesdayText.setText((String) timingList
					.get(position).get("three"));

			holder.thursdayText.setText((String) timingList
					.get(position).get("four"));
			holder.fridayText.setText((String) timingList
					.get(position).get("five"));
			holder.saturdayText.setText((String) timingList
					.get(position).get("six"));
			holder.sundayText.setText((String) timingList
					.get(position).get("seven"));

			return convertView;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

	}

	/**
	 * Caches one row's TextViews and is stored as that row view's tag.
	 */
	public class ItemHolder {

		public TextView titleText;
		public TextView socketText;
		public TextView statusText;
		public TextView clockText;
		public TextView mondayText;
		public TextView tuesdayText;
		public TextView wednesdayText;
		public TextView thursdayText;
		public TextView fridayText;
		public TextView saturdayText;
		public TextView sundayText;

	}

	// 广播接受者，接受SetTiming发过来的广播并且刷新界面
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so it can replace the list and notify the adapter directly.
			timingList = loadTimings();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered. That exception is swallowed
		// so teardown continues, and super.onDestroy runs either way.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}
}
