package com.selbenix.moudle.w17;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.report;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.K5Test;
import com.selbenix.moudle.w17.activity.DeviceInfoActivity;
import com.selbenix.moudle.w17.activity.ZoneAccessoriesActivity;
import com.selbenix.moudle.w17.activity.ZoneDelayActivity;
import com.selbenix.moudle.w20.device.PushMsg1Activity;
import com.selbenix.moudle.w20.device.PushMsg2Activity;
import com.selbenix.testing.Cloud;

/**
 * The W17 panel's settings, accessory pairing, push texts and zone delay, each opened with the
 * Intent its caller sends ("currentDevice").
 */
@RunWith(RobolectricTestRunner.class)
public class W17Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		device = Cloud.boundDevice("W17");
		report(device, "Version", new byte[] { 0x17 }, "Language", 2);
	}

	private <T extends Activity> T openWith(Class<T> screen, String extra, int value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("currentDevice", device)
				.putExtra(extra, value);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		idle();
		return activity;
	}

	/** Picks the item of the latest list dialog. */
	private static void choose(int index) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
		items.performItemClick(null, index, index);
		idle();
	}

	@Test
	public void settingsAccessoryPairingAndPushTexts() {
		DeviceInfoActivity info = openWith(DeviceInfoActivity.class, "none", 0);
		assertEquals("V2.3", ((TextView) info.findViewById(R.id.tv_version)).getText().toString());
		assertEquals(info.getString(R.string.german), ((TextView) info.findViewById(R.id.tv_language)).getText().toString());
		info.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Shop");
		assertEquals("Shop", device.getRemark());
		info.findViewById(R.id.rl_pwd).performClick();
		answerDialog("987");
		assertEquals(info.getString(R.string.password_length_must_be_4), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.rl_pwd).performClick();
		answerDialog("9876");
		assertArrayEquals(new byte[] { (byte) 0x98, 0x76 }, (byte[]) held(device, "Password"));
		assertEquals("9876", new AppPreferences(info).getDevicePassword(device.getDid()));
		info.findViewById(R.id.siren_btn_off).performClick();
		idle();
		assertEquals(false, held(device, "Siren"));

		// sensors: zone 5 paired and deleted; remotes: zone 5
		info.findViewById(R.id.rl_sensor_num).performClick();
		ZoneAccessoriesActivity sensors = K5Test.next(info, ZoneAccessoriesActivity.class);
		sensors.findViewById(R.id.btn_zone).performClick();
		choose(4);
		sensors.findViewById(R.id.btn_add).performClick();
		idle();
		assertArrayEquals(new byte[] { (byte) 0x85 }, (byte[]) held(device, "AddDevice"));
		sensors.findViewById(R.id.btn_delete).performClick();
		idle();
		assertArrayEquals(new byte[] { (byte) 0x85 }, (byte[]) held(device, "DelDevice"));
		info.findViewById(R.id.rl_remote_num).performClick();
		ZoneAccessoriesActivity remotes = K5Test.next(info, ZoneAccessoriesActivity.class);
		remotes.findViewById(R.id.btn_zone).performClick();
		choose(4);
		remotes.findViewById(R.id.btn_add).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x05 }, (byte[]) held(device, "AddDevice"));

		// zone 2's push text is saved, then read back when the zone is picked again
		info.findViewById(R.id.rl_push_msg).performClick();
		PushMsg1Activity texts = K5Test.next(info, PushMsg1Activity.class);
		texts.findViewById(R.id.btn_set_sensor).performClick();
		PushMsg2Activity zoneText = K5Test.next(texts, PushMsg2Activity.class);
		zoneText.findViewById(R.id.btn_num).performClick();
		K5Test.pick(1);
		((EditText) zoneText.findViewById(R.id.et_msg)).setText("Garage");
		zoneText.findViewById(R.id.tv_save).performClick();
		idle();
		assertEquals(zoneText.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		assertEquals((byte) 130, ((byte[]) held(device, "PushText"))[0]);
		texts.findViewById(R.id.btn_set_sensor).performClick();
		zoneText = K5Test.next(texts, PushMsg2Activity.class);
		zoneText.findViewById(R.id.btn_num).performClick();
		K5Test.pick(1);
		assertEquals("Garage", ((EditText) zoneText.findViewById(R.id.et_msg)).getText().toString());
	}

	@Test
	public void zoneDelaySwitchedPerZoneAndQueriedBack() {
		ZoneDelayActivity screen = openWith(ZoneDelayActivity.class, "timingType", 0);
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.tb_switch);
		assertFalse(toggle.isChecked());
		screen.findViewById(R.id.btn_zone).performClick();
		choose(2);
		toggle.performClick();
		idle();
		assertArrayEquals(new byte[] { 0x03, 0x01 }, (byte[]) held(device, "ZoneDelaySwitch"));
		assertEquals(screen.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		// zone 12 has no delay; zone 3 still has it when asked again
		screen.findViewById(R.id.btn_zone).performClick();
		choose(11);
		assertFalse(toggle.isChecked());
		assertEquals(screen.getString(R.string.fangqu_num, 12), ((Button) screen.findViewById(R.id.btn_zone)).getText().toString());
		screen.findViewById(R.id.btn_zone).performClick();
		choose(2);
		assertTrue(toggle.isChecked());
	}
}
