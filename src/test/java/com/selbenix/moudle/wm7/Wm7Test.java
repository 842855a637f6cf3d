package com.selbenix.moudle.wm7;

import static com.selbenix.testing.Cloud.answerDialog;
import static com.selbenix.testing.Cloud.field;
import static com.selbenix.testing.Cloud.follow;
import static com.selbenix.testing.Cloud.held;
import static com.selbenix.testing.Cloud.idle;
import static com.selbenix.testing.Cloud.pick;
import static com.selbenix.testing.Cloud.report;
import static com.selbenix.testing.Cloud.row;
import static com.selbenix.testing.Cloud.scan;
import static com.selbenix.testing.Touch.click;
import static com.selbenix.testing.Touch.open;
import static com.selbenix.testing.Touch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm7.activity.DoorBellActivity;
import com.selbenix.moudle.wm7.activity.MainControlActivity_wm7;
import com.selbenix.moudle.wm7.activity.RemoteActivity;
import com.selbenix.moudle.wm7.activity.ReportActivity;
import com.selbenix.moudle.wm7.activity.ReportDetailActivity;
import com.selbenix.moudle.wm7.activity.SettingsActivity;
import com.selbenix.moudle.wm7.entity.ReportEntity;
import com.selbenix.testing.Cloud;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

/** The WM7 doorbell host's screens, from the control screen the device list opens. */
@RunWith(RobolectricTestRunner.class)
public class Wm7Test {

	private GizWifiDevice device;

	@Before
	public void bindDevice() {
		ShadowChoreographer.setPaused(true);
		// the phone's wall clock, as the app reads it through System and Date alike
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		device = Cloud.boundDevice("WM7");
		report(device, "Password", new byte[] { 0x12, 0x34 }, "Mode", 1, "MusicIdx", 0, "ColorIdx", 0, "Volume", 4,
				"Language", 0, "ModePush", true, "SensorsAttr", new byte[16], "RemotesAttr", new byte[4]);
	}

