package com.selbenix.moudle.g18;

import static com.selbenix.testing.Cloud.field;
import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateWheelView;
import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.bean.ArmDisarm;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.bean.CallMess;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.kr8218.AreaActivity;
import com.selbenix.moudle.g18.kr8218.AreaMessActivity;
import com.selbenix.moudle.g18.kr8218.AreaNetNumActivity;
import com.selbenix.moudle.g18.kr8218.ArmDisarmActivity;
import com.selbenix.moudle.g18.kr8218.ArmDisarmItemActivity;
import com.selbenix.moudle.g18.kr8218.CallMessActivity;
import com.selbenix.moudle.g18.kr8218.CallNumActivity;
import com.selbenix.moudle.g18.kr8218.LoginActivity;
import com.selbenix.moudle.g18.kr8218.NetCenterNumActivity;
import com.selbenix.moudle.g18.kr8218.OperaActivity;
import com.selbenix.moudle.g18.kr8218.RegistActivity;
import com.selbenix.moudle.g18.kr8218.SetActivity;
import com.selbenix.moudle.g18.kr8218.TabMainActivity;

/**
 * The G18 SMS host, entered as the device list's G18 entry enters it (its LoginActivity): what each
 * job texts to the host and what it keeps in the local store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class G18Test {

	private static final String HOST = "13800000001";

	/** The store keeps its database in static fields, which outlive a test's application. */
	@After
	public void closeStore() {
		SQLiteDatabase db = ReflectionHelpers.getStaticField(AreaStore.class, "db");
		if (db != null) {
			db.close();
		}
		ReflectionHelpers.setStaticField(AreaStore.class, "db", null);
		ReflectionHelpers.setStaticField(AreaStore.class, "helper", null);
	}

	private AreaStore store() {
		return AreaStore.getInstance(RuntimeEnvironment.getApplication());
	}

	private static LoginActivity entry() {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
	}

	/** The screen the last click started, brought up with the Intent it was given. */
	private static <T extends Activity> T started(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen, next(screen)).setup().get();
		idle();
		return activity;
	}

	/** The Intent the last click started the screen with. */
	private static Intent next(Class<? extends Activity> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void type(View parent, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) parent.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	private static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Turns the latest picker's wheels to the given items and confirms. */
	private static void pick(Object... wheelsAndItems) {
		View picker = dialog();
		for (int i = 0; i < wheelsAndItems.length; i += 2) {
			((DateWheelView) picker.findViewById((Integer) wheelsAndItems[i])).setCurrentChooseItem((Integer) wheelsAndItems[i + 1]);
		}
		click(picker, R.id.btnok);
	}

	/** The last SMS, which must have gone to the host. */
	private static String sms(String host) {
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(host, sent.getDestinationAddress());
		return sent.getText();
	}

	private static void register(String name, String host, String password, String repeat) {
		click(entry().getWindow().getDecorView(), R.id.login_ok);
		RegistActivity regist = started(RegistActivity.class);
		type(regist.getWindow().getDecorView(), R.id.regist_username, name, R.id.regist_hostnum, host,
				R.id.regist_password, password, R.id.regist_repeat, repeat);
		click(regist.getWindow().getDecorView(), R.id.regist_ok);
	}

	/** Registers the host "Home" (password 1234) and picks it: the tab host with its three pages. */
	private static TabMainActivity signIn() {
		register("Home", HOST, "1234", "1234");
		LoginActivity login = entry();
		((ListView) login.findViewById(R.id.login_list)).performItemClick(null, 0, 0);
		return started(TabMainActivity.class);
	}

	/** Page "a" operation, "b" settings, "c" other. */
	private static View page(TabMainActivity tab, String id) {
		return ((LocalActivityManager) field(tab, "activityManager")).getActivity(id).getWindow().getDecorView();
	}

	/** Clicks a row of the settings page, as the expandable list does. */
	private static void setting(TabMainActivity tab, int group, int child) {
		ExpandableListView list = page(tab, "b").findViewById(R.id.expendlist);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		idle();
	}

	private static View row(Activity screen, int listId, int position) {
		ListView list = screen.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	private static void tapRow(Activity screen, int listId, int position) {
		((ListView) screen.findViewById(listId)).performItemClick(null, position, 0);
		idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** How many receivers the operation and settings pages have registered. */
	private static int pageReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			String name = registered.getBroadcastReceiver().getClass().getName();
			if (name.startsWith(OperaActivity.class.getName() + "$") || name.startsWith(SetActivity.class.getName() + "$")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void hostProfilesRegisterPickDeleteAndBack() {
		LoginActivity login = entry();
		ListView list = login.findViewById(R.id.login_list);
		assertEquals(0, list.getAdapter().getCount());
		register("Home", HOST, "123", "123");
		assertEquals(login.getString(R.string.pwd_must_be_4), ShadowToast.getTextOfLatestToast());
		register("Home", HOST, "1234", "1235");
		assertEquals(login.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
		assertNull(AreaStore.getInstance(login).getBaseSet("Home"));
		register("Home", HOST, "1234", "1234");
		register("Office", "13800000002", "5678", "5678");
		register("Home", "13800000003", "4321", "4321");
		assertEquals(login.getString(R.string.user_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
		BaseSet home = AreaStore.getInstance(login).getBaseSet("Home");
		assertEquals(HOST + " 1234 0000", home.getHostnum() + " " + home.getHostpass() + " " + home.getCID());

		list.performItemClick(null, 1, 0);
		started(TabMainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("Office 5678 13800000002", login.getSharedPreferences("user_message", 0).getString("name", "") + " "
				+ login.getSharedPreferences("user_message", 0).getString("password", "") + " "
				+ login.getSharedPreferences("user_message", 0).getString("hostnum", ""));

		login = entry();
		list = login.findViewById(R.id.login_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(AreaStore.getInstance(login).getBaseSet("Home"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Office", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("username"));

		// back: to the app's account login, or with a saved cloud login to the main screen
		login.onBackPressed();
		next(com.selbenix.account.LoginActivity.class);
		AppPreferences cloudLogin = new AppPreferences(login);
		cloudLogin.setLoginType(0);
		cloudLogin.setUsername("tester@example.com");
		cloudLogin.setPassword("secret1");
		entry().onBackPressed();
		assertTrue(next(com.selbenix.activity.MainActivity.class).getBooleanExtra("NeedLogin", false));
	}
	@Test
	public void armDisarmStayAndSocket() {
		TabMainActivity tab = signIn();
		assertEquals(1, store().getBaseSets().size());
		View opera = page(tab, "a");
		click(opera, R.id.arm);
		assertEquals("12341#", sms(HOST));
		click(opera, R.id.disarm);
		assertEquals("12340#", sms(HOST));
		click(opera, R.id.stay);
		assertEquals("12342#", sms(HOST));
		assertEquals(tab.getString(R.string.sending), ShadowToast.getTextOfLatestToast());
		setting(tab, 3, 0);
		assertEquals("12343#", sms(HOST));
		setting(tab, 3, 1);
		assertEquals("12344#", sms(HOST));

		// back finishes the tab; its destroy reaches the pages, which unregister their receivers
		assertTrue(pageReceivers() > 0);
		tab.onBackPressed();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tab);
		assertEquals("page receivers left after the tab is destroyed", 0, pageReceivers());
	}
	@Test
	public void callNumbersAndMessagesSetDeleteQuery() {
		TabMainActivity tab = signIn();
		click(page(tab, "a"), R.id.tv_alarmNum);
		Activity numbers = started(CallNumActivity.class);
		assertEquals(9, ((ListView) numbers.findViewById(R.id.callnumlist)).getAdapter().getCount());
		click(row(numbers, R.id.callnumlist, 1), R.id.callnumsure);
		type(dialog(), R.id.callnum_edit, "13911112222");
		click(dialog(), R.id.callnum_sure);
		assertEquals("12343213911112222#", sms(HOST));
		assertEquals("13911112222", store().getCallNumList("Home").get(1).getTelnum());
		assertEquals("13911112222", text(row(numbers, R.id.callnumlist, 1), R.id.callnum));
		click(row(numbers, R.id.callnumlist, 8), R.id.callnumsearch);
		assertEquals("12343009#", sms(HOST));
		click(row(numbers, R.id.callnumlist, 1), R.id.callnumdelete);
		assertEquals("123432#", sms(HOST));
		assertEquals("", store().getCallNumList("Home").get(1).getTelnum());

		click(page(tab, "a"), R.id.tv_alarmSms);
		Activity messages = started(CallMessActivity.class);
		assertEquals(6, ((ListView) messages.findViewById(R.id.callmesslist)).getAdapter().getCount());
		tapRow(messages, R.id.callmesslist, 5);
		type(dialog(), R.id.callmess_edit, "Alarm at home");
		click(dialog(), R.id.callmess_sure);
		assertEquals("123446Alarm at home#", sms(HOST));
		CallMess sixth = new CallMess();
		sixth.setUsername("Home");
		sixth.setNum(5);
		assertEquals("Alarm at home", store().getCallMess(sixth).getMess());
		click(row(messages, R.id.callmesslist, 5), R.id.callmess_search);
		assertEquals("12344006#", sms(HOST));
		click(row(messages, R.id.callmesslist, 5), R.id.callmess_del);
		assertEquals("123446#", sms(HOST));
		assertEquals("", store().getCallMess(sixth).getMess());
	}
	@Test
	public void passwordNetCentresCidClockAndDelays() {
		TabMainActivity tab = signIn();
		setting(tab, 0, 0);
		type(dialog(), R.id.password_edit, "5678");
		click(dialog(), R.id.password_sure);
		assertEquals("1234505678#", sms(HOST));
		assertEquals("5678", store().getBaseSet("Home").getHostpass());
		// the pages send with the new password from now on
		click(page(tab, "a"), R.id.arm);
		assertEquals("56781#", sms(HOST));
		assertEquals("5678", text(page(tab, "c"), R.id.other_password));

		setting(tab, 0, 1);
		Activity centres = started(NetCenterNumActivity.class);
		View screen = centres.getWindow().getDecorView();
		type(screen, R.id.netcenter1_edit, "057100001", R.id.netcenter2_edit, "057100002");
		click(screen, R.id.netcenter1_set);
		assertEquals("567847057100001#", sms(HOST));
		click(screen, R.id.netcenter2_set);
		assertEquals("567848057100002#", sms(HOST));
		click(screen, R.id.netcenter1_delete);
		assertEquals("567847#", sms(HOST));
		click(screen, R.id.netcenter2_search);
		assertEquals("56784008#", sms(HOST));
		assertEquals("", store().findNetCenterNums("Home").get(0).getTelephone());
		assertEquals("057100002", store().findNetCenterNums("Home").get(1).getTelephone());
		setting(tab, 0, 1);
		assertEquals("057100002", text(started(NetCenterNumActivity.class).getWindow().getDecorView(), R.id.netcenter2_edit));

		setting(tab, 0, 2);
		assertEquals("0000", text(dialog(), R.id.cid_edit));
		type(dialog(), R.id.cid_edit, "8899");
		click(dialog(), R.id.cid_sure);
		assertEquals("5678928899#", sms(HOST));
		assertEquals("8899", store().getBaseSet("Home").getCID());

		setting(tab, 1, 0);
		click(dialog(), R.id.systime_search);
		assertEquals("567856#", sms(HOST));
		click(dialog(), R.id.systime_sure);
		assertTrue(sms(HOST).matches("567856[0-9]{14}#"));

		setting(tab, 1, 1);
		View delay = dialog();
		assertEquals("00", text(delay, R.id.delayarmtime_time));
		click(delay, R.id.delayarmtime_time);
		pick(R.id.number, 30);
		click(delay, R.id.delayarm_sure);
		assertEquals("56785130#", sms(HOST));
		setting(tab, 1, 2);
		delay = dialog();
		click(delay, R.id.delaycalltime_edit);
		pick(R.id.number, 5);
		click(delay, R.id.delaycalltime_sure);
		assertEquals("56785205#", sms(HOST));
		BaseSet home = store().getBaseSet("Home");
		assertEquals("30 05", home.getDelayarm() + " " + home.getDelaycall());
	}
	private Area zone(int number) {
		Area area = new Area();
		area.setUsername("Home");
		area.setNumber(number);
		return store().getArea(area);
	}

	@Test
	public void timedArmZoneTypeSoundMessageAndCode() {
		TabMainActivity tab = signIn();
		setting(tab, 1, 3);
		Activity groups = started(ArmDisarmActivity.class);
		assertEquals(4, ((ListView) groups.findViewById(R.id.armdisarmlist)).getAdapter().getCount());
		click(row(groups, R.id.armdisarmlist, 0), R.id.armdisarm_set);
		View times = started(ArmDisarmItemActivity.class).getWindow().getDecorView();
		click(times, R.id.arm_time);
		pick(R.id.hour, 8, R.id.minute, 30);
		click(times, R.id.disarm_time);
		pick(R.id.hour, 17, R.id.minute, 0);
		for (int day : new int[] { R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6 }) {
			((CheckBox) times.findViewById(day)).setChecked(false);
		}
		click(times, R.id.armdisarm_ok);
		assertEquals("123457010830170017#", sms(HOST));
		ArmDisarm first = store().findByUsername("Home").get(0);
		assertEquals("08:30 17:00 1 0 1", first.getOpentime() + " " + first.getClosetime() + " " + first.getMonday() + " "
				+ first.getTuesday() + " " + first.getSunday());
		assertEquals("08:30", text(row(groups, R.id.armdisarmlist, 0), R.id.armdisarm_open));
		click(row(groups, R.id.armdisarmlist, 2), R.id.armdisarm_search);
		assertEquals("12345703#", sms(HOST));
		click(row(groups, R.id.armdisarmlist, 0), R.id.armdisarm_delete);
		assertEquals("12345701240024001#", sms(HOST));
		first = store().findByUsername("Home").get(0);
		assertEquals(" 0", first.getOpentime() + " " + first.getMonday());

		setting(tab, 2, 0);
		Activity zones = started(AreaActivity.class);
		assertEquals(99, ((ListView) zones.findViewById(R.id.arealist)).getAdapter().getCount());
		tapRow(zones, R.id.arealist, 6);
		View set = dialog();
		assertEquals(tab.getString(R.string.ordinary) + " zone", text(set, R.id.areaset_type));
		assertEquals(View.GONE, set.findViewById(R.id.areaset_nonc).getVisibility());
		click(set, R.id.areaset_search);
		assertEquals("12346007#", sms(HOST));
		click(set, R.id.areaset_type);
		pick(R.id.otherone, 1);
		((CheckBox) set.findViewById(R.id.areaset_issound)).setChecked(false);
		click(set, R.id.areaset_set);
		assertEquals("1234600720#", sms(HOST));
		assertEquals("2 0", zone(6).getType() + " " + zone(6).getIsSound());
		View seventh = row(zones, R.id.arealist, 6);
		assertEquals(tab.getString(R.string.left_behind) + " zone Sound off", text(seventh, R.id.areatype) + " " + text(seventh, R.id.areaissound));

		setting(tab, 2, 1);
		Activity messages = started(AreaMessActivity.class);
		tapRow(messages, R.id.areamesslist, 11);
		assertEquals("12 zone alarm", text(dialog(), R.id.areamess_edit));
		type(dialog(), R.id.areamess_edit, "Back door");
		click(dialog(), R.id.areamess_sure);
		assertEquals("12348012Back door#", sms(HOST));
		assertEquals("Back door", zone(11).getMess());
		assertEquals("Back door", text(row(messages, R.id.areamesslist, 11), R.id.areamesscontent));
		tapRow(messages, R.id.areamesslist, 11);
		click(dialog(), R.id.areamess_search);
		assertEquals("12348112#", sms(HOST));

		setting(tab, 2, 2);
		Activity codes = started(AreaNetNumActivity.class);
		assertEquals("Burglary", text(row(codes, R.id.areanetnumlist, 0), R.id.areanetnum));
		tapRow(codes, R.id.areanetnumlist, 0);
		View code = dialog();
		click(code, R.id.areanetnum_code);
		pick(R.id.otherone, 1);
		click(code, R.id.areanetnum_sure);
		assertEquals("12346401110#", sms(HOST));
		assertEquals("110", zone(0).getCode());
		assertEquals("Fire", text(row(codes, R.id.areanetnumlist, 0), R.id.areanetnum));
	}

	@Test
	public void zonesFirstSeededByTheMessageScreenGetTheListScreensTypesByRange() {
		TabMainActivity tab = signIn();
		setting(tab, 2, 1);
		started(AreaMessActivity.class);
		setting(tab, 2, 0);
		Activity zones = started(AreaActivity.class);
		View sixtieth = row(zones, R.id.arealist, 59);
		assertEquals("60 " + tab.getString(R.string.left_behind) + " zone", text(sixtieth, R.id.areanum) + " " + text(sixtieth, R.id.areatype));
		assertEquals(tab.getString(R.string.doorbell) + " zone", text(row(zones, R.id.arealist, 90), R.id.areatype));
		assertEquals(tab.getString(R.string.emergency) + " zone", text(row(zones, R.id.arealist, 98), R.id.areatype));
	}

	@Test
	public void zoneDialogsShowWhatIsStoredMedicalCodeAndNoNcOfZones51And52() {
		TabMainActivity tab = signIn();
		setting(tab, 2, 2);
		Activity codes = started(AreaNetNumActivity.class);
		Area medical = zone(2);
		medical.setCode("100");
		store().updateAreaCode(medical);
		// opened and confirmed unchanged, the zone keeps its code
		tapRow(codes, R.id.areanetnumlist, 2);
		assertEquals("Medical", text(dialog(), R.id.areanetnum_code));
		click(dialog(), R.id.areanetnum_sure);
		assertEquals("12346403100#", sms(HOST));
		assertEquals("100", zone(2).getCode());

		setting(tab, 2, 0);
		Activity zones = started(AreaActivity.class);
		tapRow(zones, R.id.arealist, 50);
		View set = dialog();
		assertEquals(View.VISIBLE, set.findViewById(R.id.areaset_nonc).getVisibility());
		click(set, R.id.areaset_nc);
		click(set, R.id.areaset_set);
		assertEquals("1234605111#", sms(HOST));
		assertEquals("NC", zone(50).getNonc());
		assertEquals("NC", text(row(zones, R.id.arealist, 50), R.id.areanonc));
	}

	@Test
	public void otherShowsUserHostAndPasswordChangesHostNumberUserAndWifi() {
		TabMainActivity tab = signIn();
		View other = page(tab, "c");
		assertEquals("Home " + HOST + " 1234", text(other, R.id.other_username) + " " + text(other, R.id.other_hostnum) + " "
				+ text(other, R.id.other_password));
		click(other, R.id.other_changehostnum);
		Dialog change = ShadowDialog.getLatestDialog();
		assertEquals(HOST, text(dialog(), R.id.hostnum_edit));
		type(dialog(), R.id.hostnum_edit, "");
		click(dialog(), R.id.hostnum_sure);
		assertEquals(tab.getString(R.string.warn_null), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isShowing());
		type(dialog(), R.id.hostnum_edit, "13900000002");
		click(dialog(), R.id.hostnum_sure);
		assertEquals("13900000002", store().getBaseSet("Home").getHostnum());
		assertEquals("13900000002", text(other, R.id.other_hostnum));
		click(page(tab, "a"), R.id.arm);
		assertEquals("12341#", sms("13900000002"));

		click(other, R.id.other_changeuser);
		assertTrue(tab.isFinishing());
		LoginActivity login = started(LoginActivity.class);
		((ListView) login.findViewById(R.id.login_list)).performItemClick(null, 0, 0);
		tab = started(TabMainActivity.class);
		click(page(tab, "c"), R.id.other_changeWifi);
		assertTrue(tab.isFinishing());
		next(com.selbenix.account.LoginActivity.class);
	}
}
