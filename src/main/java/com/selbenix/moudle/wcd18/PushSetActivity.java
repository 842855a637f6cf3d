/*
 * Edits the device's PushSwitch data point as a string of binary characters, with each of ten
 * toggles owning one character at index 6 to 15. onCreate binds views and reads the device from
 * the "currentDevice" extra; only when one is present does it load status and attach the click
 * listeners. loadStatus requests status with retries at 2, 4 and 7 seconds and a failure toast at
 * 10. A matching report replaces the cache, and RECEIVED rebuilds pushBits and the toggles from
 * it. A click rewrites one character of pushBits and sends the whole field back as bytes.
 */
package com.selbenix.moudle.wcd18;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class PushSetActivity extends BaseActivity implements View.OnClickListener{
	private ToggleButton alarmToggle, faultToggle, powerOnToggle, powerOffToggle,funOnToggle, funOffToggle, dcOnToggle, dcOffToggle, testToggle, lowBatteryToggle;
	private GizWifiDevice device;
	private ProgressDialog loadingDialog;
	private byte statusQueryCount; // 延时查询的次数，仅用于日志
	/**
	 * This stays empty until it is filled with the device's bits on the first report. Characters 0 to
	 * 5 are never changed here and are sent back as they were received.
	 */
	private  StringBuilder pushBits = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set_wcd18);
		
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushSetActivity.this.finish();
			}
		});
		alarmToggle=(ToggleButton)findViewById(R.id.tb_push_alarm);
		faultToggle=(ToggleButton)findViewById(R.id.tb_push_fault);
		powerOnToggle=(ToggleButton)findViewById(R.id.tb_push_power_on);
		powerOffToggle=(ToggleButton)findViewById(R.id.tb_push_power_off);
		funOnToggle=(ToggleButton)findViewById(R.id.tb_push_fun_on);
		funOffToggle=(ToggleButton)findViewById(R.id.tb_push_fun_off);
		dcOnToggle=(ToggleButton)findViewById(R.id.tb_push_dc_on);
		dcOffToggle=(ToggleButton)findViewById(R.id.tb_push_dc_off);
		lowBatteryToggle=(ToggleButton)findViewById(R.id.tb_push_low_battery);
		testToggle=(ToggleButton)findViewById(R.id.tb_push_test);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loging));

		Intent intent = getIntent();
		if (intent != null) {
			// The extra name must match what DeviceInfoActivity puts in the intent.
			device = intent.getParcelableExtra("currentDevice");
		}
		// Without a device no status is requested and no listeners are attached, so the toggles
		// change only on screen.
		if (device == null) {
			return;
		}

		loadStatus();

		// 监听
		alarmToggle.setOnClickListener(this);
		faultToggle.setOnClickListener(this);
		powerOnToggle.setOnClickListener(this);
		powerOffToggle.setOnClickListener(this);
		dcOnToggle.setOnClickListener(this);
		dcOffToggle.setOnClickListener(this);
		funOnToggle.setOnClickListener(this);
		funOffToggle.setOnClickListener(this);
		testToggle.setOnClickListener(this);
		lowBatteryToggle.setOnClickListener(this);
	}

	private void loadStatus() {
		if (device == null) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		device.setListener(deviceListener);
		gizManager.requestDeviceStatus(device);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		// The failure message at 10 seconds fires only if no RECEIVED has removed it first.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(),10000);
		loadingDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(loadingDialog);
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty())
			return;
		// 判断设备设备的返回信息
		if (!device.getDid().equalsIgnoreCase(this.device.getDid()))
			return;
		// Replacing the whole cache keeps keys from an older report out of the new state.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
	}
	/**
	 * msg.what carries ordinal(), which handleMessage maps back through values(); the three
	 * constants must stay in step with every sender.
	 */
	private enum Handler_key{
		GET_STATU,
		GET_STATU_FAILED,
		RECEIVED
	}
	@SuppressWarnings("deprecation")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Handler_key key=Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVED:
					DialogHelper.dismissDialogs(loadingDialog);

					// Returning here skips the removeMessages calls below, so the pending retries
					// and failure toast stay queued.
					if (cache == null || cache.size() <= 0)
						return;
					handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
					handler.removeMessages(Handler_key.GET_STATU.ordinal());
					try {

						// PushSwitch arrives as bytes, is turned into hex text and then into a
						// string of '0' and '1' characters.
						String pushSwitches = GizWifiManager.bytesToHexString((byte[]) cache.get("PushSwitch"));
						// Copying the device's bits lets later clicks change only one character of
						// the current state, instead of sending bits that were never read.
						pushBits.delete(0,pushBits.length());
						pushBits.append(HexUtil.hexToBinaryText(pushSwitches));

						// Index 15 belongs to the alarm toggle and index 6 to the fun-off toggle.
						// With "0000000000000001" only the alarm toggle is checked; a string
						// shorter than 16 throws into the catch partway through.
						alarmToggle.setChecked(pushBits.charAt(15)=='1');

						faultToggle.setChecked((pushBits.charAt(14)=='1'));
						lowBatteryToggle.setChecked((pushBits.charAt(13)=='1'));
						powerOnToggle.setChecked((pushBits.charAt(12)=='1'));
						powerOffToggle.setChecked((pushBits.charAt(11)=='1'));
						dcOnToggle.setChecked((pushBits.charAt(10)=='1'));
						dcOffToggle.setChecked((pushBits.charAt(9)=='1'));
						testToggle.setChecked((pushBits.charAt(8)=='1'));
						funOnToggle.setChecked((pushBits.charAt(7)=='1'));
						funOffToggle.setChecked((pushBits.charAt(6)=='1'));

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GET_STATU:
					Log.i("TAG_PowerAlarmActivity", "延时获取数据次数"+ ++statusQueryCount);
					gizManager.requestDeviceStatus(device);
					break;
				case GET_STATU_FAILED:
					DialogHelper.dismissDialogs(loadingDialog);
					ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Fewer than 16 characters means no report has been decoded yet. The click has already
		// flipped the toggle, so it is flipped back and a toast explains that no data arrived.
		if (pushBits.length() < 16) {
			((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
			ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
			return;
		}
		switch (v.getId()) {

		case R.id.tb_push_alarm:
			// setPushBit changes pushBits in place and returns the whole encoded field, not only
			// the changed bit.
			gizManager.sendCommand(device, "PushSwitch",setPushBit(15,alarmToggle.isChecked()));
			break;
		case R.id.tb_push_fault:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(14,faultToggle.isChecked()));
			break;
		case R.id.tb_push_low_battery:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(13,lowBatteryToggle.isChecked()));
			break;
		case R.id.tb_push_power_on:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(12,powerOnToggle.isChecked()));
			break;
		case R.id.tb_push_power_off:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(11,powerOffToggle.isChecked()));
			break;
		case R.id.tb_push_dc_on:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(10,dcOnToggle.isChecked()));
			break;
		case R.id.tb_push_dc_off:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(9,dcOffToggle.isChecked()));
			break;
		case R.id.tb_push_test:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(8,testToggle.isChecked()));
			break;
		case R.id.tb_push_fun_on:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(7,funOnToggle.isChecked()));
			break;
		case R.id.tb_push_fun_off:
			gizManager.sendCommand(device, "PushSwitch",setPushBit(6,funOffToggle.isChecked()));
			break;
		}
		// This runs after the switch for every clicked view and sends the current pushBits encoded
		// as bytes.
		gizManager.sendCommand(device, "PushSwitch",HexUtil.hexToBytes(HexUtil.binaryToHex(pushBits.toString())));
	}

	/**
	 * Sets one character to '1' or '0' and encodes the full string. Starting from sixteen zeros,
	 * setPushBit(15, true) leaves "0000000000000001" before it is turned into hex and bytes.
	 */
	private byte[] setPushBit(int index,boolean result) {
		pushBits.replace(index,index+1,result ? "1" : "0");
		return HexUtil.hexToBytes(HexUtil.binaryToHex(pushBits.toString()));
	}
}