	@Test
	public void controlModeTuneColourVolumeMuteAndPassword() {
		MainControlActivity_wm7 screen = open(MainControlActivity_wm7.class, device);
		assertEquals(screen.getString(R.string.mode_doorbell), text(screen, R.id.tvTitle_name));
		assertEquals("Tune 1", text(screen, R.id.tv_music));
		assertEquals(3, ((ImageView) screen.findViewById(R.id.iv_wifi)).getDrawable().getLevel());

		// the tune wraps both ways
		click(screen.findViewById(R.id.ib_left));
		assertEquals(31, held(device, "MusicIdx"));
		assertEquals("Tune 32", text(screen, R.id.tv_music));
		click(screen.findViewById(R.id.ib_right));
		assertEquals(0, held(device, "MusicIdx"));
		click(screen.findViewById(R.id.rl_music));
		NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_values);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 5);
		idle();
		assertEquals(5, held(device, "MusicIdx"));
		assertEquals("Tune 6", text(screen, R.id.tv_music));

		click(screen.findViewById(R.id.cb_light));
		assertEquals(3, held(device, "Mode"));
		assertEquals("Red", text(screen, R.id.tv_music));
		click(screen.findViewById(R.id.ib_left));
		assertEquals(6, held(device, "ColorIdx"));
		assertEquals("Purple", text(screen, R.id.tv_music));
		assertEquals(6, ((ImageView) screen.findViewById(R.id.iv_mode)).getDrawable().getLevel());
		click(screen.findViewById(R.id.cb_welcome));
		assertEquals(0, held(device, "Mode"));
		assertEquals(View.GONE, screen.findViewById(R.id.ib_left).getVisibility());

		SeekBar volume = (SeekBar) screen.findViewById(R.id.seekbar_musicVolume);
		volume.setProgress(7);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		idle();
		assertEquals(7, held(device, "Volume"));
		CheckBox sound = (CheckBox) screen.findViewById(R.id.iv_mute);
		click(sound);
		assertEquals(0, held(device, "Volume"));
		assertFalse(sound.isChecked());
		click(sound);
		assertEquals(4, held(device, "Volume"));

		// another phone set a new password: a wrong entry is refused, the right one kept
		report(device, "Password", new byte[] { 0x56, 0x78 });
		answerDialog("1111");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answerDialog("5678");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("5678", new AppPreferences(screen).getDevicePassword(device.getDid()));

		click(screen.findViewById(R.id.ll_report));
		assertEquals(ReportActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsRenamePasswordLanguageModePushAndClock() {
		report(device, "Realtime", new byte[] { 24, 1, 1, 12, 0, 0 });
		MainControlActivity_wm7 home = open(MainControlActivity_wm7.class, device);
		click(home.findViewById(R.id.iv_settings));
		SettingsActivity screen = follow(home, SettingsActivity.class);
		assertEquals("V1.2", text(screen, R.id.tv_hostVersion));
		assertEquals("1234", text(screen, R.id.tv_pwd));
		assertTrue(((ToggleButton) screen.findViewById(R.id.tb_mode_change)).isChecked());
		// on the LAN a clock more than a minute off is set from the phone
		idle();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertTrue(text(screen, R.id.tv_hostTime), text(screen, R.id.tv_hostTime).startsWith(today));
		assertEquals((byte) (Integer.parseInt(today.substring(2, 4))), ((byte[]) held(device, "Realtime"))[0]);

		click(screen.findViewById(R.id.rl_device_name));
		answerDialog("Front door");
		assertEquals("Front door", device.getRemark());
		assertEquals("Front door", text(screen, R.id.tv_deviceName));
		click(screen.findViewById(R.id.rl_device_name));
		answerDialog(" ");
		assertEquals("Front door", device.getRemark());

		click(screen.findViewById(R.id.rl_device_pwd));
		answerDialog("12");
		assertEquals(screen.getString(R.string.pwd_nums), ShadowToast.getTextOfLatestToast());
		click(screen.findViewById(R.id.rl_device_pwd));
		answerDialog("4321");
		assertArrayEquals(new byte[] { 0x43, 0x21 }, (byte[]) held(device, "Password"));
		assertEquals("4321", text(screen, R.id.tv_pwd));
		assertEquals("4321", new AppPreferences(screen).getDevicePassword(device.getDid()));

		click(screen.findViewById(R.id.rl_language));
		ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
		languages.performItemClick(null, 1, 1);
		idle();
		assertEquals(1, held(device, "Language"));
		assertEquals("English", text(screen, R.id.tv_language));
		click(screen.findViewById(R.id.tb_mode_change));
		assertEquals(false, held(device, "ModePush"));
	}

	@Test
	public void doorbellSensorsAddByQrAttributesNamesAndDelete() throws Exception {
		DoorBellActivity screen = open(DoorBellActivity.class, device);
		click(row(screen, R.id.lv_remote, 1, R.id.cb_add1));
		assertArrayEquals(new byte[] { 6 }, (byte[]) held(device, "AddSensor"));
		assertEquals(View.VISIBLE, row(screen, R.id.lv_remote, 1, R.id.ll_music).getVisibility());
		assertTrue(((ToggleButton) row(screen, R.id.lv_remote, 1, R.id.tb_push)).isChecked());

		// its own tune: the switch, then the picker; the other slots go back as they were
		click(row(screen, R.id.lv_remote, 1, R.id.tb_switch));
		click(row(screen, R.id.lv_remote, 1, R.id.btn_music));
		pick(3);
		byte[] attrs = (byte[]) held(device, "SensorsAttr");
		assertEquals((byte) 0xF0, attrs[2]);
		assertEquals(3, attrs[3]);
		assertEquals(0, attrs[0]);
		assertEquals("Tune 4", ((TextView) row(screen, R.id.lv_remote, 1, R.id.btn_music)).getText().toString());

		click(row(screen, R.id.lv_remote, 1, R.id.tv_remoteName1));
		answerDialog("Garden gate");
		assertEquals("Garden gate",
				((TextView) row(screen, R.id.lv_remote, 1, R.id.tv_remoteName1)).getText().toString());

		// by QR code, through the scanner: a code that is not 6 hex digits is refused
		click(row(screen, R.id.lv_remote, 3, R.id.cb_qr1));
		scan(screen, "A1B2");
		assertEquals(screen.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
		click(row(screen, R.id.lv_remote, 3, R.id.cb_qr1));
		scan(screen, "A1B2C3");
		assertArrayEquals(new byte[] { 8, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3 }, (byte[]) held(device, "QCodeAdd"));
		assertEquals(View.GONE, row(screen, R.id.lv_remote, 3, R.id.tv_tips).getVisibility());

		click(row(screen, R.id.lv_remote, 1, R.id.cb_add1));
		assertArrayEquals(new byte[] { 6 }, (byte[]) held(device, "DelSensor"));
		assertEquals(View.VISIBLE, row(screen, R.id.lv_remote, 1, R.id.tv_tips).getVisibility());
	}

	@Test
	public void doorbellSensorsKeepTheirListWhenAReportIsShort() {
		DoorBellActivity screen = open(DoorBellActivity.class, device);
		click(row(screen, R.id.lv_remote, 1, R.id.cb_add1));
		// a report with the sensors of two slots only: the eight rows stay as last reported
		report(device, "SensorsAttr", new byte[4]);
		assertEquals(View.VISIBLE, row(screen, R.id.lv_remote, 1, R.id.ll_music).getVisibility());
		assertEquals(View.VISIBLE, row(screen, R.id.lv_remote, 7, R.id.tv_tips).getVisibility());
	}

	@Test
	public void remotesAddByQrAttributesNamesAndDelete() throws Exception {
		RemoteActivity screen = open(RemoteActivity.class, device);
		click(row(screen, R.id.lv_remote, 0, R.id.cb_add1));
		assertArrayEquals(new byte[] { 1 }, (byte[]) held(device, "AddSensor"));
		click(row(screen, R.id.lv_remote, 0, R.id.tb_control));
		assertArrayEquals(new byte[] { (byte) 0xA0, 0, 0, 0 }, (byte[]) held(device, "RemotesAttr"));
		click(row(screen, R.id.lv_remote, 0, R.id.tb_push));
		assertArrayEquals(new byte[] { (byte) 0x80, 0, 0, 0 }, (byte[]) held(device, "RemotesAttr"));
		assertFalse(((ToggleButton) row(screen, R.id.lv_remote, 0, R.id.tb_control)).isChecked());

		click(row(screen, R.id.lv_remote, 0, R.id.tv_remoteName1));
		answerDialog("Key fob");
		assertEquals("Key fob", new AppPreferences(screen).getWm7RemoteName(device.getMacAddress(), 1));

		click(row(screen, R.id.lv_remote, 2, R.id.cb_qr1));
		scan(screen, "0A0B0C");
		assertArrayEquals(new byte[] { 3, 10, 11, 12 }, (byte[]) held(device, "QCodeAdd"));
		assertEquals(View.VISIBLE, row(screen, R.id.lv_remote, 2, R.id.ll_push).getVisibility());

		click(row(screen, R.id.lv_remote, 0, R.id.cb_add1));
		assertArrayEquals(new byte[] { 1 }, (byte[]) held(device, "DelSensor"));
		assertEquals(View.INVISIBLE, row(screen, R.id.lv_remote, 0, R.id.ll_push).getVisibility());
	}

	@Test
	public void remotesKeepTheirListWhenAReportIsShort() {
		RemoteActivity screen = open(RemoteActivity.class, device);
		click(row(screen, R.id.lv_remote, 0, R.id.cb_add1));
		// a report with two remotes only: the four rows stay as last reported
		report(device, "RemotesAttr", new byte[2]);
		assertEquals(View.INVISIBLE, row(screen, R.id.lv_remote, 3, R.id.ll_push).getVisibility());
		click(row(screen, R.id.lv_remote, 0, R.id.tb_control));
		assertArrayEquals(new byte[] { (byte) 0xA0, 0, 0, 0 }, (byte[]) held(device, "RemotesAttr"));
	}

	/** The values the report chart draws, oldest first. */
	private static String chart(ReportActivity screen) {
		StringBuilder values = new StringBuilder();
		for (PointValue point : ((LineChartData) field(screen.findViewById(R.id.chart), "data")).getLines().get(0)
				.getValues()) {
			values.append((int) point.c());
		}
		return values.toString();
	}

	private static void choose(ReportActivity screen, int button) {
		screen.findViewById(button).setPressed(true);
		click(screen.findViewById(button));
	}

	@Test
	public void reportAsksPeriodAndSensorChartsTheRingsListsAndShares() {
		// sensor 2 (accessory 6) rings twice now and once three days ago, sensor 5 (9) two hours ago,
		// the times taken as the report's labels count days and hours back
		Calendar now = Calendar.getInstance();
		device.ring(6, now.getTimeInMillis());
		device.ring(6, now.getTimeInMillis());
		Calendar before = Calendar.getInstance();
		before.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 3);
		device.ring(6, before.getTimeInMillis());
		before = Calendar.getInstance();
		before.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) - 2);
		device.ring(9, before.getTimeInMillis());
		boolean today = before.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);

		MainControlActivity_wm7 home = open(MainControlActivity_wm7.class, device);
		click(home.findViewById(R.id.ll_report));
		ReportActivity screen = follow(home, ReportActivity.class);
		assertEquals(39, held(device, "GetReportReq"));
		assertEquals(today ? "0001003" : "0001012", chart(screen));
		choose(screen, R.id.rb_num5);
		assertEquals(35, held(device, "GetReportReq"));
		assertEquals(today ? "0000001" : "0000010", chart(screen));
		choose(screen, R.id.rb_24hours);
		assertEquals("000000000000000000000100", chart(screen));
		choose(screen, R.id.rb_num2);
		assertEquals(52, held(device, "GetReportReq"));
		assertEquals("000000000000000000000002", chart(screen));
		choose(screen, R.id.rb_1week);
		assertEquals("0001002", chart(screen));
		// an answer to another request (another phone's) leaves the chart as it is
		report(device, "GetReportReq", 25);
		assertEquals("0001002", chart(screen));

		click(screen.findViewById(R.id.iv_settings));
		ReportDetailActivity detail = follow(screen, ReportDetailActivity.class);
		assertEquals(3, detail.getIntent().getIntExtra("ChartType", 0));
		assertEquals(2, detail.getIntent().getIntExtra("SensorNum", 0));
		@SuppressWarnings("unchecked")
		List<ReportEntity> tree = (List<ReportEntity>) field(detail.findViewById(R.id.treeView), "branchData");
		assertEquals(7, tree.size());
		assertEquals(String.format(detail.getString(R.string.format_unit_times), 2), tree.get(0).getFormatValue());
		assertEquals(String.format(detail.getString(R.string.format_unit_times), 1), tree.get(3).getFormatValue());

		// the screen is captured; without WeChat on the phone the SDK refuses it and nothing opens
		click(detail.findViewById(R.id.tv_share));
		ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
		places.performItemClick(null, 0, 0);
		idle();
		assertEquals(1, detail.getExternalCacheDir().listFiles().length);
		assertTrue(detail.getExternalCacheDir().listFiles()[0].getName().endsWith(".png"));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
