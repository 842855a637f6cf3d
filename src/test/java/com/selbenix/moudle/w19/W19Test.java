package com.selbenix.moudle.w19;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Touch.open;
import static com.selbenix.testing.Touch.settle;
import static com.selbenix.testing.Touch.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.testing.Cloud;

/** The W19 home, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class W19Test {

	@Test
	public void homeArmsSwitchesAndNamesOutletsAndChecksThePassword() {
		ShadowChoreographer.setPaused(true);
		GizWifiDevice device = Cloud.boundDevice("W19");
		report(device, "Password", HexUtil.hexToBytes("123456"), "Arm_Disarm", 0, "Outlet20", true);
		MainControlActivity_W19 home = open(MainControlActivity_W19.class, device);
		home.findViewById(R.id.main_cefang).performClick();
		idle();
		assertEquals(1, held(device, "Arm_Disarm"));

		ListView outlets = (ListView) home.findViewById(R.id.socket_lv);
		outlets.setSelection(19);
		settle();
		ToggleButton last = (ToggleButton) outlets.getChildAt(19 - outlets.getFirstVisiblePosition())
				.findViewById(R.id.item_timing_tbTimingFlag);
		assertTrue(last.isChecked());
		last.performClick();
		settle();
		assertEquals(false, held(device, "Outlet20"));
		tapRow(outlets, 19);
		answerDialog("Heater");
		settle();
		TextView name = (TextView) outlets.getChildAt(19 - outlets.getFirstVisiblePosition())
				.findViewById(R.id.item_repeat_name);
		assertEquals("Heater", name.getText().toString());
		assertEquals("Heater", new AppPreferences(home).getW19SocketName(device.getMacAddress(), 20));

		// a password the app doesn't know: asked for until it is given
		report(device, "Password", HexUtil.hexToBytes("000000"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("000000");
		assertEquals("000000", new AppPreferences(home).getDevicePassword(device.getDid()));

		home.findViewById(R.id.iv_main_baojingjilu).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("W19", intent.getStringExtra("deviceType"));
	}
}
