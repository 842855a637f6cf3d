/*
 * Lists 20 switchable outlets of one device, each with an editable name and an on/off toggle.
 * onResume requests status now and at intervals, with a timeout. onDeviceDataReceived copies a
 * matching report into the inherited cache and posts RECEIVE_DATA. That message reads the Outlet01
 * to Outlet20 booleans into outletStates and redraws the list. Toggling a row sends that outlet's
 * new state as a command, and renaming stores the name through cloudConfig, keyed by the device
 * MAC.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 智能插座
 */
public class RelayActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	private Activity activity;
	private SocketAdapter adapter;
	private ListView listView;
	/**
	 * Holds one entry per outlet, with index 0 for Outlet01. onCreate fills it with 20 false
	 * values so getView can read every position before the first report arrives.
	 */
	private ArrayList<Boolean> outletStates = new ArrayList<Boolean>(20);

	private GizWifiDevice device;
	private enum HandlerKey {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (HandlerKey.values()[msg.what]) {
			// Sent once immediately by onResume and again after 2 s, 4 s and 7 s. Each one just
			// asks for status again.
			case GET_STATUS:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				DialogHelper.dismissDialogs(progressDialog);
				// Only a non-empty cache stops the remaining re-requests and the timeout.
				if (cache != null && cache.size() > 0) {
					handler.removeMessages(HandlerKey.GET_STATUS.ordinal());
					handler.removeMessages(HandlerKey.TIMEOUT.ordinal());
					try {
						// Rebuilt from the 20 keys Outlet01 to Outlet20, zero-padded below 10. For
						// example, i = 9 reads Outlet09 and i = 10 reads Outlet10.
						outletStates.clear();
						for (int i = 1; i < 21; i++) {
							if (i < 10) {
								outletStates.add((Boolean) cache.get("Outlet0"
										+ i));
							} else {
								outletStates.add((Boolean) cache.get("Outlet"
										+ i));
							}
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(RelayActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		activity = this;
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.main_control_title));
		((ImageView) findViewById(R.id.iv_add)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivBack))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		// With no intent the method returns before the list and progressDialog are created.
		if (intent == null) {
			return;
		}
		device = intent.getParcelableExtra("currentDevice");
		device.setListener(deviceListener);

		for (int i = 0; i < 20; i++) {
			outletStates.add(false);
		}
		listView = (ListView) findViewById(R.id.lv_list);
		adapter = new SocketAdapter();
		listView.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		progressDialog.show();
		handler.sendEmptyMessage(HandlerKey.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(HandlerKey.TIMEOUT
				.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty()
				&& this.device.getDid().equalsIgnoreCase(device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			// The timeout is cancelled as soon as a matching non-empty report arrives. The
			// re-requests are cancelled later, when RECEIVE_DATA is handled.
			handler.removeMessages(HandlerKey.TIMEOUT.ordinal());
			handler.sendEmptyMessage(HandlerKey.RECEIVE_DATA.ordinal());
		}
	}

	class SocketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at 20 to match the 20 outlet keys and the pre-filled outletStates.
			return 20;
		}

		@Override
		public Object getItem(int position) {
			return outletStates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SocketViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new SocketViewHolder();
				view = View.inflate(activity, R.layout.item_socket, null);
				holder.nameView = (TextView) view
						.findViewById(R.id.item_repeat_name);
				holder.toggle = (ToggleButton) view
						.findViewById(R.id.item_timing_tbTimingFlag);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SocketViewHolder) convertView.getTag();
			}
			// Recycled rows serve other positions, so both listeners are bound again on every
			// call, capturing this position's values.
			final SocketViewHolder holderRef = holder;
			// Names are stored per device MAC and 1-based outlet number.
			holder.nameView.setText(cloudConfig.getK5SocketName(device.getMacAddress(), position+1));
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogHelper.showTextInputDialog(activity, getString(R.string.ple_socket_name), getString(R.string.socket_name), holderRef.nameView.getText().toString(), new DialogCallback() {
						
						@Override
						public void onConfirm(String text, DialogInterface dialog) {
							cloudConfig.setK5SocketName(device.getMacAddress(), position+1, text);
							// Redraws the whole list so the row shows the saved name.
							adapter.notifyDataSetChanged();
						}
					}).show();
				}
			});
			holder.toggle.setChecked(outletStates.get(position));
			String str = null;
			// Uses the same key rule as RECEIVE_DATA, starting from a 0-based position. Position 8
			// gives Outlet09 and position 9 gives Outlet10.
			if (position < 9) {
				str = "Outlet0" + (position+1);
			} else {
				str = "Outlet" + (position+1);
			}
			final String outletKey = str;
			holder.toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the toggle's new state for this outlet only. outletStates is not
					// changed here, so a redraw shows the old state until the next report.
					boolean check = ((ToggleButton) v).isChecked();
					gizManager.sendCommand(device, outletKey, check);
				}
			});
			return view;
		}
	}

	class SocketViewHolder {
		private TextView nameView;
		private ToggleButton toggle;
	}
}
