package com.selbenix.moudle.w1;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.open;
import static com.selbenix.testing.Cloud.report;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w10.PushSetActivity;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.moudle.w1.activity.control.PhoneActivity;
import com.selbenix.moudle.w1.activity.control.RemoteActivity;
import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.moudle.w1.activity.control.SocketActivity;
import com.selbenix.moudle.w1.activity.control.ZoneActivity;
import com.selbenix.moudle.w1.activity.device.SetTimingActivity;
import com.selbenix.moudle.w1.activity.device.SetTimingBuCheFangActivity;
import com.selbenix.moudle.w1.activity.device.TimingBuCheFangActivity;
import com.selbenix.moudle.w1.activity.device.TimingSocketActivity;
import com.selbenix.testing.Cloud;

import zxing.activity.CaptureActivity;

/** The W1 and W10 alarm host screens, opened as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class W1Test {

	private GizWifiDevice w1;

	@Before
	public void bindDevice() {
		w1 = Cloud.boundDevice("W1");
		report(w1, "Password", new byte[] { 0x12, 0x34, 0x56 }, "SensorStatus", new byte[9], "RemoteAttr",
				new byte[1], "AddError", 0, "Zone2Attr", new byte[] { 0, 0, 0, 0 });
	}

	@Test
	public void homeShowsStateWritesArmAndSirenAndAsksForAChangedPassword() {
		w1.setCustomInfo("Villa", null);
		report(w1, "Arm_Disarm", 0, "Siren", false, "Power", 128);
		MainControlActivity_W1 home = open(MainControlActivity_W1.class, w1);
		assertEquals("Villa", text(home, R.id.tv_remark));
		assertTrue(((RadioButton) home.findViewById(R.id.rb_arm)).isChecked());
		ImageView battery = (ImageView) home.findViewById(R.id.iv_battery);
		assertEquals(11, battery.getDrawable().getLevel());

		home.findViewById(R.id.rb_stay).performClick();
		home.findViewById(R.id.cb_siren).performClick();
		idle();
		assertEquals(2, held(w1, "Arm_Disarm"));
		assertEquals(true, held(w1, "Siren"));
		report(w1, "Power", 45);
		assertEquals(4, battery.getDrawable().getLevel());

		home.findViewById(R.id.rb_sensor).performClick();
		assertEquals(ZoneActivity.class.getName(), next(home).getComponent().getClassName());

		// another phone gave the host a new password: the screen asks for it, refuses a wrong one and keeps it
		report(w1, "Password", new byte[] { 0x24, 0x68, 0x10 });
		answerDialog("111111");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("246810");
		assertEquals("246810", new AppPreferences(home).getDevicePassword(w1.getDid()));
	}

	@Test
	public void remotesLearnDeleteBeepAndAddByScannedCode() {
		RemoteActivity screen = open(RemoteActivity.class, w1);
		ListView list = (ListView) screen.findViewById(R.id.lv_remote);
		assertEquals(8, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.cb_add1).performClick();
		idle();
		assertEquals(0x01, ((byte[]) held(w1, "SensorStatus"))[0]);
		row(list, 0).findViewById(R.id.cb_add1).performClick();
		row(list, 2).findViewById(R.id.tb_sound1).performClick();
		idle();
		assertEquals(0x00, ((byte[]) held(w1, "SensorStatus"))[0]);
		assertArrayEquals(new byte[] { 0x04 }, (byte[]) held(w1, "RemoteAttr"));

		scanInto(screen, list, 1, "A1B2C3");
		assertEquals(0x02, ((byte[]) held(w1, "SensorStatus"))[0]);
		assertEquals(screen.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());
		scanInto(screen, list, 3, "hello!");
		assertEquals(screen.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
		// back leaves the scanner without a code
		row(list, 3).findViewById(R.id.cb_qr1).performClick();
		CaptureActivity scanner = start(CaptureActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
		scanner.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

		// the same code on remote 4: the host names remote 2, which holds it, and confirm deletes it there
		scanInto(screen, list, 3, "A1B2C3");
		assertEquals(2, held(w1, "AddError"));
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) error.findViewById(R.id.error_title1)).getText().toString().startsWith(
				screen.getString(R.string.tanceqii_wc_study, "2")));
		error.findViewById(R.id.error_confirm).performClick();
		idle();
		assertEquals(0x00, ((byte[]) held(w1, "SensorStatus"))[0]);
		assertEquals(0, held(w1, "AddError"));
	}

	@Test
	public void zonesWriteTheWholeRecordLearnDetectorsAndKeepLocalNames() {
		ZoneActivity screen = open(ZoneActivity.class, w1);
		screen.findViewById(R.id.rb02).performClick();
		idle();
		screen.findViewById(R.id.ll_item_attribute).performClick();
		pick(3); // emergency, 011
		screen.findViewById(R.id.ll_item_waijing).performClick();
		idle();
		screen.findViewById(R.id.ll_item_zone_switch).performClick();
		idle();
		screen.findViewById(R.id.ll_item_yanshi_bufang).performClick();
		pick(30);
		screen.findViewById(R.id.ll_item_yanshi_baojing).performClick();
		pick(15);
		screen.findViewById(R.id.ll_item_mingjing).performClick();
		pick(5);
		// mode 011, status 1 (off), no delay flags, indoor siren 0, outdoor siren 1
		assertArrayEquals(new byte[] { 0x71, 15, 30, 5 }, (byte[]) held(w1, "Zone2Attr"));
		assertEquals(screen.getString(R.string.emergency), text(screen, R.id.tv_item_attribute));
		assertEquals(screen.getString(R.string.waijing_on), text(screen, R.id.tv_item_waijing));
		assertFalse(((CheckBox) screen.findViewById(R.id.cb_item_zone_switch)).isChecked());

		ListView sensors = (ListView) screen.findViewById(R.id.lv_sensor);
		row(sensors, 0).findViewById(R.id.cb_add1).performClick();
		idle();
		assertEquals(0x01, ((byte[]) held(w1, "SensorStatus"))[2]);
		row(sensors, 0).findViewById(R.id.cb_add1).performClick();
		idle();
		scanInto(screen, sensors, 4, "0C0D0E");
		assertEquals(0x10, ((byte[]) held(w1, "SensorStatus"))[2]);

		screen.findViewById(R.id.ll_item_new_name).performClick();
		answerDialog("Garage");
		screen.findViewById(R.id.ll_item_new_name).performClick();
		answerDialog("");
		assertEquals("Garage", text(screen, R.id.tv_item_new_name));
		row(sensors, 4).findViewById(R.id.tv_remoteName1).performClick();
		answerDialog("Side door");
		assertEquals("Side door", ((TextView) row(sensors, 4).findViewById(R.id.tv_remoteName1)).getText().toString());
	}

	@Test
	public void outletsSwitchAndRename() {
		report(w1, "Outlet1", false, "Relay", false);
		SocketActivity screen = open(SocketActivity.class, w1);
		ListView list = (ListView) screen.findViewById(R.id.socket_lv);
		assertEquals(9, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.tb_onoff).performClick();
		row(list, 8).findViewById(R.id.tb_onoff).performClick();
		idle();
		assertEquals(true, held(w1, "Outlet1"));
		assertEquals(true, held(w1, "Relay"));
		row(list, 3).findViewById(R.id.iv_edit).performClick();
		answerDialog("Lamp");
		assertEquals("Lamp", ((TextView) row(list, 3).findViewById(R.id.tv_socketName)).getText().toString());
	}

	@Test
	public void alarmNumbersEditAndDelete() {
		PhoneActivity screen = open(PhoneActivity.class, w1);
		screen.findViewById(R.id.btn_modify2).performClick();
		((EditText) screen.findViewById(R.id.et_phone2)).setText("0123*45");
		screen.findViewById(R.id.btn_confirm2).performClick();
		idle();
		byte[] number = new byte[17];
		System.arraycopy(new byte[] { 7, 0x01, 0x23, (byte) 0xA4, 0x50 }, 0, number, 0, 5);
		assertArrayEquals(number, (byte[]) held(w1, "AlarmNum2"));
		assertEquals("0123*45", text(screen, R.id.tv_phone2));
		// an empty number is not sent
		screen.findViewById(R.id.btn_modify2).performClick();
		((EditText) screen.findViewById(R.id.et_phone2)).setText("");
		screen.findViewById(R.id.btn_confirm2).performClick();
		idle();
		assertArrayEquals(number, (byte[]) held(w1, "AlarmNum2"));
		screen.findViewById(R.id.btn_delete2).performClick();
		idle();
		assertArrayEquals(new byte[17], (byte[]) held(w1, "AlarmNum2"));
		assertEquals("", text(screen, R.id.tv_phone2));
		// a 40-digit number stops at the 31 the slot holds
		screen.findViewById(R.id.btn_modify2).performClick();
		((EditText) screen.findViewById(R.id.et_phone2)).setText("1234567890123456789012345678901234567890");
		screen.findViewById(R.id.btn_confirm2).performClick();
		idle();
		assertEquals("1234567890123456789012345678901", text(screen, R.id.tv_phone2));
	}

	@Test
	public void settingsRenamePasswordKeySoundToneVolumesClockAndVersion() {
		report(w1, "KeySound", false, "RingTimes", 3, "AlarmTone", 0, "Version", new byte[] { 0x0c });
		SettingsActivity screen = open(SettingsActivity.class, w1);
		screen.findViewById(R.id.rl_device_name).performClick();
		answerDialog(" ");
		assertEquals(screen.getString(R.string.device_name_modify_failed), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.rl_device_name).performClick();
		answerDialog("Hall");
		assertEquals("Hall", w1.getRemark());
		assertEquals("Hall", text(screen, R.id.tv_deviceName));

		screen.findViewById(R.id.rl_device_pwd).performClick();
		answerDialog("12345");
		assertEquals(screen.getString(R.string.pwd_nums), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.rl_device_pwd).performClick();
		answerDialog("654321");
		assertArrayEquals(new byte[] { 0x65, 0x43, 0x21 }, (byte[]) held(w1, "Password"));
		assertEquals("654321", new AppPreferences(screen).getDevicePassword(w1.getDid()));
		screen.findViewById(R.id.tb_sound_onoff).performClick();
		idle();
		assertEquals(true, held(w1, "KeySound"));

		// W1 has no W10 page: next goes to tones, volumes and clock
		screen.findViewById(R.id.ib_right).performClick();
		idle();
		screen.getFragmentManager().executePendingTransactions();
		report(w1, "RTC", new byte[] { 0x24, 0x03, 0x15, 0x09, 0x30, 0x00 });
		assertEquals("V1.2", text(screen, R.id.tv_hostVersion));
		assertEquals("2024-03-15\n09:30:00", text(screen, R.id.tv_hostTime));
		assertEquals(0, held(w1, "RingTimes"));
		screen.findViewById(R.id.rl_alarmTone).performClick();
		ListView tones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
		shadowOf(tones).performItemClick(2);
		SeekBar volume = (SeekBar) screen.findViewById(R.id.seekbar_alarmVolume);
		volume.setProgress(7);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		screen.findViewById(R.id.btn_reset).performClick();
		idle();
		assertEquals(2, held(w1, "AlarmTone"));
		assertEquals(7, held(w1, "AlarmVol"));
		assertEquals(screen.getString(R.string.satan_told1), text(screen, R.id.tv_alarmTone));
		String now = new java.text.SimpleDateFormat("yyMMddHH").format(new java.util.Date());
		assertTrue(com.f.net.HexUtil.bytesToHex((byte[]) held(w1, "RTC")).replace(" ", "").startsWith(now));
	}

	@Test
	public void w10PageSwitchesLanguageTriggerAndPushSettings() {
		GizWifiDevice w10 = Cloud.boundDevice("W10");
		report(w10, "ReadytoArm", false, "Language", 0, "TrigAlarm", 0, "PushSwitch", new byte[] { 0, 0 });
		SettingsActivity screen = open(SettingsActivity.class, w10);
		screen.findViewById(R.id.ib_right).performClick();
		idle();
		screen.getFragmentManager().executePendingTransactions();
		screen.findViewById(R.id.tb_ready_arm).performClick();
		screen.findViewById(R.id.tb_tamper).performClick();
		screen.findViewById(R.id.ib_trigAlarm).performClick();
		idle();
		assertEquals(true, held(w10, "ReadytoArm"));
		assertEquals(true, held(w10, "TamperAlarm"));
		assertEquals(10, held(w10, "TrigAlarm"));
		// Chinese can't be changed here
		assertEquals(screen.getString(R.string.chinese), text(screen, R.id.tv_langrage));
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.rl_language).performClick();
		assertEquals(before, ShadowDialog.getLatestDialog());
		report(w10, "Language", 1);
		screen.findViewById(R.id.rl_language).performClick();
		pick(1);
		assertEquals(2, held(w10, "Language"));
		assertEquals(screen.getString(R.string.german), text(screen, R.id.tv_langrage));

		screen.findViewById(R.id.rl_push).performClick();
		assertEquals(PushSetActivity.class.getName(), next(screen).getComponent().getClassName());
		PushSetActivity push = open(PushSetActivity.class, w10);
		ListView list = (ListView) push.findViewById(R.id.lv_push);
		assertEquals(10, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.tb_push).performClick();
		row(list, 8).findViewById(R.id.tb_push).performClick();
		idle();
		// alarm is bit 0 of the first byte, system on bit 0 of the second
		assertArrayEquals(new byte[] { 0x01, 0x01 }, (byte[]) held(w10, "PushSwitch"));
	}

	@Test
	public void timedArmDisarmAddEditToggleDelete() {
		GizWifiDevice w10 = Cloud.boundDevice("W10");
		report(w10, "AutoArm1", new byte[6], "AutoArm2", new byte[6], "AutoArm3", new byte[6], "AutoArm4", new byte[6]);
		TimingBuCheFangActivity list = open(TimingBuCheFangActivity.class, w10);
		list.findViewById(R.id.timing_bcf_bt).performClick();
		Intent add = next(list);
		assertEquals("AutoArm1", add.getStringExtra("jsonkey"));
		SetTimingBuCheFangActivity set = start(SetTimingBuCheFangActivity.class, add);
		setTime(set, 21, 30);
		// no day chosen: nothing is written
		set.findViewById(R.id.confirm).performClick();
		assertEquals(set.getString(R.string.please_setweek), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thi, R.id.cb_fri }) {
			set.findViewById(id).performClick();
		}
		set.findViewById(R.id.rb_timing_disarm).performClick();
		set.findViewById(R.id.confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 1, 1, 0x21, 0x30, 0x1F, 1 }, (byte[]) held(w10, "AutoArm1"));
		assertTrue(set.isFinishing());

		list = open(TimingBuCheFangActivity.class, w10);
		ListView items = (ListView) list.findViewById(R.id.timing_bcf_lv);
		assertEquals(1, items.getAdapter().getCount());
		View item = row(items, 0);
		assertEquals("21:30", ((TextView) item.findViewById(R.id.item_time)).getText().toString());
		assertEquals(list.getString(R.string.chefang), ((TextView) item.findViewById(R.id.item_status)).getText().toString());
		item.findViewById(R.id.timing_tbTimingFlag).performClick();
		idle();
		assertEquals(0, ((byte[]) held(w10, "AutoArm1"))[1]);

		shadowOf(items).performItemClick(0);
		set = start(SetTimingBuCheFangActivity.class, next(list));
		assertTrue(((CheckBox) set.findViewById(R.id.cb_fri)).isChecked());
		set.findViewById(R.id.cb_sun).performClick();
		set.findViewById(R.id.rb_timing_stay).performClick();
		set.findViewById(R.id.confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 1, 1, 0x21, 0x30, 0x5F, 2 }, (byte[]) held(w10, "AutoArm1"));

		longClick(items, 0);
		assertArrayEquals(new byte[6], (byte[]) held(w10, "AutoArm1"));
	}

	@Test
	public void timedOutletsAddEditToggleDelete() {
		report(w1, "AutoSwitch1", new byte[7], "AutoSwitch2", new byte[7], "AutoSwitch3", new byte[7], "AutoSwitch4",
				new byte[7]);
		TimingSocketActivity list = open(TimingSocketActivity.class, w1);
		list.findViewById(R.id.timing_socket_bt).performClick();
		Intent add = next(list);
		assertEquals("AutoSwitch1", add.getStringExtra("autoset"));
		SetTimingActivity set = start(SetTimingActivity.class, add);
		setTime(set, 7, 5);
		((NumberPicker) set.findViewById(R.id.numberPicker)).setValue(3);
		set.findViewById(R.id.cb_sun).performClick();
		set.findViewById(R.id.timing_onoff).performClick();
		set.findViewById(R.id.confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 1, 1, 0x07, 0x05, 0x40, 1, 3 }, (byte[]) held(w1, "AutoSwitch1"));

		list = open(TimingSocketActivity.class, w1);
		ListView items = (ListView) list.findViewById(R.id.timingw2_list);
		View item = row(items, 0);
		assertEquals(list.getString(R.string.socket_num, "3") + list.getString(R.string.on),
				((TextView) item.findViewById(R.id.item_status)).getText().toString());
		item.findViewById(R.id.timing_tbTimingFlag).performClick();
		idle();
		assertEquals(0, ((byte[]) held(w1, "AutoSwitch1"))[1]);

		shadowOf(items).performItemClick(0);
		set = start(SetTimingActivity.class, next(list));
		assertEquals(3, ((NumberPicker) set.findViewById(R.id.numberPicker)).getValue());
		((NumberPicker) set.findViewById(R.id.numberPicker)).setValue(8);
		set.findViewById(R.id.timing_onoff).performClick();
		set.findViewById(R.id.confirm).performClick();
		idle();
		assertArrayEquals(new byte[] { 1, 1, 0x07, 0x05, 0x40, 0, 8 }, (byte[]) held(w1, "AutoSwitch1"));

		longClick(items, 0);
		assertArrayEquals(new byte[7], (byte[]) held(w1, "AutoSwitch1"));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A list row as the screen's adapter makes it, with its listeners. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static void setTime(Activity screen, int hour, int minute) {
		TimePicker picker = (TimePicker) screen.findViewById(R.id.timePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	/** Turns the latest picker dialog's wheel to the index and presses OK. */
	private static void pick(int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.np_values)).setValue(index);
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/** Long-presses a row and confirms the delete. */
	private static void longClick(ListView list, int position) {
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		listener.onItemLongClick(list, row(list, position), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/**
	 * Taps the row's QR button and lets the scanner read a QR code holding the text from a camera
	 * frame; its result goes back to the screen.
	 */
	private static void scanInto(Activity screen, ListView list, int position, String code) {
		row(list, position).findViewById(R.id.cb_qr1).performClick();
		try {
			Cloud.scan(screen, code);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
