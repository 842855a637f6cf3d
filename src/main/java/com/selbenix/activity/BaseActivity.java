/*
 * Serves as the shared base screen for the app's activities. onCreate loads the preferences store
 * and the shared Wi-Fi manager, points the SDK at this activity's sdkListener, and records the
 * activity in ActivityStack. SDK and device callbacks are passed on to empty hook methods that
 * subclasses override, so a subclass only hears SDK events while its own listener is the installed
 * one. onResume installs it again for that reason. The class also runs a press-twice-to-exit flow
 * that stops background services and unbinds the app's service, and hides the soft keyboard when a
 * touch lands outside a focused text field.
 */
package com.selbenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.f.net.ActivityStack;
import com.f.net.Logger;
import com.f.net.ServiceUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSSID;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.landalia.global.LogService;
import com.selbenix.MyApplication;
import com.selbenix.common.GizWifiManager;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n62biz.N62Service;
import com.selbenix.service.MyD3PushSoundService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BaseActivity extends FragmentActivity {

	/**
	 * Process-wide manager obtained with the application context; getSdk() gives the SDK object
	 * whose listener this activity sets.
	 */
	public GizWifiManager gizManager;
	/**
	 * Preferences store created per activity; the SDK listener writes the open API domain into it,
	 * and subclasses read and write account data through it.
	 */
	public AppPreferences cloudConfig;
	/**
	 * Stays true for 3 seconds after a first exitApp call, and a second call inside that window
	 * performs the real exit.
	 */
	private boolean exitPressed = false;
	/**
	 * Created fresh in onCreate for each instance, so it is null before onCreate and is never
	 * shared between activities.
	 */
	protected ConcurrentHashMap<String, Object> cache;
	/**
	 * Per-instance list that this class never fills; onDevicesDiscovered does not update it.
	 */
	protected List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view exists, and subclasses call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		// The application context is used so neither the preferences store nor the singleton
		// manager keeps a reference to this activity.
		cloudConfig = new AppPreferences(getApplicationContext());
		gizManager = GizWifiManager.getInstance(getApplicationContext());
		// Every BaseActivity installs its own sdkListener, so SDK callbacks reach whichever
		// activity last made this call.
		gizManager.getSdk().setListener(sdkListener);
		// A concurrent map is used because SDK callbacks may run off the main thread.
		cache = new ConcurrentHashMap<String, Object>();
		// 添加activity管理方法
		ActivityStack.addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// JPush onResume and onPause are kept paired across the activity's visible lifetime.
		JPushInterface.onResume(this);
		// Reinstalls this activity's listener after another activity's onCreate or onResume
		// pointed the SDK elsewhere.
		gizManager.getSdk().setListener(sdkListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

	}

	/* 退出程序 */
	public void exitApp() {
		// Example: a call at t=0 shows the toast and sets the flag; a call at t=2s exits; a call
		// at t=4s counts as a first press again because the delayed reset has run.
		if (!exitPressed) {
			exitPressed = true;
			Toast.makeText(getApplicationContext(),
					getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
			// The Handler binds to the calling thread's Looper, so exitApp must be called from a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPressed = false;
				}
			}, 3000);
		} else {
			// 退出时，返回到主屏幕
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Launching the home screen with NEW_TASK sends the user away before the app's own
			// activities are finished.
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			// 退出时，停止服务
			if (ServiceUtils.isServiceRunning(this,
					N62Service.class.getName())) {
				Logger.info("TAG 退出app", "service即将停止");
				Intent connectService = new Intent();
				connectService.setAction("com.selbenix.gplay.w2.N62ConnectService");
				connectService.setPackage(getPackageName());
				stopService(connectService);
			}
			if (ServiceUtils.isServiceRunning(this,
					LogService.class.getName())) {
				Logger.info("TAG 退出app", "logcat服务即将停止");
				Intent connectService = new Intent();
				connectService.setAction("com.selbenix.gplay.w2.service.LOGCAT");
				connectService.setPackage(getPackageName());
				stopService(connectService);
			}

			if (ServiceUtils.isServiceRunning(this,
					MyD3PushSoundService.class.getName())) {
				Logger.info("TAG 退出app", "MyD3PushSoundService服务即将停止");
				Intent pushSoundService = new Intent();
				pushSoundService
						.setAction("com.selbenix.gplay.w2.MyD3PushSoundService");
				pushSoundService.setPackage(getPackageName());
				stopService(pushSoundService);
			}

			// The flag is reset after unbinding so a later exit does not unbind the same
			// connection again, which would throw IllegalArgumentException.
			if (MyApplication.isServiceBound) {
				this.getApplication().unbindService(
						MyApplication.serviceConnection);
				MyApplication.isServiceBound = false;
			}

			// 移除activity列表中的activity对象
			ActivityStack.exitApp();
		}
	}

	/** PK更新 */
	public void onProductUpdated(int result, String pk) {
		// Only logs the product-key update; subclasses may override it to react.
		Logger.info("huyu", "PK更新: error = " + result + ", pk = " + pk);
	}

	/**
	 * This class never attaches this listener to a device. Each callback only forwards its
	 * arguments to the matching overridable hook.
	 */
	public GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
		/** 改变设备属性回调 */
		@Override
		public void didSetCustomInfo(GizWifiErrorCode result,
				GizWifiDevice device) {
			onDeviceCustomInfoSet(device, result);
		}

		/** 用户订阅或取消订阅回调 */
		@Override
		public void didSetSubscribe(GizWifiErrorCode result,
				GizWifiDevice device, boolean isSubscribed) {
			onSubscribeSet(result, device, isSubscribed);
		}

		/** 设备状态改变回调 */
		@Override
		public void didUpdateNetStatus(GizWifiDevice device,
				GizWifiDeviceNetStatus netStatus) {
			onDeviceNetStatusChanged(device, netStatus);
		}

		/** 收到设备数据通知回调 */
		@Override
		public void didReceiveData(GizWifiErrorCode result,
				GizWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int sn) {
			// Only a successful result with a non-null "data" entry reaches onDeviceDataReceived,
			// and that entry is cast to a ConcurrentHashMap. Other errors are only logged, except
			// the not-subscribed case.
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				if (dataMap.get("data") != null) {
					ConcurrentHashMap<String, Object> _dataMap = (ConcurrentHashMap<String, Object>) dataMap
							.get("data");
					onDeviceDataReceived(device, _dataMap);
				}
			} else {
				Logger.error("TAG_BaseActivity", "新版回调异常，result："
						+ result.getResult() + ";" + result.name());
				// 订阅失败
				if (result == GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED) {
					if (device != null) {
						// When the device reports it is not subscribed, a new subscription is
						// requested; the result arrives later through didSetSubscribe.
						device.setSubscribe(true);
					}
				}
			}
		}
	};

	/**
	 * Most callbacks forward to a hook of the same purpose. didSetDeviceOnboarding passes only the
	 * result, dropping mac, did and productKey, and the server-info and three-argument product
	 * callbacks do nothing.
	 */
	private GizWifiSDKListener sdkListener = new GizWifiSDKListener() {

		/**
		 * 用户账号（邮箱）注册回调
		 */
		@Override
		public void didRegisterUser(GizWifiErrorCode result, String uid,
				String token) {
			onUserRegistered(result, uid, token);
		}

		/**
		 * 用户登录回调
		 */
		@Override
		public void didUserLogin(GizWifiErrorCode result, String uid,
				String token) {
			onUserLogin(result, uid, token);
		}

		/**
		 * 设备绑定回调
		 */
		@Override
		public void didBindDevice(GizWifiErrorCode result, String did) {
			onDeviceBound(result, did);
		};

		/**
		 * 设备解绑回调
		 */
		@Override
		public void didUnbindDevice(GizWifiErrorCode result, String did) {
			onDeviceUnbound(result, did);
		};

		/**
		 * 修改密码回调
		 */
		@Override
		public void didChangeUserPassword(GizWifiErrorCode result) {
			onPasswordChanged(result);
		}

		/**
		 * 获取手机验证码回调
		 */
		@Override
		public void didRequestSendPhoneSMSCode(GizWifiErrorCode result,
				String token) {
			onSmsCodeRequested(result, token);
		}

		/**
		 * 获取验证图片回调
		 */
		@Override
		public void didGetCaptchaCode(GizWifiErrorCode result, String token,
				String captchaId, String captchaCode) {
			onCaptchaCodeReceived(result, token, captchaId, captchaCode);
		};

		/**
		 * 设备配置回调SmartLink和SoftAP模式
		 */
		@Override
		public void didSetDeviceOnboarding(GizWifiErrorCode result,
				String mac, String did, String productKey) {
			// Only the result reaches subclasses; mac, did and productKey are discarded here.
			onDeviceOnboarded(result);
		}

		/**
		 * 设备搜索回调
		 */
		@Override
		public void didDiscovered(GizWifiErrorCode result,
				List<GizWifiDevice> deviceList) {
			onDevicesDiscovered(result, deviceList);
		}

		/** 心跳&订阅-请求 */
		@Override
		public void didSetDeviceServerInfo(GizWifiErrorCode result, String mac) {
			Logger.error("didSetDeviceServerInfo", "result = " + result
					+ "; mac = " + mac);
		}

		/** 心跳&订阅-请求 */
		@Override
		public void didGetDevicesToSetServerInfo(GizWifiErrorCode result,
				List<ConcurrentHashMap<String, String>> m2mInfoDicArray) {
		}

		/** 获取当前连接的云服务信息 */
		@Override
		public void didGetCurrentCloudService(GizWifiErrorCode result,
				ConcurrentHashMap<String, String> cloudServiceInfo) {
			// Only a successful callback overwrites the stored open API domain; on failure the
			// previously stored value stays.
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				Logger.error("didGetCurrentCloudService", "result = " + result
						+ "; cloudServiceInfo = " + cloudServiceInfo.toString());
				cloudConfig.setOpenApiDomain(cloudServiceInfo
						.get("openAPIDomain"));
			}
		}

		/** CID-绑定 */
		@Override
		public void didChannelIDBind(GizWifiErrorCode result) {
			logCidBind(result);
		}

		/** CID-解绑 */
		@Override
		public void didChannelIDUnBind(GizWifiErrorCode result) {
			logCidUnbind(result);
		}

		/** 获取SSID列表回调 */
		@Override
		public void didGetSSIDList(GizWifiErrorCode result,
				List<GizWifiSSID> ssidList) {
			onSsidListReceived(result, ssidList);
		};

		/** 事件通知回调 */
		@Override
		public void didNotifyEvent(GizEventType eventType, Object eventSource,
				GizWifiErrorCode eventID, String eventMessage) {
			handleGizEvent(eventType, eventSource, eventID, eventMessage);
		}

		/** PK更新 */
		@Override
		public void didUpdateProduct(int result, String productKey) {
			onProductUpdated(result, productKey);
		}

		/**
		 * PK更新
		 * 
		 */
		@Override
		public void didUpdateProduct(GizWifiErrorCode result,
				String productKey, String productName) {
		}

	};

	/** 事件通知 */
	private void handleGizEvent(GizEventType eventType, Object eventSource,
			GizWifiErrorCode eventID, String eventMessage) {
		// SDK相关事件通知
		if (eventType == GizEventType.GizEventSDK) {
			// Events are only logged. For the other event types, eventSource is cast to
			// GizWifiDevice or String according to eventType, so each branch relies on the SDK
			// sending that type.
			Logger.info("huyu", "SDK的事件通知: " + eventID + ", " + eventMessage);
		}
		// 设备相关事件通知
		else if (eventType == GizEventType.GizEventDevice) {
			// 设备mac
			String mac = ((GizWifiDevice) eventSource).getMacAddress();
			Logger.info("huyu", "设备连接断开通知" + "device mac: " + mac + " 断开"
					+ " eventID: " + eventID + ", eventMessage: " + eventMessage);
		}
		// M2M服务相关事件通知
		else if (eventType == GizEventType.GizEventM2MService) {
			String m2mServiceDomain = (String) eventSource;
			Logger.info("huyu", "M2M domain 异常" + "<" + m2mServiceDomain + ">"
					+ " exception happened, eventID: " + eventID
					+ ", eventMessage: " + eventMessage);
		}
		// 用户相关事件通知
		else if (eventType == GizEventType.GizEventToken) {
			String token = (String) eventSource;
			Logger.info("huyu", "账户Token失效" + "token " + token + " expired: "
					+ eventMessage);
		}
	}

	private void logCidUnbind(GizWifiErrorCode result) {
		Logger.warning("huyu", "CID解绑--result=" + result);
	}

	private void logCidBind(GizWifiErrorCode result) {
		// The JPush registration ID is read at callback time only so it can be logged next to the
		// bind result.
		String regId = JPushInterface.getRegistrationID(this);
		Logger.warning("W2", "JPUSH_regId = " + regId + "; CID上传:--result="
				+ result);
	}

	/**
	 * Returns true only for GizDeviceControlled; every other status gives false. device must not
	 * be null.
	 */
	public boolean isDeviceControlled(GizWifiDevice device) {
		if (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
			return true;
		}
		return false;
	}

	// region 隐藏虚拟键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture. The
		// event is always passed on to super, so views still receive the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (shouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. Example: left=100, top=200, width 300, height 50 gives right 400 and bottom
	 * 250; a touch at (150,220) is inside and gives false, while (150,300) gives true. Points
	 * exactly on an edge count as outside because the comparisons are strict.
	 */
	private boolean shouldHideKeyboard(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if ((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// The token is null when the view is not attached to a window, and then nothing is done.
		// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	// endregion

	public void onDeviceNetStatusChanged(GizWifiDevice device,
			GizWifiDeviceNetStatus netStatus) {
	}

	/**
	 * Hooks called by the two listeners do nothing by default, so subclasses override only the
	 * ones they need. The device-listener hooks are public and the SDK-listener hooks are
	 * protected.
	 */
	public void onDeviceCustomInfoSet(GizWifiDevice device,
			GizWifiErrorCode result) {
	}

	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
	}

	public void onSubscribeSet(GizWifiErrorCode result, GizWifiDevice device,
			boolean isSubscribed) {
	}

	protected void onPasswordChanged(GizWifiErrorCode result) {
	}

	protected void onUserLogin(GizWifiErrorCode result, String uid, String token) {
	}

	protected void onSmsCodeRequested(GizWifiErrorCode result, String token) {
	}

	protected void onCaptchaCodeReceived(GizWifiErrorCode result,
			String token, String captchaId, String captchaCode) {
	}

	/**
	 * Receives the SDK's device list as-is; storing it, for example in devices, is up to the
	 * subclass.
	 */
	protected void onDevicesDiscovered(GizWifiErrorCode result,
			List<GizWifiDevice> deviceList) {
	}

	protected void onSsidListReceived(GizWifiErrorCode result,
			List<GizWifiSSID> ssidList) {
	}

	protected void onDeviceBound(GizWifiErrorCode result, String did) {
	}

	protected void onDeviceUnbound(GizWifiErrorCode result, String did) {
	}

	protected void onDeviceOnboarded(GizWifiErrorCode result) {
	}

	protected void onUserRegistered(GizWifiErrorCode result, String uid,
			String token) {
	}
}
