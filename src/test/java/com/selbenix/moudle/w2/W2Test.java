package com.selbenix.moudle.w2;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Touch.click;
import static com.selbenix.testing.Touch.drawn;
import static com.selbenix.testing.Touch.next;
import static com.selbenix.testing.Touch.open;
import static com.selbenix.testing.Touch.settle;
import static com.selbenix.testing.Touch.spin;
import static com.selbenix.testing.Touch.swipeAndTapMenu;
import static com.selbenix.testing.Touch.tapRow;
import static com.selbenix.testing.Touch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.SetAlarmActivity;
import com.selbenix.moudle.w2.activity.SetTimingActivity;
import com.selbenix.moudle.w2.activity.SocketActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.moudle.w2.activity.W2ControlActivity;
import com.selbenix.testing.Cloud;

/** The W2 alarm host's screens, opened as the device list and the W2 home open them. */
@RunWith(RobolectricTestRunner.class)
public class W2Test {

	private static final String NO_NUMBER = "000000000000000000000000000000000001";

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		device = Cloud.boundDevice("W2");
		report(device, "Password", HexUtil.hexToBytes("123456"), "Arm_Disarm", 1, "Outlet03", false,
				"AutoSwitch1", HexUtil.hexToBytes("FFFF0000"), "AlarmNum1", HexUtil.hexToBytes(NO_NUMBER));
	}

	@Test
	public void homeArmsDisarmsStaysAsksForAChangedPasswordAndOpensEachScreen() {
		W2ControlActivity home = open(W2ControlActivity.class, device);
		assertEquals(R.drawable.disarm_w2, drawn(home, R.id.main_cefang));
		home.findViewById(R.id.main_bufang).performClick();
		idle();
		assertEquals(0, held(device, "Arm_Disarm"));
		assertEquals(R.drawable.arm_w2, drawn(home, R.id.main_bufang));
		assertEquals(R.drawable.disarm_uncheck_w2, drawn(home, R.id.main_cefang));
		home.findViewById(R.id.main_liushou).performClick();
		idle();
		assertEquals(2, held(device, "Arm_Disarm"));
		assertEquals(R.drawable.stay_w2, drawn(home, R.id.main_liushou));

		// another phone changed the password: only the new one closes the dialog, and it is kept
		report(device, "Password", HexUtil.hexToBytes("654321"));
		answerDialog("111111");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("654321");
		assertEquals("654321", new AppPreferences(home).getDevicePassword(device.getDid()));

		int[] rows = { R.id.outlet, R.id.timing, R.id.alarm_nun, R.id.detail, R.id.zone_name };
		Class<?>[] screens = { SocketActivity.class, TimingActivity.class, AlarmNumActivity.class,
				DeviceManageDetailActivity.class, FangquActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(device, intent.getParcelableExtra("GizWifiDevice"));
			assertEquals(i < 3 ? null : "W2", intent.getStringExtra("deviceType"));
		}
	}

	@Test
	public void outletsSwitchAndKeepTheirNames() {
		SocketActivity screen = open(SocketActivity.class, device);
		ListView list = (ListView) screen.findViewById(R.id.alarm_lv);
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getChildAt(2);
		assertEquals("Socket 3", text(row, R.id.item_repeat_name));
		row.findViewById(R.id.item_timing_tbTimingFlag).performClick();
		idle();
		assertEquals(true, held(device, "Outlet03"));
		assertTrue(((ToggleButton) list.getChildAt(2).findViewById(R.id.item_timing_tbTimingFlag)).isChecked());

		tapRow(list, 2);
		answerDialog("Lamp");
		idle();
		assertEquals("Lamp", text(list.getChildAt(2), R.id.item_repeat_name));
		screen.finish();
		list = (ListView) open(SocketActivity.class, device).findViewById(R.id.alarm_lv);
		assertEquals("Lamp", text(list.getChildAt(2), R.id.item_repeat_name));
	}

	@Test
	public void timerAddedThroughThePickerAndWeekdaysEditedAndSwipedAway() {
		TimingActivity timers = open(TimingActivity.class, device);
		ListView list = (ListView) timers.findViewById(R.id.timingw2_list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_weisz_Timing).getVisibility());

		tapRow(list, 0);
		SetTimingActivity editor = next(timers, SetTimingActivity.class);
		editor.findViewById(R.id.set_group).performClick();
		pick(R.id.number, 2);
		assertEquals("3", text(editor, R.id.set_group_num));
		editor.findViewById(R.id.set_rlStartTimeSetting).performClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		spin(picker.findViewById(R.id.hour), 8);
		pick(R.id.minute, 30);
		assertEquals("08:30", text(editor, R.id.set_tvTimingStart));
		editor.findViewById(R.id.timing_tbTimingFlag).performClick();
		// no weekday yet: refused
		click(editor.findViewById(R.id.set_ib2));
		assertEquals(editor.getString(R.string.please_setweek), ShadowToast.getTextOfLatestToast());
		GridView days = (GridView) editor.findViewById(R.id.set_gvDateSelect);
		days.performItemClick(days.getChildAt(0), 0, 0);
		days.performItemClick(days.getChildAt(2), 2, 2);
		editor.findViewById(R.id.set_ib2).performClick();
		idle();
		// 08:30, on + Wednesday + Monday, outlet 3
		assertArrayEquals(HexUtil.hexToBytes("08308503"), (byte[]) held(device, "AutoSwitch1"));
		assertTrue(editor.isFinishing());

		timers.finish();
		timers = open(TimingActivity.class, device);
		list = (ListView) timers.findViewById(R.id.timingw2_list);
		View row = list.getChildAt(0);
		assertEquals("08:30", text(row, R.id.item_start_Timing));
		assertEquals(timers.getString(R.string.on), text(row, R.id.item_onoff_Timing));
		assertEquals("Repeat: Mon Wed ", text(row, R.id.item_repeat_Timing));
		assertEquals("Outlet 3", text(row, R.id.item_socketnum));

		// edit: the editor starts from the timer; Friday added, switched off
		tapRow(list, 0);
		editor = next(timers, SetTimingActivity.class);
		assertEquals("08:30", text(editor, R.id.set_tvTimingStart));
		assertTrue(((ToggleButton) editor.findViewById(R.id.timing_tbTimingFlag)).isChecked());
		days = (GridView) editor.findViewById(R.id.set_gvDateSelect);
		days.performItemClick(days.getChildAt(4), 4, 4);
		editor.findViewById(R.id.timing_tbTimingFlag).performClick();
		editor.findViewById(R.id.set_ib2).performClick();
		idle();
		assertArrayEquals(HexUtil.hexToBytes("08301503"), (byte[]) held(device, "AutoSwitch1"));

		swipeAndTapMenu(list, 0);
		settle();
		assertArrayEquals(HexUtil.hexToBytes("FFFF0000"), (byte[]) held(device, "AutoSwitch1"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_weisz_Timing).getVisibility());
	}

	/** Turns a wheel of the open picker and confirms. */
	static void pick(int wheel, int items) {
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		spin(picker.findViewById(wheel), items);
		picker.findViewById(R.id.btnok).performClick();
		idle();
	}

	@Test
	public void alarmNumberSetWithItsWaysAndSwipedAway() {
		AlarmNumActivity numbers = open(AlarmNumActivity.class, device);
		ListView list = (ListView) numbers.findViewById(R.id.lv_alarmnum);
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, 0);
		SetAlarmActivity editor = next(numbers, SetAlarmActivity.class);
		EditText number = (EditText) editor.findViewById(R.id.set_alarm_edittext);
		number.setText("");
		click(editor.findViewById(R.id.set_alarm_bt));
		assertEquals(editor.getString(R.string.number_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		number.setText("+86*123");
		// an empty slot reads as "call" (the delete pattern's last byte): with that off, no way is left
		editor.findViewById(R.id.set_alarm_tbphone_flag).performClick();
		click(editor.findViewById(R.id.set_alarm_bt));
		assertEquals(editor.getString(R.string.please_alarm_type), ShadowToast.getTextOfLatestToast());
		// CID excludes the others: phone and SMS clear it again
		editor.findViewById(R.id.set_alarm_tbcid_flag).performClick();
		editor.findViewById(R.id.set_alarm_tbphone_flag).performClick();
		editor.findViewById(R.id.set_alarm_tbpsms_flag).performClick();
		assertTrue(!((ToggleButton) editor.findViewById(R.id.set_alarm_tbcid_flag)).isChecked());
		editor.findViewById(R.id.set_alarm_bt).performClick();
		settle();
		assertArrayEquals(HexUtil.hexToBytes("07B86A1230" + "00".repeat(12) + "03"),
				(byte[]) held(device, "AlarmNum1"));

		View row = list.getChildAt(0);
		assertEquals("+86*123", text(row, R.id.item_alarm_nums));
		assertEquals("Alarm by：Call，SMS", text(row, R.id.item_alarm_type));
		swipeAndTapMenu(list, 0);
		settle();
		assertArrayEquals(HexUtil.hexToBytes(NO_NUMBER), (byte[]) held(device, "AlarmNum1"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_weisz_alarm).getVisibility());
	}

	@Test
	public void alarmWaysAreReadFromTheLastByteAndCidStandsAlone() {
		report(device, "AlarmNum1", HexUtil.hexToBytes("0212" + "00".repeat(15) + "0F"),
				"AlarmNum2", HexUtil.hexToBytes("0234" + "00".repeat(15) + "04"),
				"AlarmNum3", HexUtil.hexToBytes("0256" + "00".repeat(15) + "06"));
		AlarmNumActivity numbers = open(AlarmNumActivity.class, device);
		ListView list = (ListView) numbers.findViewById(R.id.lv_alarmnum);
		assertEquals("Alarm by：CID", text(list.getChildAt(0), R.id.item_alarm_type));
		assertEquals("Alarm by：RFID", text(list.getChildAt(1), R.id.item_alarm_type));
		assertEquals("Alarm by：SMS，RFID", text(list.getChildAt(2), R.id.item_alarm_type));
		tapRow(list, 0);
		SetAlarmActivity editor = next(numbers, SetAlarmActivity.class);
		assertTrue(((ToggleButton) editor.findViewById(R.id.set_alarm_tbcid_flag)).isChecked());
		assertTrue(!((ToggleButton) editor.findViewById(R.id.set_alarm_tbphone_flag)).isChecked());
		editor.findViewById(R.id.set_alarm_bt).performClick();
		idle();
		assertArrayEquals(HexUtil.hexToBytes("0212" + "00".repeat(15) + "08"), (byte[]) held(device, "AlarmNum1"));
	}

	@Test
	public void detailsShowVersionRenameAndSetASixDigitPassword() {
		DeviceManageDetailActivity screen = open(DeviceManageDetailActivity.class, device, "deviceType", "W2");
		assertEquals("W2", text(screen, R.id.etName));
		assertEquals("V1.2", text(screen, R.id.version));
		assertEquals("123456", text(screen, R.id.ed_device_pawd));
		assertEquals(R.drawable.icon_w2_1, drawn(screen, R.id.ivDetails));

		screen.findViewById(R.id.rl_device_name).performClick();
		answerDialog("Hall");
		assertEquals("Hall", device.getRemark());
		assertEquals("Hall", text(screen, R.id.etName));
		screen.findViewById(R.id.rl_device_name).performClick();
		answerDialog(" ");
		assertEquals(screen.getString(R.string.change_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("Hall", text(screen, R.id.etName));

		screen.findViewById(R.id.rl_device_pawd).performClick();
		answerDialog("12345");
		assertEquals(screen.getString(R.string.pwd_nums), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.rl_device_pawd).performClick();
		answerDialog("246810");
		assertArrayEquals(HexUtil.hexToBytes("246810"), (byte[]) held(device, "Password"));
		assertEquals("246810", new AppPreferences(screen).getDevicePassword(device.getDid()));
	}

	@Test
	public void zoneNamesAreKeptPerDeviceType() {
		FangquActivity zones = open(FangquActivity.class, device, "deviceType", "W2");
		ListView list = (ListView) zones.findViewById(R.id.lv_fangqu);
		assertEquals(99, list.getAdapter().getCount());
		assertEquals("5", text(list.getChildAt(4), R.id.tvNum_fangqu_item));
		tapRow(list, 4);
		answerDialog("Garage");
		idle();
		assertEquals("Zone: Garage", text(list.getChildAt(4), R.id.tvName_fangqu_item));
		zones.finish();
		list = (ListView) open(FangquActivity.class, device, "deviceType", "W2").findViewById(R.id.lv_fangqu);
		assertEquals("Zone: Garage", text(list.getChildAt(4), R.id.tvName_fangqu_item));
		list = (ListView) open(FangquActivity.class, device, "deviceType", "W18").findViewById(R.id.lv_fangqu);
		assertEquals("Zone: Zone 5", text(list.getChildAt(4), R.id.tvName_fangqu_item));
	}
}
