/*
 * Shows the current account's stored call messages as a list and lets the user edit, clear or
 * query each slot. The account name, password and host number come from the "user_message"
 * preferences. loadMessages turns AreaStore rows into maps keyed "num" and "mess", and creates six
 * empty slots when the store returns null. MessageAdapter draws those maps and wires each row's
 * buttons; edits go through CallMessDialog. A broadcast with CallMessDialog.action reloads the
 * list, so the receiver registered in onCreate is removed in onDestroy. Clear and query send SMS
 * commands, built from the password and the one-based slot number, to the host number.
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
import com.selbenix.moudle.g18.dialog.CallMessDialog;
import com.selbenix.moudle.g18.bean.CallMess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallMessActivity extends Activity {

	private ListView listView;
	SharedPreferences prefs;
	private String userName;
	private String password;
	private String hostNum;
	private List<Map<String, Object>> messages;
	MessageAdapter adapter;
	private ImageButton backButton;
	/**
	 * Shared by every getView call and reassigned for each row, so it holds only the row being
	 * bound at that moment.
	 */
	MessageViewHolder holder = null;

	/**
	 * Fires when CallMessDialog broadcasts its action. It replaces the list the adapter reads and
	 * then tells the adapter to redraw.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			messages = loadMessages();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callmesslist_g18);
		// These values are written by LoginActivity when an account is picked; each falls back to
		// an empty string if unset.
		prefs = getSharedPreferences("user_message", Context.MODE_PRIVATE);
		userName = prefs.getString("name", "");
		password = prefs.getString("password", "");
		hostNum = prefs.getString("hostnum", "");

		listView = (ListView) findViewById(R.id.callmesslist);
		backButton = (ImageButton) findViewById(R.id.callmesslist_back);
		// The list is filled before the adapter is attached because getCount reads this field
		// directly.
		messages = loadMessages();
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CallMessDialog dialog = new CallMessDialog();
				// The zero-based list position is passed to the dialog as the slot index.
				dialog.show5(CallMessActivity.this, userName, password, hostNum,
						position);
			}
		});
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		IntentFilter filter = new IntentFilter(CallMessDialog.action);
		// Stays registered for the whole life of the activity, so edits saved by the dialog reach
		// this list.
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Stored slot numbers are zero-based and shown one-based: a row stored with num 0 is displayed
	 * as "1".
	 */
	private List<Map<String, Object>> loadMessages() {
		List<CallMess> dbmessages;
		List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

		dbmessages = AreaStore.getInstance(this).getCallMessList(userName);
		if (dbmessages != null) {
			for (CallMess message : dbmessages) {
				Map<String, Object> entrie = new HashMap<String, Object>();
				entrie.put("num", String.valueOf((message.getNum() + 1)));
				entrie.put("mess", message.getMess());
				messages.add(entrie);
			}
		} else {
			// With no rows for this user, slots 0 to 5 are inserted with empty text and then read
			// back, so the list shows what the store actually holds.
			for (int i = 0; i < 6; i++) {
				CallMess callMess = new CallMess();
				callMess.setNum(i);
				callMess.setMess("");
				callMess.setUsername(userName);
				AreaStore.getInstance(this).insertCallMess(callMess);
			}
			dbmessages = AreaStore.getInstance(this).getCallMessList(userName);
			for (CallMess mess : dbmessages) {
				Map<String, Object> entrie = new HashMap<String, Object>();
				entrie.put("mess", mess.getMess());
				entrie.put("num", String.valueOf((mess.getNum() + 1)));
				messages.add(entrie);
			}
		}
		return messages;
	}

	// 内部类，
	public class MessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MessageAdapter(Context c) {
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 载入布局，设置好各个Item中组件的对应关系
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// One-based slot number used in the SMS commands; for example, position 2 gives 3.
			final int number = position + 1;
			if (convertView == null) {
				holder = new MessageViewHolder();
				convertView = this.inflater.inflate(
						R.layout.callmesslist_item_g18, null);
				holder.numText = (TextView) convertView
						.findViewById(R.id.callmess_num);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.callmess_content);
				holder.setButton = (ImageButton) convertView
						.findViewById(R.id.callmess_set);
				holder.deleteButton = (ImageButton) convertView
						.findViewById(R.id.callmess_del);
				holder.searchButton = (ImageButton) convertView
						.findViewById(R.id.callmess_search);
				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}
			// Recycled rows keep their old text and listeners, so both are reset on every call.
			holder.numText.setText((String) messages.get(position).get("num"));
			holder.contentText
					.setText((String) messages.get(position).get("mess"));
			holder.setButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CallMessDialog dialog = new CallMessDialog();
					dialog.show5(CallMessActivity.this, userName, password,
							hostNum, position);
				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplication(),
							getResources().getString(R.string.sending),
							Toast.LENGTH_SHORT).show();
					// The store is cleared by zero-based position while the SMS uses the one-based
					// number. For the third row this deletes index 2 and sends password followed
					// by "43#".
					AreaStore.getInstance(CallMessActivity.this)
							.deleteCallMess(userName, position);
					SmsSender.sendSms(password + "4" + number + "#", hostNum);
					// Reloading after the delete makes the row show the store's new content.
					messages = loadMessages();
					adapter.notifyDataSetChanged();
				}
			});
			holder.searchButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplication(),
							getResources().getString(R.string.sending),
							Toast.LENGTH_SHORT).show();
					// The query command differs from clear only by the "400" prefix: for the first
					// row it is password + "4001#".
					SmsSender.sendSms(password + "400" + number + "#", hostNum);
				}
			});

			return convertView;
		}

	}

	// 组件集合
	public class MessageViewHolder {
		public TextView numText, contentText;
		public ImageButton setButton, deleteButton, searchButton;
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered; catching it lets
			// onDestroy always reach super.
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
