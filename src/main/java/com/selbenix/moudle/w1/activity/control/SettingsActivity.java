/*
 * Hosts three settings fragments for one Gizwits device passed in the intent, swapping them in one
 * container and feeding the shown one with status data. On each resume it shows a progress dialog
 * and schedules status requests at 0, 2, 4 and 7 seconds, plus a timeout at 10 seconds. The first
 * non-empty report from the same device cancels whichever of these are still pending. SDK
 * callbacks only store data or post messages, and the handler applies them to the fragment that
 * currentTab names. Fragments read the device, its status map and a name store back through the
 * public getters.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.fragment.Settings0Fragment;
import com.selbenix.moudle.w1.activity.fragment.Settings1Fragment;
import com.selbenix.moudle.w1.activity.fragment.Settings2Fragment;

import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;
	private ProgressDialog progressDialog;

	private FragmentManager fragmentManager;
	private Settings0Fragment fragment0;
	private Settings1Fragment fragment1;
	private Settings2Fragment fragment2;
	/**
	 * Set by showTab; it decides which fragment receives status updates and whether a successful
	 * rename refreshes a view.
	 */
	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settimings_w1);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loging));
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		fragment0 = new Settings0Fragment();
		fragment1 = new Settings1Fragment();
		fragment2 = new Settings2Fragment();
		fragmentManager = getFragmentManager();
		showTab(0);
	}

	/**
	 * Replaces the container's fragment with the one for the tab, reusing the same three instances
	 * on every switch; any value other than 0 or 1, such as 5, shows fragment2.
	 */
	public void showTab(int tab) {
		currentTab = tab;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (tab == 0) {
			transaction.replace(R.id.frag_container, fragment0, "settings0Fragment");
		} else if (tab == 1) {
			transaction.replace(R.id.frag_container, fragment1, "settings1Fragment");
		} else {
			transaction.replace(R.id.frag_container, fragment2, "settings2Fragment");
		}
		transaction.commit();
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
		// Points the device's callbacks at deviceListener each time the screen comes to the front.
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		// Ask for the device status a few times, then give up after ten seconds
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2 * 1000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4 * 1000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7 * 1000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog);
		// Drops every pending poll and timeout message so none of them runs after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
		// Reports that are empty, or that come from a device whose id differs (compared ignoring
		// case), are ignored.
		if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		// The cache is replaced rather than merged, so keys missing from the latest report
		// disappear; the view update is posted to the handler instead of being done in this
		// callback.
		cache.clear();
		cache.putAll(map);
		handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
		} else {
			Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
		}
	}

	public void sendCommand(String key, Object value) {
		gizManager.sendCommand(device, key, value);
	}

	public String getDid() {
		return device == null ? "" : device.getDid();
	}

	public GizWifiDevice getDevice() {
		return device;
	}

	public ConcurrentHashMap<String, Object> getStatusMap() {
		return cache;
	}

	public AppPreferences getNameStore() {
		// While cloudConfig is null, every call builds a fresh AppPreferences.
		return (cloudConfig == null ? new AppPreferences(this) : cloudConfig);
	}

	/**
	 * Each constant travels as its ordinal in Message.what and is read back through values(), so
	 * both sides stay in step if the order changes.
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT, MODIFY_SUCCESS, MODIFY_FAILED
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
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
					if (currentTab == 0) {
						fragment0.updateView(cache);
					} else if (currentTab == 1) {
						fragment1.updateView(cache);
					} else {
						fragment2.refreshSettings(cache);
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
				ToastUtil.showShort(SettingsActivity.this, R.string.no_data_response);
				break;
			case MODIFY_SUCCESS:
				// A successful rename only refreshes the name shown on tab 0; the other tabs
				// ignore it.
				if (currentTab == 0) {
					fragment0.refreshDeviceName();
				}
				break;
			case MODIFY_FAILED:
				Toast.makeText(SettingsActivity.this, getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
