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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
import com.selbenix.moudle.g18.bean.CallNum;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.kr8218.LoginActivity;
import com.selbenix.moudle.g18.kr8218.RegistActivity;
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
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		idle();
		return activity;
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
		started(com.selbenix.account.LoginActivity.class);
		AppPreferences cloudLogin = new AppPreferences(login);
		cloudLogin.setLoginType(0);
		cloudLogin.setUsername("tester@example.com");
		cloudLogin.setPassword("secret1");
		entry().onBackPressed();
		assertTrue(started(com.selbenix.activity.MainActivity.class).getIntent().getBooleanExtra("NeedLogin", false));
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
	}
}
