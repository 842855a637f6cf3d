package com.selbenix.moudle.wm522;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.follow;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.open;
import static com.selbenix.testing.Cloud.pick;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Cloud.row;
import static com.selbenix.testing.Cloud.scan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm522.activity.AlarmSettingsActivity;
import com.selbenix.moudle.wm522.activity.DoorBellActivity;
import com.selbenix.moudle.wm522.activity.MainControlActivity_wm522;
import com.selbenix.moudle.wm522.activity.MuteActivity;
import com.selbenix.moudle.wm522.activity.SensorActivity;
import com.selbenix.moudle.wm522.activity.SettingsActivity;
import com.selbenix.moudle.wm522.activity.TimingActivity;
import com.selbenix.moudle.wp6.activity.device.SetTimeActivity;
import com.selbenix.testing.Cloud;

/** The WM522 host, from the control screen the device list opens. */
@RunWith(RobolectricTestRunner.class)
public class Wm522Test {

	private GizWifiDevice device;
	private MainControlActivity_wm522 control;

	@Before
	public void openControl() {
		device = Cloud.boundDevice("WM522");
		report(device, "Password", new byte[] { 0x12, 0x34 }, "MusicIdx", 51, "Volume", 3, "WiFiSignal", 2);
		control = open(MainControlActivity_wm522.class, device);
		idle();
	}

