package com.selbenix.moudle.wp6;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.follow;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.open;
import static com.selbenix.testing.Cloud.pick;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Cloud.scan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.activity.device.ClockActivity;
import com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6;
import com.selbenix.moudle.wp6.activity.device.DeviceInfoActivity;
import com.selbenix.moudle.wp6.activity.device.RemoteActivity;
import com.selbenix.moudle.wp6.activity.device.SceneActivity;
import com.selbenix.moudle.wp6.activity.device.SceneSetActivity;
import com.selbenix.moudle.wp6.activity.device.SensorActivity;
import com.selbenix.moudle.wp6.activity.device.SetTimeActivity;
import com.selbenix.moudle.wp6.activity.device.TimingActivity;
import com.selbenix.testing.Cloud;
import com.selbenix.testing.Touch;

/** The WP6 and WP7 alarm hosts, from the control screen the device list opens. */
@RunWith(RobolectricTestRunner.class)
public class Wp6Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		device = Cloud.boundDevice("WP6");
		report(device, "Password", new byte[] { 0x12, 0x34 }, "SensorFlag", new byte[2]);
	}

	static int drawn(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static View row(Activity screen, int position, int id) {
		return Cloud.row(screen, R.id.lv_list, position, id);
	}

	@Test
	@Config(qualifiers = "zh")
	public void controlArmsDisarmsDelaysAndAsksForAChangedPassword() {
		report(device, "Status", 0x41, "BattertVol", new byte[] { 70 });
		DeviceControlActivity_WP6 screen = open(DeviceControlActivity_WP6.class, device);
		idle();
		ImageView status = (ImageView) screen.findViewById(R.id.ib_status);
		assertEquals(R.drawable.icon_disarm, drawn(status));
		assertEquals("70%", ((TextView) screen.findViewById(R.id.tv_power)).getText().toString());
		// arming flips only the arm bit
		status.performClick();
		idle();
		assertEquals(0x40, held(device, "Status"));
		assertEquals(R.drawable.icon_arm, drawn(status));
		status.performClick();
		idle();
		assertEquals(0x41, held(device, "Status"));

		screen.findViewById(R.id.ll_delay).performClick();
		pick(45);
		assertArrayEquals(new byte[] { 45 }, (byte[]) held(device, "DelayArm"));
		assertEquals("45s", ((TextView) screen.findViewById(R.id.tv_delay)).getText().toString());

		report(device, "Password", new byte[] { 0x56, 0x78 });
		answerDialog("5678");
		assertEquals("5678", new AppPreferences(screen).getDevicePassword(device.getDid()));

		// the Chinese build opens the scenes from the battery area
		screen.findViewById(R.id.ll_log).performClick();
		follow(screen, SceneActivity.class);
	}

	@Test
	public void wp7ShowsItsDelayCountdownAndSendsSos() {
		GizWifiDevice wp7 = Cloud.boundDevice("WP7");
		report(wp7, "Delaying", new byte[] { 30 });
		DeviceControlActivity_WP6 screen = open(DeviceControlActivity_WP6.class, wp7);
		idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sos).getVisibility());
		assertEquals("30s", ((TextView) screen.findViewById(R.id.tv_status_delay)).getText().toString());
		screen.findViewById(R.id.iv_sos).performClick();
		idle();
		assertEquals(true, held(wp7, "SOSAlarm"));
	}

	@Test
	public void remotesLearnDeleteAddByQrAndKeepTheirNames() throws Exception {
		DeviceControlActivity_WP6 control = open(DeviceControlActivity_WP6.class, device);
		idle();
		control.findViewById(R.id.ll_remote).performClick();
		RemoteActivity screen = follow(control, RemoteActivity.class);
		row(screen, 0, R.id.iv_status).performClick();
		idle();
		assertArrayEquals(new byte[] { 1 }, (byte[]) held(device, "AddSensor"));
		assertArrayEquals(new byte[] { 0, 1 }, (byte[]) held(device, "SensorFlag"));
		assertEquals(screen.getString(R.string.sensor_del), ((TextView) row(screen, 0, R.id.tv_status)).getText());
		row(screen, 0, R.id.iv_status).performClick();
		idle();
		assertArrayEquals(new byte[] { 1 }, (byte[]) held(device, "DelSensor"));

		row(screen, 2, R.id.iv_addQr).performClick();
		scan(screen, "A1B2C3");
		assertArrayEquals(new byte[] { 2, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3 }, (byte[]) held(device, "QCodeAdd"));
		row(screen, 3, R.id.iv_addQr).performClick();
		scan(screen, "no code");
		assertEquals(screen.getString(R.string.operator_error), ShadowToast.getTextOfLatestToast());

		row(screen, 1, R.id.tv_name).performClick();
		answerDialog("Gate");
		assertEquals("Gate", new AppPreferences(screen).getWp6Remote(device.getMacAddress(), 2));
	}

	@Test
	public void sensorEightIsAddedByQrInItsOwnSlot() throws Exception {
		DeviceControlActivity_WP6 control = open(DeviceControlActivity_WP6.class, device);
		idle();
		control.findViewById(R.id.ll_sensor).performClick();
		SensorActivity screen = follow(control, SensorActivity.class);
		row(screen, 7, R.id.iv_addQr).performClick();
		scan(screen, "0A0B0C");
		assertArrayEquals(new byte[] { 11, 10, 11, 12 }, (byte[]) held(device, "QCodeAdd"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wp7SensorsTakeATypeOrACustomName() {
		GizWifiDevice wp7 = Cloud.boundDevice("WP7");
		report(wp7, "Sensor3Name", 2);
		DeviceControlActivity_WP6 control = open(DeviceControlActivity_WP6.class, wp7);
		control.findViewById(R.id.ll_sensor).performClick();
		com.selbenix.moudle.wp7.activity.SensorActivity screen = follow(control,
				com.selbenix.moudle.wp7.activity.SensorActivity.class);
		assertEquals("Smoke detector 3", ((TextView) row(screen, 2, R.id.tv_name)).getText().toString());
		assertEquals("Smoke detector 3", new AppPreferences(screen).getWp6Sensor(wp7.getMacAddress(), 3));
		row(screen, 0, R.id.tv_name).performClick();
		pick(4);
		assertEquals(4, held(wp7, "Sensor1Name"));
		row(screen, 1, R.id.tv_name).performClick();
		pick(11);
		answerDialog("Shed");
		assertEquals(11, held(wp7, "Sensor2Name"));
		assertEquals("Shed", ((TextView) row(screen, 1, R.id.tv_name)).getText().toString());
	}

	@Test
	public void settingsRenamePasswordVolumeAndTone() {
		DeviceControlActivity_WP6 control = open(DeviceControlActivity_WP6.class, device);
		control.findViewById(R.id.tv_bianji).performClick();
		DeviceInfoActivity screen = follow(control, DeviceInfoActivity.class);
		screen.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Hall");
		assertEquals("Hall", device.getRemark());
		screen.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Hall 2.0");
		assertEquals(screen.getString(R.string.device_name_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals("Hall", device.getRemark());

		screen.findViewById(R.id.rl_pwd).performClick();
		answerDialog("4321");
		assertArrayEquals(new byte[] { 0x43, 0x21 }, (byte[]) held(device, "Password"));
		assertEquals("4321", new AppPreferences(screen).getDevicePassword(device.getDid()));
		screen.findViewById(R.id.rl_pwd).performClick();
		answerDialog("12");
		assertEquals(screen.getString(R.string.password_length_must_be_4), ShadowToast.getTextOfLatestToast());

		SeekBar volume = (SeekBar) screen.findViewById(R.id.seekBar);
		volume.setProgress(2);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		idle();
		assertEquals(2, held(device, "Volume"));
		screen.findViewById(R.id.rl_alarmTone).performClick();
		pick(3);
		assertEquals(3, held(device, "AlarmTone"));
		((ToggleButton) screen.findViewById(R.id.tb_arm)).performClick();
		idle();
		assertArrayEquals(new byte[] { 1, 0, 0 }, (byte[]) held(device, "PushSwitch"));
	}

	@Test
	public void aPushSwitchTappedBeforeTheStatusWaitsForIt() {
		report(device, "PushSwitch", new byte[3]);
		Intent intent = new Intent().putExtra("currentDevice", device);
		DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class, intent).create().start().resume().get();
		screen.findViewById(R.id.tb_arm).performClick();
		Touch.settle();
		assertArrayEquals(new byte[3], (byte[]) held(device, "PushSwitch"));
		screen.findViewById(R.id.tb_arm).performClick();
		idle();
		assertArrayEquals(new byte[] { 1, 0, 0 }, (byte[]) held(device, "PushSwitch"));
		screen.findViewById(R.id.tb_arm).performClick();
		idle();
		assertArrayEquals(new byte[3], (byte[]) held(device, "PushSwitch"));
	}

	@Test
	public void timersAndClockAreAddedToggledAndDeleted() {
		DeviceControlActivity_WP6 control = open(DeviceControlActivity_WP6.class, device);
		control.findViewById(R.id.ll_timing).performClick();
		TimingActivity timers = follow(control, TimingActivity.class);
		timers.findViewById(R.id.iv_add).performClick();
		SetTimeActivity set = follow(timers, SetTimeActivity.class);
		TimePicker time = (TimePicker) set.findViewById(R.id.timePicker);
		time.setHour(7);
		time.setMinute(30);
		((RadioButton) set.findViewById(R.id.rb_disarm)).setChecked(true);
		for (int id : new int[] { R.id.cb_sat, R.id.cb_sun }) {
			((CheckBox) set.findViewById(id)).setChecked(false);
		}
		set.findViewById(R.id.iv_confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x07, 0x30, (byte) 0x9F }, (byte[]) held(device, "AutoArm1"));

		timers.onResume();
		idle();
		row(timers, 0, R.id.tb_timing_switch).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x57, 0x30, (byte) 0x9F }, (byte[]) held(device, "AutoArm1"));
		ListView list = (ListView) timers.findViewById(R.id.lv_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
		assertArrayEquals(new byte[3], (byte[]) held(device, "AutoArm1"));

		control.findViewById(R.id.ll_clock).performClick();
		ClockActivity clocks = follow(control, ClockActivity.class);
		clocks.findViewById(R.id.iv_add).performClick();
		set = follow(clocks, SetTimeActivity.class);
		for (int id : new int[] { R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thi, R.id.cb_fri, R.id.cb_sat, R.id.cb_sun }) {
			((CheckBox) set.findViewById(id)).setChecked(false);
		}
		set.findViewById(R.id.iv_confirm).performClick();
		assertEquals(set.getString(R.string.week_repeate), ShadowToast.getTextOfLatestToast());
		((CheckBox) set.findViewById(R.id.cb_mon)).setChecked(true);
		((TimePicker) set.findViewById(R.id.timePicker)).setHour(6);
		((TimePicker) set.findViewById(R.id.timePicker)).setMinute(5);
		set.findViewById(R.id.iv_confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x06, 0x05, 0x01 }, (byte[]) held(device, "ClockAlarm1"));

		// a disabled clock (hour 50 + 8) saved without changes stays disabled
		report(device, "ClockAlarm1", new byte[] { 0x58, 0x05, 0x01 });
		clocks.onResume();
		idle();
		((ListView) clocks.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		set = follow(clocks, SetTimeActivity.class);
		assertEquals(8, ((TimePicker) set.findViewById(R.id.timePicker)).getHour());
		set.findViewById(R.id.iv_confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x58, 0x05, 0x01 }, (byte[]) held(device, "ClockAlarm1"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void aSceneKeepsItsSensorsAndSwitchesThemOn() {
		DeviceControlActivity_WP6 control = open(DeviceControlActivity_WP6.class, device);
		control.findViewById(R.id.ll_log).performClick();
		SceneActivity scenes = follow(control, SceneActivity.class);
		scenes.findViewById(R.id.tv_scene_out).performClick();
		SceneSetActivity set = follow(scenes, SceneSetActivity.class);
		set.findViewById(R.id.tb_sensor1_switch).performClick();
		set.findViewById(R.id.tb_infrared_switch).performClick();
		set.findViewById(R.id.btn_setOk).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x10, 0x10 }, (byte[]) held(device, "SensorSwitch"));
		assertEquals("1100000001", new AppPreferences(set).getWp6Scene(device.getMacAddress(), 2));

		// another phone switched the sensors off; tapping the scene switches them on again
		report(device, "SensorSwitch", new byte[2]);
		scenes.onResume();
		scenes.findViewById(R.id.iv_out).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x10, 0x10 }, (byte[]) held(device, "SensorSwitch"));
		assertEquals(scenes.getString(R.string.scene_set_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSceneTappedBeforeTheStatusKeepsTheOtherSensors() {
		report(device, "SensorSwitch", new byte[] { (byte) 0xFF, (byte) 0xFF });
		new AppPreferences(RuntimeEnvironment.getApplication()).setWp6Scene(device.getMacAddress(), 2, "1100000001");
		Intent intent = new Intent().putExtra("currentDevice", device);
		SceneActivity scenes = Robolectric.buildActivity(SceneActivity.class, intent).create().start().resume().get();
		scenes.findViewById(R.id.iv_out).performClick();
		Touch.settle();
		assertArrayEquals(new byte[] { (byte) 0xF0, 0x1F }, (byte[]) held(device, "SensorSwitch"));
		assertEquals(scenes.getString(R.string.scene_set_ok), ShadowToast.getTextOfLatestToast());
		// the sensors as the other tests find them
		report(device, "SensorSwitch", new byte[2]);
	}
}
