package com.selbenix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.f.net.LoginTypeResolver;
import com.f.net.Navigator;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.account.LoginActivity;
import com.selbenix.fragment.DeviceListFragment_final;
import com.selbenix.fragment.MeFragment;
import com.selbenix.fragment.MessageListFragment;
import com.selbenix.gplay.w2.R;

import java.util.List;

/**
 * 主界面：设备列表、报警消息、我的三个页面。
 * 获取绑定的设备交给设备列表；点击设备时订阅，订阅成功后打开设备的控制页面。
 * 额外参数：NeedLogin 先用保存的账号登录；OpenPageIndex 为2时打开报警消息（来自推送通知）。
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/** 主界面，摄像头的报警记录页用它注册广播 */
	public static Context mainContext;

	private DeviceListFragment_final deviceFragment;
	private MessageListFragment messageFragment;
	private MeFragment meFragment;
	private Fragment shownFragment;
	/** 正在等待订阅结果、订阅成功后要打开的设备 */
	private GizWifiDevice subscribingDevice;
	private boolean loggingIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainContext = this;
		loggingIn = getIntent().getBooleanExtra("NeedLogin", false);
		if (loggingIn) {
			if (LoginTypeResolver.getLoginType(this) == 3) {
				gizManager.getSdk().loginWithThirdAccount(GizThirdAccountType.GizThirdWeChat,
						cloudConfig.getWxOpenId(), cloudConfig.getWxToken());
			} else {
				gizManager.loginUser(cloudConfig.getUsername(), cloudConfig.getPassword());
			}
		} else {
			bindPushChannel();
		}
		deviceFragment = new DeviceListFragment_final();
		// 设备列表总在，登录后的设备列表要交给它；重建时先去掉恢复出来的旧页面
		FragmentTransaction initTransaction = getSupportFragmentManager().beginTransaction();
		if (savedInstanceState != null) {
			List<Fragment> restored = getSupportFragmentManager().getFragments();
			if (restored != null) {
				for (Fragment old : restored) {
					if (old != null) {
						initTransaction.remove(old);
					}
				}
			}
		}
		initTransaction.add(R.id.main_content, deviceFragment).commitNow();
		shownFragment = deviceFragment;
		RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		tabs.setOnCheckedChangeListener(this);
		tabs.check(getIntent().getIntExtra("OpenPageIndex", 0) == 2 ? R.id.rb_messages : R.id.rb_devices);
		registerReceiver(refreshReceiver, new IntentFilter("com.selbenix.gplay.w2.ACTION_REFRESH_ALARM_LIST"),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		if (checkedId == R.id.rb_messages) {
			if (messageFragment == null) {
				messageFragment = new MessageListFragment();
			}
			fragment = messageFragment;
		} else if (checkedId == R.id.rb_me) {
			if (meFragment == null) {
				meFragment = new MeFragment();
			}
			fragment = meFragment;
		} else {
			fragment = deviceFragment;
		}
		if (fragment == shownFragment) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (shownFragment != null) {
			transaction.hide(shownFragment);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.main_content, fragment);
		}
		transaction.commitAllowingStateLoss();
		shownFragment = fragment;
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	/** 重新获取绑定的设备，结果在onDevicesDiscovered中交给设备列表 */
	public void refreshDeviceList() {
		if (!loggingIn) {
			gizManager.getBoundDevices(cloudConfig.getUid(), cloudConfig.getToken());
		}
	}

	public void subscribeDevice(GizWifiDevice device) {
		subscribingDevice = device;
		device.setListener(deviceListener);
		device.setSubscribe(true);
	}

	public void bindDevice2(GizWifiDevice device) {
		gizManager.getSdk().bindDevice(cloudConfig.getUid(), cloudConfig.getToken(), device.getDid(), "", null);
	}

	public void unbindDevice(GizWifiDevice device) {
		gizManager.unbindDevice(cloudConfig.getUid(), cloudConfig.getToken(), device.getDid());
	}

	@Override
	public void onSubscribeSet(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
		if (device != subscribingDevice) {
			return;
		}
		subscribingDevice = null;
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && isSubscribed) {
			deviceFragment.openDeviceControl(device);
		} else {
			ToastUtil.showShort(this, getString(R.string.login_failed, result.name()));
		}
	}

	@Override
	protected void onDevicesDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			devices = deviceList;
		} else {
			ToastUtil.showShort(this, getString(R.string.login_failed, result.name()));
		}
		deviceFragment.setDevices(devices);
	}

	@Override
	protected void onDeviceBound(GizWifiErrorCode result, String did) {
		ToastUtil.showShort(this, result == GizWifiErrorCode.GIZ_SDK_SUCCESS ? getString(R.string.device_bound)
				: getString(R.string.login_failed, result.name()));
	}

	@Override
	protected void onDeviceUnbound(GizWifiErrorCode result, String did) {
		ToastUtil.showShort(this, result == GizWifiErrorCode.GIZ_SDK_SUCCESS ? getString(R.string.device_unbound)
				: getString(R.string.login_failed, result.name()));
	}

	@Override
	protected void onUserLogin(GizWifiErrorCode result, String uid, String token) {
		loggingIn = false;
		if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			ToastUtil.showShort(this, getString(R.string.login_failed, result.name()));
			Navigator.getInstance().startActivity(this, LoginActivity.class);
			finish();
			return;
		}
		cloudConfig.setUid(uid);
		cloudConfig.setToken(token);
		bindPushChannel();
		refreshDeviceList();
	}

	/** 登录后把本机的推送ID绑定到账号，报警推送才能送达 */
	private void bindPushChannel() {
		if (MyApplication.appType != 1 || !cloudConfig.isPushEnabled()) {
			return;
		}
		String cid = JPushInterface.getRegistrationID(this);
		if (StringUtil.isEmpty(cid)) {
			JPushInterface.init(getApplicationContext());
			cid = JPushInterface.getRegistrationID(this);
		}
		cloudConfig.setJPushCid(cid);
		gizManager.getSdk().channelIDBind(cloudConfig.getToken(), cid, GizPushType.GizPushJiGuang);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (messageFragment != null && messageFragment.isAdded()) {
				messageFragment.reload();
			}
		}
	};
}
