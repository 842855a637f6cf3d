package com.selbenix.onboarding;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.landalia.activity.AddContactNextActivity;
import com.landalia.data.Contact;
import com.p2p.core.camera.LanCamera;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.HostSetting;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm7.activity.MainControlActivity_wm7;
import com.selbenix.testing.Cloud;

import zxing.activity.CaptureActivity;

/**
 * Adding a device from the screen the device list's "+" opens, and seeing it in the device list.
 * A cloud device joins only while it waits in configuration mode for that mode and network.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	private WifiManager wifi;

	@Before
	public void loginOnWifi() {
		ShadowChoreographer.setPaused(true);
		Cloud.login();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		shadowOf(wifi).setScanResults(Arrays.asList(network("Home", "[WPA2-PSK-CCMP][ESS]"), network("Cafe", "[ESS]")));
	}

	private static ScanResult network(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		return result;
	}

	private void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Picks the model on the "+" screen and one-key configuration; returns the Wi-Fi password screen. */
	private WifiPwdActivity pickModel(int item) {
		DevicePosActivity models = Robolectric.buildActivity(DevicePosActivity.class).setup().get();
		models.findViewById(item).performClick();
		assertTrue(models.isFinishing());
		ConfigChooseActivity ways = Robolectric.buildActivity(ConfigChooseActivity.class, shadowOf(models).getNextStartedActivity()).setup().get();
		ways.findViewById(R.id.ll_airlink).performClick();
		WifiPwdActivity screen = Robolectric.buildActivity(WifiPwdActivity.class, shadowOf(ways).getNextStartedActivity()).setup().get();
		idle();
		return screen;
	}

	/** Types the password and presses Next; returns the screen started, or null. */
	private static Intent next(WifiPwdActivity screen, String password) {
		((EditText) screen.findViewById(R.id.etInputPsw)).setText(password);
		screen.findViewById(R.id.btnNext).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The main screen, as the user comes back to it: its device list is fetched anew. */
	private static MainActivity mainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	@Test
	public void airLinkJoinsTheProductWaitingForItWithTheRightPassword() throws Exception {
		MainActivity main = mainScreen();
		GizWifiDevice s72 = Cloud.listed(main, "KR-S72");
		GizWifiDevice w10 = Cloud.listed(main, "W10");
		s72.awaitConfiguration(GizWifiConfigureMode.GizWifiAirLink, "Home", "home-pass");
		w10.awaitConfiguration(GizWifiConfigureMode.GizWifiSoftAP, "Home", "home-pass");
		joinWifi("Home");
		WifiPwdActivity pwd = pickModel(R.id.ll_item9);
		assertEquals(getString(R.string.wifi_name) + " Home", text(pwd, R.id.tvSsid));
		// a secured network needs its password
		assertNull(next(pwd, ""));
		assertEquals(getString(R.string.please_input_wifi_password), ShadowToast.getTextOfLatestToast());

		// with a wrong password no device joins: the configuration times out, Retry asks again
		SmartLinkActivity failed = Robolectric.buildActivity(SmartLinkActivity.class, next(pwd, "wrong-pass")).setup().get();
		failed.findViewById(R.id.cb_config).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		answered();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_errorTip).getVisibility());
		failed.findViewById(R.id.btn_retry).performClick();
		pwd = Robolectric.buildActivity(WifiPwdActivity.class, shadowOf(failed).getNextStartedActivity()).setup().get();
		idle();
		Intent config = next(pwd, "home-pass");
		assertEquals(SmartLinkActivity.class.getName(), config.getComponent().getClassName());
		assertEquals(9, config.getIntExtra("position", -1));
		assertEquals(7, config.getByteExtra("type", (byte) -1));

		// the password is offered again for this network, not for another one
		assertEquals("home-pass", text(pickModel(R.id.ll_item9), R.id.etInputPsw));
		joinWifi("Cafe");
		assertEquals("", text(pickModel(R.id.ll_item9), R.id.etInputPsw));

		SmartLinkActivity smartLink = Robolectric.buildActivity(SmartLinkActivity.class, config).setup().get();
		// the cloud's answer, seen on its way to the screen
		final GizWifiSDKListener screen = (GizWifiSDKListener) Cloud.field(GizWifiSDK.sharedInstance(), "listener");
		final String[] joined = new String[1];
		GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
			@Override
			public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
				joined[0] = mac + " " + did + " " + productKey;
				screen.didSetDeviceOnboarding(result, mac, did, productKey);
			}
		});
		CheckBox start = (CheckBox) smartLink.findViewById(R.id.cb_config);
		start.performClick();
		assertFalse(start.isClickable());
		// the countdown ticks each second until the answer is handled
		Thread.sleep(1500);
		answered();
		int left = Integer.parseInt(start.getText().toString());
		assertTrue(left < 60 && left > 50);
		assertEquals(getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
		assertTrue(smartLink.isFinishing());
		assertEquals(s72.getMacAddress() + " did-KR-S72 pk-kr-s72", joined[0]);
		main = mainScreen();
		assertEquals(s72, Cloud.listed(main, "KR-S72"));
		// the device waiting for AP mode stays off the LAN until an AP configuration
		assertFalse(w10.isLAN());
		GizWifiSDK.sharedInstance().setDeviceOnboarding("Home", "home-pass", GizWifiConfigureMode.GizWifiSoftAP, null, 60, null);
		idle();
		assertTrue(w10.isLAN());
	}

	@Test
	public void anOpenNetworkNeedsNoPassword() {
		GizWifiDevice w1 = Cloud.listed(mainScreen(), "W1");
		w1.awaitConfiguration(GizWifiConfigureMode.GizWifiAirLink, "Cafe", "");
		joinWifi("Cafe");
		Intent config = next(pickModel(R.id.ll_item0), "");
		SmartLinkActivity smartLink = Robolectric.buildActivity(SmartLinkActivity.class, config).setup().get();
		smartLink.findViewById(R.id.cb_config).performClick();
		answered();
		assertEquals(getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
		assertTrue(w1.isLAN());
	}

	@Test
	public void cameraBySmartConnection() throws Exception {
		System.setProperty(HostSetting.PROPERTY, "127.0.0.2");
		LanCamera camera = new LanCamera("7654321", "");
		try {
			camera.joinOnSmartConnection("127.0.0.2", "Home", "home-pass");
			joinWifi("Home");
			Intent config = next(pickModel(R.id.ll_item7), "home-pass");
			ActivityController<SmartLinkActivity> controller = Robolectric.buildActivity(SmartLinkActivity.class, config).setup();
			controller.get().findViewById(R.id.cb_config).performClick();
			Intent added = null;
			for (int i = 0; i < 100 && added == null; i++) {
				Thread.sleep(50);
				idle();
				added = shadowOf(controller.get()).getNextStartedActivity();
			}
			controller.pause().stop().destroy();
			assertEquals(AddContactNextActivity.class.getName(), added.getComponent().getClassName());
			assertEquals("7654321", ((Contact) added.getSerializableExtra("contact")).contactId);
			assertTrue(added.getBooleanExtra("isCreatePassword", false));
			assertTrue(added.getBooleanExtra("isfactory", false));
			assertEquals("2", added.getStringExtra("ipFlag"));
			assertEquals(camera, LanCamera.find("7654321"));
			AddContactNextActivity screen = Robolectric.buildActivity(AddContactNextActivity.class, added).setup().get();
			assertEquals("7654321", text(screen, R.id.contactId));
		} finally {
			camera.stop();
			System.clearProperty(HostSetting.PROPERTY);
		}
	}

	@Test
	public void bindByQrCode() {
		DevicePosActivity models = Robolectric.buildActivity(DevicePosActivity.class).setup().get();
		models.findViewById(R.id.iv_qrcode).performClick();
		Intent scan = shadowOf(models).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		shadowOf(models).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "https://example.com/?product_key=pk-wm7&did=did-WM7&passcode=pass-wm7"));
		idle();
		assertEquals(getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
		assertTrue(models.isFinishing());
		// bound in the list, a tap opens its control screen
		MainActivity main = mainScreen();
		GizWifiDevice wm7 = Cloud.listed(main, "WM7");
		assertTrue(wm7.isBind());
		main.subscribeDevice(wm7);
		idle();
		assertEquals(MainControlActivity_wm7.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrCodesThatBindNothing() {
		DevicePosActivity models = Robolectric.buildActivity(DevicePosActivity.class).setup().get();
		models.findViewById(R.id.iv_qrcode).performClick();
		Intent scan = shadowOf(models).getNextStartedActivity();
		// no did: the code's own message
		shadowOf(models).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "https://example.com/?product_key=pk-wm7&passcode=ab12"));
		assertEquals(getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
		// a device the cloud doesn't know
		shadowOf(models).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "product_key=pk-x&did=did-NONE&passcode=1"));
		idle();
		assertEquals(getString(R.string.bind_failed), ShadowToast.getTextOfLatestToast());
		// a passcode that is not the device's
		ToastUtil.toast = null;
		ShadowToast.reset();
		shadowOf(models).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "product_key=pk-k7&did=did-K7&passcode=pass-wm7"));
		idle();
		assertEquals(getString(R.string.bind_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(models.isFinishing());
	}

	@Test
	public void hiddenItemOpensTheCameraAppOnceInstalled() throws Exception {
		DevicePosActivity models = Robolectric.buildActivity(DevicePosActivity.class).setup().get();
		models.findViewById(R.id.ll_item15).performClick();
		assertEquals(getString(R.string.install_app_first), ShadowToast.getTextOfLatestToast());

		ComponentName app = new ComponentName("com.mining.app.mipca", "com.mining.app.mipca.Main");
		shadowOf(models.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(models.getPackageManager()).addIntentFilterForActivity(app, launcher);
		models.findViewById(R.id.ll_item15).performClick();
		assertEquals(app, shadowOf(models).getNextStartedActivity().getComponent());
		assertFalse(models.isFinishing());
	}

	/**
	 * The screen's handler messages wait behind the layout pass its own changes asked for, which
	 * the paused Choreographer runs in the next step.
	 */
	private static void answered() {
		idle();
		idle();
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
