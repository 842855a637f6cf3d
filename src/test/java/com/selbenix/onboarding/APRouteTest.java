package com.selbenix.onboarding;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.selbenix.activity.MainActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.testing.Cloud;

/** Adding a device in AP mode: through the device's own Wi-Fi to the main screen, which lists it. */
@RunWith(RobolectricTestRunner.class)
public class APRouteTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	@Test
	public void apModeFromTheChoiceThroughTheDevicesWifiToTheMainScreen() {
		ShadowChoreographer.setPaused(true);
		Cloud.login();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		idle();
		GizWifiDevice w10 = Cloud.listed(main, "W10");
		w10.awaitConfiguration(GizWifiConfigureMode.GizWifiSoftAP, "Home", "home-pass");
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		WifiManager wifi = app.getSystemService(WifiManager.class);
		shadowOf(wifi).setScanResults(Arrays.asList(home));

		ConfigChooseActivity ways = Robolectric.buildActivity(ConfigChooseActivity.class,
				new Intent(app, ConfigChooseActivity.class).putExtra("position", 0)).setup().get();
		ways.findViewById(R.id.ll_aplink).performClick();
		APPrepareActivity prepare = next(ways, APPrepareActivity.class);
		assertEquals(app.getString(R.string.config_ap_connect_tip_w10), text(prepare, R.id.tv_ap_tips));

		// the phone joins the device's Wi-Fi
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("XPG-GAgent-0a1b");
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		APWifiPwdActivity password = next(prepare, APWifiPwdActivity.class);

		// starting before a home network is picked is refused
		CheckBox start = (CheckBox) password.findViewById(R.id.cb_config);
		press(start);
		assertEquals(app.getString(R.string.config_ap_connect_tip3), ShadowToast.getTextOfLatestToast());
		password.findViewById(R.id.ll_wifi).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_ap)).performItemClick(null, 0, 0);
		assertEquals("Home", text(password, R.id.tvSsid));
		((EditText) password.findViewById(R.id.etInputPsw)).setText("home-pass");
		press(start);
		assertEquals(app.getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
		assertEquals("home-pass", new com.selbenix.common.AppPreferences(app).getWifiPassword("Home"));
		main = next(password, MainActivity.class);
		idle();
		assertEquals(w10, Cloud.listed(main, "W10"));
	}

	@Test
	public void theHomeNetworksAreReadAgainOnReturnToThePasswordScreen() {
		ShadowChoreographer.setPaused(true);
		ActivityController<APWifiPwdActivity> screen = Robolectric.buildActivity(APWifiPwdActivity.class).setup();
		screen.pause().stop();
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(Arrays.asList(home));
		screen.restart().start().resume();
		screen.get().findViewById(R.id.ll_wifi).performClick();
		ListView networks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_ap);
		assertEquals(1, networks.getAdapter().getCount());
		networks.performItemClick(null, 0, 0);
		assertEquals("Home", text(screen.get(), R.id.tvSsid));
	}

	@Test
	public void returningOnTheDevicesWifiOpensThePasswordScreenOnce() {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("XPG-GAgent-0a1b");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

		// the screen resumes on the hotspot, then the connectivity broadcast comes, then 1 s passes
		APPrepareActivity prepare = Robolectric.setupActivity(APPrepareActivity.class);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int opened = 0;
		for (Intent started; (started = shadowOf(prepare).getNextStartedActivity()) != null;) {
			if (started.getComponent().getClassName().equals(APWifiPwdActivity.class.getName())) {
				opened++;
			}
		}
		assertEquals("password screens opened", 1, opened);
	}

	private static void press(CheckBox box) {
		box.setPressed(true);
		box.performClick();
		box.setPressed(false);
		idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
