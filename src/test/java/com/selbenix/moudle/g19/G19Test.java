package com.selbenix.moudle.g19;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.g19.MainPageActivity;
import com.selbenix.moudle.g19.g19.RegisterActivity;
import com.selbenix.moudle.g19.g19.SysPasswordActivity;
import com.selbenix.moudle.g19.g19.loginActivity;
import com.selbenix.moudle.g19.model.NetworkSettings;
import com.selbenix.moudle.g19.model.UserSettings;

/** The G19 SMS alarm host: every setting goes out as a text message and is kept in AppDatabase. */
@RunWith(RobolectricTestRunner.class)
public class G19Test {

	private AppDatabase db;

	@Before
	public void addHost() {
		db = new AppDatabase(Robolectric.setupActivity(Activity.class));
		db.insertUser(new UserSettings("home", "5550100", "123456"));	// the rows RegisterActivity writes
		db.insertNetworkConfig(new NetworkSettings("home", "0", "", "", "", "", "0", "1", "1"));
	}

	/** The screen the intent names, started with that intent. */
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static Activity next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** A screen of the host "home" opened with the Bundle its list passes under extraName. */
	private static Activity slot(Class<?> screen, String extraName, int position) throws Exception {
		Bundle bd = new Bundle();
		bd.putString("name", "home");
		bd.putString("hostnum", "5550100");
		bd.putString("password", "123456");
		bd.putInt("position", position);
		return start(new Intent().setClassName("com.selbenix.gplay.w2", screen.getName()).putExtra(extraName, bd));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private static void pick(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The screen that a tap on row position of the list listId opens. */
	private static Activity choose(Activity screen, int listId, int position) throws Exception {
		pick(screen, listId, position);
		return next(screen);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The SMS last sent (screens send from a worker thread), as "number: text"; null if none came. */
	private static String sms() throws InterruptedException {
		ShadowSmsManager shadow = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 100 && shadow.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(20);
		}
		idle();
		ShadowSmsManager.TextSmsParams sent = shadow.getLastSentTextMessageParams();
		shadow.clearLastSentTextMessageParams();
		return sent == null ? null : sent.getDestinationAddress() + ": " + sent.getText();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void hostProfilesAddPickDeleteAndBack() throws Exception {
		Activity list = start(new Intent(Robolectric.setupActivity(Activity.class), loginActivity.class));
		click(list, R.id.chooseuser);
		Activity register = next(list);
		assertEquals(RegisterActivity.class, register.getClass());
		type(register, R.id.username, "office");
		type(register, R.id.telephoneNum, "5550199");
		type(register, R.id.password, "65432");
		type(register, R.id.ensurepassword, "65432");
		click(register, R.id.registsure);
		assertEquals(register.getString(R.string.password_length_error), toast());
		type(register, R.id.password, "654321");
		type(register, R.id.ensurepassword, "654321");
		click(register, R.id.registsure);
		assertEquals(register.getString(R.string.regist_succ), toast());
		assertEquals("5550199", db.queryUser(new UserSettings("office")).getHostNum());
		assertEquals("0", db.queryNetworkConfig("office").getNetworkSwitch());

		list = next(register);
		pick(list, R.id.userloginlist, 1);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("office", opened.getBundleExtra("bd").getString("name"));
		assertEquals("654321", opened.getBundleExtra("bd").getString("password"));

		// deleting a host clears its rows in every table, the appliance timers too
		db.insertTiming(0, "office", "3", "08:30", "1", "0", "0", "0", "0", "0", "0", "1");
		db.insertDisarmTiming(0, "office", "22:00", "1", "1", "1", "1", "1", "1", "1", "1");
		list = start(new Intent(list, loginActivity.class));
		AdapterView<?> users = (AdapterView<?>) list.findViewById(R.id.userloginlist);
		users.getOnItemLongClickListener().onItemLongClick(users, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(db.queryUser(new UserSettings("office")));
		assertNull(db.queryTiming(0, "office"));
		assertNull(db.queryDisarmTiming(0, "office"));
		assertNull(db.queryNetworkConfig("office"));
		assertEquals(1, users.getAdapter().getCount());

		list.onBackPressed();
		assertEquals("com.selbenix.account.LoginActivity", shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		AppPreferences account = new AppPreferences(list);	// signed in to the cloud: back to the device list
		account.setUsername("user@example.com");
		account.setPassword("secret");
		account.setLoginType(0);
		list = start(new Intent(list, loginActivity.class));
		list.onBackPressed();
		Intent back = shadowOf(list).getNextStartedActivity();
		assertEquals("com.selbenix.activity.MainActivity", back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("NeedLogin", false));
	}

	/** The main panel of the host "home" as its profile list opens it, showing the given page. */
	private static Activity panel(int tab) throws Exception {
		Bundle bd = new Bundle();
		bd.putString("name", "home");
		Activity panel = start(new Intent(Robolectric.setupActivity(Activity.class), MainPageActivity.class).putExtra("bd", bd));
		click(panel, tab);
		return panel;
	}

	/** A view of row position in the list listId. */
	private static View row(Activity screen, int listId, int position, int id) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** Opens the dialog of the settings page's item position and clicks the given views in it. */
	private static Dialog dialog(Activity panel, int position, int... clicks) {
		pick(panel, R.id.specificList, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : clicks) {
			dialog.findViewById(id).performClick();
		}
		idle();
		return dialog;
	}

	@Test
	public void mainPanelArmsDisarmsListensSwitchesTheRelayAndMovesToANewHostNumber() throws Exception {
		Activity panel = panel(R.id.tv_title1);
		assertEquals(panel.getString(R.string.host_number) + "5550100", text(panel, R.id.hostnu_broad));
		click(panel, R.id.mainpagearm);
		assertEquals("5550100: 1234561", sms());
		click(panel, R.id.mainpagedisarm);
		assertEquals("5550100: 1234560", sms());
		click(panel, R.id.mainpagestay);
		assertEquals("5550100: 1234562", sms());
		String[] grid = { "3", "6", "", "4", "5" };	// listen, status, (delays), relay on, relay off
		for (int i = 0; i < grid.length; i++) {
			if (grid[i].length() > 0) {
				pick(panel, R.id.gridview, i);
				assertEquals("5550100: 123456" + grid[i], sms());
			}
		}

		click(panel, R.id.changehostnum);
		Activity change = next(panel);
		type(change, R.id.changehostnumber, "");
		click(change, R.id.hostnusure);
		assertEquals(change.getString(R.string.number_can_not_be_empty), toast());
		type(change, R.id.changehostnumber, "5550111");
		click(change, R.id.hostnusure);
		assertTrue(change.isFinishing());
		assertEquals("5550111", db.queryUser(new UserSettings("home")).getHostNum());
		click(panel, R.id.mainpagearm);
		assertEquals("5550111: 1234561", sms());
	}

	@Test
	public void phoneBookZoneTextsRfidTagsAndCidCode() throws Exception {
		Activity panel = panel(R.id.tv_title2);
		Activity numbers = choose(panel, R.id.frequentlyList, 0);
		Activity number = choose(numbers, R.id.phonelist, 1);
		type(number, R.id.editNum, "5550123");
		click(number, R.id.CallNum);
		click(number, R.id.CallMess);
		click(number, R.id.CID);	// CID clears the other flags
		click(number, R.id.setnumSure);
		assertEquals("5550100: 1234561002" + "5550123,4", sms());
		assertEquals("1", db.queryTelephone(1, "home").getCid());
		assertEquals("0", db.queryTelephone(1, "home").getCallNum());
		number = slot(number.getClass(), "bd", 0);
		type(number, R.id.editNum, "5550124");	// a new slot 1-6 calls already
		click(number, R.id.CallMess);
		click(number, R.id.RFIDNotice);
		click(number, R.id.setnumSure);
		assertEquals("5550100: 1234561001" + "5550124,123", sms());
		row(numbers, R.id.phonelist, 1, R.id.phonedelect).performClick();
		assertEquals("5550100: 1234561002", sms());
		assertNull(db.queryTelephone(1, "home"));
		click(numbers, R.id.all_numberdelete);
		assertEquals("5550100: 1234561000", sms());
		assertNull(db.queryTelephone(0, "home"));

		Activity texts = choose(panel, R.id.frequentlyList, 1);
		Activity text = choose(texts, R.id.defencemesslist, 11);
		assertEquals("12" + text.getString(R.string.alarm), text(text, R.id.messContent));
		type(text, R.id.messContent, "Back door");
		click(text, R.id.messSure);
		assertEquals("5550100: 1234562712Back door", sms());
		assertEquals("Back door", db.queryDefenceMess(11, "home").getContent());

		Activity tags = choose(panel, R.id.frequentlyList, 2);
		Activity tag = choose(tags, R.id.rfidmesslist, 4);
		type(tag, R.id.RFIDContent, "Anna");
		click(tag, R.id.RFIDSure);
		assertEquals("5550100: 123456" + "3005Anna", sms());
		assertEquals("Anna", db.queryRfidMess(4, "home").getContent());
		tag = slot(tag.getClass(), "bd", 4);
		((android.view.ViewGroup) tag.findViewById(R.id.chooserfid)).getChildAt(1).performClick();	// the options half
		idle();
		click(tag, R.id.isNotice);
		click(tag, R.id.RFIDSure);
		assertEquals("5550100: 123456" + "2905" + "01", sms());
		assertEquals("0", db.queryRfid(4, "home").getNotice());

		pick(panel, R.id.frequentlyList, 3);
		Dialog cid = ShadowDialog.getLatestDialog();
		((EditText) cid.findViewById(R.id.cidnum)).setText("123");
		cid.findViewById(R.id.cidSure).performClick();
		assertEquals(panel.getString(R.string.input_four_number), toast());
		((EditText) cid.findViewById(R.id.cidnum)).setText("12AB");
		cid.findViewById(R.id.cidSure).performClick();
		assertEquals("5550100: 1234562512AB", sms());
		assertEquals("12AB", db.queryUser(new UserSettings("home")).getCidNum());
	}

	@Test
	public void networkIllegalLinkagePasswordsClockSirenVolumesVibrationReplyUploadAndNotice() throws Exception {
		Activity panel = panel(R.id.tv_title2);
		Activity network = choose(panel, R.id.frequentlyList, 4);
		click(network, R.id.illegal_check);
		type(network, R.id.access_point, "cmnet");
		type(network, R.id.IP, "10.0.0.5");
		type(network, R.id.port, "7000");
		type(network, R.id.account_num, "12345");
		click(network, R.id.networksure);
		assertEquals(network.getString(R.string.accountnum_length_error), toast());
		type(network, R.id.account_num, "");
		click(network, R.id.networksure);
		assertEquals(network.getString(R.string.input_exit_null), toast());
		type(network, R.id.account_num, "123456");
		click(network, R.id.networksure);
		assertEquals("5550100: 123456321,cmnet,,,10.0.0.5,7000,123456", sms());
		assertEquals("1", db.queryNetworkConfig("home").getNetworkSwitch());
		assertEquals("123456", db.queryNetworkConfig("home").getNetworkAccount());

		Activity illegal = choose(panel, R.id.frequentlyList, 5);
		click(illegal, R.id.illegal_switch_check);
		click(illegal, R.id.illegalsure);
		assertEquals("5550100: 123456331", sms());
		Activity linkage = choose(panel, R.id.frequentlyList, 6);
		click(linkage, R.id.linkable_check);
		click(linkage, R.id.linkablesure);
		assertEquals("5550100: 1234563410", sms());	// offline call linkage, now off
		assertEquals("1", db.queryNetworkConfig("home").getIllegalSwitch());
		assertEquals("0", db.queryNetworkConfig("home").getUnlineLinkable());

		click(panel, R.id.tv_title3);
		Activity passwords = choose(panel, R.id.specificList, 0);
		type(passwords, R.id.userpasswordedit, "12345");
		click(passwords, R.id.userpasswordset);
		assertEquals(passwords.getString(R.string.input_length_error), toast());
		type(passwords, R.id.userpasswordedit, "4321");
		click(passwords, R.id.userpasswordset);
		assertEquals("5550100: 1234562414321", sms());
		type(passwords, R.id.adminpasswordedit, "654321");
		click(passwords, R.id.adminpasswordset);
		assertEquals("5550100: 123456242654321", sms());
		click(passwords, R.id.numberBack);	// tells the panel
		assertEquals("4321", db.queryUser(new UserSettings("home")).getUserPassword());
		click(panel, R.id.tv_title1);
		click(panel, R.id.mainpagearm);
		assertEquals("5550100: 6543211", sms());

		click(panel, R.id.tv_title3);
		Dialog clock = dialog(panel, 1);
		((TextView) clock.findViewById(R.id.sysdate)).setText("03/09/2027");	// as the pickers fill them
		((TextView) clock.findViewById(R.id.systime)).setText("09:30:15");
		clock.findViewById(R.id.systimeSure).performClick();
		assertEquals("5550100: 6543212020270309093015", sms());
		assertEquals("2027-03-09", db.queryUser(new UserSettings("home")).getDate());
		Dialog siren = dialog(panel, 2);
		((TextView) siren.findViewById(R.id.soundTime)).setText("8");
		siren.findViewById(R.id.soundSure).performClick();
		assertEquals("5550100: 6543212208", sms());
		assertEquals("8", ((TextView) dialog(panel, 2).findViewById(R.id.soundTime)).getText().toString());
		Activity volumes = choose(panel, R.id.specificList, 3);
		((TextView) volumes.findViewById(R.id.volumeButton1)).setText("7");
		click(volumes, R.id.callvolumeset);
		assertEquals("5550100: 6543212127", sms());
		assertEquals("7", db.queryUser(new UserSettings("home")).getCallVolume());
		Dialog vibration = dialog(panel, 7);
		((TextView) vibration.findViewById(R.id.vibrateTime)).setText("12");
		vibration.findViewById(R.id.vibrateSure).performClick();
		assertEquals("5550100: 6543212312", sms());
		dialog(panel, 8, R.id.unreplyMess, R.id.disarmReplySure);
		assertEquals("5550100: 654321310", sms());
		assertEquals("0", db.queryUser(new UserSettings("home")).getMessReply());
		dialog(panel, 9, R.id.armingupload, R.id.stay_behindupload, R.id.disarmSure);
		assertEquals("5550100: 6543212623", sms());
		dialog(panel, 10, R.id.disarmingMess, R.id.disarmMessSure);
		assertEquals("5550100: 654321282", sms());
		UserSettings host = db.queryUser(new UserSettings("home"));
		assertEquals("1" + "0", host.getArming() + host.getUnUpDownload());
		assertEquals("1" + "0", host.getDisarmNotice() + host.getNoNotice());
		assertEquals("8", host.getCallTimeLength());
	}

	@Test
	public void linkageSavedAsPowerOffCanBeSetBackToOfflineCall() throws Exception {
		Activity panel = panel(R.id.tv_title2);
		Activity linkage = choose(panel, R.id.frequentlyList, 6);
		((AdapterView<?>) linkage.findViewById(R.id.linkable_spinner)).setSelection(1);
		idle();
		click(linkage, R.id.linkablesure);
		assertEquals("5550100: 1234563421", sms());	// power-off linkage
		assertEquals("2", db.queryNetworkConfig("home").getUnlineItem());
		linkage = choose(panel, R.id.frequentlyList, 6);
		AdapterView<?> options = (AdapterView<?>) linkage.findViewById(R.id.linkable_spinner);
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals(1, options.getSelectedItemPosition());
		options.setSelection(0);
		idle();
		click(linkage, R.id.linkablesure);
		assertEquals("5550100: 1234563411", sms());	// offline call linkage again
		assertEquals("1", db.queryNetworkConfig("home").getUnlineItem());
	}

	@Test
	public void commandsAfterANewAdminPasswordStartWithIt() throws Exception {
		Activity passwords = slot(SysPasswordActivity.class, "bd", 0);
		type(passwords, R.id.adminpasswordedit, "654321");
		click(passwords, R.id.adminpasswordset);
		assertEquals("5550100: 123456242654321", sms());
		click(passwords, R.id.userpasswordsearch);
		assertEquals("5550100: 654321241", sms());
	}

	@Test
	public void applianceTimersTimedArmingAndDelaysSetDeleteOneAndDeleteAll() throws Exception {
		Activity panel = panel(R.id.tv_title3);
		Activity timers = choose(panel, R.id.specificList, 4);
		assertEquals("", db.queryTiming(39, "home").getSocket());	// the list fills the 40 slots
		Activity timer = choose(timers, R.id.jiadiandingshilist, 2);
		((TextView) timer.findViewById(R.id.socketSpinner)).setText("3");	// as the pickers fill them
		click(timer, R.id.timingSure);
		assertEquals(timer.getString(R.string.input_exit_null), toast());
		assertEquals("", db.queryTiming(2, "home").getSocket());	// refused input is not kept
		((TextView) timer.findViewById(R.id.settiming)).setText("08:30");
		for (int day : new int[] { R.id.Tuesday, R.id.Thursday, R.id.Friday, R.id.Saturday, R.id.Sunday }) {
			click(timer, day);
		}
		click(timer, R.id.timingSure);
		assertEquals("5550100: 123456" + "15" + "03" + "03" + "1" + "0830" + "13", sms());
		assertEquals("08:30", db.queryTiming(2, "home").getTime());
		assertEquals("0", db.queryTiming(2, "home").getTuesday());
		click(slot(timer.getClass(), "bundle", 2), R.id.timingDel);
		assertEquals("5550100: 123456" + "1503", sms());
		assertEquals("", db.queryTiming(2, "home").getTime());
		db.updateTiming(5, "home", "4", "07:00", "1", "1", "1", "1", "1", "1", "1", "1");
		click(timers, R.id.all_timingdelete);
		assertEquals("5550100: 123456" + "1500", sms());
		assertEquals("", db.queryTiming(5, "home").getTime());	// the list fills the slots afresh

		click(panel, R.id.tv_title1);
		Activity armings = choose(panel, R.id.gridview, 5);
		Activity arming = choose(armings, R.id.disarmtiminglist, 1);
		click(arming, R.id.disarmtimingSure);
		assertEquals(arming.getString(R.string.input_exit_null), toast());
		click(arming, R.id.disarmtimingSwitch);	// now disarms
		((TextView) arming.findViewById(R.id.disarmsettiming)).setText("22:00");
		click(arming, R.id.disarmSaturday);
		click(arming, R.id.disarmSunday);
		click(arming, R.id.disarmtimingSure);
		assertEquals("5550100: 123456" + "180" + "2" + "0" + "2200" + "12345", sms());
		assertEquals("0", db.queryDisarmTiming(1, "home").getArm());
		assertEquals("0", db.queryDisarmTiming(1, "home").getSunday());
		click(slot(arming.getClass(), "bundle", 1), R.id.disarmtimingDel);
		assertEquals("5550100: 123456" + "1802", sms());
		assertEquals("", db.queryDisarmTiming(1, "home").getTime());	// the list fills the slot afresh
		db.updateDisarmTiming(5, "home", "06:00", "1", "1", "1", "1", "1", "1", "1", "1");
		click(armings, R.id.all_disarmtimingdelete);
		assertEquals("5550100: 123456" + "1800", sms());
		assertEquals("", db.queryDisarmTiming(5, "home").getTime());

		Activity delays = choose(panel, R.id.gridview, 2);
		type(delays, R.id.delaycalledit, "");
		click(delays, R.id.delaycallset);
		assertEquals(delays.getString(R.string.input_length_error), ShadowToast.getTextOfLatestToast());
		type(delays, R.id.delayarmingedit, "256");
		click(delays, R.id.delayarmingset);
		assertNull(sms());
		type(delays, R.id.delaycalledit, "30");
		click(delays, R.id.delaycallset);
		assertEquals("5550100: 123456" + "171" + "30", sms());
		assertEquals("30", db.queryUser(new UserSettings("home")).getDelayCall());
		type(delays, R.id.delayarmingedit, "255");
		click(delays, R.id.delayarmingset);
		assertEquals("5550100: 123456" + "172" + "255", sms());
	}

	@Test
	public void zoneAttributesAndRemoteControls() throws Exception {
		Activity panel = panel(R.id.tv_title3);
		Activity zones = choose(panel, R.id.specificList, 5);
		assertEquals("3", db.queryDefence(50, "home").getCallType());	// the list fills the 99 zones
		Activity zone = choose(zones, R.id.setdefencelist, 50);
		((TextView) zone.findViewById(R.id.defTypeButton)).setText(zone.getString(R.string.doorbell) + " " + zone.getString(R.string.defence_area));	// as the pickers fill them
		((TextView) zone.findViewById(R.id.callTypeButton)).setText(zone.getString(R.string.fire_alarm));
		click(zone, R.id.nc);
		click(zone, R.id.isCallImg);	// silent
		click(zone, R.id.defenceSure);
		assertEquals("5550100: 123456" + "12" + "51" + "2" + "6" + "2" + "2", sms());
		assertEquals("6" + "2" + "1" + "0", db.queryDefence(50, "home").getDefenceType() + db.queryDefence(50, "home").getCallType()
				+ db.queryDefence(50, "home").getNonc() + db.queryDefence(50, "home").getSound());

		Activity remotes = choose(panel, R.id.specificList, 6);
		row(remotes, R.id.telecontrollist, 2, R.id.telecontrolopen).performClick();
		assertEquals("5550100: 123456" + "13" + "03" + "1", sms());
		assertEquals("1", db.queryTelecontroller(2, "home").getStatus());
		row(remotes, R.id.telecontrollist, 11, R.id.telecontrolclose).performClick();
		assertEquals("5550100: 123456" + "13" + "12" + "0", sms());
		assertEquals("0", db.queryTelecontroller(11, "home").getStatus());
	}
}
