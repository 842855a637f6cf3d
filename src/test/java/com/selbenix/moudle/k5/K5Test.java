package com.selbenix.moudle.k5;

import static com.selbenix.testing.Cloud.answerDialog;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.device.AlarmNumActivity;
import com.selbenix.moudle.k5.device.DeviceInfoActivity;
import com.selbenix.moudle.k5.device.MainControlActivity_K5;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.moudle.k5.device.SetTimeActivity;
import com.selbenix.moudle.k5.device.TimingBCFActivity;
import com.selbenix.moudle.k5.device.TimingSwitchActivity;
import com.selbenix.moudle.k5.device.UserCtrlActivity;
import com.selbenix.testing.Cloud;
import com.selbenix.testing.Touch;

/** The K5 alarm host's control screen and the screens it opens, as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class K5Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		device = Cloud.boundDevice("K5");
		// user 2: password 1234, enabled, controls zones 1 and 3; zone 1 armed
		report(device, "Password", new byte[] { 0x12, 0x34, 0x56 }, "User2Password", new byte[] { 0x12, 0x34 },
				"User2CtrlZone", new byte[] { (byte) 0x80, 0x05 }, "SingleZoneArm", new byte[] { 0x00, 0x01 },
				"Status", 1, "OpenZone", 0, "Version", new byte[] { 0x14 });
	}

	/** The screen a click started, created as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		T activity = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
		idle();
		idle();
		return activity;
	}

	/** Turns the latest picker to the index and presses OK. */
	public static void pick(int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.np_values)).setValue(index);
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	private static void click(View view) {
		view.setPressed(true);
		view.performClick();
		view.setPressed(false);
		idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into the K5's own password dialog and presses its OK button. */
	private static void answerModeDialog(String password) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void controlAdminAndUserModeArmDisarmStayDelaysAndZones() {
		MainControlActivity_K5 screen = open(MainControlActivity_K5.class, device);
		assertEquals(screen.getString(R.string.k5_mode_admin), text(screen, R.id.tv_mode));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_00).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_changeMode).getVisibility());
		click(screen.findViewById(R.id.rb_stay));
		assertEquals(2, held(device, "Status"));
		click(screen.findViewById(R.id.rb_disarm));
		assertEquals(1, held(device, "Status"));
		// an open zone: arming warns and arms
		report(device, "OpenZone", 4);
		click(screen.findViewById(R.id.rb_arm));
		assertEquals(0, held(device, "Status"));
		assertEquals(String.format(screen.getString(R.string.zone_force_arm), 4),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		screen.findViewById(R.id.ll_delay).performClick();
		pick(45);
		assertArrayEquals(new byte[] { 45 }, (byte[]) held(device, "ArmDelay"));
		assertEquals("45s", text(screen, R.id.tv_delay));
		screen.findViewById(R.id.ll_delayAlarm).performClick();
		pick(200);
		assertEquals("200s", text(screen, R.id.tv_delayAlarm));

		// another phone changed the admin password: the screen asks; a user number out of 1-8 is refused
		report(device, "Password", new byte[] { 0x65, 0x43, 0x21 });
		answerModeDialog("91234");
		assertEquals(screen.getString(R.string.pwd_wrong_k5_1), ShadowToast.getTextOfLatestToast());
		answerModeDialog("21234");
		assertEquals("21234", new AppPreferences(screen).getDevicePassword(device.getDid()));
		assertEquals(String.format(screen.getString(R.string.k5_mode_user), 2), text(screen, R.id.tv_mode));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_00).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rb_stay).getVisibility());

		// zones 1 and 3 are the user's, zone 1 armed; arming zone 3 sends user 2's zone command
		CheckBox zone1 = (CheckBox) screen.findViewById(R.id.cb_zone1);
		CheckBox zone3 = (CheckBox) screen.findViewById(R.id.cb_zone3);
		assertTrue(zone1.isChecked());
		click(zone3);
		assertArrayEquals(new byte[] { 0x2e, (byte) 0x80, 0x00 }, (byte[]) held(device, "NoUse"));
		assertArrayEquals(new byte[] { 0x00, 0x05 }, (byte[]) held(device, "SingleZoneArm"));
		assertTrue(zone3.isChecked());
		click(screen.findViewById(R.id.cb_zone2));
		assertArrayEquals(new byte[] { 0x2e, (byte) 0x80, 0x00 }, (byte[]) held(device, "NoUse"));
		click(screen.findViewById(R.id.rb_arm));
		assertArrayEquals(new byte[] { 0x20, 0x00, 0x00 }, (byte[]) held(device, "NoUse"));
		assertEquals(0, held(device, "Status"));
		click(screen.findViewById(R.id.rb_disarm));
		assertArrayEquals(new byte[] { 0x24, 0x00, 0x00 }, (byte[]) held(device, "NoUse"));
		assertEquals(1, held(device, "Status"));
	}
	@Test
	public void settingsUsersAlarmNumbersRelaysTimersAndPushSwitches() {
		MainControlActivity_K5 control = open(MainControlActivity_K5.class, device);
		control.findViewById(R.id.tv_bianji).performClick();
		DeviceInfoActivity info = next(control, DeviceInfoActivity.class);
		assertEquals("V2.0", text(info, R.id.tv_version));
		info.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Hall-1");
		assertEquals(info.getString(R.string.device_name_illegal), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Hall");
		assertEquals("Hall", device.getRemark());
		info.findViewById(R.id.rl_pwd).performClick();
		answerDialog("654321");
		assertArrayEquals(new byte[] { 0x65, 0x43, 0x21 }, (byte[]) held(device, "Password"));
		assertEquals("654321", new AppPreferences(info).getDevicePassword(device.getDid()));

		info.findViewById(R.id.rl_push_set).performClick();
		PushSetActivity push = next(info, PushSetActivity.class);
		push.findViewById(R.id.tb_push_arm).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x00, 0x02 }, (byte[]) held(device, "PushSwitch"));

		// user 2: a new name and password, then zone 2 added to the zones it controls
		info.findViewById(R.id.rl_user_set).performClick();
		UserCtrlActivity users = next(info, UserCtrlActivity.class);
		ListView list = (ListView) users.findViewById(R.id.lv_list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_edit_name).performClick();
		Dialog names = ShadowDialog.getLatestDialog();
		((EditText) names.findViewById(R.id.et_input)).setText("Anna");
		((EditText) names.findViewById(R.id.et_input2)).setText("5678");
		names.findViewById(R.id.btn_ok).performClick();
		idle();
		assertArrayEquals(new byte[] { 0x56, 0x78 }, (byte[]) held(device, "User2Password"));
		assertEquals("Anna", new AppPreferences(users).getK5UserName(device.getMacAddress(), 2));
		list.performItemClick(null, 1, 1);
		Dialog zones = ShadowDialog.getLatestDialog();
		((CheckBox) ((ViewGroup) zones.findViewById(R.id.ll_checks)).getChildAt(2)).setChecked(true);
		zones.findViewById(R.id.btn_ok).performClick();
		idle();
		assertArrayEquals(new byte[] { (byte) 0x80, 0x07 }, (byte[]) held(device, "User2CtrlZone"));

		control.findViewById(R.id.ll_alarmNum).performClick();
		AlarmNumActivity numbers = next(control, AlarmNumActivity.class);
		addAlarmNumbers(numbers, device);
		byte[] alarmNum = (byte[]) held(device, "AlarmNum1");
		assertEquals(18, alarmNum.length);
		assertArrayEquals(new byte[] { 7, 0x55, 0x51, 0x23, 0x40 }, java.util.Arrays.copyOf(alarmNum, 5));
		assertEquals(1, alarmNum[17]);

		control.findViewById(R.id.ll_outlet).performClick();
		RelayActivity relays = next(control, RelayActivity.class);
		list = (ListView) relays.findViewById(R.id.lv_list);
		list.getAdapter().getView(2, null, list).findViewById(R.id.item_timing_tbTimingFlag).performClick();
		idle();
		assertEquals(true, held(device, "Outlet03"));

		// a timed switch for outlet 3 at 07:30, then a timed arm at 10:30, listed as set
		control.findViewById(R.id.ll_autoSwitch).performClick();
		TimingSwitchActivity switches = next(control, TimingSwitchActivity.class);
		switches.findViewById(R.id.iv_add).performClick();
		setTime(next(switches, SetTimeActivity.class), 7, 30, 3);
		assertArrayEquals(new byte[] { 0x07, 0x30, 0x7f, 0x03 }, (byte[]) held(device, "AutoSwitch1"));
		control.findViewById(R.id.ll_autoArm).performClick();
		TimingBCFActivity timers = next(control, TimingBCFActivity.class);
		timers.findViewById(R.id.iv_add).performClick();
		setTime(next(timers, SetTimeActivity.class), 10, 30, 0);
		assertArrayEquals(new byte[] { 0x10, 0x30, 0x7f }, (byte[]) held(device, "AutoArm1"));
		control.findViewById(R.id.ll_autoArm).performClick();
		list = (ListView) next(control, TimingBCFActivity.class).findViewById(R.id.lv_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("10:30", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time)).getText()
				.toString());
	}

	/**
	 * Adds numbers through the add rows of empty slots 1 (calls only) and 2, which then show them,
	 * and empties slot 2 again through its number row: an empty number frees the slot.
	 */
	public static void addAlarmNumbers(AlarmNumActivity numbers, GizWifiDevice device) {
		Touch.click(numbers.findViewById(R.id.rl_no1));
		Dialog number = ShadowDialog.getLatestDialog();
		((CheckBox) ((ViewGroup) number.findViewById(R.id.ll_checks)).getChildAt(1)).setChecked(true);
		answerDialog("5551234");
		Touch.click(numbers.findViewById(R.id.rl_no2));
		answerDialog("0987");
		assertEquals("5551234", text(numbers, R.id.tv_num1));
		assertEquals(numbers.getString(R.string.alarmnum_tel), text(numbers, R.id.tv_opt1));
		assertEquals("0987", text(numbers, R.id.tv_num2));
		assertEquals(View.GONE, numbers.findViewById(R.id.rl_no2).getVisibility());
		Touch.click(numbers.findViewById(R.id.rl_num2));
		answerDialog("");
		assertEquals(0, ((byte[]) held(device, "AlarmNum2"))[0]);
		assertEquals(View.GONE, numbers.findViewById(R.id.rl_num2).getVisibility());
		assertEquals(View.VISIBLE, numbers.findViewById(R.id.rl_no2).getVisibility());
	}

	private static void setTime(SetTimeActivity screen, int hour, int minute, int outlet) {
		TimePicker time = (TimePicker) screen.findViewById(R.id.timePicker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		if (outlet > 0) {
			((NumberPicker) screen.findViewById(R.id.numberPicker)).setValue(outlet);
		}
		screen.findViewById(R.id.iv_confirm).performClick();
		idle();
	}
}
