package com.selbenix.moudle.n62biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.f.net.StringUtil;
import com.landalia.entity.Account;
import com.landalia.global.AccountHolder;
import com.landalia.poll.StatusPoller;
import com.p2p.core.P2PClient;
import com.p2p.core.network.ApiClient;

/** The camera account login that FlushActivity starts, through to the P2P service. */
@RunWith(RobolectricTestRunner.class)
public class MonitorAccountLoginTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the tasks' background work runs where the main looper is idled
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopPoller() {
		// left running, the service's poller would search the LAN from later tests
		StatusPoller.getInstance(app).stop();
	}

	@Test
	public void newAccountIsRegisteredSavedAndLogsTheServiceIn() {
		MonitorAccountManager.getInstance().login(app.getApplicationContext());
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = startedN62Service();
		ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
		assertEquals(N62Service.class.getName(), resolved.serviceInfo.name);
		ServiceController<N62Service> service = Robolectric.buildService(N62Service.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// a foreground service shows a notification with an id other than 0
		assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals("n62", shadowOf(service.get()).getLastForegroundNotification().getChannelId());

		Account account = AccountHolder.getInstance().getAccount(app);
		assertNotEquals("", account.userId);
		assertEquals(account.userId, P2PClient.getInstance().getUserId());
		assertEquals(username(), app.getSharedPreferences("gwell", 0).getString("recentName_email", null));
		assertTrue(Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().endsWith("StatusPoller$StatusUpdateThread")));

		assertEquals(1, n62Service2Receivers());
		service.destroy();
		assertEquals("N62Service2 receivers left after destroy", 0, n62Service2Receivers());
	}

	@Test
	public void wrongPasswordSavesNothingAndStartsNoService() {
		ApiClient.getInstance(app).register("1", username(), null, "", "other", "other", null, "1");

		MonitorAccountManager.getInstance().login(app.getApplicationContext());
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(startedN62Service());
		assertNull(AccountHolder.getInstance().getAccount(app));
	}

	private Intent startedN62Service() {
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if ("com.selbenix.gplay.w2.N62ConnectService".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private long n62Service2Receivers() {
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.getBroadcastReceiver().getClass().getName().startsWith(N62Service2.class.getName()))
				.count();
	}

	private String username() {
		String serial = StringUtil.getSimserialnumber(app);
		return "acct" + (serial == null ? "0415" : serial) + "@accounts.example";
	}
}
