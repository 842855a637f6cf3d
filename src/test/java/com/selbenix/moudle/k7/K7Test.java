package com.selbenix.moudle.k7;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Touch.drawn;
import static com.selbenix.testing.Touch.next;
import static com.selbenix.testing.Touch.open;
import static com.selbenix.testing.Touch.settle;
import static com.selbenix.testing.Touch.tapRow;
import static com.selbenix.testing.Touch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.SetAlarmActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.testing.Cloud;

/** The K7 home, opened as the device list opens it, and the w2 screens it shares. */
@RunWith(RobolectricTestRunner.class)
public class K7Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		device = Cloud.boundDevice("K7");
		report(device, "Password", HexUtil.hexToBytes("123456"), "Arm_Disarm", 1, "Outlet02", false,
				"AlarmNum1", HexUtil.hexToBytes("00".repeat(17) + "01"));
	}

	@Test
	public void homeArmsSwitchesAndNamesOutletsPerProductAndAsksForAChangedPassword() {
		MainControlActivity_K7 home = open(MainControlActivity_K7.class, device);
		ListView outlets = (ListView) home.findViewById(R.id.socket_lv);
		assertEquals(20, outlets.getAdapter().getCount());
		outlets.getChildAt(1).findViewById(R.id.item_timing_tbTimingFlag).performClick();
		settle();
		assertEquals(true, held(device, "Outlet02"));
		assertEquals(R.drawable.socket_on, drawn(outlets.getChildAt(1), R.id.socket_icon));
		tapRow(outlets, 1);
		answerDialog("Fan");
		settle();
		assertEquals("Fan", text(outlets.getChildAt(1), R.id.item_repeat_name));
		AppPreferences names = new AppPreferences(home);
		assertEquals("Fan", names.getK7SocketName(device.getMacAddress(), 2));
		assertEquals("Socket 2", names.getW19SocketName(device.getMacAddress(), 2));

		home.findViewById(R.id.main_bufang).performClick();
		idle();
		assertEquals(0, held(device, "Arm_Disarm"));
		assertEquals(R.drawable.new_arm, drawn(home, R.id.main_bufang));
		home.findViewById(R.id.main_liushou).performClick();
		idle();
		assertEquals(2, held(device, "Arm_Disarm"));

		report(device, "Password", HexUtil.hexToBytes("135790"));
		answerDialog("135790");
		assertEquals("135790", names.getDevicePassword(device.getDid()));

		int[] buttons = { R.id.iv_main_baojinghaoma, R.id.iv_main_dingshibcf, R.id.iv_main_baojingjilu,
				R.id.iv_main_fangqushezhi };
		Class<?>[] screens = { AlarmNumActivity.class, TimingActivity.class, DeviceManageDetailActivity.class,
				FangquActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(i < 2 ? null : "K7", intent.getStringExtra("deviceType"));
		}
	}

	@Test
	public void alarmNumberOfAK7HasNoRfidWay() {
		AlarmNumActivity numbers = open(AlarmNumActivity.class, device);
		tapRow((ListView) numbers.findViewById(R.id.lv_alarmnum), 0);
		SetAlarmActivity editor = next(numbers, SetAlarmActivity.class);
		assertEquals(View.GONE, ((View) editor.findViewById(R.id.set_alarm_tbrfid_flag).getParent()).getVisibility());
		((EditText) editor.findViewById(R.id.set_alarm_edittext)).setText("999");
		editor.findViewById(R.id.set_alarm_tbrfid_flag).performClick();
		editor.findViewById(R.id.set_alarm_bt).performClick();
		settle();
		// call only, though the hidden RFID way was switched on
		assertArrayEquals(HexUtil.hexToBytes("03999" + "0".repeat(29) + "01"), (byte[]) held(device, "AlarmNum1"));
		ListView list = (ListView) numbers.findViewById(R.id.lv_alarmnum);
		assertEquals("Alarm by：Call", text(list.getChildAt(0), R.id.item_alarm_type));
	}
}
