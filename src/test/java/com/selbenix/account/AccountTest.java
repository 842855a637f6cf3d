package com.selbenix.account;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;

/** Account screens: register by phone with the texted code, log in, reset and change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerByPhoneLogInResetAndChangePassword() {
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
		assertMainStartedFor(login, phone, "secret1");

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

	private static void assertMainStartedFor(Activity login, String user, String password) {
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		AppPreferences prefs = new AppPreferences(login);
		assertEquals(user, prefs.getUsername());
		assertEquals(password, prefs.getPassword());
		assertEquals(0, prefs.getLoginType());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}
}
