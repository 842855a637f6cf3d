package com.selbenix.moudle.w18;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Touch.click;
import static com.selbenix.testing.Touch.drawn;
import static com.selbenix.testing.Touch.next;
import static com.selbenix.testing.Touch.open;
import static com.selbenix.testing.Touch.settle;
import static com.selbenix.testing.Touch.swipeAndTapMenu;
import static com.selbenix.testing.Touch.tapRow;
import static com.selbenix.testing.Touch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w18.activity.AlarmNumActivity;
import com.selbenix.moudle.w18.activity.AlarmSmsActivity;
import com.selbenix.moudle.w18.activity.MainControlActivity_W18;
import com.selbenix.moudle.w18.activity.SetTimingDisarmActivity;
import com.selbenix.moudle.w18.activity.TimingArmDisarmActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.testing.Cloud;

/** The W18 alarm host's screens, opened as the device list and the W18 home open them. */
@RunWith(RobolectricTestRunner.class)
public class W18Test {

	private static final String EMPTY = "00".repeat(17);
	private static final String NO_SCHEDULE = "FFFFFFFF00";

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		device = Cloud.boundDevice("W18");
		report(device, "Password", HexUtil.hexToBytes("1234"), "Arm_Disarm", 1,
				"AlarmNum1", HexUtil.hexToBytes(EMPTY), "AlarmNum2", HexUtil.hexToBytes(EMPTY),
				"AlarmNum3", HexUtil.hexToBytes(EMPTY), "SMSNum1", HexUtil.hexToBytes(EMPTY),
				"AutoArm1", HexUtil.hexToBytes(NO_SCHEDULE), "AutoArm2", HexUtil.hexToBytes(NO_SCHEDULE));
	}

	@Test
	public void homePulsesUntilTheReportCountsNumbersAndTimersAndAsksForAFourDigitPassword() {
		report(device, "AlarmNum2", HexUtil.hexToBytes("0312300000000000000000000000000000"),
				"AutoArm2", HexUtil.hexToBytes("0800173001"));
		MainControlActivity_W18 home = open(MainControlActivity_W18.class, device);
		assertEquals("1 numbers", text(home, R.id.iv_edit1));
		assertEquals("0 numbers", text(home, R.id.iv_edit2));
		assertEquals("1 schedules", text(home, R.id.iv_edit4));

		View arm = home.findViewById(R.id.main_bufang);
		arm.performClick();
		assertNotNull(arm.getAnimation());
		idle();
		assertEquals(0, held(device, "Arm_Disarm"));
		assertNull(arm.getAnimation());
		assertEquals(R.drawable.new_arm, drawn(home, R.id.main_bufang));
		home.findViewById(R.id.main_cefang).performClick();
		idle();
		assertEquals(1, held(device, "Arm_Disarm"));
		home.findViewById(R.id.main_liushou).performClick();
		idle();
		assertEquals(2, held(device, "Arm_Disarm"));

		report(device, "Password", HexUtil.hexToBytes("4321"));
		answerDialog("4321");
		assertEquals("4321", new AppPreferences(home).getDevicePassword(device.getDid()));
		report(device, "Arm_Disarm", 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		int[] rows = { R.id.main_rl_01, R.id.main_rl_02, R.id.main_rl_03, R.id.main_rl_04, R.id.tv_bianji };
		Class<?>[] screens = { AlarmNumActivity.class, AlarmSmsActivity.class, FangquActivity.class,
				TimingArmDisarmActivity.class, DeviceManageDetailActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(i == 2 || i == 4 ? "W18" : null, intent.getStringExtra("deviceType"));
		}
	}

	@Test
	public void callNumbersGoIntoFreeSlotsAreEditedAndDeletedByLongPress() {
		report(device, "AlarmNum1", HexUtil.hexToBytes("0355500000000000000000000000000000"));
		AlarmNumActivity screen = open(AlarmNumActivity.class, device);
		ListView list = (ListView) screen.findViewById(R.id.lv_alarmnum);
		assertEquals("555", text(list.getChildAt(0), R.id.item_alarm_nums));
		assertEquals("Number 1", text(list.getChildAt(0), R.id.item_alarmnum));

		// characters outside "1234567890*+" are dropped, '+' travels as A and '*' as B
		screen.findViewById(R.id.iv_add).performClick();
		answerDialog("+86 (12)-3*");
		settle();
		assertArrayEquals(HexUtil.hexToBytes("07A86123B0" + "00".repeat(12)), (byte[]) held(device, "AlarmNum2"));
		assertEquals("+86123*", text(list.getChildAt(1), R.id.item_alarm_nums));
		screen.findViewById(R.id.iv_add).performClick();
		answerDialog("110");
		settle();
		click(screen.findViewById(R.id.iv_add));
		assertEquals(screen.getString(R.string.three_group_limit), ShadowToast.getTextOfLatestToast());

		tapRow(list, 0);
		answerDialog("5556");
		settle();
		assertArrayEquals(HexUtil.hexToBytes("0455560000" + "00".repeat(12)), (byte[]) held(device, "AlarmNum1"));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		settle();
		assertArrayEquals(HexUtil.hexToBytes(EMPTY), (byte[]) held(device, "AlarmNum3"));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void smsNumbersUseTheirOwnSlots() {
		AlarmSmsActivity screen = open(AlarmSmsActivity.class, device);
		assertEquals(screen.getString(R.string.alarm_sms_title), text(screen, R.id.tvTitle));
		screen.findViewById(R.id.iv_add).performClick();
		answerDialog("12345");
		settle();
		assertArrayEquals(HexUtil.hexToBytes("0512345000" + "00".repeat(12)), (byte[]) held(device, "SMSNum1"));
		ListView list = (ListView) screen.findViewById(R.id.lv_alarmnum);
		assertEquals("12345", text(list.getChildAt(0), R.id.item_alarm_nums));
	}

	@Test
	public void timedArmDisarmSetWithWeekdaysEditedAndSwipedAway() {
		TimingArmDisarmActivity list = open(TimingArmDisarmActivity.class, device);
		ListView rows = (ListView) list.findViewById(R.id.lv_alarmnum);
		assertEquals(0, rows.getAdapter().getCount());

		list.findViewById(R.id.iv_add).performClick();
		SetTimingDisarmActivity editor = next(list, SetTimingDisarmActivity.class);
		setTime(editor, R.id.timePicker1, 8, 0);
		setTime(editor, R.id.timePicker2, 17, 30);
		// no weekday: refused, nothing sent
		click(editor.findViewById(R.id.tv_confirm));
		assertEquals(editor.getString(R.string.week_repeate), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(HexUtil.hexToBytes(NO_SCHEDULE), (byte[]) held(device, "AutoArm1"));
		((CheckBox) editor.findViewById(R.id.cb_mon)).setChecked(true);
		((CheckBox) editor.findViewById(R.id.cb_fri)).setChecked(true);
		editor.findViewById(R.id.tv_confirm).performClick();
		settle();
		assertArrayEquals(HexUtil.hexToBytes("0800173011"), (byte[]) held(device, "AutoArm1"));
		// the editor closes half a second after it sent
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(editor.isFinishing());

		View row = rows.getChildAt(0);
		assertEquals("08:00", text(row, R.id.item_arm_Time));
		assertEquals("17:30", text(row, R.id.item_disarm_Time));
		assertEquals("Mon Fri ", text(row, R.id.item_repeat_weeks));

		tapRow(rows, 0);
		editor = next(list, SetTimingDisarmActivity.class);
		assertEquals(Integer.valueOf(17), ((TimePicker) editor.findViewById(R.id.timePicker2)).getCurrentHour());
		assertTrue(((CheckBox) editor.findViewById(R.id.cb_fri)).isChecked());
		((CheckBox) editor.findViewById(R.id.cb_sun)).setChecked(true);
		editor.findViewById(R.id.tv_confirm).performClick();
		settle();
		assertArrayEquals(HexUtil.hexToBytes("0800173051"), (byte[]) held(device, "AutoArm1"));

		swipeAndTapMenu(rows, 0);
		settle();
		assertArrayEquals(HexUtil.hexToBytes(NO_SCHEDULE), (byte[]) held(device, "AutoArm1"));
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void atMostTwoSchedules() {
		report(device, "AutoArm1", HexUtil.hexToBytes("0700080002"), "AutoArm2", HexUtil.hexToBytes("2000230040"));
		TimingArmDisarmActivity list = open(TimingArmDisarmActivity.class, device);
		ListView rows = (ListView) list.findViewById(R.id.lv_alarmnum);
		assertEquals("Tue ", text(rows.getChildAt(0), R.id.item_repeat_weeks));
		assertEquals("Sun ", text(rows.getChildAt(1), R.id.item_repeat_weeks));
		click(list.findViewById(R.id.iv_add));
		assertEquals(list.getString(R.string.two_group_limit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void addTappedBeforeTheFirstReportWaitsForIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimingArmDisarmActivity.class)
				.putExtra("GizWifiDevice", device);
		TimingArmDisarmActivity list = Robolectric.buildActivity(TimingArmDisarmActivity.class, intent).setup().get();
		list.findViewById(R.id.iv_add).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		settle();
		list.findViewById(R.id.iv_add).performClick();
		assertEquals("AutoArm1", shadowOf(list).getNextStartedActivity().getStringExtra("jsonkey"));
	}

	private static void setTime(Activity editor, int id, int hour, int minute) {
		TimePicker picker = (TimePicker) editor.findViewById(id);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@Test
	public void detailsTakeAFourDigitPassword() {
		DeviceManageDetailActivity screen = open(DeviceManageDetailActivity.class, device, "deviceType", "W18");
		assertEquals("1234", text(screen, R.id.ed_device_pawd));
		screen.findViewById(R.id.rl_device_pawd).performClick();
		answerDialog("9876");
		assertArrayEquals(HexUtil.hexToBytes("9876"), (byte[]) held(device, "Password"));
		assertEquals("9876", new AppPreferences(screen).getDevicePassword(device.getDid()));
	}
}