	/** Presses a switch as a finger does; the screens skip changes they made themselves. */
	static void press(View view) {
		view.setPressed(true);
		view.performClick();
		idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void controlTunesVolumeSignalAndAChangedPassword() {
		assertEquals("Tune 52", text(control, R.id.tv_music));
		assertEquals(2, ((ImageView) control.findViewById(R.id.iv_wifi)).getDrawable().getLevel());
		// another phone set a new password: it is asked for and kept
		report(device, "Password", new byte[] { 0x11, 0x22 });
		answerDialog("1122");
		assertEquals("1122", new AppPreferences(control).getDevicePassword(device.getDid()));
		// the last tune is followed by the first and the other way round
		press(control.findViewById(R.id.ib_right));
		assertEquals(0, held(device, "MusicIdx"));
		press(control.findViewById(R.id.ib_left));
		assertEquals(51, held(device, "MusicIdx"));
		control.findViewById(R.id.rl_music).performClick();
		pick(9);
		assertEquals(9, held(device, "MusicIdx"));
		assertEquals("Tune 10", text(control, R.id.tv_music));
		press(control.findViewById(R.id.iv_mute));
		assertEquals(0, held(device, "Volume"));
		press(control.findViewById(R.id.iv_mute));
		assertEquals(4, held(device, "Volume"));

	}

	@Test
	public void settingsRenamePasswordLanguageTimeZoneTestPushAndMute() {
		control.findViewById(R.id.iv_settings).performClick();
		SettingsActivity settings = follow(control, SettingsActivity.class);
		settings.findViewById(R.id.rl_device_name).performClick();
		answerDialog("Porch");
		assertEquals("Porch", text(settings, R.id.tv_deviceName));
		settings.findViewById(R.id.rl_device_name).performClick();
		answerDialog("  ");
		assertEquals("Porch", device.getRemark());
		assertEquals("Porch", text(settings, R.id.tv_deviceName));

		settings.findViewById(R.id.rl_device_pwd).performClick();
		answerDialog("98");
		assertEquals(settings.getString(R.string.pwd_nums), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.rl_device_pwd).performClick();
		answerDialog("9876");
		assertArrayEquals(new byte[] { (byte) 0x98, 0x76 }, (byte[]) held(device, "Password"));
		assertEquals("9876", new AppPreferences(settings).getDevicePassword(device.getDid()));

		settings.findViewById(R.id.rl_language).performClick();
		ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
		shadowOf(languages).performItemClick(1);
		idle();
		assertEquals(1, held(device, "Language"));
		assertEquals(settings.getString(R.string.english), text(settings, R.id.tv_language));
		// a host in another time zone gets the phone's
		report(device, "TimeZone", 80);
		long zone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 900000 + 48;
		assertEquals((int) zone, held(device, "TimeZone"));
		press(settings.findViewById(R.id.tb_push_test));
		assertEquals(true, held(device, "APPTestPush"));

		report(device, "Mutetime", new byte[] { 0x21, 0x00, 0x07, 0x15, (byte) 0xBE });
		settings.findViewById(R.id.rl_mute_settings).performClick();
		MuteActivity mute = follow(settings, MuteActivity.class);
		assertEquals("21:00 - 07:15", text(mute, R.id.tv_mute_time));
		assertEquals("Tue Wed Thu Fri Sat", text(mute, R.id.tv_mute_week));
	}

	@Test
	public void alarmSettingsAccessoriesAndAutoArm() throws Exception {
		control.findViewById(R.id.iv_settings).performClick();
		SettingsActivity settings = follow(control, SettingsActivity.class);
		settings.findViewById(R.id.rl_alarm_settings).performClick();
		AlarmSettingsActivity alarm = follow(settings, AlarmSettingsActivity.class);
		press(alarm.findViewById(R.id.tb_app_push));
		assertEquals(false, held(device, "APPPush"));
		alarm.findViewById(R.id.rl_delay_arm).performClick();
		pick(45);
		assertEquals(45, held(device, "DelayArm"));
		assertEquals("45", text(alarm, R.id.tv_delay_arm));
		alarm.findViewById(R.id.rl_delay_alarm).performClick();
		pick(10);
		assertEquals(10, held(device, "AlarmDelay"));

		alarm.findViewById(R.id.rl_sensor_settings).performClick();
		SensorActivity sensors = follow(alarm, SensorActivity.class);
		row(sensors, R.id.lv_sensor, 1, R.id.iv_status).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x21 }, (byte[]) held(device, "AddSensor"));
		assertEquals(sensors.getString(R.string.sensor_del), ((TextView) row(sensors, R.id.lv_sensor, 1, R.id.tv_status)).getText());
		press(row(sensors, R.id.lv_sensor, 1, R.id.tb_push_remote));
		assertArrayEquals(new byte[] { (byte) 0xC0 }, (byte[]) held(device, "Remote1Attr"));
		row(sensors, R.id.lv_sensor, 1, R.id.iv_status).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x21 }, (byte[]) held(device, "DelSensor"));
		assertArrayEquals(new byte[] { 0 }, (byte[]) held(device, "Remote1Attr"));

		row(sensors, R.id.lv_sensor, 6, R.id.iv_addQr).performClick();
		scan(sensors, "ABCDEF");
		assertArrayEquals(new byte[] { 0x31, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF }, (byte[]) held(device, "QCodeAdd"));
		row(sensors, R.id.lv_sensor, 6, R.id.tv_pirTone).performClick();
		pick(2);
		assertArrayEquals(new byte[] { (byte) 0xE8 }, (byte[]) held(device, "PIR1Attr"));
		press(row(sensors, R.id.lv_sensor, 6, R.id.cb_pirType));
		assertArrayEquals(new byte[] { (byte) 0xF8 }, (byte[]) held(device, "PIR1Attr"));
		row(sensors, R.id.lv_sensor, 16, R.id.iv_status).performClick();
		idle();
		assertArrayEquals(new byte[] { 0, (byte) 0xE0 }, (byte[]) held(device, "Sensor1Attr"));
		row(sensors, R.id.lv_sensor, 16, R.id.tv_sensorModel).performClick();
		pick(2);
		assertArrayEquals(new byte[] { 2, (byte) 0xE0 }, (byte[]) held(device, "Sensor1Attr"));
		assertEquals("Smoke detector", ((TextView) row(sensors, R.id.lv_sensor, 16, R.id.tv_sensorModel)).getText());
		row(sensors, R.id.lv_sensor, 17, R.id.iv_addQr).performClick();
		scan(sensors, "12345");
		assertEquals(sensors.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());

		alarm.findViewById(R.id.rl_timing_settings).performClick();
		TimingActivity timers = follow(alarm, TimingActivity.class);
		timers.findViewById(R.id.iv_add).performClick();
		SetTimeActivity set = follow(timers, SetTimeActivity.class);
		((TimePicker) set.findViewById(R.id.timePicker)).setHour(22);
		((TimePicker) set.findViewById(R.id.timePicker)).setMinute(0);
		set.findViewById(R.id.iv_confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x22, 0x00, 0x7F }, (byte[]) held(device, "AutoArm1"));
		timers.onResume();
		idle();
		timers.findViewById(R.id.tb_timing_switch).performClick();
		idle();
		assertEquals(true, held(device, "AutoPush"));
	}

	@Test
	public void doorbellButtonsAddDeleteByQrTuneAndSwitches() throws Exception {
		control.findViewById(R.id.ll_bell).performClick();
		DoorBellActivity bells = follow(control, DoorBellActivity.class);
		row(bells, R.id.lv_remote, 0, R.id.cb_add1).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x11 }, (byte[]) held(device, "AddSensor"));
		assertEquals("Tune 52", ((TextView) row(bells, R.id.lv_remote, 0, R.id.btn_music)).getText());
		row(bells, R.id.lv_remote, 0, R.id.tb_push).performClick();
		idle();
		assertArrayEquals(new byte[] { (byte) 0xC0, 0 }, (byte[]) held(device, "Button1Attr"));
		row(bells, R.id.lv_remote, 0, R.id.tb_switch).performClick();
		idle();
		assertArrayEquals(new byte[] { (byte) 0xD0, 0 }, (byte[]) held(device, "Button1Attr"));
		row(bells, R.id.lv_remote, 0, R.id.btn_music).performClick();
		pick(7);
		assertArrayEquals(new byte[] { (byte) 0xD0, 7 }, (byte[]) held(device, "Button1Attr"));
		assertEquals("Tune 8", ((TextView) row(bells, R.id.lv_remote, 0, R.id.btn_music)).getText());
		row(bells, R.id.lv_remote, 0, R.id.cb_add1).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x11 }, (byte[]) held(device, "DelSensor"));

		row(bells, R.id.lv_remote, 2, R.id.cb_qr1).performClick();
		scan(bells, "0F0F0F");
		assertArrayEquals(new byte[] { 0x13, 0x0F, 0x0F, 0x0F }, (byte[]) held(device, "QCodeAdd"));
		row(bells, R.id.lv_remote, 5, R.id.tv_remoteName1).performClick();
		answerDialog("Side gate");
		assertEquals("Side gate", new AppPreferences(bells).getCustomZoneName(device.getMacAddress(), 1));
		assertEquals("Side gate", ((TextView) row(bells, R.id.lv_remote, 5, R.id.tv_remoteName1)).getText());
	}
}
