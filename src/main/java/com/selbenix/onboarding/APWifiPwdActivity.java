/*
 * Takes the home Wi-Fi name and password and sends them to a device through soft-AP onboarding,
 * with a 60-second limit. The user picks a network from a scan-list dialog, and ticking the check
 * box runs startConfig. startConfig validates the input, saves the password for that SSID and
 * starts onboarding and a one-second Timer. The Timer thread and onDeviceOnboarded only post
 * messages; the handler makes every UI change, counting down and then showing success, which opens
 * MainActivity, or failure, which offers a retry back to APPrepareActivity. While a network is
 * selected, the connectivity receiver reconnects the phone to it whenever Wi-Fi drops.
 */
package com.selbenix.onboarding;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.NetworkUtils;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.f.net.WifiHelper;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.adapter.WifiListAdapter;
import com.selbenix.activity.BaseActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class APWifiPwdActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The Timer thread posts TICK_TIME and onDeviceOnboarded posts the two results. handleMessage
	 * maps msg.what back through values(), so the order only has to match between them.
	 */
	private enum HandlerKey {
		TICK_TIME, CONFIG_SUCCESS, CONFIG_FAILED
	}

	private TextView ssidText;
	private EditText passwordInput;
	private CheckBox configCheckBox;
	private Timer countdownTimer;
	private int position;
	/**
	 * The same list object the adapter was built with, so it is refilled in place rather than
	 * replaced.
	 */
	private ArrayList<ScanResult> scanResults;
	private LinearLayout wifiLayout;
	private TextView errorTip;
	private Button retryButton;
	private AlertDialog apDialog;
	private WifiListAdapter wifiListAdapter;
	/**
	 * Set when the user taps a row in the dialog. It decides whether the receiver reconnects and
	 * which security type startConfig checks against.
	 */
	private ScanResult selectedResult;
	private WifiHelper wifiHelper;
	private AnimationSet ringAnimation;
	private ImageView ringImage;
	/**
	 * Starts true. Every cancel site also checks that countdownTimer is not null, so onDestroy
	 * before any start does nothing.
	 */
	private boolean configRunning = true;
	
	/**
	 * 配置超时的60秒倒计时
	 */
	private int remainingSeconds = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window shows over the lock screen, dismisses the keyguard and keeps the screen on,
		// so the countdown stays visible during onboarding.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_ap_wifi_pwd);
		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", 0);
		}
		ssidText = (TextView) findViewById(R.id.tvSsid);
		passwordInput = (EditText) findViewById(R.id.etInputPsw);
		scanResults = NetworkUtils.getScanResults(this);
		wifiListAdapter = new WifiListAdapter(APWifiPwdActivity.this, scanResults);
		wifiLayout = (LinearLayout) findViewById(R.id.ll_wifi);
		wifiLayout.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
		final ToggleButton showPasswordButton = (ToggleButton) findViewById(R.id.tbPswFlag);
		iv_back.setOnClickListener(this);
		showPasswordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// The cursor is put back at the end of the text after the input type changes.
				passwordInput.setSelection(passwordInput.getText().toString().length());
			}
		});
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.drawable.ic_launcher);
		errorTip = (TextView) findViewById(R.id.tv_errorTip);
		retryButton = (Button) findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		configCheckBox = (CheckBox) findViewById(R.id.cb_config);
		ringImage = (ImageView) findViewById(R.id.iv_ring);
		ringAnimation = AnimationFactory.createFadeScaleAnimation();
		configCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a user press starts configuration, so calls to setChecked from code, such
				// as the resets in startConfig, never start a run.
				if (buttonView.isPressed()) {
					if (isChecked) {
						startConfig();
					}
				}
			}
		});
		
		connectReceiver = new ConnecteChangeBroadcast();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectReceiver, filter );
		wifiHelper = WifiHelper.getInstance(this);
	}
	
	public class ConnecteChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires on every connectivity change. It reconnects only while Wi-Fi is down and a
			// target network has been chosen.
			if (!NetworkUtils.isWifiConnected(context) && selectedResult != null) {
				connectWifi(selectedResult);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ll_wifi:
			showApList();
			break;
		case R.id.btn_retry:
			// Retry goes back to the prepare screen with the same position and closes this one.
			Intent intent = new Intent(APWifiPwdActivity.this, APPrepareActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is re-read here into the same list object the adapter was built with, so it
		// shows the new results.
		ArrayList<ScanResult> latestResults = NetworkUtils.getScanResults(this);
		scanResults.clear();
		scanResults.addAll(latestResults);
		wifiListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(apDialog);
		handler.removeCallbacksAndMessages(null);
		ringImage.clearAnimation();
		// The Timer runs its own thread, so it is cancelled here if a countdown is still active.
		if (configRunning && countdownTimer != null) {
			countdownTimer.cancel();
		}
		unregisterReceiver(connectReceiver);
	}

	private ConnecteChangeBroadcast connectReceiver;
	
	@Override
	protected void onDeviceOnboarded(GizWifiErrorCode error) {
		// A report that configuration is still running is ignored. Any other non-success code
		// counts as failure.
		if (error == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			handler.sendEmptyMessage(HandlerKey.CONFIG_SUCCESS.ordinal());
		} else if (error != GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING){
			handler.sendEmptyMessage(HandlerKey.CONFIG_FAILED.ordinal());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandlerKey key = HandlerKey.values()[msg.what];
			switch (key) {
			case TICK_TIME:
				// Starting from 60, the first tick one second in shows 59. The sixtieth tick
				// reaches 0, stops the Timer and posts CONFIG_FAILED.
				remainingSeconds--;
				if (remainingSeconds <= 0) {
					countdownTimer.cancel();
					configRunning = false;
					// configRunning is already false here, so the failure branch skips its own
					// cancel and only switches the UI.
					handler.sendEmptyMessage(HandlerKey.CONFIG_FAILED.ordinal());
				} else {
					configCheckBox.setText(String.valueOf(remainingSeconds));
				}
				break;
			case CONFIG_SUCCESS:
				wifiLayout.setClickable(true);
				passwordInput.setClickable(true);
				// Unlocks the inputs, stops the countdown if it is still running, then leaves for
				// MainActivity.
				if (configRunning && countdownTimer != null) {
					countdownTimer.cancel();
					configRunning = false;
				}
				ToastUtil.showShort(APWifiPwdActivity.this, R.string.config_success);
				startActivity(new Intent(APWifiPwdActivity.this, MainActivity.class));
				finish();
				break;
			case CONFIG_FAILED:
				wifiLayout.setClickable(true);
				passwordInput.setClickable(true);
				if (configRunning && countdownTimer != null) {
					countdownTimer.cancel();
					configRunning = false;
				}
				// Shows the error tip and the retry button and hides the check box and ring. The
				// user can only go on through retry.
				errorTip.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				configCheckBox.setVisibility(View.GONE);
				ringImage.setVisibility(View.GONE);
				ringImage.clearAnimation();
			}
		}
	};

	/**
	 * Builds a new dialog around the shared adapter on each call. The tapped row sets
	 * selectedResult and the SSID label, and fills in the password that startConfig last saved for
	 * that SSID.
	 */
	private void showApList() {
		View view = View.inflate(this, R.layout.dialog_ap, null);
		ListView lv_ap = (ListView) view.findViewById(R.id.lv_ap);
		lv_ap.setAdapter(wifiListAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.config_ap_connect_tip3)).setView(
				view);
		apDialog = builder.create();
		lv_ap.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				apDialog.dismiss();
				selectedResult = wifiListAdapter.getScanResult(position);
				String ssid = wifiListAdapter.getSsid(position);
				ssidText.setText(ssid);
				passwordInput.setText(cloudConfig.getWifiPassword(ssid));
				passwordInput.setSelection(cloudConfig.getWifiPassword(ssid).length());
			}
		});
		apDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		apDialog.show();
	}

	/**
	 * 连接到WiFi热点
	 */
	private boolean connectWifi(ScanResult result) {
		// Any saved configuration for the SSID is removed first, so the connection uses the
		// password now entered.
		int type = wifiHelper.getSecurityType(result);
		WifiConfiguration config = wifiHelper.findConfiguration(result.SSID);
		if (config != null) {
			wifiHelper.removeNetwork(config.networkId);
		}
		// Security type 1 connects with an empty password. Every other type uses the trimmed
		// input, and a failed connect shows a password error toast.
		if (type == 1) {
			return wifiHelper.connectTo(result.SSID, "", type);
		} else {
			String pwd = passwordInput.getText().toString().trim();
			if (wifiHelper.connectTo(result.SSID, pwd, type)) {
				return true;
			} else {
				Toast.makeText(this, getString(R.string.wifi_pwd_error), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	/**
	 * 开始配置
	 */
	private void startConfig() {
		// Three checks run in order: Wi-Fi is connected, an SSID is chosen, and a password is
		// entered unless the security type is 1. Each failure shows a toast and unticks the box.
		String ssid = ssidText.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(passwordInput.getWindowToken(),0);
		}
		if (!NetworkUtils.isWifiConnected(this)) {
			ToastUtil.showShort(APWifiPwdActivity.this, getString(R.string.wifi_first));
			configCheckBox.setChecked(false);
			return;
		}
		if (StringUtil.isEmpty(ssid)) {
			ToastUtil.showShort(APWifiPwdActivity.this, getString(R.string.config_ap_connect_tip3));
			configCheckBox.setChecked(false);
			return;
		}
		if (wifiHelper.getSecurityType(selectedResult) != 1) {
			if (pwd.length() <= 0) {
				ToastUtil.showShort(APWifiPwdActivity.this, R.string.please_input_wifi_password);
				configCheckBox.setChecked(false);
				return;
			}
		}
		// The network row, the password field and the check box are locked until a result arrives.
		// The success and failure branches unlock only the first two.
		wifiLayout.setClickable(false);
		passwordInput.setClickable(false);
		cloudConfig.saveWifiPassword(ssid, pwd);
		configCheckBox.setClickable(false);
		ringImage.setVisibility(View.VISIBLE);
		ringImage.startAnimation(ringAnimation);
		countdownTimer = new Timer();
		// Onboarding starts first. The Timer then posts a tick after one second and every 1000 ms
		// after that.
		gizManager.setSoftApOnboarding(ssid, pwd);
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(HandlerKey.TICK_TIME.ordinal());
			}
		}, 1000, 1000);
		configRunning = true;
	}
}
