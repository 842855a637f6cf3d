/*
 * Shows and edits the settings of one device: its name, a 4-character password, the language, the
 * push mode, and the host clock and firmware version. Edits go out as named commands through the
 * inherited gizManager, or through setCustomInfo for the name. Screen updates come back through
 * onDeviceDataReceived and onDeviceCustomInfoSet, which only post Handler_key messages, so all
 * view changes happen in handleMessage. onResume must run first: it registers the listener and
 * starts status polling. The first non-empty data cancels the polls and fills every field, and on
 * LAN it resends the phone clock when the host clock has drifted.
 */
package com.selbenix.moudle.wm7.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog progressDialog;

	private RelativeLayout rl_device_name;
	private RelativeLayout rl_device_pwd;
	private RelativeLayout rl_language;

	private Button btn_reset;

	private TextView tv_deviceName;
	private TextView tv_pwd;
	private TextView tv_language;
	private TextView tv_hostTime;
	private TextView tv_hostVersion;

	private ToggleButton tb_mode_change;

	private GizWifiDevice device;

	/**
	 * These are kept as fields only so that onDestroy can dismiss any of them that is still open.
	 */
	private Dialog deviceNameDialog, pwdDialog, languageDialog;
	private String[] languages;
	/**
	 * This is the last Language value read from the device, parsed in UPDATE_UI. It preselects the
	 * entry in the language dialog, where 0 is Chinese and any other value is English.
	 */
	private int languageIndex;
	/**
	 * This holds the name typed in the dialog until onDeviceCustomInfoSet reports success, when
	 * MODIFY_SUCCESS copies it into tv_deviceName.
	 */
	private String deviceNameTemp = "";

	/**
	 * Messages carry ordinal() as msg.what, and handleMessage turns it back with
	 * values()[msg.what], so every send must use ordinal().
	 */
	private enum Handler_key {
		MODIFY_SUCCESS, MODIFY_FAILED, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_wm7);
		// This may be null if the extra is missing; onResume then skips listener setup and
		// polling.
		device = getIntent().getParcelableExtra("GizWifiDevice");
		// The order must match getLanguageIndex: index 0 is Chinese and index 1 is English.
		languages = new String[] { getString(R.string.chinese),
				getString(R.string.english) };
		initViews();
	}

	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_device_name = (RelativeLayout) findViewById(R.id.rl_device_name);
		rl_device_pwd = (RelativeLayout) findViewById(R.id.rl_device_pwd);
		rl_language = (RelativeLayout) findViewById(R.id.rl_language);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_hostTime = (TextView) findViewById(R.id.tv_hostTime);
		tv_hostVersion = (TextView) findViewById(R.id.tv_hostVersion);
		tb_mode_change = (ToggleButton) findViewById(R.id.tb_mode_change);

		iv_back.setOnClickListener(this);
		rl_device_name.setOnClickListener(this);
		rl_device_pwd.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		tb_mode_change.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reset:
			// This builds the current time as six bytes. The pattern yyyyMMddHHmmss, with the
			// century cut off, leaves 12 digits. Each 2-digit pair is parsed as a decimal number,
			// passed to HexUtil.intToHex, and the pieces are joined and then converted to bytes.
			// For example, the minute pair "07" becomes the number 7.
			String timeStr = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.US);
			String id = sdf.format(new Date());
			// This drops the two century digits; UPDATE_UI adds "20" back when it reads Realtime.
			id = id.substring(2);
			for (int i = 0; i < id.length() / 2; i++) {
				timeStr += HexUtil.intToHex(Integer.parseInt(id.substring(2 * i,
						2 * i + 2)));
			}
			byte[] data = HexUtil.hexToBytes(timeStr);
			// This branch also runs without a tap, through performClick in UPDATE_UI when the host
			// clock on LAN is out of range.
			gizManager.sendCommand(device, "Realtime", data);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_device_name:
			deviceNameDialog = DialogHelper.showTextInputDialog(this,
					getString(R.string.ple_device_name),
					getString(R.string.device_name), tv_deviceName.getText()
							.toString(), new DialogCallback() {

						@Override
						public void onConfirm(String text, DialogInterface dialog) {
							deviceNameTemp = text;
							// The same text is passed as both arguments. The result arrives in
							// onDeviceCustomInfoSet, and the label only changes on success.
							device.setCustomInfo(text, text);
						}
					});
			deviceNameDialog.show();
			break;
		case R.id.rl_device_pwd:
			pwdDialog = DialogHelper.showPasswordDialog(this,
					getString(R.string.ple_device_pawd), new DialogCallback() {

						@Override
						public void onConfirm(String text, DialogInterface dialog) {
							// Input of any length other than 4 only shows a toast; nothing is sent
							// or stored.
							if (text.length() != 4) {
								Toast.makeText(
										SettingsActivity.this,
										getResources()
												.getString(R.string.pwd_nums),
										Toast.LENGTH_SHORT).show();
							} else {
								// The 4 characters are read as hex, giving 2 bytes, before
								// encoding. The same text is saved per device did, and UPDATE_UI
								// shows the password back as the hex string of the received bytes.
								String value = ByteEncoder.encode(HexUtil.hexToBytes(text));
								gizManager.sendCommand(device,
										"Password", value);
								cloudConfig.setUserString(device.getDid(), text);
							}
						}
					}, 4);
			pwdDialog.show();
			break;
		case R.id.rl_language:
			languageDialog = DialogHelper.showSingleChoiceDialog(this,
					getString(R.string.language), languages, languageIndex,
					new DialogHelper.PickerListener() {

						@Override
						public void onValueSelected(String value) {
							// The chosen label is sent as index 0 or 1; the screen only changes
							// when the next status data arrives.
							gizManager.sendCommand(device,
									"Language",
									getLanguageIndex(value));
						}
					});
			languageDialog.show();
			break;
		case R.id.tb_mode_change:
			// A ToggleButton has already flipped its state before onClick runs, so isChecked() is
			// the new value the user chose.
			gizManager.sendCommand(device, "ModePush",
					tb_mode_change.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status is polled at 0, 2, 4 and 7 seconds, with a timeout at 10 seconds. The first
		// UPDATE_UI that has data removes all of these still pending. Otherwise GET_STATUE_TIMEOUT
		// hides the progress dialog and shows a no-response toast.
		if (device != null) {
			device.setListener(deviceListener);
			DialogHelper.showDialogIfNeeded(SettingsActivity.this,
					progressDialog);
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					7000);
			handler.sendEmptyMessageDelayed(
					Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, deviceNameDialog,
				pwdDialog, languageDialog);
		// This clears the delayed polls and the timeout, so none of them reach the handler after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
									 ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and data from any other device did are ignored. The cache is replaced as a
		// whole rather than merged.
		if (!dataMap.isEmpty()) {
			if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
				return;
			}
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device,
									  GizWifiErrorCode result) {
		// Only a message is posted here; the label update or failure toast happens in
		// handleMessage.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal())
					.sendToTarget();
		} else {
			Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal())
					.sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				// The progress dialog is hidden even when the cache is empty, but in that case the
				// return leaves the polls and the timeout scheduled.
				DialogHelper.dismissDialogs(progressDialog);
				if (cache == null || cache.size() <= 0)
					return;
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT
						.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());
				// Any missing key, wrong type or bad format throws and is caught, so the fields
				// after the failing one keep their old text.
				try {
					// A non-empty remark is shown; otherwise the product name is shown.
					if (StringUtil.isEmpty(device.getRemark())) {
						tv_deviceName.setText(device.getProductName());
					} else {
						tv_deviceName.setText(device.getRemark());
					}
					String pwd = GizWifiManager.bytesToHexString((byte[]) cache
							.get("Password"));
					tv_pwd.setText(pwd);
					languageIndex = Integer.parseInt(""
							+ cache.get("Language"));
					if (languageIndex == 0) {
						tv_language.setText(getString(R.string.chinese));
					} else {
						tv_language.setText(getString(R.string.english));
					}
					tb_mode_change.setChecked((Boolean) cache
							.get("ModePush"));
					// The Realtime bytes are turned into hex text and split on spaces into six
					// fields: year, month, day, hour, minute and second. Each field is shown as
					// decimal text. The int 20 joined to a String gives the text "20", so year
					// "yy" becomes "20yy".
					String time = HexUtil.bytesToHex((byte[]) cache
							.get("Realtime"));
					String times[] = time.split(" ");
					String year = HexUtil.hexToDecimalText(times[0]);
					String month = HexUtil.hexToDecimalText(times[1]);
					String day = HexUtil.hexToDecimalText(times[2]);
					String hour = HexUtil.hexToDecimalText(times[3]);
					String minute = HexUtil.hexToDecimalText(times[4]);
					String second = HexUtil.hexToDecimalText(times[5]);
					String realtime = 20 + year + "-" + month + "-" + day + "\n"
							+ hour + ":" + minute + ":" + second;
					long currentTime = System.currentTimeMillis();
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd\nHH:mm:ss", Locale.US);
					// The string is parsed with the same layout it was built in, including the
					// newline, to get milliseconds to compare with the phone clock.
					long rt = dateFormat.parse(realtime).getTime();
					// On LAN, resync the host clock when it is off by more than a minute
					if (device.isLAN()) {
						// The range is ±60000 ms around now. A host clock 90 s behind triggers a
						// resend; one 30 s behind does not.
						if (rt < currentTime - 60000
								|| rt > currentTime + 60000) {
							btn_reset.performClick();
						}
					}
					tv_hostTime.setText(realtime);
					// The Version bytes are read as one hexadecimal number and shown in decimal
					// digits. Hex "05" gives 5, shown as "V0.5"; hex "0c" gives 12, shown as
					// "V1.2". From 100 upward only the first two digits are used, so 123 shows as
					// "V1.2".
					String hostVersion = Integer.parseInt(GizWifiManager
							.bytesToHexString((byte[]) cache
									.get("Version")), 16)
							+ "";
					if (hostVersion.length() == 1) {
						tv_hostVersion.setText("V0." + hostVersion);
					} else {
						tv_hostVersion.setText("V" + hostVersion.charAt(0)
								+ "." + hostVersion.charAt(1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MODIFY_SUCCESS:
				tv_deviceName.setText(deviceNameTemp);
				break;
			case MODIFY_FAILED:
			// A failed rename and a poll timeout share the same handling: hide the progress dialog
			// and show a toast.
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(SettingsActivity.this,
						R.string.no_data_response);
				break;
			case GET_STATUE:
				if (device != null) {
					// The reply does not come back here; it arrives later through
					// onDeviceDataReceived.
					gizManager.requestDeviceStatus(device);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any label that is not the Chinese string, English included, maps to 1.
	 */
	private int getLanguageIndex(String language) {
		if (language.equals(getString(R.string.chinese))) {
			return 0;
		} else {
			return 1;
		}
	}
}
