/*
 * Edits which sensor and infrared toggles belong to one scene of a device, then sends that choice
 * to the device. The scene is a bit string kept in cloudConfig under the device MAC and scene
 * number. refreshSwitches loads it into switchBuffer on each resume, toggle clicks rewrite single
 * characters, and the confirm button saves it. Meanwhile the device's own SensorSwitch bits are
 * requested through the handler and kept in sensorSwitchData. On confirm, the scene's nine bits
 * are merged into those device bits before the command is sent, and a TIMEOUT message closes the
 * screen a second later.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class SceneSetActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Scene toggles: sensorN maps to character 10 - N of switchBuffer and infraredSwitch to
	 * character 1, so sensor3 is character 7.
	 */
	private ToggleButton sensor1Switch, sensor2Switch, sensor3Switch,
			sensor4Switch, sensor5Switch, sensor6Switch, sensor7Switch,
			sensor8Switch, infraredSwitch;
	private ToggleButton sensor1Push, sensor2Push, sensor3Push, sensor4Push,
			sensor5Push, sensor6Push, sensor7Push, sensor8Push, infraredPush;
	
	private int sceneNum;
	/**
	 * Working copy of the stored scene, recreated from cloudConfig on every resume; it must hold
	 * at least ten characters because index 9 is read and written.
	 */
	private StringBuffer switchBuffer;
	/**
	 * Last SensorSwitch bits reported by the device, as '0'/'1' text; it starts as 16 zeros and is
	 * rebuilt whenever status arrives, so bits outside positions 3 to 11 go back to the device as
	 * it reported them.
	 */
	private StringBuilder sensorSwitchData = new StringBuilder(
			"0000000000000000");
	private StringBuilder sensorFlagData = new StringBuilder(
			"000000000000000000000000");

	private GizWifiDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_set_wp6);

		TextView tvTitle = (TextView) findViewById(R.id.tv_scene);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		Button btnSetOk = (Button) findViewById(R.id.btn_setOk);
		TextView tvSensor1 = (TextView) findViewById(R.id.tv_sensor1);
		TextView tvSensor2 = (TextView) findViewById(R.id.tv_sensor2);
		TextView tvSensor3 = (TextView) findViewById(R.id.tv_sensor3);
		TextView tvSensor4 = (TextView) findViewById(R.id.tv_sensor4);
		TextView tvSensor5 = (TextView) findViewById(R.id.tv_sensor5);
		TextView tvSensor6 = (TextView) findViewById(R.id.tv_sensor6);
		TextView tvSensor7 = (TextView) findViewById(R.id.tv_sensor7);
		TextView tvSensor8 = (TextView) findViewById(R.id.tv_sensor8);
		sensor1Switch = (ToggleButton) findViewById(R.id.tb_sensor1_switch);
		sensor2Switch = (ToggleButton) findViewById(R.id.tb_sensor2_switch);
		sensor3Switch = (ToggleButton) findViewById(R.id.tb_sensor3_switch);
		sensor4Switch = (ToggleButton) findViewById(R.id.tb_sensor4_switch);
		sensor5Switch = (ToggleButton) findViewById(R.id.tb_sensor5_switch);
		sensor6Switch = (ToggleButton) findViewById(R.id.tb_sensor6_switch);
		sensor7Switch = (ToggleButton) findViewById(R.id.tb_sensor7_switch);
		sensor8Switch = (ToggleButton) findViewById(R.id.tb_sensor8_switch);
		// Sensor 8 cannot be toggled here: it gets no click listener and has no onClick case, and
		// only shows stored character 2.
		sensor8Switch.setClickable(false);

		infraredSwitch = (ToggleButton) findViewById(R.id.tb_infrared_switch);
		sensor1Push = (ToggleButton) findViewById(R.id.tb_sensor1_push);
		sensor2Push = (ToggleButton) findViewById(R.id.tb_sensor2_push);
		sensor3Push = (ToggleButton) findViewById(R.id.tb_sensor3_push);
		sensor4Push = (ToggleButton) findViewById(R.id.tb_sensor4_push);
		sensor5Push = (ToggleButton) findViewById(R.id.tb_sensor5_push);
		sensor6Push = (ToggleButton) findViewById(R.id.tb_sensor6_push);
		sensor7Push = (ToggleButton) findViewById(R.id.tb_sensor7_push);
		sensor8Push = (ToggleButton) findViewById(R.id.tb_sensor8_push);
		infraredPush = (ToggleButton) findViewById(R.id.tb_infrared_push);

		ivBack.setOnClickListener(this);
		btnSetOk.setOnClickListener(this);
		sensor1Switch.setOnClickListener(this);
		sensor2Switch.setOnClickListener(this);
		sensor3Switch.setOnClickListener(this);
		sensor4Switch.setOnClickListener(this);
		sensor5Switch.setOnClickListener(this);
		sensor6Switch.setOnClickListener(this);
		sensor7Switch.setOnClickListener(this);
		infraredSwitch.setOnClickListener(this);
		sensor1Push.setOnClickListener(this);
		sensor2Push.setOnClickListener(this);
		sensor3Push.setOnClickListener(this);
		sensor4Push.setOnClickListener(this);
		sensor5Push.setOnClickListener(this);
		sensor6Push.setOnClickListener(this);
		sensor7Push.setOnClickListener(this);
		sensor8Push.setOnClickListener(this);
		infraredPush.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent == null)
			return;
		sceneNum = intent.getIntExtra("SceneNum", 0);
		device = intent.getParcelableExtra("currentDevice");
		tvTitle.setText(cloudConfig.getWp6SceneName(device.getMacAddress(), sceneNum));

		tvSensor1.setText(getSensorName(1));
		tvSensor2.setText(getSensorName(2));
		tvSensor3.setText(getSensorName(3));
		tvSensor4.setText(getSensorName(4));
		tvSensor5.setText(getSensorName(5));
		tvSensor6.setText(getSensorName(6));
		tvSensor7.setText(getSensorName(7));
		tvSensor8.setText(getSensorName(8));

		device.setListener(deviceListener);

		// Requests status now and again at 2 s and 4 s; the first RECEIVE_DATA cancels whichever
		// of these requests are still pending.
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here drops unconfirmed edits whenever the screen returns to the front, and
		// ensures switchBuffer exists before any click is handled.
		refreshSwitches();
	}

	/**
	 * Uses the name stored for this sensor on the device, or else fills the sensor_num template
	 * with the number, so an unnamed sensor 3 gets the template with 3.
	 */
	private String getSensorName(int sensorNumber) {
		String sensorName = cloudConfig.getWp6Sensor(device.getMacAddress(),
				sensorNumber);
		if (StringUtil.isEmpty(sensorName)) {
			return String.format(getString(R.string.sensor_num), sensorNumber);
		} else {
			return sensorName;
		}
	}

	// 根据本地保存的场景开关状态刷新显示
	private void refreshSwitches() {
		switchBuffer = new StringBuffer(cloudConfig.getWp6Scene(device.getMacAddress(), sceneNum));
		// Characters are read from right to left: index 9 is sensor 1, down to index 2 for sensor
		// 8, then index 1 for infrared; index 0 is not shown.
		sensor1Switch.setChecked(switchBuffer.charAt(9) == '1');
		sensor2Switch.setChecked(switchBuffer.charAt(8) == '1');
		sensor3Switch.setChecked(switchBuffer.charAt(7) == '1');
		sensor4Switch.setChecked(switchBuffer.charAt(6) == '1');
		sensor5Switch.setChecked(switchBuffer.charAt(5) == '1');
		sensor6Switch.setChecked(switchBuffer.charAt(4) == '1');
		sensor7Switch.setChecked(switchBuffer.charAt(3) == '1');
		sensor8Switch.setChecked(switchBuffer.charAt(2) == '1');
		infraredSwitch.setChecked(switchBuffer.charAt(1) == '1');
	}

	@Override
	public void onClick(View v) {
		// Toggle cases only change switchBuffer in memory; nothing is stored or sent until
		// btn_setOk.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btn_setOk:
			// replace edits switchBuffer in place, so character 0 stays 1 for the rest of this
			// screen's life.
			cloudConfig.setWp6Scene(device.getMacAddress(), sceneNum, 
					switchBuffer.replace(0, 1, "1").toString());
			
			// Copies scene characters 1 to 9 (infrared, then sensors 8 down to 1) over positions 3
			// to 11 of the device bits without changing the length, so infrared lands at position
			// 3 and sensor 1 at position 11.
			sensorSwitchData.replace(3, 12, switchBuffer.substring(1, 10));
			
			//发送指令
			String data = HexUtil.binaryToHex(sensorSwitchData.toString());
			gizManager.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(data));
			
			// The screen closes one second after sending whether or not the device answers.
			handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 1000);
			break;
		case R.id.tb_sensor1_switch:
			switchBuffer.replace(9, 10, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor2_switch:
			switchBuffer.replace(8, 9, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor3_switch:
			switchBuffer.replace(7, 8, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor4_switch:
			switchBuffer.replace(6, 7, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor5_switch:
			switchBuffer.replace(5, 6, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor6_switch:
			switchBuffer.replace(4, 5, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor7_switch:
			switchBuffer.replace(3, 4, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_infrared_switch:
			switchBuffer.replace(1, 2, ((ToggleButton) v).isChecked() ? "1" : "0");
			break;

		default:
			break;
		}
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Skips empty updates and updates from other devices, comparing DIDs without regard to
		// case.
		if (dataMap.isEmpty()||!device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		// Replaces the inherited cache with this update and leaves parsing to the handler, which
		// runs on the thread that created the activity.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String[] dataArray;

			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUS:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				try {
					// 取消状态获取
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());

					// bytesToHex output is split on spaces and each hex pair is expanded to binary
					// text, so the buffer's length follows the byte count; an exception is printed
					// and leaves whatever was appended before it.
					dataArray = HexUtil
							.bytesToHex((byte[]) cache.get("SensorSwitch")).split(" ");
					sensorSwitchData.delete(0, sensorSwitchData.length());
					for (int i = 0; i < dataArray.length; i++) {
						sensorSwitchData.append(HexUtil.hexToBinaryText(dataArray[i]));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TIMEOUT:
				finish();
				break;
			}
		}
	};
	
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT;
	}
}
