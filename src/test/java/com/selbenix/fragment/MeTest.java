package com.selbenix.fragment;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selbenix.account.LoginActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.help.AboutActivity;
import com.selbenix.help.HelpActivity;
import com.selbenix.testing.Cloud;

/** Me: the account, push and voice switches, about with its hidden IDs, help, log out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	@Test
	public void switchesAboutHelpAndLogout() {
		Cloud.boundDevice("GD13");
		MainActivity main = AlarmMessagesTest.loggedInMain();
		AppPreferences prefs = new AppPreferences(main);
		main.findViewById(R.id.rb_me).performClick();
		idle();
		assertEquals("tester@example.com", text(main, R.id.tv_account));
		main.findViewById(R.id.tb_push).performClick();
		assertFalse(prefs.isPushEnabled());
		assertEquals(main.getString(R.string.stop_push), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tb_push).performClick();
		assertTrue(prefs.isPushEnabled());
		main.findViewById(R.id.tb_push_voice).performClick();
		assertTrue(prefs.isPushVoiceEnabled());

		main.findViewById(R.id.rl_about).performClick();
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("V2.21.180613", text(about, R.id.ver_tb));
		for (int i = 0; i < 7; i++) {
			about.findViewById(R.id.apphelp_tb_icon).performClick();
		}
		assertEquals(View.VISIBLE, about.findViewById(R.id.tv_android_id).getVisibility());
		assertTrue(text(about, R.id.tv_android_id).endsWith("\nPush ID : " + prefs.getJPushCid()));

		main.findViewById(R.id.rl_help).performClick();
		assertEquals(main.getString(R.string.help_text), text(next(main, HelpActivity.class), R.id.tv_help));

		main.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs.getToken());
		assertTrue(main.isFinishing());
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
