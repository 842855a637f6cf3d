package com.selbenix.fragment;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.testing.Cloud;

/** Alarm messages: a device's alarm reaches the list through the cloud's message service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessagesTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	@Test
	public void alarmShowsWithZoneAndSensorNamesFullTextOnTapAndPullRefreshes() throws Exception {
		GizWifiDevice device = Cloud.boundDevice("W10");
		MainActivity main = loggedInMain();
		AppPreferences prefs = new AppPreferences(main);
		prefs.setZoneName(device.getMacAddress(), 3, "Garage");
		prefs.setSensorName(device.getMacAddress(), 3, 2, "Window");
		main.findViewById(R.id.rb_messages).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.content_view);

		device.raiseAlarm("Alarm: Zone 3 Sensor 2 triggered!", 2, 1);
		Cloud.await(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alarm: Garage Window triggered!", text(row, R.id.tv_device_name));
		assertTrue(text(row, R.id.tv_event_info).startsWith("Model: W10(" + device.getMacAddress() + ")\nTime: "));
		list.performItemClick(row, 0, 0);
		idle();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()
				.startsWith("Alarm: Garage Window triggered!\nModel: W10"));
		ShadowDialog.getLatestDialog().dismiss();

		// with push off the next alarm is only recorded: a pull fetches it
		main.findViewById(R.id.rb_me).performClick();
		idle();
		main.findViewById(R.id.tb_push).performClick();
		idle();
		device.raiseAlarm("Alarm: Zone 1 Sensor 1 triggered!", 2, 1);
		idle();
		assertEquals(1, list.getAdapter().getCount());
		main.findViewById(R.id.rb_messages).performClick();
		idle();
		View pull = main.findViewById(R.id.refresh_view);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		Cloud.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("Alarm: " + prefs.getZoneName(device.getMacAddress(), 1) + " "
				+ prefs.getSensorName(device.getMacAddress(), 1, 1) + " triggered!",
				text(list.getAdapter().getView(0, null, list), R.id.tv_device_name));
	}

	@Test
	public void aWm522DoorSensorAlarmShowsTheDoorsName() throws Exception {
		GizWifiDevice device = Cloud.boundDevice("WM522");
		MainActivity main = loggedInMain();
		new AppPreferences(main).setWm522DoorName(device.getMacAddress(), 4, "Back door");
		device.raiseAlarm("Alarm: Door Sensor NO.4 Alarming!", 2, 1);
		main.findViewById(R.id.rb_messages).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.content_view);
		Cloud.await(() -> list.getAdapter().getCount() > 0);
		assertEquals("Alarm: Back door Alarming!", text(list.getAdapter().getView(0, null, list), R.id.tv_device_name));
	}

	/** The main screen of the device's user, opened with a login as at the start. */
	static MainActivity loggedInMain() {
		AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		prefs.setUsername("tester@example.com");
		prefs.setPassword("secret1");
		prefs.setLoginType(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("NeedLogin", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return main;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
