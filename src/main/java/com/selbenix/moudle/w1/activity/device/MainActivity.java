/*
 * Drives the control screen for one alarm device passed in through the launching intent: three
 * tabs show outlet states, alarm phone numbers and zone attributes, and three buttons send
 * Arm_Disarm commands. On resume it posts repeated status requests and a timeout through the
 * handler. Device reports arrive in onDeviceDataReceived, are copied into the shared cache map and
 * turned into an UPDATE_UI message. That branch checks the device password, redraws the arm
 * buttons and rebuilds the three string lists, pushing only the visible tab's list into its
 * fragment; the other lists are pushed when their tab is selected.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.AppPreferences;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.fragment.FangQuFragment;
import com.selbenix.moudle.w1.activity.fragment.PhoneNumFragment;
import com.selbenix.moudle.w1.activity.fragment.SocketFragment;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public Context context;
	private TextView titleText;
	private ProgressDialog progressDialog;
	private GizWifiDevice device;
	private AlertDialog passwordDialog;
	private PopupWindow popupWindow;
	private SocketFragment socketFragment;
	private PhoneNumFragment phoneNumFragment;
	private FangQuFragment fangQuFragment;
	private ScaleAnimation buttonAnimation;
	private ImageView armButton;

	private ImageView disarmButton;

	private ImageView stayButton;
	private String password;
	private TabPageIndicator tabIndicator;

	/**
	 * Hex strings of AlarmNum1 to AlarmNum3 in that order, cleared and refilled on every UPDATE_UI
	 * that gets this far.
	 */
	private ArrayList<String> alarmNumbers = new ArrayList<String>();

	/**
	 * Eight hex strings, Zone1Attr to Zone8Attr in order, rebuilt the same way as the phone list.
	 */
	private ArrayList<String> zoneAttributes = new ArrayList<String>();

	/**
	 * Eight entries, "1" or "0" for Outlet1 to Outlet8, taken from the Boolean values in the
	 * cache.
	 */
	private ArrayList<String> outletStates = new ArrayList<String>();
	/**
	 * Tab code, not the pager position: 0 is the phone tab, 1 the outlet tab, 2 the zone tab. It
	 * starts at 1 because pager position 0 is the outlet tab shown first.
	 */
	private int currentPage = 1;
	private String[] titles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_main_w1);
		// The same extra key is used when this screen starts the timing and setting screens, so
		// those receive this device.
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
	}

	private void initViews() {
		ImageView homeButton = (ImageView) findViewById(R.id.iv_back);
		ImageView optButton = (ImageView) findViewById(R.id.tv_bianji);
		armButton = (ImageView) findViewById(R.id.iv_bufang);
		disarmButton = (ImageView) findViewById(R.id.iv_cefang);
		stayButton = (ImageView) findViewById(R.id.iv_liushou);
		homeButton.setOnClickListener(this);
		optButton.setOnClickListener(this);
		armButton.setOnClickListener(this);
		disarmButton.setOnClickListener(this);
		stayButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tvTitle_name);

		socketFragment = new SocketFragment();
		phoneNumFragment = new PhoneNumFragment();
		fangQuFragment = new FangQuFragment();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));

		buttonAnimation = AnimationFactory.createPulseAnimation();

		titles = new String[] {
				getResources().getString(R.string.main_control_title),
				getResources().getString(R.string.phone_num),
				getResources().getString(R.string.fangqu) };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 keeps all three fragments alive while the user swipes, so their setters can
		// be called at any time.
		pager.setOffscreenPageLimit(3);
		FragmentManager fm = this.getSupportFragmentManager();
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager.setAdapter(new MainPagerAdapter(fm));
		tabIndicator.setViewPager(pager);
		tabIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Maps pager position to currentPage, e.g. swiping to position 1 sets
						// currentPage 0 and hands the phone fragment the last list built by
						// UPDATE_UI.
						if (position == 0) {
							currentPage = 1;
							socketFragment.setSocketNames(outletStates);
						} else if (position == 1) {
							currentPage = 0;
							phoneNumFragment.setPhoneNums(alarmNumbers);
						} else if (position == 2) {
							currentPage = 2;
							fangQuFragment.updateDevices(zoneAttributes);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

				});
	}

	/**
	 * Fragment order here must match the titles array and the position mapping in onPageSelected.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments = new ArrayList<Fragment>();

		public MainPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			fragments.add(socketFragment);
			fragments.add(phoneNumFragment);
			fragments.add(fangQuFragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// Page count follows titles, so three pages once initViews has filled it.
			if (titles != null) {
				return titles.length;
			}
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length];
		}
	}

	private void showIndicator() {
		tabIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		device.setListener(deviceListener);
		if (device != null) {
			// A blank remark falls back to the product name for the title.
			if (StringUtil.isBlank(device.getRemark())) {
				titleText.setText(device.getProductName());
			} else {
				titleText.setText(device.getRemark());
			}
		}
		requestStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		DialogHelper.dismissDialogs(progressDialog, passwordDialog);
	}

	/**
	 * Asks for status now and again after 2 s and 4 s, with a timeout message at 10 s. A non-empty
	 * UPDATE_UI removes all still-pending requests and the timeout.
	 */
	private void requestStatus() {
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(
				handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bianji:
			// The same view toggles the menu: a showing popup is dismissed, otherwise a new one is
			// built and dropped below the view.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				return;
			} else {
				showPopupMenu();
				popupWindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.iv_bufang:
			// The pulse animation keeps running until updateArmState clears it when the next
			// report arrives.
			gizManager.sendCommand(device, "Arm_Disarm", "0");
			armButton.startAnimation(buttonAnimation);
			break;
		case R.id.iv_cefang:
			gizManager.sendCommand(device, "Arm_Disarm", "1");
			disarmButton.startAnimation(buttonAnimation);
			break;
		case R.id.iv_liushou:
			gizManager.sendCommand(device, "Arm_Disarm", "2");
			stayButton.startAnimation(buttonAnimation);
			break;
		case R.id.iv_back:
			finish();
			break;
		// These three cases come from the popup rows wired in showPopupMenu, which also use this
		// activity as listener.
		case R.id.ll_text1:
			Intent intentTimingArm = new Intent(this,
					TimingBuCheFangActivity.class);
			intentTimingArm.putExtra("GizWifiDevice", device);
			startActivity(intentTimingArm);
			break;

		case R.id.ll_text2:
			Intent intentTiming = new Intent(this, TimingSocketActivity.class);
			intentTiming.putExtra("GizWifiDevice", device);
			startActivity(intentTiming);
			break;

		case R.id.ll_text4:
			Intent intentSetting = new Intent(this, SettingActivity.class);
			intentSetting.putExtra("GizWifiDevice", device);
			startActivity(intentSetting);
			break;
		default:
			break;
		}

	}

	/**
	 * Highlights the button matching the reported value: "0" the first button, "1" the second, "2"
	 * the third. Any other value leaves the images as they were, but animations are still cleared.
	 */
	private void updateArmState(String arm) {
		if ("0".equals(arm)) {
			armButton.setImageResource(R.drawable.new_arm);
			disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
			stayButton.setImageResource(R.drawable.new_stay_unchecked);
		} else if ("1".equals(arm)) {
			armButton.setImageResource(R.drawable.new_arm_unchecked);
			disarmButton.setImageResource(R.drawable.new_disarm);
			stayButton.setImageResource(R.drawable.new_stay_unchecked);

		} else if ("2".equals(arm)) {
			armButton.setImageResource(R.drawable.new_arm_unchecked);
			disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
			stayButton.setImageResource(R.drawable.new_stay);
		}
		try {
			armButton.clearAnimation();
			disarmButton.clearAnimation();
			stayButton.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh popup each time, as wide as the screen and as tall as its content.
	 */
	private void showPopupMenu() {
		DisplayMetrics d = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(d);
		final int currentwidth = d.widthPixels;
		final int currentHeight = d.heightPixels;
		View menuView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);
		popupWindow = new PopupWindow(menuView, currentwidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimationFade_w1);
		// A touch reaching the menu view dismisses the popup and drops the reference, so the next
		// tap builds a new one. Returning false leaves the event unconsumed.
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		popupWindow.setOutsideTouchable(true);

		LinearLayout lay1 = (LinearLayout) menuView.findViewById(R.id.ll_text1);
		LinearLayout lay2 = (LinearLayout) menuView.findViewById(R.id.ll_text2);

		LinearLayout lay3 = (LinearLayout) menuView.findViewById(R.id.ll_text3);
		LinearLayout lay4 = (LinearLayout) menuView.findViewById(R.id.ll_text4);

		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		lay3.setOnClickListener(this);
		lay4.setOnClickListener(this);

	}

	/**
	 * msg.what carries these ordinals, so values()[msg.what] only works for values posted from
	 * this enum.
	 */
	private enum handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	/**
	 * Created when the activity is constructed, so its messages are handled on the main thread,
	 * where the views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				DialogHelper.dismissDialogs(progressDialog);

				// An empty cache only closes the progress dialog; pending requests and the timeout
				// stay queued.
				if (cache == null || cache.size() <= 0) {
					return;
				}
				handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
						.ordinal());
				handler.removeMessages(handler_key.GET_STATUE.ordinal());

				try {
					// The password bytes are turned into a hex string and compared with a fixed
					// value and with the value stored for this device id. The dialog opens only if
					// it matches neither and no password dialog is already showing.
					password = GizWifiManager.bytesToHexString((byte[]) cache
							.get("Password"));
					final String did = device.getDid();
					final String pass2 = cloudConfig.getUserString(did);
					if (!password.equals("123456") && !password.equals(pass2)) {
						if (passwordDialog == null
								|| !passwordDialog.isShowing()) {
							passwordDialog = DialogHelper
									.showNewPasswordDialog(
											MainActivity.this,
											password,
											new DialogCallback() {
												@Override
												public void onConfirm(
														String password,
														DialogInterface dialog) {
													// Confirming stores the entered text under the
													// device id, so later reports with that password no
													// longer open the dialog.
													cloudConfig.setUserString(
															did, password);
												}
											}, 6);
							DialogHelper.showDialogIfNeeded(MainActivity.this,
									passwordDialog);
						}
					}

					// Concatenation turns a missing value into "null", which matches no branch in
					// updateArmState.
					String arm = cache.get("Arm_Disarm") + "";
					updateArmState(arm);

					// 更新电话列表
					alarmNumbers.clear();
					
					alarmNumbers.add(HexUtil
							.bytesToHex((byte[]) cache.get("AlarmNum1")));
					alarmNumbers.add(HexUtil
							.bytesToHex((byte[]) cache.get("AlarmNum2")));
					alarmNumbers.add(HexUtil
							.bytesToHex((byte[]) cache.get("AlarmNum3")));
					// Only the visible tab is refreshed here; the others get the new lists in
					// onPageSelected.
					if(currentPage == 0)
					{
						phoneNumFragment.setPhoneNums(alarmNumbers);
					}
					

					// 更新防区列表
					zoneAttributes.clear();
					
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone1Attr")));
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone2Attr")));
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone3Attr")));
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone4Attr")));
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone5Attr")));
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone6Attr")));
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone7Attr")));
					zoneAttributes.add(HexUtil
							.bytesToHex((byte[]) cache.get("Zone8Attr")));
					if(currentPage == 2)
					{
						fangQuFragment.updateDevices(zoneAttributes);
					}
					
					// 更新插座列表
					outletStates.clear();
					// Unboxing throws if an outlet key is missing. The catch then logs it, and the
					// remaining steps, including showIndicator, are skipped.
					outletStates.add((Boolean) cache.get("Outlet1") ? "1"
							: "0");
					outletStates.add((Boolean) cache.get("Outlet2") ? "1"
							: "0");
					outletStates.add((Boolean) cache.get("Outlet3") ? "1"
							: "0");
					outletStates.add((Boolean) cache.get("Outlet4") ? "1"
							: "0");
					outletStates.add((Boolean) cache.get("Outlet5") ? "1"
							: "0");
					outletStates.add((Boolean) cache.get("Outlet6") ? "1"
							: "0");
					outletStates.add((Boolean) cache.get("Outlet7") ? "1"
							: "0");
					outletStates.add((Boolean) cache.get("Outlet8") ? "1"
							: "0");
					if(currentPage == 1)
					{
						socketFragment.setSocketNames(outletStates);
					}
					
					showIndicator();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUE:
				gizManager.requestDeviceStatus(device);
				break;
			// Reached when 10 s pass with no non-empty report; closes the progress dialog and
			// shows a short toast.
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(MainActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every queued request and timeout so none runs after the activity is gone, then
		// unsubscribes and detaches the listener.
		handler.removeCallbacksAndMessages(null);
		device.setSubscribe(false);
		device.setListener(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Reports that are empty or come from another device id are ignored.
		if (dataMap.isEmpty()
				|| !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		// The cache is replaced whole, not merged, then UI work is handed to the handler so it
		// runs on the main thread.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
	}

	/**
	 * Uses the currentPage codes: 0 the phones, 1 the outlets, 2 the zones. Any other value gets a
	 * new empty list. The live lists are returned, and UPDATE_UI clears and refills them.
	 */
	public ArrayList<String> getCurrentList() {
		switch (currentPage) {
		case 0:
			return alarmNumbers;
		case 1:
			return outletStates;
		case 2:
			return zoneAttributes;
		default:
			return new ArrayList<String>();
		}
	}

	/**
	 * Sends through the same manager and device as the arm buttons.
	 */
	public void sendCommand(String key, Object value) {
		gizManager.sendCommand(device, key, value);
	}

	/**
	 * Gives an empty string when no device came with the intent.
	 */
	public String getMacAddress2() {
		if (device == null) {
			return "";
		}
		return device.getMacAddress();
	}

	public GizWifiDevice getDevice() {
		return device;
	}

	public void queryDeviceStatus() {
		device.getDeviceStatus();

	}

	/**
	 * Falls back to a new AppPreferences for this activity when cloudConfig is null, so callers
	 * always get a store.
	 */
	public AppPreferences getPasswordStore() {
		if (cloudConfig == null) {
			return new AppPreferences(this);
		}
		return cloudConfig;
	}

}
