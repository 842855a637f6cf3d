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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.K5Test;
import com.selbenix.moudle.w17.activity.DeviceInfoActivity;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w17.activity.TimingArmDisarmActivity;
import com.selbenix.moudle.w17.activity.ZoneAccessoriesActivity;
import com.selbenix.moudle.w17.activity.ZoneDelayActivity;
import com.selbenix.moudle.w18.activity.SetTimingDisarmActivity;
import com.selbenix.moudle.w20.device.PushMsg1Activity;
import com.selbenix.moudle.w20.device.PushMsg2Activity;
import com.selbenix.moudle.w20.device.ZoneAttrActivity;
import com.selbenix.testing.Cloud;

/**
 * The W17 panel's control screen as the device list opens it, and its settings, accessory pairing,
 * push texts, zone attributes and zone delay, each opened with the Intent its caller sends ("currentDevice").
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

		// zone 4 made intelligent and zone 15 a doorbell, each written to its zone; zone 4 read back
		info.findViewById(R.id.rl_zone_attr).performClick();
		ZoneAttrActivity attrs = K5Test.next(info, ZoneAttrActivity.class);
		setZoneAttr(attrs, 3, 2);
		assertArrayEquals(new byte[] { 0x04, 0x03 }, (byte[]) held(device, "SetZoneAttr"));
		assertEquals(attrs.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		setZoneAttr(attrs, 14, 5);
		assertArrayEquals(new byte[] { 0x15, 0x06 }, (byte[]) held(device, "SetZoneAttr"));
		attrs.findViewById(R.id.btn_zone).performClick();
		K5Test.pick(3);
		assertEquals(attrs.getString(R.string.intelligence), ((Button) attrs.findViewById(R.id.btn_attr)).getText().toString());
	}

	private static void setZoneAttr(ZoneAttrActivity screen, int zone, int attr) {
		screen.findViewById(R.id.btn_zone).performClick();
		K5Test.pick(zone);
		screen.findViewById(R.id.btn_attr).performClick();
		K5Test.pick(attr);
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
	@Test
	public void controlArmWithPetNameDelaysBatteryAndTimedArmDisarm() {
		report(device, "Arm_Disarm", 1, "Battery", new byte[] { (byte) 0x80 }, "DelayArm", new byte[] { 20 },
				"AlarmTime", new byte[] { 3 }, "Password", new byte[] { 0x12, 0x34 });
		MainControlActivity_W17 screen = Cloud.open(MainControlActivity_W17.class, device);
		new AppPreferences(screen).setNickname("Dad");
		assertEquals(screen.getString(R.string.usb_charge), ((TextView) screen.findViewById(R.id.tv_power)).getText().toString());
		assertEquals("20s", ((TextView) screen.findViewById(R.id.tv_delay)).getText().toString());
		assertEquals("3m", ((TextView) screen.findViewById(R.id.tv_alarmTime)).getText().toString());
		screen.findViewById(R.id.rb_arm).performClick();
		idle();
		assertEquals(0, held(device, "Arm_Disarm"));
		assertArrayEquals("Dad".getBytes(), (byte[]) held(device, "APPPetName"));
		screen.findViewById(R.id.ll_delay).performClick();
		K5Test.pick(45);
		assertArrayEquals(new byte[] { 45 }, (byte[]) held(device, "DelayArm"));

		// a schedule 08:00 to 17:30 on Mondays goes to the first free slot and is listed
		screen.findViewById(R.id.ll_autoArm).performClick();
		TimingArmDisarmActivity timers = K5Test.next(screen, TimingArmDisarmActivity.class);
		timers.findViewById(R.id.iv_add).performClick();
		SetTimingDisarmActivity set = K5Test.next(timers, SetTimingDisarmActivity.class);
		((TimePicker) set.findViewById(R.id.timePicker1)).setCurrentHour(8);
		((TimePicker) set.findViewById(R.id.timePicker1)).setCurrentMinute(0);
		((TimePicker) set.findViewById(R.id.timePicker2)).setCurrentHour(17);
		((TimePicker) set.findViewById(R.id.timePicker2)).setCurrentMinute(30);
		((CheckBox) set.findViewById(R.id.cb_mon)).setChecked(true);
		set.findViewById(R.id.tv_confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x08, 0x00, 0x17, 0x30, 0x01 }, (byte[]) held(device, "AutoArm1"));
		screen.findViewById(R.id.ll_autoArm).performClick();
		ListView list = (ListView) K5Test.next(screen, TimingArmDisarmActivity.class).findViewById(R.id.lv_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("08:00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_arm_Time))
				.getText().toString());
	}
}
