/*
 * Lists nine switchable outputs of one Gizwits device, eight outlets and a relay, each with a
 * stored name and an on/off toggle. On resume it polls the device status at 0, 2, 4 and 7 seconds,
 * with a timeout at 10 seconds. A matching report refills the cache, and the handler then rebuilds
 * outletStates from it and redraws the list. Toggling a row sends a command under the key
 * getOutletName gives for that position. Renaming saves the name under the device MAC with a
 * 1-based index, then posts a redraw. outletStates starts empty, so the list shows no rows until
 * the first report arrives.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class SocketActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;
	private ProgressDialog progressDialog;
	/**
	 * Holds the most recent rename dialog so that onDestroy can dismiss it.
	 */
	private Dialog dialog;

	/**
	 * UPDATE only redraws the rows, while UPDATE_UI first rebuilds outletStates from the cache;
	 * each constant is sent as its ordinal and read back through values().
	 */
	private static enum Handler_key {
		UPDATE, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	};

	private OutletAdapter adapter;
	/**
	 * Index i holds the state of the output named getOutletName(i); a null entry shows as off.
	 */
	private ArrayList<Boolean> outletStates = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_w1);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loging));
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.socket_lv);
		adapter = new OutletAdapter();
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a device, nothing is polled and the progress dialog never appears.
		if (device != null) {
			device.setListener(deviceListener);
			DialogHelper.showDialogIfNeeded(this, progressDialog);
			// Ask for the device status a few times, then give up after ten seconds
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2 * 1000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4 * 1000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7 * 1000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes both the progress dialog and any open rename dialog, then drops pending polls so
		// none runs after destruction.
		DialogHelper.dismissDialogs(progressDialog, dialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
		// Reports that are empty, or that belong to a device with a different id (compared
		// ignoring case), are ignored.
		if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		// The cache is replaced rather than merged, and the list is rebuilt on the handler instead
		// of in this callback.
		cache.clear();
		cache.putAll(map);
		handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
	}

	class OutletAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This stays zero until the first status report fills outletStates.
			return outletStates == null ? 0 : outletStates.size();
		}

		@Override
		public Object getItem(int position) {
			return outletStates == null ? null : outletStates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled; a new row keeps its looked-up views in a ViewHolder tag, so later
			// binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SocketActivity.this, R.layout.item_socket_new, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_socketName);
				holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit);
				holder.switchToggle = (ToggleButton)convertView.findViewById(R.id.tb_onoff);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Names are stored per MAC address with a 1-based index, so row 0 reads socket name 1.
			holder.nameText.setText(cloudConfig.getSocketName(device.getMacAddress(), position + 1));
			// Boolean.TRUE.equals treats a null state as unchecked instead of failing while
			// unboxing.
			holder.switchToggle.setChecked(Boolean.TRUE.equals(outletStates.get(position)));
			// Listeners are set again on every bind, because a recycled row would otherwise keep
			// the position of the row it showed before.
			holder.switchToggle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The toggle has already flipped when onClick runs, so isChecked gives the new
					// state, which is sent under this row's key.
					gizManager.sendCommand(device, getOutletName(position), ((ToggleButton)v).isChecked());
				}
			});
			holder.editIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog = DialogHelper.showTextInputDialog(SocketActivity.this, getString(R.string.ple_socket_name), getString(R.string.socket_name), holder.nameText.getText()
							.toString(), new DialogCallback() {

						@Override
						public void onConfirm(String text, DialogInterface dialog) {
							// Saving the name does not redraw anything by itself; the UPDATE
							// message makes the adapter rebind its rows with the new name.
							cloudConfig.setSocketName(device.getMacAddress(), position + 1, text);
							handler.sendEmptyMessage(Handler_key.UPDATE.ordinal());
						}
					});
					dialog.show();
				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView nameText;
			public ImageView editIcon;
			public ToggleButton switchToggle;
		}
	}

	/**
	 * Positions 0 to 7 give Outlet1 to Outlet8, so 3 gives Outlet4; position 8 and any other value
	 * give Relay.
	 */
	public String getOutletName(int position) {
		switch (position) {
		case 0:
			return "Outlet1";
		case 1:
			return "Outlet2";
		case 2:
			return "Outlet3";
		case 3:
			return "Outlet4";
		case 4:
			return "Outlet5";
		case 5:
			return "Outlet6";
		case 6:
			return "Outlet7";
		case 7:
			return "Outlet8";
		case 8:
			return "Relay";
		default:
			return "Relay";
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case UPDATE_UI:
				DialogHelper.dismissDialogs(progressDialog);
				// An empty cache only closes the dialog and leaves the pending polls and the
				// timeout in place.
				if (cache == null || cache.size() <= 0) {
					break;
				}
				// Once data has arrived, the remaining scheduled polls and the timeout are
				// cancelled, so the no-data toast does not appear.
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());
				try {
					// The list is rebuilt in the order Outlet1 to Outlet8 and then Relay, so list
					// position 0 to 8 matches the names from getOutletName. A missing key adds
					// null, which getView shows as off.
					outletStates.clear();
					outletStates.add((Boolean) cache.get("Outlet1"));
					outletStates.add((Boolean) cache.get("Outlet2"));
					outletStates.add((Boolean) cache.get("Outlet3"));
					outletStates.add((Boolean) cache.get("Outlet4"));
					outletStates.add((Boolean) cache.get("Outlet5"));
					outletStates.add((Boolean) cache.get("Outlet6"));
					outletStates.add((Boolean) cache.get("Outlet7"));
					outletStates.add((Boolean) cache.get("Outlet8"));
					outletStates.add((Boolean) cache.get("Relay"));
					if (adapter != null) {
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
				ToastUtil.showShort(SocketActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};
}
