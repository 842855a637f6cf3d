/*
 * Lists and edits the device's three alarm phone-number slots, AlarmNum1 to AlarmNum3. onResume
 * calls requestStatus, which asks for the device status several times and arms a timeout. Reports
 * for this device are copied into the inherited cache, and a RECEIVED message makes the handler
 * parse each slot into phoneNums, alarmKeys and emptyKeys and refresh the list. Adding, editing
 * and deleting each send one command that rewrites a slot, and the rows change only when a later
 * status report is parsed.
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
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmNumActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;

	private PhoneNumAdapter adapter;

	/**
	 * Slot key for each row, appended together with phoneNums, so index i of both lists names the
	 * same slot; the click handlers use this to turn a list position into the slot to rewrite.
	 */
	private ArrayList<String> alarmKeys = new ArrayList<String>();
	/**
	 * Slots whose length byte is "00", in slot order; the add dialog takes its target from the
	 * front.
	 */
	private ArrayList<String> emptyKeys = new ArrayList<String>();

	private List<PhoneNumBean> phoneNums = new ArrayList<PhoneNumBean>();

	private ProgressDialog progressDialog;

	/**
	 * Constants travel as their ordinal in Message.what and are looked up again with values() in
	 * handleMessage.
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
	}

	private GizWifiDevice device;

	private Dialog addDialog, deleteDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_w18);
		// Later methods dereference device without a null check, so the launching intent must
		// carry this extra.
		device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		initView();
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
		ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        listView = (ListView) findViewById(R.id.lv_alarmnum);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				deleteDialog = DialogHelper.showContextConfirmDialog(AlarmNumActivity.this, null, getString(R.string.confirm_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Writes zero bytes to the row's slot, so its leading "00" lists
								// the slot as empty in the next parsed report; until then the row
								// stays.
								gizManager.sendCommand(device, alarmKeys.get(position), HexUtil.hexToBytes("0000000000000000000000000000000000"));
							}
						});
				deleteDialog.show();
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// W17 devices are not offered '+'; the current number is passed as the dialog's
				// initial text.
				String phoneNumChars = device.getProductName().equals("W17") ? "1234567890*" : "1234567890*+";
				addDialog = DialogHelper.showStringInputDialog(AlarmNumActivity.this, getString(R.string.input_phone_number), "", phoneNums.get(position).getPhone(),
						phoneNumChars,
						new DialogCallback() {
							@Override
							public void onConfirm(String value, DialogInterface dialogInterface) {
								// '+' and '*' are sent as A and B, prefixed with the length and zero-padded
								value = value.replace('+', 'A');
								value = value.replace('*', 'B');
								value = value.replaceAll("[^AB\\d]", "");
								// The prefix counts encoded characters, one hex digit each:
								// "+8613" becomes "A8613", length 5, then 27 '0's make the digits
								// 32 characters long.
								String len = HexUtil.intToHex(value.length());
								StringBuilder sb = new StringBuilder();
								sb.append(value);
								if (32 - value.length() > 0) {
									for (int i = 0; i < 32 - value.length(); i++) {
										sb.append("0");
									}
								}
								// Editing rewrites the slot this row came from, not a free one.
								gizManager.sendCommand(device, alarmKeys.get(position), HexUtil.hexToBytes(len + sb.toString()));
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		case R.id.iv_add:
			// Three rows fill all three slots, so adding stops there.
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
                    // Before the first report, or with every slot filled, confirming sends
                    // nothing.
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
		// Empty reports and reports from other devices, matched by did ignoring case, never reach
		// the cache.
		if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid()))
			return;
		cache.clear();
		cache.putAll(map);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				try {
					if (cache == null || cache.size() <= 0) {
						break;
					}
					// Only the timeout is cancelled, so status requests still queued by
					// requestStatus go out and each reply re-parses and redraws the list.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					// A report missing any slot leaves the current rows untouched.
					if (cache.get("AlarmNum1") == null || cache.get("AlarmNum2") == null
							|| cache.get("AlarmNum3") == null) {
						break;
					}
					phoneNums.clear();
					alarmKeys.clear();
					emptyKeys.clear();
					// Slots are parsed in fixed order, so list rows always follow slot numbering
					// among the filled slots. A short value throws and is caught below, leaving
					// the lists partly filled.
					parseAlarmNum("AlarmNum1", HexUtil.bytesToHex((byte[]) cache.get("AlarmNum1")).split(" "));
					parseAlarmNum("AlarmNum2", HexUtil.bytesToHex((byte[]) cache.get("AlarmNum2")).split(" "));
					parseAlarmNum("AlarmNum3", HexUtil.bytesToHex((byte[]) cache.get("AlarmNum3")).split(" "));
					// The adapter reads phoneNums directly, so later reports only need a notify.
					if (adapter == null) {
						adapter = new PhoneNumAdapter();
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
				ToastUtil.showShort(AlarmNumActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	private void requestStatus() {
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(AlarmNumActivity.this, progressDialog);
		// Requests now and again at 2, 4 and 7 seconds; unless a report cancels it first, the
		// 10-second timeout closes the progress dialog and shows a toast.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	// first hex byte is the digit count; "00" marks an empty slot
	public void parseAlarmNum(String key, String[] b) {
		if (b[0].equals("00")) {
			emptyKeys.add(key);
			return;
		}
		PhoneNumBean bean = new PhoneNumBean();
		StringBuilder sb = new StringBuilder();
		for (String s : b) {
			sb.append(s);
		}
		// Joins the byte strings, skips the two length characters and keeps count characters: "05
		// A8 61 30 00 …" gives "05A8613000…", substring(2, 7) = "A8613", shown as "+8613". A count
		// beyond the joined length throws.
		String s = sb.substring(2, Integer.parseInt(b[0], 16) + 2);
		s = s.replace('A', '+');
		s = s.replace('B', '*');
		bean.setPhone(s);
		phoneNums.add(bean);
		alarmKeys.add(key);
	}

	class PhoneNumAdapter extends BaseAdapter {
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
			NumViewHolder holder;
			PhoneNumBean bean = phoneNums.get(position);

			if (convertView == null) {
				holder = new NumViewHolder();
				convertView = View.inflate(AlarmNumActivity.this, R.layout.activity_alarmnum_item_w18, null);
				holder.phoneText = (TextView) convertView.findViewById(R.id.item_alarm_nums);
				holder.indexText = (TextView) convertView.findViewById(R.id.item_alarmnum);
				convertView.setTag(holder);
			} else {
				holder = (NumViewHolder) convertView.getTag();
			}

			holder.phoneText.setText(bean.getPhone());
			// The label is the list position plus one, not the slot number, so a number stored
			// only in AlarmNum3 is labelled 1.
			holder.indexText.setText(String.format(Locale.CHINA, "%s %d", getString(R.string.number1), position + 1));
			return convertView;
		}

		class NumViewHolder {
			public TextView phoneText, indexText;
		}
	}
}
