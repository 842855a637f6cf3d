/*
 * Shows one device's settings (name, password, firmware version, battery, alarm link) and lets the
 * user change them or open the push and ringtone screens. onCreate reads the device from the
 * intent, binds views, then loadDeviceState attaches the listener, asks for status and schedules
 * three retries plus a ten-second failure message. A matching report is copied into the inherited
 * cache and posted as RECEIVED, which redraws through refreshDeviceInfo. Name changes go out
 * through setCustomInfo and come back in onDeviceCustomInfoSet as MODIFY_SUCCESS or MODIFY_FAILED,
 * which are handled on the same handler.
 */
package com.selbenix.moudle.wcd18;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.NetworkStateUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w20.device.RingtoneListActivity;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private RelativeLayout pwdLayout,deviceNameLayout;
	private TextView deviceNameText, versionText,passwordText,powerText,pushSettingsText,pushSoundText;
	private GizWifiDevice device;
	private Context context;
	private ToggleButton alarmLinkToggle;
	private Dialog deviceNameDialog, passwordDialog;
    /**
     * Holds the name typed in the dialog until the SDK answers, so MODIFY_SUCCESS can show it. It
     * is null if no name was confirmed.
     */
    private String newDeviceName;
    private ProgressDialog progressDialog;
	private Button languageButton;
	/**
	 * Set in onPause and cleared in onResume. While it is true, onDeviceDataReceived drops
	 * reports, so the cache and views are not touched in the background.
	 */
	private boolean paused;
	private byte statusQueryCount; // 延时查询的次数，仅用于日志
	/**
	 * Hex text of the SetAlarmSound data point, filled by refreshDeviceInfo and handed to the
	 * ringtone screen. It stays null until the first report arrives.
	 */
	private String alarmSound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_cd18);
		ActivityUtil.addActivity(this);
		context = this;
        // Can be null when the extra is absent. In that case loadDeviceState only shows a toast,
        // and the name and password clicks do nothing.
        device = getIntent().getParcelableExtra("GizWifiDevice");
		// initViews must run before loadDeviceState, because loadDeviceState shows the
		// progressDialog that initViews creates.
		initViews();
		loadDeviceState();
		bindClickListeners();
	}

	/**
	 * Copies cached data points into the views and pushes the phone's language to the device when
	 * it differs. Every parse shares one catch, so a missing key or non-numeric value stops the
	 * remaining fields and leaves their old text.
	 */
	@SuppressWarnings("deprecation")
	protected void refreshDeviceInfo() {
		try {
			if (StringUtil.isEmpty(device.getRemark())) {
				deviceNameText.setText(device.getProductName());
			} else {
				deviceNameText.setText(device.getRemark());
			}

			// Password is stored as raw bytes and is shown as their hex text.
			String pwd=GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
			passwordText.setText(pwd);

			// A missing key becomes the text "null", which throws NumberFormatException and ends
			// the refresh here.
			int language = Integer.parseInt(cache.get("Language") + "");
			int getLanguage = NetworkStateUtil.getLanguage(this);
			if (language!=getLanguage)
				gizManager.sendCommand(device, "Language",getLanguage);

			// The byte is rendered as hex and parsed as a decimal number: "01" gives 1 and checks
			// the toggle, "00" gives 0 and unchecks it.
			int alarmLink=Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("AlarmLink")));
			alarmLinkToggle.setChecked(alarmLink==1);

			int power =Integer.parseInt((cache.get("Battery") + ""));
			// Values above 127 show the usb_charge string. Otherwise the number is shown as a
			// percentage, so 56 gives "56%".
			powerText.setText(power>127?getString(R.string.usb_charge):power + "%");
			alarmSound = GizWifiManager.bytesToHexString((byte[]) cache.get("SetAlarmSound"));
			String version = cache.get("Version") + "";
			// A single digit is padded so the split below still works: 5 becomes "05" and shows
			// "V0.5", while 12 shows "V1.2" and 123 shows "V1.23".
			if (version.length() == 1)
				version = "0" + version;
			versionText.setText(String.format("V%s.%s",version.substring(0, 1), version.substring(1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 绑定控件
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		pwdLayout=(RelativeLayout)findViewById(R.id.rl_pwd);
		deviceNameLayout=(RelativeLayout)findViewById(R.id.rl_deviceName);
		deviceNameText = (TextView) findViewById(R.id.tv_deviceName);
		passwordText=(TextView)findViewById(R.id.tv_password);
		versionText=(TextView)findViewById(R.id.tv_version);
		powerText = (TextView) findViewById(R.id.tv_power);
		languageButton=(Button)findViewById(R.id.btn_language);
		alarmLinkToggle= (ToggleButton)findViewById(R.id.tb_alarm_link);
		pushSettingsText= (TextView)findViewById(R.id.tv_push_settings);
		pushSoundText= (TextView)findViewById(R.id.tv_push_sound);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));

	}

	private void loadDeviceState() {
		if (device == null) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		device.setListener(deviceListener);
		gizManager.requestDeviceStatus(device);
		// Retries run at 2, 4 and 7 seconds and the failure toast at 10 seconds. Any matching
		// report removes all of these still pending.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(),10000);
		DialogHelper.showDialogIfNeeded(this,progressDialog);
	}

	// 绑定点击事件
	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		deviceNameLayout.setOnClickListener(this);
		languageButton.setOnClickListener(this);
		alarmLinkToggle.setOnClickListener(this);
		pushSettingsText.setOnClickListener(this);
		pushSoundText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			case R.id.rl_deviceName:
				if (device == null)
					break;
			deviceNameDialog = DialogHelper.showTextInputDialog(this,getString(R.string.ple_device_name),
					getString(R.string.device_name),
					deviceNameText.getText().toString(),
					new DialogCallback() {
						@Override
						public void onConfirm(String input, DialogInterface dialog) {
							newDeviceName = input;
							// The same input is passed as both arguments. The outcome arrives
							// later in onDeviceCustomInfoSet, not here.
							device.setCustomInfo(input, input);
						}
					});
			  deviceNameDialog.show();
		  break;

			case R.id.rl_pwd:
				if (device == null)
					break;
                passwordDialog = DialogHelper.showPasswordDialog(this, getResources().getString(R.string.change_password), new DialogCallback() {
                    @Override
                    public void onConfirm(String input, DialogInterface dialog) {
                        // Anything other than exactly six characters is rejected with a toast and
                        // the dialog callback returns without sending.
                        if (input.length() != 6) {
                            Toast.makeText(context, getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        gizManager.sendCommand(device, "Password", gizManager.hexStringToBytes(input));
                        // The password is also saved locally, keyed by device id, after the
                        // command is sent.
                        cloudConfig.setDevicePassword(device.getDid(), input);
                    }
                }, 6);
                passwordDialog.show();
			break;

			case R.id.tb_alarm_link:
				// By the time the click fires the toggle has already flipped, so isChecked is the
				// new state and is sent as one byte, 01 or 00.
				gizManager.sendCommand(device, "AlarmLink",HexUtil.hexToBytes(alarmLinkToggle.isChecked()?"01":"00"));
			break;

			case R.id.tv_push_settings:
				Intent pushIntent=new Intent(this,PushSetActivity.class);
				// PushSetActivity reads the device from this "currentDevice" extra.
				pushIntent.putExtra("currentDevice",device);
				startActivity(pushIntent);
			break;

			case R.id.tv_push_sound:
				Intent intent = new Intent(this,RingtoneListActivity.class);
				intent.putExtra("currentDevice", device);
				// The ringtone screen gets the data point name together with its current hex
				// value.
				intent.putExtra("dataPoint", "SetAlarmSound");
				intent.putExtra("data", alarmSound);
				intent.putExtra("position",-1);
				startActivity(intent);
			break;
		}
	}

	// 接收设备状态改变信息
	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (paused)
			return;
		if (dataMap.isEmpty())
			return;
		// 判断设备设备的返回信息
		if (!device.getDid().equalsIgnoreCase(this.device.getDid()))
			return;
		try {
			// 更新缓存数据
			cache.clear();
			cache.putAll(dataMap);
			// Pending retries and the failure toast are cancelled before RECEIVED is posted, so a
			// late timeout cannot follow a successful load.
			handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
			handler.removeMessages(Handler_key.GET_STATU.ordinal());
			handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Senders post ordinal() as msg.what and handleMessage maps it back through values(). A what
	 * outside 0 to 4 would throw ArrayIndexOutOfBoundsException.
	 */
	private enum Handler_key{
		GET_STATU,
		GET_STATU_FAILED,
		RECEIVED,
		MODIFY_SUCCESS,
		MODIFY_FAILED
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so SDK
	 * callbacks reach the views through the main thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Handler_key key=Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVED:
					DialogHelper.dismissDialogs(progressDialog);
					refreshDeviceInfo();
					break;
				case GET_STATU:
					if (device!=null){
						// The byte counter is pre-incremented and used only in this log line.
						Logger.info("TAG_DeviceInfoActivity", "延时获取数据次数"+ ++statusQueryCount);
						gizManager.requestDeviceStatus(device);
					}
					break;
				case GET_STATU_FAILED:
					DialogHelper.dismissDialogs(progressDialog);
					ToastUtil.showShort(DeviceInfoActivity.this, R.string.no_data_response);
					break;
				case MODIFY_SUCCESS:
					deviceNameText.setText(newDeviceName);
					Toast.makeText(DeviceInfoActivity.this,
							DeviceInfoActivity.this.getResources().getString(
									R.string.device_name_modify_success),
							Toast.LENGTH_SHORT).show();
					break;
				case MODIFY_FAILED:
					Toast.makeText(DeviceInfoActivity.this,
							DeviceInfoActivity.this.getResources().getString(
									R.string.device_name_modify_failed),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};


	@Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog,deviceNameDialog,passwordDialog);
		// Removing every queued message stops delayed retries or toasts from running after the
		// screen is gone.
		handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
        // Only GIZ_SDK_SUCCESS counts as success; every other error code shows the failure toast.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
        } else {
			handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
		}
	}
}
