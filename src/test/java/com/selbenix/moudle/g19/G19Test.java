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

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.g19.MainPageActivity;
import com.selbenix.moudle.g19.g19.RegisterActivity;
import com.selbenix.moudle.g19.g19.loginActivity;
import com.selbenix.moudle.g19.model.UserSettings;

/** The G19 SMS alarm host: every setting goes out as a text message and is kept in AppDatabase. */
@RunWith(RobolectricTestRunner.class)
public class G19Test {

	private AppDatabase db;

	@Before
	public void addHost() {
		db = new AppDatabase(Robolectric.setupActivity(Activity.class));
		db.insertUser(new UserSettings("home", "5550100", "123456"));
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

	private static void pick(View root, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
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
		pick(list.getWindow().getDecorView(), R.id.userloginlist, 1);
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
				pick(panel.getWindow().getDecorView(), R.id.gridview, i);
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
		View page = panel.getWindow().getDecorView();
		pick(page, R.id.frequentlyList, 0);
		Activity numbers = next(panel);
		pick(numbers.getWindow().getDecorView(), R.id.phonelist, 1);
		Activity number = next(numbers);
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

		pick(page, R.id.frequentlyList, 1);
		Activity texts = next(panel);
		pick(texts.getWindow().getDecorView(), R.id.defencemesslist, 11);
		Activity text = next(texts);
		assertEquals("12" + text.getString(R.string.alarm), text(text, R.id.messContent));
		type(text, R.id.messContent, "Back door");
		click(text, R.id.messSure);
		assertEquals("5550100: 1234562712Back door", sms());
		assertEquals("Back door", db.queryDefenceMess(11, "home").getContent());

		pick(page, R.id.frequentlyList, 2);
		Activity tags = next(panel);
		pick(tags.getWindow().getDecorView(), R.id.rfidmesslist, 4);
		Activity tag = next(tags);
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

		pick(page, R.id.frequentlyList, 3);
		Dialog cid = ShadowDialog.getLatestDialog();
		((EditText) cid.findViewById(R.id.cidnum)).setText("123");
		cid.findViewById(R.id.cidSure).performClick();
		assertEquals(panel.getString(R.string.input_four_number), toast());
		((EditText) cid.findViewById(R.id.cidnum)).setText("12AB");
		cid.findViewById(R.id.cidSure).performClick();
		assertEquals("5550100: 1234562512AB", sms());
		assertEquals("12AB", db.queryUser(new UserSettings("home")).getCidNum());
	}
}
