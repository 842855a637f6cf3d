/*
 * Lists and edits the device's three SMS number slots, SMSNum1 to SMSNum3, reusing the
 * alarm-number layout under its own title. Each onResume starts a burst of status requests with a
 * timeout; matching device reports are copied into the inherited cache and parsed on the handler
 * into three parallel lists. Add, edit and delete only send a command that overwrites one slot, so
 * what the list shows always comes from the latest parsed report.
 */
package com.selbenix.moudle.w18.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmSmsActivity extends BaseActivity implements View.OnClickListener {
	private SmsNumAdapter adapter;
	private ListView listView;

	/**
	 * Holds the SMSNum key behind each row at the same index as phoneNums; both are filled
	 * together in parseSmsNum, and the click handlers depend on that pairing.
	 */
	private ArrayList<String> alarmKeys = new ArrayList<String>();
	/**
	 * Free slots in slot order; an add pops the first entry, so a second add before the next
	 * report targets the following slot.
	 */
	private ArrayList<String> emptyKeys = new ArrayList<String>();

	/**
	 * Decoded numbers as displayed, with 'A' and 'B' already turned back into '+' and '*'.
	 */
	private List<String> phoneNums = new ArrayList<String>();
	private ProgressDialog progressDialog;

	private enum handler_key {
		RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
	}

	private GizWifiDevice device;
	private Dialog addDialog, deleteDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_w18);
		// device is used unchecked by the click handlers and requestStatus, so the intent must
		// supply it.
		device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		initView();
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
		ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
		TextView textView = (TextView) findViewById(R.id.tvTitle);
		// The shared layout's title is replaced here, the only visible difference from the
		// alarm-number screen.
		textView.setText(getResources().getString(R.string.alarm_sms_title));
		listView = (ListView) findViewById(R.id.lv_alarmnum);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				deleteDialog = DialogHelper.showContextConfirmDialog(AlarmSmsActivity.this, null, getString(R.string.confirm_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Clearing a slot means writing zero bytes to it; the row
								// disappears only after a later report shows "00" as its first
								// byte.
								gizManager.sendCommand(device, alarmKeys.get(position), HexUtil.hexToBytes("0000000000000000000000000000000000"));
							}
						});
				deleteDialog.show();
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				// '+' is left out of the allowed characters for W17; the dialog opens pre-filled
				// with the row's number.
				String phoneNumChars = device.getProductName().equals("W17") ? "1234567890*" : "1234567890*+";
                addDialog = DialogHelper.showStringInputDialog(AlarmSmsActivity.this, getString(R.string.input_phone_number), "",
						                                               phoneNums.get(position), phoneNumChars,
                                                               new DialogCallback() {
                                                                   @Override
                                                                   public void onConfirm(String value, DialogInterface dialogInterface)
                                                                   {
                                                                       // '+' and '*' are sent as A and B, prefixed with the length and zero-padded
                                                                       value = value.replace('+', 'A');
                                                                       value = value.replace('*', 'B');
                                                                       value = value.replaceAll("[^AB\\d]", "");
                                                                       // For "*123" the encoded value is "B123", length 4,
                                                                       // followed by 28 '0's.
                                                                       String len = HexUtil.intToHex(value.length());
                                                                       StringBuilder sb = new StringBuilder();
                                                                       sb.append(value);
                                                                       if(32 - value.length() > 0)
                                                                       {
                                                                           for(int i = 0; i < 32 - value.length(); i++)
                                                                           {
                                                                               sb.append("0");
                                                                           }
                                                                       }
                                                                       // The edit goes back to the slot the row was read
                                                                       // from.
                                                                       gizManager.sendCommand(device, alarmKeys.get(position), HexUtil.hexToBytes(len+sb.toString()));
                                                                   }
                                                               }, 31);
                addDialog.show();
			}
		});

		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		requestStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, deleteDialog, addDialog);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			finish();
			break;

		case R.id.iv_add:
			// The three-row cap matches the three slots; once reached, the dialog never opens.
			if (phoneNums.size() >= 3) {
                Toast.makeText(this, getResources().getString(R.string.three_group_limit), Toast.LENGTH_SHORT).show();
                return;
            }
			String phoneNumChars = device.getProductName().equals("W17") ? "1234567890*" : "1234567890*+";
			addDialog = DialogHelper.showStringInputDialog(this, getString(R.string.input_phone_number), "", "",
              phoneNumChars, new DialogCallback() {
                @Override
                public void onConfirm(String value, DialogInterface dialogInterface)
                {
                    // Nothing is sent if no free slot is known, which is also the case before any
                    // report has been parsed.
                    if (emptyKeys.isEmpty())
                    {
                        return;
                    }
                    value = value.replace('+', 'A');
                    value = value.replace('*', 'B');
                    value = value.replaceAll("[^AB\\d]", "");
                    String len = HexUtil.intToHex(value.length());
                    StringBuilder sb = new StringBuilder();
                    sb.append(value);
                    if(32 - value.length() > 0)
                    {
                        for(int i = 0; i < 32 - value.length(); i++)
                        {
                            sb.append("0");
                        }
                    }
                    // new numbers go into the first free slot
                    gizManager.sendCommand(device, emptyKeys.remove(0), HexUtil.hexToBytes(len+sb.toString()));
                }
            }, 31);
			addDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> map) {
		// Filters by did, ignoring case, so reports for other devices sharing the listener leave
		// the cache alone.
		if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid()))
			return;
		cache.clear();
		cache.putAll(map);
		// The report is handed to the handler and parsed there, not in this callback.
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what carries a handler_key ordinal.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// The progress dialog closes on any report, even one without the SMS slots.
				DialogHelper.dismissDialogs(progressDialog);
				try {
					if (cache == null || cache.size() <= 0) {
						break;
					}
					// Cancelling both pending retries and the timeout means the first non-empty
					// report ends the polling started in requestStatus.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					// Without all three slots in the report the lists and rows stay as they were.
					if (cache.get("SMSNum1") == null || cache.get("SMSNum2") == null
							|| cache.get("SMSNum3") == null) {
						break;
					}
					phoneNums.clear();
					alarmKeys.clear();
					emptyKeys.clear();
					// Slots are parsed in order SMSNum1 to SMSNum3. A short value throws into the
					// catch, and the list keeps whatever was parsed before the error.
					parseSmsNum("SMSNum1", HexUtil.bytesToHex((byte[]) cache.get("SMSNum1")).split(" "));
					parseSmsNum("SMSNum2", HexUtil.bytesToHex((byte[]) cache.get("SMSNum2")).split(" "));
					parseSmsNum("SMSNum3", HexUtil.bytesToHex((byte[]) cache.get("SMSNum3")).split(" "));
					// The first complete report attaches the adapter; later ones only notify it,
					// since it reads phoneNums directly.
					if (adapter == null) {
						adapter = new SmsNumAdapter();
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUE:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(AlarmSmsActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	private void requestStatus() {
		// The listener is set before the first request so the reply is delivered here.
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(AlarmSmsActivity.this, progressDialog);
		// Four requests, at 0, 2, 4 and 7 seconds, then a 10-second timeout that closes the
		// progress dialog and shows a toast unless a report arrives first.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	// first hex byte is the digit count; "00" marks an empty slot
	public void parseSmsNum(String key, String[] b) {
		// b must have at least one element; a "00" length byte records the slot as free and adds
		// no row.
		if (b[0].equals("00")) {
			emptyKeys.add(key);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String s : b) {
			sb.append(s);
		}
		// Joins the byte strings, drops the two length characters and takes count characters: "04
		// B1 23 00 …" joins to "04B12300…", substring(2, 6) = "B123", stored as "*123". A count
		// larger than the joined text throws.
		String s = sb.substring(2, Integer.parseInt(b[0], 16) + 2);
		s = s.replace('A', '+');
		s = s.replace('B', '*');
		phoneNums.add(s);
		alarmKeys.add(key);
	}

	class SmsNumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return phoneNums != null ? phoneNums.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return phoneNums != null ? phoneNums.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SmsViewHolder holder;

			if (convertView == null) {
				holder = new SmsViewHolder();
				convertView = View.inflate(AlarmSmsActivity.this, R.layout.activity_alarmnum_item_w18, null);
				holder.phoneText = (TextView) convertView.findViewById(R.id.item_alarm_nums);
				holder.indexText = (TextView) convertView.findViewById(R.id.item_alarmnum);
				convertView.setTag(holder);
			} else {
				holder = (SmsViewHolder) convertView.getTag();
			}

			holder.phoneText.setText(phoneNums.get(position));
			// The label uses position plus one, so rows are numbered 1 to 3 whatever slots they
			// came from.
			holder.indexText.setText(String.format(Locale.CHINA, "%s %d", getResources().getString(R.string.number1), position + 1));
			return convertView;
		}

		class SmsViewHolder {
			public TextView phoneText, indexText;
		}
	}
}
