package com.selbenix.moudle.wcd18;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.field;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.open;
import static com.selbenix.testing.Cloud.report;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.K5Test;
import com.selbenix.moudle.w20.device.RingtoneListActivity;
import com.selbenix.testing.Cloud;

/** The WCD18 CO detector's control, settings and push screens, opened as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class Wcd18Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		device = Cloud.boundDevice("WCD18");
		report(device, "Password", new byte[] { 0x12, 0x34, 0x56 }, "CODensity", 50, "FanSwitch", false,
				"Battery", 85, "Version", 12, "Language", 0, "SetAlarmSound", new byte[] { 1 });
	}

	@Test
	public void controlGaugeAgainstTheThresholdFanTestAndPassword() {
		DeviceControlActivity_CD18 screen = open(DeviceControlActivity_CD18.class, device);
		WaveView wave = (WaveView) screen.findViewById(R.id.wave_view);
		assertEquals(50, field(wave, "percent"));
		assertEquals(Color.GREEN, ((Paint) field(wave, "wavePaint")).getColor());

		screen.findViewById(R.id.cb_fan).performClick();
		screen.findViewById(R.id.ib_test).performClick();
		idle();
		assertEquals(true, held(device, "FanSwitch"));
		assertEquals(true, held(device, "Test"));
		assertTrue(((ObjectAnimator) field(screen, "rotateAnimator")).isRunning());

		// at the alarm threshold, 100 of 999, the gauge turns red
		report(device, "CODensity", 100);
		assertEquals(Color.RED, ((Paint) field(wave, "wavePaint")).getColor());
		assertEquals(100, field(wave, "percent"));

		report(device, "Password", new byte[] { 0x65, 0x43, 0x21 });
		answerDialog("654321");
		assertEquals("654321", new AppPreferences(screen).getDevicePassword(device.getDid()));
	}

	@Test
	public void settingsAlarmLinkLanguagePushSwitchesAndAlarmSound() {
		DeviceControlActivity_CD18 control = open(DeviceControlActivity_CD18.class, device);
		control.findViewById(R.id.tv_bianji).performClick();
		DeviceInfoActivity info = K5Test.next(control, DeviceInfoActivity.class);
		assertEquals("V1.2", ((TextView) info.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("85%", ((TextView) info.findViewById(R.id.tv_power)).getText().toString());
		// the phone speaks English: the detector is switched to it
		assertEquals(1, held(device, "Language"));
		info.findViewById(R.id.tb_alarm_link).performClick();
		idle();
		assertArrayEquals(new byte[] { 1 }, (byte[]) held(device, "AlarmLink"));
		info.findViewById(R.id.rl_pwd).performClick();
		answerDialog("112233");
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33 }, (byte[]) held(device, "Password"));

		info.findViewById(R.id.tv_push_settings).performClick();
		PushSetActivity push = K5Test.next(info, PushSetActivity.class);
		push.findViewById(R.id.tb_push_fun_on).performClick();
		push.findViewById(R.id.tb_push_alarm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x01, 0x01 }, (byte[]) held(device, "PushSwitch"));

		info.findViewById(R.id.tv_push_sound).performClick();
		RingtoneListActivity sounds = K5Test.next(info, RingtoneListActivity.class);
		((ListView) sounds.findViewById(R.id.lv_tingtone)).performItemClick(null, 4, 4);
		idle();
		assertArrayEquals(new byte[] { 4 }, (byte[]) held(device, "SetAlarmSound"));
	}

	@Test
	public void aPushSwitchTappedBeforeTheFirstReportSendsNothing() {
		DeviceControlActivity_CD18 control = open(DeviceControlActivity_CD18.class, device);
		control.findViewById(R.id.tv_bianji).performClick();
		DeviceInfoActivity info = K5Test.next(control, DeviceInfoActivity.class);
		info.findViewById(R.id.tv_push_settings).performClick();
		PushSetActivity push = Robolectric.buildActivity(PushSetActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		byte[] before = (byte[]) held(device, "PushSwitch");
		push.findViewById(R.id.tb_push_alarm).performClick();
		idle();
		assertArrayEquals(before, (byte[]) held(device, "PushSwitch"));
		assertFalse(((ToggleButton) push.findViewById(R.id.tb_push_alarm)).isChecked());
	}
}
