/*
 * Shows the current account's stored call numbers and lets the user set, clear or query each one.
 * loadNumbers turns AreaStore rows into maps keyed "telephone" and "num", and creates nine empty
 * slots when the store returns null. NumberAdapter binds those maps to rows. A row tap or its
 * confirm button opens CallNumDialog with the slot's current number. The dialog's broadcast action
 * triggers a reload through a receiver that lives from onCreate to onDestroy. Clear and query send
 * SMS commands, built from the password and the one-based slot, to the host number.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.dialog.CallNumDialog;
import com.selbenix.moudle.g18.bean.CallNum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallNumActivity extends Activity {

	private ListView listView;
	/**
	 * Read by the row listeners, the receiver and loadNumbers callers, so it must be assigned in
	 * onCreate before any of them run.
	 */
	NumberAdapter adapter;

	private String userName;
	private String password;
	private String hostNum;
	private ImageButton backButton;
	NumberViewHolder holder = null;
	private List<Map<String, Object>> numbers;

	/**
	 * Runs when CallNumDialog broadcasts its action; the new list replaces the field the adapter
	 * reads.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			numbers = loadNumbers();
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callnumlist_g18);
		// Credentials come from the preferences LoginActivity fills; each defaults to an empty
		// string.
		SharedPreferences prefs = getSharedPreferences("user_message",
				Context.MODE_PRIVATE);
		userName = prefs.getString("name", "");
		password = prefs.getString("password", "");
		hostNum = prefs.getString("hostnum", "");

		listView = (ListView) findViewById(R.id.callnumlist);
		backButton = (ImageButton) findViewById(R.id.callnum_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loaded before setAdapter because getCount reads the numbers field.
		numbers = loadNumbers();
		adapter = new NumberAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The slot's current number is passed to the dialog so it can be shown for
				// editing; an unset slot passes an empty string.
				String telnum = (String) numbers.get(position).get("telephone");
				CallNumDialog dialog = new CallNumDialog();
				dialog.show6(CallNumActivity.this, password, hostNum, position,
						telnum, userName);
			}
		});
		IntentFilter filter = new IntentFilter(CallNumDialog.action);
		// Without this registration, numbers saved in the dialog would not appear until the screen
		// is reopened.
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Stored slot numbers are zero-based, so a row stored with number 4 is shown as "5".
	 */
	private List<Map<String, Object>> loadNumbers() {
		List<CallNum> dbnumbers;
		List<Map<String, Object>> numbers = new ArrayList<Map<String, Object>>();

		dbnumbers = AreaStore.getInstance(this).getCallNumList(userName);
		if (dbnumbers != null) {
			for (CallNum num : dbnumbers) {
				Map<String, Object> entrie = new HashMap<String, Object>();
				entrie.put("telephone", num.getTelnum());
				entrie.put("num", String.valueOf((num.getNumber() + 1)));
				numbers.add(entrie);
			}
		} else {
			// With no rows for this user, slots 0 to 8 are seeded with empty numbers and then
			// reread, so the display reflects stored rows.
			for (int i = 0; i < 9; i++) {
				CallNum callnum = new CallNum();
				callnum.setNumber(i);
				callnum.setTelnum("");
				callnum.setUsername(userName);
				AreaStore.getInstance(this).insertCallNum(callnum);

			}
			dbnumbers = AreaStore.getInstance(this).getCallNumList(userName);
			for (CallNum num : dbnumbers) {
				Map<String, Object> entrie = new HashMap<String, Object>();
				entrie.put("telephone", num.getTelnum());
				entrie.put("num", String.valueOf((num.getNumber() + 1)));
				numbers.add(entrie);
			}
		}

		return numbers;
	}

	// 内部类，
	public class NumberAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NumberAdapter(Context c) {
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return numbers.size();
		}

		@Override
		public Object getItem(int position) {
			return numbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 载入布局，设置好各个Item中组件的对应关系
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// One-based slot used in SMS commands; position 0 gives 1.
			final int number = position + 1;
			if (convertView == null) {
				holder = new NumberViewHolder();
				convertView = this.inflater.inflate(
						R.layout.callnumlist_item_g18, null);
				holder.indexText = (TextView) convertView
						.findViewById(R.id.callnumitem_num);
				holder.telText = (TextView) convertView
						.findViewById(R.id.callnum);
				holder.sureButton = (ImageButton) convertView
						.findViewById(R.id.callnumsure);
				holder.deleteButton = (ImageButton) convertView
						.findViewById(R.id.callnumdelete);
				holder.searchButton = (ImageButton) convertView
						.findViewById(R.id.callnumsearch);
				convertView.setTag(holder);
			} else {
				holder = (NumberViewHolder) convertView.getTag();
			}
			// Views are recycled, so the text and every listener are rebound on each call.
			holder.telText.setText((String) numbers.get(position).get(
					"telephone"));
			holder.indexText.setText((String) numbers.get(position).get("num"));

			holder.sureButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String telnum = (String) numbers.get(position).get(
							"telephone");
					CallNumDialog dialog = new CallNumDialog();
					dialog.show6(CallNumActivity.this, password, hostNum,
							position, telnum, userName);
				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The store is cleared by the zero-based position passed as a string, while
					// the SMS uses the one-based number. Row 0 sends password + "31#".
					AreaStore.getInstance(CallNumActivity.this).deleteCallNum(
							userName, String.valueOf(position));
					Toast.makeText(getApplication(),
							getResources().getString(R.string.sending),
							Toast.LENGTH_SHORT).show();
					SmsSender.sendSms(password + "3" + number + "#", hostNum);
					// Reloads from the store so the cleared slot shows its new value.
					numbers = loadNumbers();
					adapter.notifyDataSetChanged();
				}
			});
			holder.searchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getApplication(),
							getResources().getString(R.string.sending),
							Toast.LENGTH_SHORT).show();
					// The query command inserts "300" before the slot number: for row 0 it is
					// password + "3001#".
					SmsSender.sendSms(password + "300" + number + "#", hostNum);
				}
			});

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	// 组件集合
	public class NumberViewHolder {
		public TextView telText, indexText;
		public ImageButton sureButton, deleteButton, searchButton;
	}

	@Override
	protected void onDestroy() {
		try {
			// Catching the exception from unregistering an unregistered receiver lets
			// super.onDestroy always run.
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
