package com.selbenix.moudle.n9;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n9.activity.MainControlActivity_n9;
import com.selbenix.moudle.n9.activity.PushSetActivity;
import com.selbenix.moudle.n9.activity.SensorActivity;
import com.selbenix.moudle.n9.activity.SensorInfoActivity;
import com.selbenix.moudle.n9.activity.SetTimeActivity;
import com.selbenix.moudle.n9.activity.SettingsActivity;
import com.selbenix.moudle.n9.activity.TimingBCFActivity;
import com.selbenix.moudle.wm522.activity.MuteActivity;
import com.selbenix.moudle.wm522.activity.SetMuteActivity;
import com.selbenix.testing.Cloud;

/** The N9 alarm host, from the control screen the device list opens. */
@RunWith(RobolectricTestRunner.class)
public class N9Test {

	private GizWifiDevice device;
	private MainControlActivity_n9 control;

	@Before
	public void openControl() {
		device = Cloud.boundDevice("N9");
		report(device, "Password", new byte[] { 0x12, 0x34 }, "Status", true, "MusicIdx", new byte[] { 3 }, "Volume", 2,
				"Realtime", new byte[] { 24, 5, 9, 21, 7, 0 });
		control = open(MainControlActivity_n9.class, device);
		idle();
	}

	@Test
	public void aPushSwitchTappedBeforeTheHostAnswersLeavesTheOthersAsTheyAre() {
		report(device, "PushSwitch", new byte[] { 0x04, 0 });	// arm pushes on
		try {
			ActivityController<PushSetActivity> opening = Robolectric.buildActivity(PushSetActivity.class,
					new Intent(control, PushSetActivity.class).putExtra("GizWifiDevice", device)).create();
			PushSetActivity push = opening.get();
			ShadowDialog.getLatestDialog().cancel();	// the user closes the loading dialog at once
			push.findViewById(R.id.tb_push_alarm).performClick();	// before the host's answer is in
			opening.start().resume().visible();
			idle();
			assertArrayEquals(new byte[] { 0x04, 0 }, (byte[]) held(device, "PushSwitch"));
			push.findViewById(R.id.tb_push_alarm).performClick();
			idle();
			assertArrayEquals(new byte[] { 0x04, 1 }, (byte[]) held(device, "PushSwitch"));
		} finally {
			report(device, "PushSwitch", new byte[] { 0, 0 });	// as the other tests find the host
		}
	}

