/*
 * Shows and edits one device's settings: its name, a six-character password, its real-time clock
 * and its firmware version, all filled in from the device's latest data report. Edits go out
 * through setCustomInfo or gizManager.sendCommand. Replies come back through the two overridden
 * callbacks, which only post messages to handler, so every view update runs in handleMessage.
 * startPolling drives each refresh: it shows the progress dialog and queues three status requests
 * and one timeout, and a non-empty RECEIVED report cancels whatever is still queued. The device
 * listener is attached in onResume, so onCreate must already have set device from the launching
 * intent.
 */
package com.selbenix.moudle.s72;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.concurrent.ConcurrentHashMap;

public class DeviceManageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ProgressDialog progressDialog;
	private TextView nameText;
	private String newName;
	private RelativeLayout nameLayout;
	private TextView passwordText;
	private RelativeLayout passwordLayout;
	private ImageView backIcon;
	private ImageView timeButton;
	private GizWifiDevice device;
	private Dialog nameDialog;
	private Dialog passwordDialog;
	private TextView timeText;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		initViews();
		// onResume dereferences this, so the caller must put the device under the "GizWifiDevice"
		// extra.
		device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		bindListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		device.setListener(deviceListener);
		// 开始轮询，10秒后未收到响应则提示超时
		startPolling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any of the three dialogs that is still showing, so none outlives the
		// activity's window.
		DialogHelper.dismissDialogs(progressDialog,nameDialog,passwordDialog);
	}

	// 初始化界面
	private void initViews() {
		timeText = (TextView) findViewById(R.id.socket_time_text);
		timeButton = (ImageView) findViewById(R.id.socket_time_but);
		versionText = (TextView) findViewById(R.id.version);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		passwordText = (TextView) findViewById(R.id.ed_device_pawd);
		passwordLayout = (RelativeLayout) findViewById(R.id.rl_device_pawd);
		nameText = (TextView) findViewById(R.id.etName);
		nameLayout = (RelativeLayout) findViewById(R.id.rl_device_name);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	// 设置监听事件
	private void bindListeners() {
		backIcon.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rl_device_name:// 修改名称
			// The current name is the dialog's initial text. The confirmed text is kept in newName
			// because the result arrives later in onDeviceCustomInfoSet, and only CHANGE_SUCCESS
			// copies it into nameText.
			nameDialog = DialogHelper.showTextInputDialog(this, getString(R.string.ple_device_name),
					getString(R.string.device_name), nameText.getText()
							.toString(), new DialogCallback() {
						@Override
						public void onConfirm(String content, DialogInterface dialog) {
							newName = content;
							// The same text is passed as both arguments. Nothing on screen changes
							// until the SDK reports the outcome.
							device.setCustomInfo(content, content);
						}
					});
			nameDialog.show();
			break;
		case R.id.rl_device_pawd:// 修改密码
			 passwordDialog = DialogHelper.showPasswordDialog(this, getString(R.string.ple_device_pawd),
					new DialogCallback() {
						@Override
						public void onConfirm(String content, DialogInterface dialog) {
							// Only exactly six characters are accepted. Any other length shows a
							// toast and sends nothing.
							if (content.length() != 6) {
								Toast.makeText(
										DeviceManageDetailActivity.this,
										getResources().getString(
												R.string.pwd_nums),
										Toast.LENGTH_SHORT).show();
							} else {
								// The six characters are read as hex text, turned into bytes,
								// passed through ByteEncoder and sent as the "password" data
								// point. The plain text is then also stored under this device's
								// DID through cloudConfig.
								String encodedPassword = ByteEncoder.encode(HexUtil
										.hexToBytes(content));
								gizManager.sendCommand(device,
										"password", encodedPassword);
								
								String did = DeviceManageDetailActivity.this.device.getDid();
								cloudConfig.setDevicePassword(did, content);
							}
						}
					},6);
			passwordDialog.show();
			break;
		case R.id.socket_time_but:// 同步时间
			Time time = new Time();
			time.setToNow();
			int year = time.year;
			// Time.month counts from 0, so 1 is added to get 1 to 12.
			int month = time.month+1;
			int day = time.monthDay;
			int hour = time.hour;
			int minute = time.minute;
			int second = time.second;

			// Builds 12 decimal digits, two per field: the last two digits of the year, then
			// month, day, hour, minute and second, each padded by padTwoDigits. The string goes to
			// hexToBytes as hex text, in the same pair layout that RECEIVED splits back out of
			// "RTC".
			String hex = String.valueOf(year).substring(2, 4)
					+ padTwoDigits(month) + padTwoDigits(day)
					+ padTwoDigits(hour) + padTwoDigits(minute)
					+ padTwoDigits(second);

			byte[] data = HexUtil.hexToBytes(hex);
			gizManager.sendCommand(device, "RTC", data);
			// Polls again so the clock display shows the value the device reports after the
			// command.
			startPolling();
			break;

		default:
			break;
		}
	}

	// Handler消息类型
	private enum handler_key {
		/**
		 * Message codes. Each message's what is one of these ordinals, and handleMessage maps it
		 * back with values(), so any other what value would index past the array.
		 */
		CHANGE_SUCCESS,CHANGE_FAIL, RECEIVED,GET_STATUE_TIMEOUT,GET_STATUE
	}

	/**
	 * Left-pads a one-digit number with a zero: 7 gives "07", and 12 stays "12". Longer values
	 * pass through unchanged.
	 */
	private String padTwoDigits(int value) {
		String s = String.valueOf(value);
		if (s.length() == 1) {
			return "0" + value;
		} else {
			return s;
		}
	}
	
	/**
	 * Built on the thread that constructs the activity, so its messages, and with them all view
	 * updates, run on that thread's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {

			case CHANGE_SUCCESS:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(DeviceManageDetailActivity.this, 
						getResources().getString(R.string.change_success));
				// newName holds the text last confirmed in the rename dialog.
				nameText.setText(newName);
				break;
			case CHANGE_FAIL:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(DeviceManageDetailActivity.this, 
						getResources().getString(R.string.change_fail));
				break;
			case RECEIVED:
				DialogHelper.dismissDialogs(progressDialog);
				// An empty cache leaves the queued requests and the timeout in place, so polling
				// continues.
				if (null != cache&&cache.size()>0) {
					// A report arrived, so the remaining status requests and the timeout are
					// cancelled. This removes every pending copy, including copies queued by
					// repeated startPolling calls.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
				// Any exception while decoding, such as an index past the end of a pairs array or
				// a non-hex version string, is printed and skips the rest of the updates. Fields
				// already set keep their new text.
				try {
					byte data[] = (byte[]) cache.get("RTC");
					String hexText = GizWifiManager.bytesToHexString(data);
					String[] rtcPairs = HexUtil.splitIntoPairs(hexText);
					if (rtcPairs != null) {
						// Pairs 0 to 5 are year within the century, month, day, hour, minute and
						// second, the order the time button sends. "20" is prefixed to the year.
						timeText.setText("20" + rtcPairs[0] + "-" + rtcPairs[1] + "-" + rtcPairs[2] + "  "
								+ rtcPairs[3] + ":" + rtcPairs[4] + ":" + rtcPairs[5]);
					}
					data = (byte[]) cache.get("Version");
					hexText = GizWifiManager.bytesToHexString(data);
					// The version bytes are read as one hexadecimal number and then shown by its
					// decimal digits. Hex "0B" is 11 and shows "V 1.1", 5 shows "V 0.5", and 123
					// shows "V 1.2" because only the first two digits are used.
					int versionNumber = Integer.parseInt(hexText, 16);

					String versionDigits = versionNumber + "";
					if (versionDigits.length() == 0) {
						versionText.setText("V 1.0");
					} else if (versionDigits.length() == 1) {
						versionText.setText("V 0" + "." + versionDigits);
					} else {
						versionText.setText("V " + versionDigits.charAt(0) + "."
								+ versionDigits.charAt(1));
					}
					// A blank remark falls back to the product name.
					if(StringUtil.isBlank(device.getRemark())){
						nameText.setText(device.getProductName());
					}else{
						nameText.setText(device.getRemark());
					}
					
					// Shows the raw "password" bytes as hex text; they are not passed back through
					// ByteEncoder.
					String password = GizWifiManager.bytesToHexString((byte[]) cache.get("password"));
					passwordText.setText(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				break;
			case GET_STATUE:
				if(null != device){
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				// Reached only when no non-empty report cancelled this message within 10 seconds.
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(DeviceManageDetailActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};
	

	/**
	 * Requests status at once, then at 2 and 4 seconds, and queues the timeout at 10 seconds.
	 */
	private void startPolling() {
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}
	
	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
		// Posts the outcome instead of touching views here, so the name and the toasts are updated
		// on the handler's thread.
		if(result == GizWifiErrorCode.GIZ_SDK_SUCCESS){
			Message.obtain(handler, handler_key.CHANGE_SUCCESS.ordinal()).sendToTarget();
		}else{
			Message.obtain(handler, handler_key.CHANGE_FAIL.ordinal()).sendToTarget();
		}
		
	}
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty reports and reports from other devices, comparing DIDs without regard to
		// case. The cache is cleared before the copy so that keys missing from the new report do
		// not linger.
		if(!dataMap.isEmpty()&&device.getDid().equalsIgnoreCase(this.device.getDid())){
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}
	
}
