package com.selbenix.activity;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.selbenix.account.LoginActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.fragment.DeviceListFragment_final;
import com.selbenix.testing.Cloud;

/** The launcher: the login screen for a new installation, the main screen with a login for a returning one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	@Test
	public void newInstallationGoesToLoginReturningOneLogsInToMain() {
		assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
		// the camera account login starts from the splash
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.anyMatch(i -> "com.selbenix.gplay.w2.N62ConnectService".equals(i.getAction())));

		GizWifiSDK.sharedInstance().registerUser("back@example.com", "secret1", null, GizUserAccountType.GizUserEmail);
		AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		prefs.setUsername("back@example.com");
		prefs.setPassword("secret1");
		prefs.setLoginType(0);
		Intent next = afterSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("NeedLogin", false));
		Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		assertTrue(prefs.getToken().length() > 0);
	}

	@Test
	public void leavingTheSplashBeforeItsDelayOpensNothing() {
		ActivityController<FlushActivity> splash = Robolectric.buildActivity(FlushActivity.class).setup();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aRecreatedMainScreenShowsOneDeviceList() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		main.recreate();
		idle();
		assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof DeviceListFragment_final).count());
	}

	private static Intent afterSplash() {
		FlushActivity splash = Robolectric.setupActivity(FlushActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}
}
