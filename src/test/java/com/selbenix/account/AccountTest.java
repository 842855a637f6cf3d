package com.selbenix.account;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.testing.Cloud;

/**
 * Account screens: register by phone with the texted code (the session starts: alarms load), log
 * in, reset and change the password; an e-mail account resets by mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	@Test
	public void registerByPhoneLogInResetAndChangePassword() throws Exception {
		String phone = "13800000001";
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_get_code);
		assertEquals(login.getString(R.string.code_sent), ShadowToast.getTextOfLatestToast());
		String code = GizWifiSDK.sharedInstance().getTextedCode(phone);
		type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.btn_register);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("GIZ_SDK_CODE_WRONG"));
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.et_code, code);
		click(login, R.id.btn_register);
		Intent started = assertMainStartedFor(login, phone, "secret1");

		// right after registering, the Alarms tab lists the alarm of a device the user binds
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		idle();
		GizWifiDevice device = Cloud.listed(main, "KR-W2-V");
		main.bindDevice2(device);
		idle();
		main.findViewById(R.id.rb_messages).performClick();
		idle();
		ListView alarms = (ListView) main.findViewById(R.id.content_view);
		device.raiseAlarm("Alarm!", 1, 1);
		Cloud.await(() -> alarms.getAdapter().getCount() == 1);

		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		type(again, R.id.et_password, "wrong12");
		click(again, R.id.btn_login);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("GIZ_SDK_PASSWORD_WRONG"));
		assertEquals("secret1", new AppPreferences(again).getPassword());
		click(again, R.id.btn_get_code);
		type(again, R.id.et_code, GizWifiSDK.sharedInstance().getTextedCode(phone));
		type(again, R.id.et_password, "newpass1");
		click(again, R.id.btn_reset);
		assertEquals(again.getString(R.string.password_reset), ShadowToast.getTextOfLatestToast());
		click(again, R.id.btn_login);
		assertMainStartedFor(again, phone, "newpass1");

		ChangePswActivity change = Robolectric.setupActivity(ChangePswActivity.class);
		type(change, R.id.et_old_password, "newpass1");
		type(change, R.id.et_new_password, "third33");
		type(change, R.id.et_confirm_password, "third34");
		click(change, R.id.btn_confirm);
		assertEquals(change.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_confirm_password, "third33");
		click(change, R.id.btn_confirm);
		assertEquals(change.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		assertEquals("third33", new AppPreferences(change).getPassword());
	}

	@Test
	public void anEmailAccountResetsByMailAndGetsNoTextedCode() {
		String email = "mailer@example.com";
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_username, email);
		click(login, R.id.btn_get_code);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("GIZ_SDK_PARAM_INVALID"));
		assertNull(GizWifiSDK.sharedInstance().getTextedCode(email));
		click(login, R.id.btn_reset);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("GIZ_SDK_USER_NOT_EXIST"));
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_register);
		assertMainStartedFor(login, email, "secret1");

		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		click(again, R.id.btn_reset);
		assertEquals(again.getString(R.string.reset_mail_sent), ShadowToast.getTextOfLatestToast());
	}

	private static Intent assertMainStartedFor(Activity login, String user, String password) {
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		AppPreferences prefs = new AppPreferences(login);
		assertEquals(user, prefs.getUsername());
		assertEquals(password, prefs.getPassword());
		assertEquals(0, prefs.getLoginType());
		return next;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}
}
