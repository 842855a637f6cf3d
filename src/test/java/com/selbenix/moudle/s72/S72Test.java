package com.selbenix.moudle.s72;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.follow;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Touch.click;
import static com.selbenix.testing.Touch.open;
import static com.selbenix.testing.Touch.spin;
import static com.selbenix.testing.Touch.swipeAndTapMenu;
import static com.selbenix.testing.Touch.tapRow;
import static com.selbenix.testing.Touch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView;
import com.selbenix.testing.Cloud;

/** The KR-S72 smart socket's screens, from the control screen the device list opens. */
@RunWith(RobolectricTestRunner.class)
public class S72Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		// the phone's wall clock, as the app reads it through System and Date alike
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		device = Cloud.boundDevice("KR-S72");
		Object[] state = { "password", new byte[] { 0x12, 0x34, 0x56 }, "Switch", false, "DelaySwitch1",
				new byte[5], "DelaySwitch2", new byte[5] };
		report(device, state);
		for (int i = 1; i <= 10; i++) {
			report(device, "AutoSet" + i, new byte[6]);
		}
	}

	/** Turns the wheels of the picker shown last by whole items and presses OK. */
	private static void pick(int[] wheels, int... items) {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < wheels.length; i++) {
			spin(dialog.findViewById(wheels[i]), items[i]);
		}
		click(dialog.findViewById(R.id.btnok));
	}

	@Test
	public void controlSwitchesTheSocketAndOpensItsScreens() {
		MainControlActivity screen = open(MainControlActivity.class, device);
		assertEquals(device.getRemark().isEmpty() ? "KR-S72" : device.getRemark(), text(screen, R.id.tvTitle_name));
		assertEquals(screen.getString(R.string.off), text(screen, R.id.tv_switch));
		click(screen.findViewById(R.id.iv_switch));
		assertEquals(true, held(device, "Switch"));
		assertEquals(screen.getString(R.string.on), text(screen, R.id.tv_switch));
		click(screen.findViewById(R.id.iv_switch));
		assertEquals(false, held(device, "Switch"));

		// another phone changed the socket's password: the screen asks for it and keeps it
		report(device, "password", new byte[] { 0x65, 0x43, 0x21 });
		answerDialog("654321");
		assertEquals("654321", new AppPreferences(screen).getDevicePassword(device.getDid()));

		click(screen.findViewById(R.id.bt_timing));
		follow(screen, ListTimingActivity.class);
		click(screen.findViewById(R.id.bt_delay));
		follow(screen, ListDelayActivity.class);
		click(screen.findViewById(R.id.tv_bianji));
		follow(screen, DeviceManageDetailActivity.class);
	}

	@Test
	public void timersAddToggleDeleteAndAllTenHideTheAdd() {
		ListTimingActivity list = open(ListTimingActivity.class, device);
		click(list.findViewById(R.id.timing_list_add));
		SetTimingActivity set = follow(list, SetTimingActivity.class);
		click(set.findViewById(R.id.set_ib2));
		assertEquals(set.getString(R.string.please_settime), ShadowToast.getTextOfLatestToast());
		click(set.findViewById(R.id.set_rlStartTimeSetting));
		pick(new int[] { R.id.hour, R.id.minute }, 7, 30);
		assertEquals("07:30", text(set, R.id.set_tvTimingStart));
		click(set.findViewById(R.id.set_ib2));
		assertEquals(set.getString(R.string.please_setweek), ShadowToast.getTextOfLatestToast());
		GridView days = (GridView) set.findViewById(R.id.set_gvDateSelect);
		days.performItemClick(null, 0, 0);
		days.performItemClick(null, 4, 4);
		click(set.findViewById(R.id.timing_tbTimingFlag));
		click(set.findViewById(R.id.set_ib2));
		assertArrayEquals(new byte[] { 1, 1, 0x07, 0x30, 0x11, 1 }, (byte[]) held(device, "AutoSet1"));
		assertTrue(set.isFinishing());

		// the list shows the timer again when it comes back
		list = open(ListTimingActivity.class, device);
		SwipeMenuListView rows = (SwipeMenuListView) list.findViewById(R.id.list_timing);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.item_start_Timing)).getText().toString());
		assertEquals(list.getString(R.string.week) + "Mon Fri ",
				((TextView) row.findViewById(R.id.item_repeat_Timing)).getText().toString());
		click(row.findViewById(R.id.item_timing_tbTimingFlag));
		assertEquals(0, ((byte[]) held(device, "AutoSet1"))[1]);

		// a timer opened from its row keeps its slot, time, days and enable flag
		tapRow(rows, 0);
		set = follow(list, SetTimingActivity.class);
		assertEquals("07:30", text(set, R.id.set_tvTimingStart));
		click(set.findViewById(R.id.timing_tbTimingFlag));
		click(set.findViewById(R.id.set_ib2));
		assertArrayEquals(new byte[] { 1, 0, 0x07, 0x30, 0x11, 0 }, (byte[]) held(device, "AutoSet1"));
		list = open(ListTimingActivity.class, device);
		rows = (SwipeMenuListView) list.findViewById(R.id.list_timing);

		swipeAndTapMenu(rows, 0);
		idle();
		assertArrayEquals(new byte[6], (byte[]) held(device, "AutoSet1"));
		assertEquals(0, rows.getAdapter().getCount());

		for (int i = 1; i <= 10; i++) {
			report(device, "AutoSet" + i, new byte[] { 1, 1, 0x08, 0, 1, 0 });
		}
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.timing_list_add).getVisibility());
	}

	@Test
	public void delaysSetSecondsAndActionCountDownSwitchOffAndRunOut() throws InterruptedException {
		MainControlActivity control = open(MainControlActivity.class, device);
		click(control.findViewById(R.id.iv_switch));
		click(control.findViewById(R.id.bt_delay));
		ListDelayActivity list = follow(control, ListDelayActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvDelay).getVisibility());
		click(list.findViewById(R.id.appoint_layout1));
		SetYanshiActivity set = follow(list, SetYanshiActivity.class);
		click(set.findViewById(R.id.set_ib2));
		assertEquals(set.getString(R.string.please_settime), ShadowToast.getTextOfLatestToast());
		click(set.findViewById(R.id.set_rlStartTimeSetting));
		pick(new int[] { R.id.hour, R.id.minute, R.id.seconds }, 0, 1, 30);
		click(set.findViewById(R.id.timing_tbTimingFlag));
		assertEquals(set.getString(R.string.on), text(set, R.id.setyanshi_onoff));
		click(set.findViewById(R.id.set_ib2));
		assertArrayEquals(new byte[] { 1, 0, 0, (byte) 0x90, 1 }, (byte[]) held(device, "DelaySwitch1"));
		assertTrue(set.isFinishing());

		// the list counts down from the device's seconds
		list = open(ListDelayActivity.class, device);
		assertEquals(View.VISIBLE, list.findViewById(R.id.time_text).getVisibility());
		TextView seconds = (TextView) list.findViewById(R.id.time_text).findViewById(R.id.tv_seconds);
		for (int i = 0; i < 40 && seconds.getText().length() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("29", seconds.getText().toString());
		assertEquals("01", ((TextView) list.findViewById(R.id.time_text).findViewById(R.id.tv_minutes)).getText().toString());

		click(list.findViewById(R.id.tbDelayFlag));
		assertArrayEquals(new byte[5], (byte[]) held(device, "DelaySwitch1"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvDelay).getVisibility());

		// a delay of 7 seconds to switch off, the list left and reopened 4 s in: it counts down the
		// 3 s left (its first tick at once, as 1:30 shows 1:29 above); then the socket is off
		click(list.findViewById(R.id.appoint_layout2));
		set = follow(list, SetYanshiActivity.class);
		click(set.findViewById(R.id.set_rlStartTimeSetting));
		pick(new int[] { R.id.hour, R.id.minute, R.id.seconds }, 0, 0, 7);
		click(set.findViewById(R.id.set_ib2));
		long end = SystemClock.uptimeMillis() + 7000;
		assertArrayEquals(new byte[] { 1, 0, 0, 7, 0 }, (byte[]) held(device, "DelaySwitch2"));
		list = open(ListDelayActivity.class, device);
		assertEquals(View.VISIBLE, list.findViewById(R.id.time_text1).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		list = open(ListDelayActivity.class, device);
		seconds = (TextView) list.findViewById(R.id.time_text1).findViewById(R.id.tv_seconds);
		for (int i = 0; i < 40 && seconds.getText().length() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("02", seconds.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis() - 100));
		assertEquals(true, held(device, "Switch"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(false, held(device, "Switch"));
		assertArrayEquals(new byte[5], (byte[]) held(device, "DelaySwitch2"));
		assertEquals(View.GONE, list.findViewById(R.id.time_text1).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvDelay1).getVisibility());
		control = open(MainControlActivity.class, device);
		assertEquals(control.getString(R.string.off), text(control, R.id.tv_switch));

		// back leaves the delay screen without opening another, empty, list
		click(list.findViewById(R.id.appoint_layout2));
		set = follow(list, SetYanshiActivity.class);
		click(set.findViewById(R.id.set_ivBack));
		assertTrue(set.isFinishing());
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void aDelaySetAfterTheCountdownRanOutCountsDownAgain() throws InterruptedException {
		report(device, "DelaySwitch1", new byte[] { 1, 0, 0, 1, 1 });
		ListDelayActivity list = open(ListDelayActivity.class, device);
		View countdown = list.findViewById(R.id.time_text);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// the screen's countdown, a tick ahead of the device, runs out; then the device's delay ends
		for (int i = 0; i < 60 && countdown.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
		assertEquals(View.GONE, countdown.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertArrayEquals(new byte[5], (byte[]) held(device, "DelaySwitch1"));

		// a new delay of 5 seconds on the same screen counts down again
		report(device, "DelaySwitch1", new byte[] { 1, 0, 0, 5, 1 });
		TextView seconds = (TextView) countdown.findViewById(R.id.tv_seconds);
		for (int i = 0; i < 40 && !"04".equals(seconds.getText().toString()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("04", seconds.getText().toString());
		assertEquals(View.VISIBLE, countdown.getVisibility());
	}

	@Test
	public void detailsRenamePasswordClockAndVersion() {
		DeviceManageDetailActivity screen = open(DeviceManageDetailActivity.class, device);
		assertEquals("V 1.2", text(screen, R.id.version));
		assertEquals("123456", text(screen, R.id.ed_device_pawd));

		click(screen.findViewById(R.id.rl_device_name));
		answerDialog("Heater");
		assertEquals("Heater", device.getRemark());
		assertEquals("Heater", text(screen, R.id.etName));
		click(screen.findViewById(R.id.rl_device_name));
		answerDialog("");
		assertEquals(screen.getString(R.string.change_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("Heater", device.getRemark());

		click(screen.findViewById(R.id.rl_device_pawd));
		answerDialog("12345");
		assertEquals(screen.getString(R.string.pwd_nums), ShadowToast.getTextOfLatestToast());
		click(screen.findViewById(R.id.rl_device_pawd));
		answerDialog("654321");
		assertArrayEquals(new byte[] { 0x65, 0x43, 0x21 }, (byte[]) held(device, "password"));
		assertEquals("654321", text(screen, R.id.ed_device_pawd));
		assertEquals("654321", new AppPreferences(screen).getDevicePassword(device.getDid()));

		click(screen.findViewById(R.id.socket_time_but));
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals(Integer.parseInt(year.substring(2), 16), ((byte[]) held(device, "RTC"))[0]);
		assertTrue(text(screen, R.id.socket_time_text).startsWith(year + "-"));
	}
}
