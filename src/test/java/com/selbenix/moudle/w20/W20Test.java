package com.selbenix.moudle.w20;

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

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.K5Test;
import com.selbenix.moudle.k5.device.AlarmNumActivity;
import com.selbenix.moudle.w20.device.DeviceInfoActivity;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.moudle.w20.device.PushMsg1Activity;
import com.selbenix.moudle.w20.device.PushMsg2Activity;
import com.selbenix.moudle.w20.device.RingtoneActivity;
import com.selbenix.moudle.w20.device.RingtoneListActivity;
import com.selbenix.testing.Cloud;

/** The W20/W21 alarm panel's control, settings and ringtone screens, opened as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class W20Test {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void controlStatusWithPetNameDelaysBatteryAndTheArmDelayCountdown() {
		GizWifiDevice device = Cloud.boundDevice("W21");
		report(device, "Status", 1, "OpenZone", 0, "ArmDelay", new byte[] { 30 }, "AlarmDelay", new byte[] { 15 },
				"AlarmTime", new byte[] { 5 }, "Battery", new byte[] { (byte) 0x80 }, "ArmDelaying", new byte[] { 0 });
		MainControlActivity_W20 screen = open(MainControlActivity_W20.class, device);
		new AppPreferences(screen).setNickname("Mum");
		assertEquals(screen.getString(R.string.usb_charge), text(screen, R.id.tv_power));
		assertEquals("30s", text(screen, R.id.tv_delay));
		assertEquals("15s", text(screen, R.id.tv_delayAlarm));
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.rb_disarm)).isChecked());

		screen.findViewById(R.id.rb_stay).performClick();
		idle();
		assertEquals(2, held(device, "Status"));
		assertArrayEquals("Mum".getBytes(), (byte[]) held(device, "APPPetName"));
		screen.findViewById(R.id.ll_alarmTime).performClick();
		K5Test.pick(12);
		assertArrayEquals(new byte[] { 12 }, (byte[]) held(device, "AlarmTime"));
		screen.findViewById(R.id.ll_delay).performClick();
		K5Test.pick(60);
		assertEquals("60s", text(screen, R.id.tv_delay));

		// the panel counts 3 s down to arming: the screen counts with it and asks for the state each second
		report(device, "Status", 0, "ArmDelaying", new byte[] { 3 });
		TextView countdown = (TextView) screen.findViewById(R.id.tv_status_delay);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals(String.format(screen.getString(R.string.will_arm), 3), countdown.getText().toString());
		stateOf(device).put("Battery", new byte[] { 50 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.format(screen.getString(R.string.will_arm), 2), countdown.getText().toString());
		assertEquals("50%", text(screen, R.id.tv_power));
		stateOf(device).put("ArmDelaying", new byte[] { 0 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, countdown.getVisibility());

		// another phone changed the admin password: a wrong entry is refused, the right one kept
		report(device, "Password", new byte[] { 0x65, 0x43, 0x21 });
		answerDialog("111111");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("654321");
		assertEquals("654321", new AppPreferences(screen).getDevicePassword(device.getDid()));
	}

	@Test
	public void aRemoteNameTooLongInUtf8IsRefusedAndOneThatFitsIsSaved() {
		GizWifiDevice device = Cloud.boundDevice("W20");
		MainControlActivity_W20 control = open(MainControlActivity_W20.class, device);
		control.findViewById(R.id.tv_bianji).performClick();
		DeviceInfoActivity info = K5Test.next(control, DeviceInfoActivity.class);
		info.findViewById(R.id.rl_push_msg).performClick();
		PushMsg1Activity kinds = K5Test.next(info, PushMsg1Activity.class);
		kinds.findViewById(R.id.btn_set_remote).performClick();
		PushMsg2Activity names = K5Test.next(kinds, PushMsg2Activity.class);

		// fifteen fullwidth commas count 15 but are 45 bytes in UTF-8, more than the 31 the packet holds
		((TextView) names.findViewById(R.id.et_msg)).setText("\uFF0C".repeat(15));
		names.findViewById(R.id.tv_save).performClick();
		idle();
		assertEquals(names.getString(R.string.zone_attr_tip4_w20), ShadowToast.getTextOfLatestToast());
		((TextView) names.findViewById(R.id.et_msg)).setText("\uFF0C".repeat(10));
		names.findViewById(R.id.tv_save).performClick();
		idle();
		byte[] packet = new byte[32];
		packet[0] = 1;
		byte[] text = "\uFF0C".repeat(10).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		System.arraycopy(text, 0, packet, 1, text.length);
		assertArrayEquals(packet, (byte[]) held(device, "PushText"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> stateOf(GizWifiDevice device) {
		return (Map<String, Object>) field(device, "state");
	}

	@Test
	public void settingsAndRingtonesPlayedThroughTheSoundPlayer() {
		GizWifiDevice device = Cloud.boundDevice("W20");
		report(device, "Version", new byte[] { 0x0c }, "RFIDNum", new byte[] { 2 }, "AlarmArmSound", new byte[] { 0x12 });
		MainControlActivity_W20 control = open(MainControlActivity_W20.class, device);
		control.findViewById(R.id.tv_bianji).performClick();
		DeviceInfoActivity info = K5Test.next(control, DeviceInfoActivity.class);
		assertEquals("V1.2", text(info, R.id.tv_version));
		info.findViewById(R.id.rl_deviceName).performClick();
		answerDialog("Office");
		assertEquals("Office", device.getRemark());
		info.findViewById(R.id.rl_pwd).performClick();
		answerDialog("12345");
		assertEquals(info.getString(R.string.password_length_must_be_6), ShadowToast.getTextOfLatestToast());
		answerDialog("135790");
		assertArrayEquals(new byte[] { 0x13, 0x57, (byte) 0x90 }, (byte[]) held(device, "Password"));
		// the user password goes to the panel only; the admin password stays the one kept
		info.findViewById(R.id.rl_user_set).performClick();
		answerDialog("4321");
		assertArrayEquals(new byte[] { 0x43, 0x21 }, (byte[]) held(device, "UserPassword"));
		assertEquals("135790", new AppPreferences(info).getDevicePassword(device.getDid()));

		info.findViewById(R.id.rl_push_ring).performClick();
		RingtoneActivity ringtones = K5Test.next(info, RingtoneActivity.class);
		ringtones.findViewById(R.id.rl_arm_ringtone).performClick();
		RingtoneListActivity list = K5Test.next(ringtones, RingtoneListActivity.class);
		ListView tones = (ListView) list.findViewById(R.id.lv_tingtone);
		tones.performItemClick(null, 3, 3);
		idle();
		assertArrayEquals(new byte[] { 0x13 }, (byte[]) held(device, "AlarmArmSound"));
		assertEquals(list.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf((SoundPool) field(field(MyApplication.soundPlayer, "service"), "soundPool"))
				.wasResourcePlayed(R.raw.sound003));

		// alarm numbers, edited with the W20 options (call, SMS, RFID, CID)
		control.findViewById(R.id.ll_alarmNum).performClick();
		AlarmNumActivity numbers = K5Test.next(control, AlarmNumActivity.class);
		K5Test.addAlarmNumbers(numbers, device);
	}
}
