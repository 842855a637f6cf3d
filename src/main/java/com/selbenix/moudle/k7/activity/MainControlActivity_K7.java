/*
 * Main control screen for one Gizwits device received through the intent extra "GizWifiDevice". On
 * resume it subscribes a listener, requests status at once and again after 2 s, and arms a 10 s
 * timeout. Each non-empty report for this device's DID is copied into the inherited cache and
 * handled on the main thread: the password check, the arm-state buttons, and a rebuilt list of 20
 * outlet on/off beans. That list goes to the single SocketFragment shown in the ViewPager. The
 * fragment calls back through sendCommand, requestStatus, getMac and getStore.
 */
package com.selbenix.moudle.k7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.AppPreferences;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_K7 extends BaseActivity implements View.OnClickListener {

	/**
	 * Null when the intent carried no device; refreshDevice then returns early and onDestroy skips
	 * unsubscribing.
	 */
	protected GizWifiDevice device;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	private ImageView menuButton;
	private ImageView alarmNumButton, timingButton, alarmLogButton, fangquButton, stayButton, armButton,
			disarmButton;
	private TextView titleView;
	/**
	 * Holds one title; its length is the pager's page count.
	 */
	private String[] titles;
	/**
	 * Rebuilt on every RECEIVED message in Outlet01..Outlet20 order and passed by reference to
	 * socketFragment.
	 */
	ArrayList<SocketBean> socketBeans = new ArrayList<>();
	private ScaleAnimation animation;
	private FragmentManager fragmentManager;
	private TabPagerAdapter pagerAdapter;
	private SocketFragment socketFragment;
	private ViewPager pager;
	private TabPageIndicator indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_k7);
		// The cache field is inherited; it is filled by onDeviceDataReceived and read on the
		// handler thread, hence the concurrent map.
		cache = new ConcurrentHashMap<String, Object>();
		animation = AnimationFactory.createPulseAnimation();
		// Must be set before the adapter is built, because getCount and getPageTitle read it.
		titles = new String[] { getResources().getString(R.string.main_control_title) };
		Intent intent = getIntent();
		device = intent.getParcelableExtra("GizWifiDevice");
		// Must run before TabPagerAdapter is constructed, since its constructor adds
		// socketFragment, which bindViews creates; in the other order the page list would hold
		// null.
		bindViews();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(1);
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new TabPagerAdapter(fragmentManager);
		pager.setAdapter(pagerAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.vp_indicator);
		bindListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshDevice();
	}

	/**
	 * Requests status immediately, retries at 2000 ms and raises the timeout at 10000 ms; a
	 * RECEIVED message with data cancels both pending messages. The title shows the device remark,
	 * or the product name when the remark is empty.
	 */
	private void refreshDevice() {
		if (device == null) {
			return;
		}
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		if (device != null) {
			if (!StringUtil.isEmpty(device.getRemark())) {
				titleView.setText(device.getRemark());
			} else {
				titleView.setText(device.getProductName());
			}
		}

	}

	private void bindViews() {
		menuButton = (ImageView) findViewById(R.id.ivMenu);
		titleView = (TextView) findViewById(R.id.tvTitle_main);
		alarmNumButton = (ImageView) findViewById(R.id.iv_main_baojinghaoma);
		timingButton = (ImageView) findViewById(R.id.iv_main_dingshibcf);
		alarmLogButton = (ImageView) findViewById(R.id.iv_main_baojingjilu);
		fangquButton = (ImageView) findViewById(R.id.iv_main_fangqushezhi);
		armButton = (ImageView) findViewById(R.id.main_bufang);
		disarmButton = (ImageView) findViewById(R.id.main_cefang);
		stayButton = (ImageView) findViewById(R.id.main_liushou);
		// Created here so refreshDevice can show it and the handler can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		socketFragment = new SocketFragment();
	}

	private void bindListeners() {
		menuButton.setOnClickListener(this);
		alarmNumButton.setOnClickListener(this);
		timingButton.setOnClickListener(this);
		alarmLogButton.setOnClickListener(this);
		fangquButton.setOnClickListener(this);
		armButton.setOnClickListener(this);
		disarmButton.setOnClickListener(this);
		stayButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The three mode buttons send Arm_Disarm "0" (arm), "1" (disarm) or "2" (stay). The pulse
		// started here keeps running until setArmState clears it on the next status report.
		switch (v.getId()) {
		case R.id.main_bufang:
			gizManager.sendCommand(device, "Arm_Disarm", "0");
			armButton.startAnimation(animation);
			break;
		case R.id.main_liushou:
			gizManager.sendCommand(device, "Arm_Disarm", "2");
			stayButton.startAnimation(animation);
			break;
		case R.id.main_cefang:
			gizManager.sendCommand(device, "Arm_Disarm", "1");
			disarmButton.startAnimation(animation);
			break;
		case R.id.iv_main_baojinghaoma:
			// Each sub-screen gets the same device under "GizWifiDevice"; the alarm log and zone
			// screens also receive deviceType "K7".
			Intent alarmNumIntent = new Intent(this, AlarmNumActivity.class);
			alarmNumIntent.putExtra("GizWifiDevice", device);
			startActivity(alarmNumIntent);
			break;
		case R.id.iv_main_dingshibcf:
			Intent timingIntent = new Intent(this, TimingActivity.class);
			timingIntent.putExtra("GizWifiDevice", device);
			startActivity(timingIntent);
			break;
		case R.id.iv_main_baojingjilu:
			Intent alarmErrorLogIntent = new Intent(this, DeviceManageDetailActivity.class);
			alarmErrorLogIntent.putExtra("deviceType", "K7");
			alarmErrorLogIntent.putExtra("GizWifiDevice", device);
			startActivity(alarmErrorLogIntent);
			break;
		case R.id.iv_main_fangqushezhi:
			Intent fangquIntent = new Intent(this, FangquActivity.class);
			fangquIntent.putExtra("GizWifiDevice", device);
			fangquIntent.putExtra("deviceType", "K7");
			startActivity(fangquIntent);
			break;
		case R.id.ivMenu:
			finish();
			break;
		}
	}

	/**
	 * Marks which of the three buttons is selected: for example "2" selects stay and unselects arm
	 * and disarm. Any other value, including "null", leaves the images as they are but still stops
	 * all three pulses.
	 */
	private void setArmState(String data) {
		if ("0".equals(data)) {
			armButton.setImageResource(R.drawable.new_arm);
			disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
			stayButton.setImageResource(R.drawable.new_stay_unchecked);
		} else if ("1".equals(data)) {
			armButton.setImageResource(R.drawable.new_arm_unchecked);
			disarmButton.setImageResource(R.drawable.new_disarm);
			stayButton.setImageResource(R.drawable.new_stay_unchecked);
		} else if ("2".equals(data)) {
			armButton.setImageResource(R.drawable.new_arm_unchecked);
			disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
			stayButton.setImageResource(R.drawable.new_stay);
		}

		try {
			disarmButton.clearAnimation();
			armButton.clearAnimation();
			stayButton.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping every queued message stops a delayed status request or timeout toast from
		// firing after the screen is gone.
		DialogHelper.dismissDialogs(progressDialog, dialog);
		handler.removeCallbacksAndMessages(null);
		// Skipped when the intent carried no device.
		if (device != null) {
			device.setSubscribe(false);
			device.setListener(null);
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
		// Ignores empty maps and reports whose DID differs from this screen's device (compared
		// case-insensitively).
		if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}

		// Clearing first keeps keys from an earlier report from mixing with this one; the UI work
		// is then posted to the handler.
		cache.clear();// 清除旧缓存
		cache.putAll(map);// 缓存数据
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries a handler_key ordinal, so values()[what] maps it back; senders and
			// this lookup both use ordinal().
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			// Fires only if no data arrived within 10 s, because RECEIVED removes this message
			// once it has data.
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(MainControlActivity_K7.this, R.string.no_data_response);
				break;
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				try {
					if (cache != null && cache.size() > 0) {
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
						// The raw Password bytes are turned into a hex string before
						// showPasswordDialog compares them.
						String cachePassword = GizWifiManager.bytesToHexString((byte[]) cache
								.get("Password"));
						showPasswordDialog(cachePassword);
						// Concatenating with "" turns the value into a String; a missing key gives
						// "null", which setArmState ignores.
						String arm_Disarm = "" + cache.get("Arm_Disarm");
						setArmState(arm_Disarm);

						// Index i holds outlet i+1. Each value is cast to Boolean and unboxed; a
						// missing key throws, and the catch below swallows it, leaving the list
						// partly filled.
						socketBeans.clear();
						addSocketState((Boolean) cache.get("Outlet01"));
						addSocketState((Boolean) cache.get("Outlet02"));
						addSocketState((Boolean) cache.get("Outlet03"));
						addSocketState((Boolean) cache.get("Outlet04"));
						addSocketState((Boolean) cache.get("Outlet05"));
						addSocketState((Boolean) cache.get("Outlet06"));
						addSocketState((Boolean) cache.get("Outlet07"));
						addSocketState((Boolean) cache.get("Outlet08"));
						addSocketState((Boolean) cache.get("Outlet09"));
						addSocketState((Boolean) cache.get("Outlet10"));
						addSocketState((Boolean) cache.get("Outlet11"));
						addSocketState((Boolean) cache.get("Outlet12"));
						addSocketState((Boolean) cache.get("Outlet13"));
						addSocketState((Boolean) cache.get("Outlet14"));
						addSocketState((Boolean) cache.get("Outlet15"));
						addSocketState((Boolean) cache.get("Outlet16"));
						addSocketState((Boolean) cache.get("Outlet17"));
						addSocketState((Boolean) cache.get("Outlet18"));
						addSocketState((Boolean) cache.get("Outlet19"));
						addSocketState((Boolean) cache.get("Outlet20"));
						// The fragment keeps this list and refreshes its rows through its own
						// handler.
						socketFragment.setSocketBeans(socketBeans);
						updatePages();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		// Reattaching the indicator after notifyDataSetChanged lets it pick up the page titles; it
		// is made visible only after the first data arrives.
		private void updatePages() {
			pagerAdapter.notifyDataSetChanged();
			indicator.setViewPager(pager);
			indicator.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Stores the localized on or off text, not the boolean; SocketFragment compares against
	 * R.string.on to restore the state.
	 */
	public void addSocketState(boolean data) {
		SocketBean bean = new SocketBean();
		if (data) {
			bean.setOnoff(getResources().getString(R.string.on));
		} else {
			bean.setOnoff(getResources().getString(R.string.off));
		}
		socketBeans.add(bean);
	}

	/**
	 * Holds exactly one page, socketFragment, added in the constructor. getCount follows titles,
	 * so titles and the fragment list must stay the same length.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(socketFragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return (titles == null ? 0 : titles.length);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside titles for any position.
			return titles[position % titles.length];
		}
	}

	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
	}

	/**
	 * Called by SocketFragment's toggles with keys such as "Outlet03" and a Boolean value.
	 */
	public void sendCommand(String key, Object value) {
		gizManager.sendCommand(device, key, value);
	}

	/**
	 * Queues one immediate status request without the retry or timeout that refreshDevice adds.
	 */
	public void requestStatus() {
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
	}

	/**
	 * SocketFragment uses the MAC as the per-device key for stored socket names.
	 */
	public String getMac() {
		return device.getMacAddress();
	}

	public AppPreferences getStore() {
		return cloudConfig;
	}

	/**
	 * Returns early for an empty password. It also does nothing when the device password is
	 * "123456" or matches the one saved for this DID. Otherwise it opens a password dialog, and
	 * confirming saves the entered value under the DID.
	 */
	protected void showPasswordDialog(String devicePassword) {
		if (StringUtil.isEmpty(devicePassword)) {
			return;
		}
		final String did = device.getDid();

		String password = cloudConfig.getUserString(did);

		if (devicePassword.equals("123456") || devicePassword.equals(password)) {
		} else {
			// Only opens a new dialog when none is showing, so repeated status reports don't stack
			// dialogs.
			if (dialog == null || (dialog != null && !dialog.isShowing())) {
				dialog = DialogHelper.showNewPasswordDialog(this, devicePassword, new DialogCallback() {

					@Override
					public void onConfirm(String pwd, DialogInterface dialog) {
						cloudConfig.setUserString(did, pwd);
					}
				}, 6);
				DialogHelper.showDialogIfNeeded(this, dialog);
			}
		}
	}
}