	@Test
	public void controlArmsWithThePetNamePlaysTunesAndAsksForAChangedPassword() {
		assertEquals(R.drawable.new_disarm, shadowOf(((ImageView) control.findViewById(R.id.iv_disarm)).getDrawable()).getCreatedFromResId());
		assertEquals("Tune 3", ((TextView) control.findViewById(R.id.tv_music)).getText().toString());
		assertEquals("2024-05-09 21:07", ((TextView) control.findViewById(R.id.tv_hostTime)).getText().toString());
		new AppPreferences(control).setNickname("Mum");
		control.findViewById(R.id.ll_arm).performClick();
		idle();
		assertEquals(false, held(device, "Status"));
		assertArrayEquals("Mum".getBytes(), (byte[]) held(device, "APPPetName"));
		assertEquals(R.drawable.new_arm, shadowOf(((ImageView) control.findViewById(R.id.iv_arm)).getDrawable()).getCreatedFromResId());

		// next twice and previous once: the host steps its tune
		control.findViewById(R.id.ib_right).performClick();
		idle();
		control.findViewById(R.id.ib_right).performClick();
		idle();
		control.findViewById(R.id.ib_left).performClick();
		idle();
		assertEquals(false, held(device, "PreNext"));
		assertEquals("Tune 4", ((TextView) control.findViewById(R.id.tv_music)).getText().toString());
		control.findViewById(R.id.rl_music).performClick();
		NumberPicker wheel = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_values);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 3, 16);
		idle();
		assertArrayEquals(new byte[] { 17 }, (byte[]) held(device, "MusicIdx"));
		assertEquals("Tune 17", ((TextView) control.findViewById(R.id.tv_music)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// after the last tune comes the first
		control.findViewById(R.id.ib_right).performClick();
		idle();
		assertEquals("Tune 1", ((TextView) control.findViewById(R.id.tv_music)).getText().toString());

		control.findViewById(R.id.iv_mute).performClick();
		idle();
		assertEquals(0, held(device, "Volume"));
		SeekBar volume = (SeekBar) control.findViewById(R.id.seekbar_musicVolume);
		volume.setProgress(3);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		idle();
		assertEquals(3, held(device, "Volume"));
		assertTrue(((CheckBox) control.findViewById(R.id.iv_mute)).isChecked());

		// another phone set a new password: only that one is taken
		report(device, "Password", new byte[] { 0x56, 0x78 });
		answerDialog("0000");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("5678");
		assertEquals("5678", new AppPreferences(control).getDevicePassword(device.getDid()));
	}

	@Test
	public void settingsPushSwitchesMuteScheduleAndAutoArm() {
		control.findViewById(R.id.iv_settings).performClick();
		SettingsActivity settings = follow(control, SettingsActivity.class);
		long zone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 900000 + 48;
		assertEquals((int) zone, held(device, "TimeZone"));
		settings.findViewById(R.id.rl_language).performClick();
		pick(1);
		assertEquals(1, held(device, "Language"));
		settings.findViewById(R.id.tb_voice).performClick();
		idle();
		assertEquals(true, held(device, "PushSameSound"));

		settings.findViewById(R.id.tv_push_switch).performClick();
		PushSetActivity push = follow(settings, PushSetActivity.class);
		push.findViewById(R.id.tb_push_alarm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0, 1 }, (byte[]) held(device, "PushSwitch"));

		report(device, "Mutetime", new byte[] { 0x22, 0x30, 0x06, 0x30, (byte) 0x81 });
		settings.findViewById(R.id.tv_mute_settings).performClick();
		MuteActivity mute = follow(settings, MuteActivity.class);
		assertEquals("22:30 - 06:30", ((TextView) mute.findViewById(R.id.tv_mute_time)).getText().toString());
		assertEquals("Mon", ((TextView) mute.findViewById(R.id.tv_mute_week)).getText().toString());
		mute.findViewById(R.id.rl_mute_settings).performClick();
		SetMuteActivity set = follow(mute, SetMuteActivity.class);
		((TimePicker) set.findViewById(R.id.timePicker_start)).setHour(23);
		((CheckBox) set.findViewById(R.id.cb_sun)).setChecked(true);
		set.findViewById(R.id.iv_confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x23, 0x30, 0x06, 0x30, (byte) 0xC1 }, (byte[]) held(device, "Mutetime"));
		mute.onResume();
		idle();
		assertEquals("23:30 - 06:30", ((TextView) mute.findViewById(R.id.tv_mute_time)).getText().toString());
		assertEquals("Mon Sun", ((TextView) mute.findViewById(R.id.tv_mute_week)).getText().toString());

		// only the second schedule is in use: its row switches that one
		report(device, "AutoArm2", new byte[] { (byte) 0x87, 0x05, 0x41 });
		settings.findViewById(R.id.tv_autoArm).performClick();
		TimingBCFActivity timers = follow(settings, TimingBCFActivity.class);
		row(timers, R.id.lv_list, 0, R.id.tb_timing_switch).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x07, 0x05, 0x41 }, (byte[]) held(device, "AutoArm2"));
		assertArrayEquals(new byte[3], (byte[]) held(device, "AutoArm1"));
		timers.findViewById(R.id.iv_add).performClick();
		SetTimeActivity add = follow(timers, SetTimeActivity.class);
		((TimePicker) add.findViewById(R.id.timePicker)).setHour(8);
		((TimePicker) add.findViewById(R.id.timePicker)).setMinute(15);
		add.findViewById(R.id.iv_confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { (byte) 0x88, 0x0F, 0x7F }, (byte[]) held(device, "AutoArm1"));
	}

	@Test
	public void zonesAddDeleteByQrAndEditAZone() throws Exception {
		control.findViewById(R.id.ll_sensor).performClick();
		SensorActivity zones = follow(control, SensorActivity.class);
		row(zones, R.id.lv_list, 0, R.id.iv_status1).performClick();
		idle();
		assertArrayEquals(new byte[] { 1 }, (byte[]) held(device, "ConfigSensor"));
		assertEquals(View.VISIBLE, row(zones, R.id.lv_list, 0, R.id.ll_add1).getVisibility());
		row(zones, R.id.lv_list, 0, R.id.iv_status1).performClick();
		idle();
		assertArrayEquals(new byte[] { 17 }, (byte[]) held(device, "ConfigSensor"));
		assertEquals(View.GONE, row(zones, R.id.lv_list, 0, R.id.ll_add1).getVisibility());
		row(zones, R.id.lv_list, 1, R.id.iv_addQr2).performClick();
		scan(zones, "C0FFEE");
		assertArrayEquals(new byte[] { 4, (byte) 0xC0, (byte) 0xFF, (byte) 0xEE }, (byte[]) held(device, "QCodeAdd"));

		row(zones, R.id.lv_list, 0, R.id.rl_label).performClick();
		SensorInfoActivity zone = follow(zones, SensorInfoActivity.class);
		zone.findViewById(R.id.rl_device_name).performClick();
		pick(7);
		answerDialog("A name far too long for it");
		assertEquals(zone.getString(R.string.zone_attr_tip4_w20), ShadowToast.getTextOfLatestToast());
		zone.findViewById(R.id.rl_device_name).performClick();
		pick(7);
		answerDialog("Shed");
		assertArrayEquals("Shed".getBytes(), (byte[]) held(device, "ZoneName1"));
		assertEquals("Shed", ((TextView) zone.findViewById(R.id.tv_zoneName)).getText().toString());
		zone.findViewById(R.id.rl_interval).performClick();
		pick(2);
		// interval 3, tune 1
		assertArrayEquals(new byte[] { 0, 0x02, 1 }, (byte[]) held(device, "Zone1Attr"));
		zone.findViewById(R.id.tb_push_test).performClick();
		idle();
		zone.findViewById(R.id.rl_music).performClick();
		assertEquals(zone.getString(R.string.music_list),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		pick(4);
		assertArrayEquals(new byte[] { 0, 0x02, (byte) 0x85 }, (byte[]) held(device, "Zone1Attr"));
		zone.findViewById(R.id.tb_sound).performClick();
		idle();
		assertArrayEquals(new byte[] { 0, 0x02, (byte) 0x96 }, (byte[]) held(device, "Zone1Attr"));
		zone.findViewById(R.id.tb_alarm_test).performClick();
		idle();
		assertArrayEquals(new byte[] { 0, 0x02, (byte) 0xD6 }, (byte[]) held(device, "Zone1Attr"));
		assertEquals("Tune 5", ((TextView) zone.findViewById(R.id.tv_music)).getText().toString());
	}
}
