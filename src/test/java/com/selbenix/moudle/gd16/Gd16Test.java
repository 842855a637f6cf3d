package com.selbenix.moudle.gd16;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.field;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.open;
import static com.selbenix.testing.Cloud.report;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.gd16.activity.DeviceInfoActivity;
import com.selbenix.testing.Cloud;

/** The WGD16 gas detector's control and settings screens, opened as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class Gd16Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		device = Cloud.boundDevice("WGD16");
		report(device, "Password", new byte[] { 0x12, 0x34 }, "GasDensity", 6, "Threshold", 12,
				"ValveSwitch", true, "FanSwitch", false, "Test", false, "PushSwitch", new byte[] { 0, 0 },
				"AlarmLink", new byte[] { 0 }, "Version", 3);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void controlShowsGasValveFanTestAndAsksForAChangedPassword() throws Exception {
		DeviceControlActivity_GD16 screen = open(DeviceControlActivity_GD16.class, device);
		View wave = screen.findViewById(R.id.wave_view);
		assertEquals(0.06f, (Float) field(wave, "currentPercent"), 0.001f);
		assertEquals(0.12f, (Float) field(wave, "dangerPercent"), 0.001f);
		// the white number stands on a dark disc (target/gd16-gauge.png shows it)
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/gd16-gauge.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int[] at = new int[2];
		wave.getLocationInWindow(at);
		int beside = shot.getPixel(at[0] + wave.getWidth() / 4, at[1] + wave.getHeight() * 9 / 16);
		assertTrue(Color.luminance(beside) < 0.3f);

		screen.findViewById(R.id.cb_valve).performClick();
		idle();
		screen.findViewById(R.id.cb_fan).performClick();
		screen.findViewById(R.id.ib_test).performClick();
		idle();
		assertEquals(false, held(device, "ValveSwitch"));
		assertEquals(true, held(device, "FanSwitch"));
		assertEquals(true, held(device, "Test"));

		report(device, "Password", new byte[] { 0x43, 0x21 });
		answerDialog("1111");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("4321");
		assertEquals("4321", new AppPreferences(screen).getDevicePassword(device.getDid()));
	}

	@Test
	public void settingsRenamePasswordThresholdAlarmLinkAndPushSwitches() {
		DeviceInfoActivity screen = open(DeviceInfoActivity.class, device);
		assertEquals("V0.3", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());

		screen.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Garage");
		assertEquals("Garage", device.getRemark());

		screen.findViewById(R.id.rl_pwd).performClick();
		answerDialog("5678");
		assertArrayEquals(new byte[] { 0x56, 0x78 }, (byte[]) held(device, "Password"));

		screen.findViewById(R.id.btn_max).performClick();
		answerDialog("25");
		assertEquals(screen.getString(R.string.Threhold_must_between_5_20), ShadowToast.getTextOfLatestToast());
		// an empty entry leaves the dialog open for one
		screen.findViewById(R.id.btn_max).performClick();
		answerDialog("");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("17");
		assertEquals(17, held(device, "Threshold"));
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar);
		assertEquals(12, bar.getProgress());
		bar.setProgress(3);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		assertEquals(8, held(device, "Threshold"));
		screen.findViewById(R.id.btn_plus).performClick();
		idle();
		assertEquals(9, held(device, "Threshold"));
		screen.findViewById(R.id.btn_minus).performClick();
		idle();
		assertEquals(8, held(device, "Threshold"));

		screen.findViewById(R.id.rl_link).performClick();
		Dialog link = ShadowDialog.getLatestDialog();
		LinearLayout boxes = (LinearLayout) link.findViewById(R.id.ll_checks);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			if (boxes.getChildAt(i) instanceof CheckBox) {
				((CheckBox) boxes.getChildAt(i)).setChecked(true);
			}
		}
		link.findViewById(R.id.btn_ok).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x03 }, (byte[]) held(device, "AlarmLink"));
		assertEquals(screen.getString(R.string.alarm_link_valve) + "\n" + screen.getString(R.string.alarm_link_fan),
				((TextView) screen.findViewById(R.id.tv_link)).getText().toString());

		screen.findViewById(R.id.tb_push_alarm).performClick();
		idle();
		screen.findViewById(R.id.tb_push_test).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x01, 0x01 }, (byte[]) held(device, "PushSwitch"));
		assertTrue(((ToggleButton) screen.findViewById(R.id.tb_push_alarm)).isChecked());
	}
}
