/*
 * Shows the on/off state and stored name of twenty outlets on one device, and lets the user rename
 * an outlet or switch it. refreshStatus subscribes to the device and queues status polls plus a
 * timeout on the handler. onDeviceDataReceived copies each update for this device into the shared
 * cache and posts RECEIVED. The handler then rebuilds socketBeans from the cache keys Outlet01 to
 * Outlet20 and the names kept by cloudConfig. A rename or a switch tap sends its change, sets
 * needRefresh and restarts polling, so the next complete update redraws the rows in place.
 */
package com.selbenix.moudle.w2.activity;

import android.annotation.SuppressLint;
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
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.SocketBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketActivity extends BaseActivity implements View.OnClickListener {
	private GizWifiDevice device;
	private String macAddress;
	private ProgressDialog progressDialog;
	private SocketAdapter adapter;
	/**
	 * Row data for SocketAdapter, rebuilt in full on each complete update, so index i always holds
	 * outlet i+1.
	 */
	List<SocketBean> socketBeans = new ArrayList<SocketBean>();
	private ListView listView;
	private Dialog dialog;
	/**
	 * Scratch field written by getOutletKey; it keeps the last mapped key between calls.
	 */
	private String outletName;
	/**
	 * 1 means the adapter is already attached, so a changed list only needs notifyDataSetChanged.
	 * 0, set on each pause, makes the next complete update call setAdapter again.
	 */
	private int needRefresh = 0;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmmessage);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		macAddress = device.getMacAddress();
		initViews();
		initListeners();
		// progressDialog is only created inside initListeners, so this call must come after it.
		DialogHelper.showDialogIfNeeded(this, progressDialog);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.alarm_lv);
		ImageView backView = (ImageView) findViewById(R.id.alarm_back);
		TextView titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.device_manage));
		backView.setOnClickListener(this);
		
		// Not attached to the list here; the first complete update attaches it.
		adapter = new SocketAdapter();
	}
	
	/**
	 * Maps a zero-based row to its two-digit device key, e.g. position 4 gives "Outlet05". Outside
	 * 0 to 19 the field is left unchanged, so the key from the previous call is returned, or null
	 * before any call.
	 */
	String getOutletKey(int position){
		switch (position) {
		case 0:
			outletName="Outlet01";
			break;
		case 1:
			outletName="Outlet02";
			break;	
		case 2:
			outletName="Outlet03";
			break;	
		case 3:
			outletName="Outlet04";
			break;	
		case 4:
			outletName="Outlet05";
			break;	
		case 5:
			outletName="Outlet06";
			break;	
		case 6:
			outletName="Outlet07";
			break;	
		case 7:
			outletName="Outlet08";
			break;	
		case 8:
			outletName="Outlet09";
			break;	
		case 9:
			outletName="Outlet10";
			break;	
		case 10:
			outletName="Outlet11";
			break;	
		case 11:
			outletName="Outlet12";
			break;	
		case 12:
			outletName="Outlet13";
			break;	
		case 13:
			outletName="Outlet14";
			break;	
		case 14:
			outletName="Outlet15";
			break;	
		case 15:
			outletName="Outlet16";
			break;	
		case 16:
			outletName="Outlet17";
			break;	
		case 17:
			outletName="Outlet18";
			break;	
		case 18:
			outletName="Outlet19";
			break;	
		case 19:
			outletName="Outlet20";
			break;	

		default:
			break;
		}
		return outletName;
	};

	private void initListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog is prefilled with the row's current name, which is null when no name
				// has been stored.
				dialog = DialogHelper.showTextInputDialog(SocketActivity.this, 
						getString(R.string.ple_socket_name),
						getString(R.string.socket_name), socketBeans.get(position).getSocketname(),
						new DialogCallback() {

							@Override
							public void onConfirm(String text, DialogInterface dialog) {
								if (!StringUtil.isEmpty(text)) {
									// Names are stored per MAC address with a one-based outlet
									// number, so row 0 is saved as outlet 1, matching the
									// getSocketName lookups in the handler.
									cloudConfig.setSocketName(macAddress, position+1, text);
									gizManager.requestDeviceStatus(device);
									refreshStatus();
									// Makes the update that follows this rename reuse the attached
									// adapter instead of calling setAdapter.
									needRefresh = 1;
								}
							}
						});
				dialog.show();

			}
		});
		// Created here, before onCreate shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.alarm_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	refreshStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forces the first complete update after resuming to call setAdapter.
		needRefresh = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog,dialog);
	}

	/**
	 * Message codes for handler. Each is sent as its ordinal and read back through
	 * values()[msg.what], so the sent values and the enum order must stay in step.
	 */
	private enum handler_key {

		RECEIVED,
		
		GET_STATUE,
		
		GET_STATUE_TIMEOUT
	}

	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// The progress dialog closes on any update, even one the outlet check below
				// rejects.
				DialogHelper.dismissDialogs(progressDialog);
				try {
					if (cache != null && cache.size() > 0) {						
						// A partial update keeps the previous rows, the pending polls and the
						// timeout, so polling goes on until a complete update arrives or the
						// timeout fires.
						if (!hasAllOutlets()) {
							break;
						}
						// Pending polls and the timeout are cancelled only once a complete update
						// arrives.
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
				    	handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
				    	socketBeans.clear();
						
						// Rows are rebuilt in the fixed order Outlet01..Outlet20, so row index i
						// always matches key index i+1. An update missing an outlet key or holding
						// a non-boolean value is skipped before the list is cleared.
						addSocket((boolean)cache.get("Outlet01"), cloudConfig.getSocketName(macAddress,1));
						addSocket((boolean)cache.get("Outlet02"), cloudConfig.getSocketName(macAddress,2));
						addSocket((boolean)cache.get("Outlet03"), cloudConfig.getSocketName(macAddress,3));
						addSocket((boolean)cache.get("Outlet04"), cloudConfig.getSocketName(macAddress,4));
						addSocket((boolean)cache.get("Outlet05"), cloudConfig.getSocketName(macAddress,5));
						addSocket((boolean)cache.get("Outlet06"), cloudConfig.getSocketName(macAddress,6));
						addSocket((boolean)cache.get("Outlet07"), cloudConfig.getSocketName(macAddress,7));
						addSocket((boolean)cache.get("Outlet08"), cloudConfig.getSocketName(macAddress, 8));
						addSocket((boolean)cache.get("Outlet09"), cloudConfig.getSocketName(macAddress, 9));
						addSocket((boolean)cache.get("Outlet10"), cloudConfig.getSocketName(macAddress,10));
						addSocket((boolean)cache.get("Outlet11"), cloudConfig.getSocketName(macAddress,11));
						addSocket((boolean)cache.get("Outlet12"), cloudConfig.getSocketName(macAddress,12));
						addSocket((boolean)cache.get("Outlet13"), cloudConfig.getSocketName(macAddress,13));
						addSocket((boolean)cache.get("Outlet14"), cloudConfig.getSocketName(macAddress, 14));
						addSocket((boolean)cache.get("Outlet15"), cloudConfig.getSocketName(macAddress, 15));
						addSocket((boolean)cache.get("Outlet16"), cloudConfig.getSocketName(macAddress, 16));
						addSocket((boolean)cache.get("Outlet17"), cloudConfig.getSocketName(macAddress,17));
						addSocket((boolean)cache.get("Outlet18"), cloudConfig.getSocketName(macAddress,18));
						addSocket((boolean)cache.get("Outlet19"), cloudConfig.getSocketName(macAddress,19));
						addSocket((boolean)cache.get("Outlet20"), cloudConfig.getSocketName(macAddress,20));
									
						// needRefresh is 1 after a rename or switch tap during this visit.
						// Otherwise setAdapter attaches the adapter, again after each pause.
						if (needRefresh == 1) {
									adapter.notifyDataSetChanged();
								} else {
									listView.setAdapter(adapter);
								}
					
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case GET_STATUE:
				if (device != null) {
					// Each queued poll repeats the status request until a complete update cancels
					// the rest.
					gizManager.requestDeviceStatus(device);
				}
				break;

			case GET_STATUE_TIMEOUT:
				// Runs 10 s after a refreshStatus call unless a complete update removed it first;
				// partial updates do not stop it.
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(SocketActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and updates from other devices, matched by DID ignoring case, are dropped, so
		// cache only holds this device's last non-empty map. The list work is posted to handler
		// rather than done here.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}
	
	private void refreshStatus() {
    	// Returns before subscribing when no device was passed in.
    	if (device == null) return;
    	device.setSubscribe(true);
		device.setListener(deviceListener);
		
		// Polls run at 0, 2, 5 and 8 s, with a timeout at 10 s. Calling this again adds another
		// set, and one complete update cancels every one of them, because removeMessages drops all
		// messages with that code.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 5000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 8000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

	/**
	 * Checks that all 20 keys hold Boolean values, which the (boolean) casts in the handler need;
	 * a missing key or a value of another type gives false.
	 */
	private boolean hasAllOutlets() {
		for (int i = 0; i < 20; i++) {
			if (!(cache.get(getOutletKey(i)) instanceof Boolean)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns the flag into the localized on or off text, which getView later compares with
	 * R.string.on to pick the icon and toggle state. A null name leaves the bean's name unset, so
	 * the row falls back to the numbered label.
	 */
	public void addSocket(boolean bin, String socketName) {

		SocketBean socketBean = new SocketBean();
		

		if (bin) {

			socketBean.setOnoff(getResources().getString(R.string.on));

		} else {

			socketBean.setOnoff(getResources().getString(R.string.off));

		}
		
		if(socketName != null) {			
			socketBean.setSocketname(socketName);
		}

		
		socketBeans.add(socketBean);

	}

	
	/**
	 * Builds row views from socketBeans. getItem returns null and getItemId returns 0, so the
	 * click handlers read socketBeans by position.
	 */
	class SocketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return socketBeans == null ? 0 : socketBeans.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			

			final SocketBean socketBean = socketBeans.get(position);

			// Each view is inflated once and its children are cached in a ViewHolder tag; recycled
			// views are rebound below.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(SocketActivity.this, R.layout.item_socket,
						null);
				holder.nameText = (TextView) view
						.findViewById(R.id.item_repeat_name);
				holder.icon = (ImageView) view.findViewById(R.id.socket_icon);
				holder.toggle = (ToggleButton) view
						.findViewById(R.id.item_timing_tbTimingFlag);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// A null or empty name shows a numbered label built from position + 1, e.g. row 2 is
			// labelled with 3.
			if (socketBean.getSocketname() == null  || "".equals(socketBean.getSocketname())) {
				holder.nameText.setText(String.format(getResources().getString(R.string.no_time),(position + 1)));
			} else {
				holder.nameText.setText(socketBean.getSocketname());
			}
			holder.toggle.setText(socketBean.getOnoff());
			if (socketBean.getOnoff().equals(
					getResources().getString(R.string.on))) {
				holder.icon.setImageResource(R.drawable.socket_on);
				holder.toggle.setChecked(true);
			} else {
				holder.icon.setImageResource(R.drawable.socket_off);
				holder.toggle.setChecked(false);
			}
			// The final copy lets the click listener read this row's toggle.
			final ViewHolder clickHolder = holder;
			holder.toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A ToggleButton has already flipped its checked state by the time onClick
					// runs, so this is the state the user asked for.
					Boolean checked = clickHolder.toggle.isChecked();
					// Polling restarts so the state the device reports replaces the toggled one,
					// and needRefresh keeps the adapter attached.
					refreshStatus();
					needRefresh = 1;
					String outletKey = getOutletKey(position);
					JSONObject jsonObject = new JSONObject();
					try {
						// The command is a one-key object, e.g. {"Outlet03": true} when row 2 is
						// switched on.
						jsonObject.put(outletKey, checked);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					gizManager.sendRawJsonCommand(device, jsonObject);
				}
			});
			
			return view;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			public TextView nameText;
			public ImageView icon;
			public ToggleButton toggle;

		}

	}

}
