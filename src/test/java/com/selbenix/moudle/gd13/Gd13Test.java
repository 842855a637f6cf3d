package com.selbenix.moudle.gd13;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd13.activity.DeviceInfoActivity;
import com.selbenix.testing.Cloud;

/** The GD13 gas detector's control and settings screens, opened as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class Gd13Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		device = Cloud.boundDevice("GD13");
		report(device, "Password", new byte[] { 0x12, 0x34, 0x56 }, "GasDensity", 1500, "Threhold", 3000,
				"Relay", false, "Test", false, "Battery", 128, "Version", 12);
	}

	@Test
	public void controlShowsGasRelayTestAlarmAndAsksForAChangedPassword() {
		DeviceControlActivity_GD13 screen = open(DeviceControlActivity_GD13.class, device);
		Object wave = screen.findViewById(R.id.wave_view);
		assertEquals(0.5f, (Float) field(wave, "waterLevel"), 0.001f);
		assertEquals("1500", field(wave, "valueText"));
		assertEquals(View.GONE, screen.findViewById(R.id.rl_ring).getVisibility());

		((CheckBox) screen.findViewById(R.id.cb_switch)).performClick();
		screen.findViewById(R.id.ib_test).performClick();
		idle();
		assertEquals(true, held(device, "Relay"));
		assertEquals(true, held(device, "Test"));

		report(device, "GasDensity", 3500);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_ring).getVisibility());
		assertEquals(Color.RED, ((Paint) field(wave, "wavePaint")).getColor());
		assertEquals(1.0f, (Float) field(wave, "waterLevel"), 0.001f);

		// another phone gave the detector a new password: the screen asks for it and keeps it
		report(device, "Password", new byte[] { 0x65, 0x43, 0x21 });
		answerDialog("654321");
		assertEquals("654321", new AppPreferences(screen).getDevicePassword(device.getDid()));
	}

	@Test
	public void settingsRenamePasswordThresholdBatteryAndVersion() {
		DeviceInfoActivity screen = open(DeviceInfoActivity.class, device);
		assertEquals("100%", ((TextView) screen.findViewById(R.id.tv_power)).getText().toString());
		assertEquals("V1.2", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("123456", ((TextView) screen.findViewById(R.id.tv_password)).getText().toString());

		screen.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Kitchen");
		assertEquals("Kitchen", device.getRemark());
		assertEquals("Kitchen", ((TextView) screen.findViewById(R.id.tv_deviceName)).getText().toString());
		screen.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("");
		assertEquals(screen.getString(R.string.device_name_modify_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("Kitchen", device.getRemark());

		screen.findViewById(R.id.rl_pwd).performClick();
		answerDialog("112233");
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33 }, (byte[]) held(device, "Password"));
		assertEquals("112233", new AppPreferences(screen).getDevicePassword(device.getDid()));

		screen.findViewById(R.id.btn_max).performClick();
		answerDialog("5000");
		assertEquals(5000, held(device, "Threhold"));
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar);
		assertEquals(4000, bar.getProgress());
		screen.findViewById(R.id.btn_max).performClick();
		answerDialog("999");
		assertEquals(screen.getString(R.string.Threhold_must_between_1000_9999), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_max).performClick();
		answerDialog("");
		assertEquals(5000, held(device, "Threhold"));

		bar.setProgress(2000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		assertEquals(3000, held(device, "Threhold"));
		screen.findViewById(R.id.btn_plus).performClick();
		idle();
		assertEquals(3001, held(device, "Threhold"));
		screen.findViewById(R.id.btn_minus).performClick();
		idle();
		assertEquals(3000, held(device, "Threhold"));

		// at the top of the range plus sends nothing
		report(device, "Threhold", 9999);
		screen.findViewById(R.id.btn_plus).performClick();
		idle();
		assertEquals(9999, held(device, "Threhold"));
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.iv_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
