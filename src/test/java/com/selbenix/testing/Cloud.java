package com.selbenix.testing;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;

/**
 * Test helper: a user of the device cloud who has bound and subscribed a device, as the device
 * list does before it opens the control screen; what the device holds; answers to the app's dialogs.
 */
public final class Cloud {

	private static final String USER = "tester@example.com";
	private static final String PASSWORD = "secret1";

	private Cloud() {
	}

	public static GizWifiDevice boundDevice(String productName) {
		final String[] session = new String[2];
		final List<GizWifiDevice> found = new ArrayList<GizWifiDevice>();
		GizWifiSDK sdk = GizWifiSDK.sharedInstance();
		sdk.setListener(new GizWifiSDKListener() {
			@Override
			public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
				session[0] = uid;
				session[1] = token;
			}

			@Override
			public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
				found.clear();
				found.addAll(deviceList);
			}
		});
		sdk.registerUser(USER, PASSWORD, null, GizUserAccountType.GizUserEmail);
		sdk.userLogin(USER, PASSWORD);
		idle();
		sdk.bindDevice(session[0], session[1], "did-" + productName, "", null);
		idle();
		GizWifiDevice device = null;
		for (GizWifiDevice each : found) {
			if (each.getProductName().equals(productName)) {
				device = each;
			}
		}
		assertNotNull(productName + " is not bound", device);
		// a screen of an earlier test may still listen
		device.setListener(null);
		device.setSubscribe(true);
		idle();
		return device;
	}

	/** Opens a device's screen with the extra the device list sends. */
	public static <T extends Activity> T open(Class<T> screen, GizWifiDevice device) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("GizWifiDevice", device);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** What the device itself reports (as its sensors or another phone change it). */
	public static void report(GizWifiDevice device, Object... keysAndValues) {
		ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		device.write(data, 0);
		idle();
	}

	/** The value the device holds for a data point. */
	@SuppressWarnings("unchecked")
	public static Object held(GizWifiDevice device, String key) {
		return ((Map<String, Object>) field(device, "state")).get(key);
	}

	public static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs what is due on the main thread within the next 50 ms, frames included. A bounded step,
	 * since an alarm pulse animates for ever: tests that show one pause the Choreographer
	 * (ShadowChoreographer.setPaused(true)), so that frames come only as the clock moves.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Types the text into the latest dialog's field and presses its OK button. */
	public static void answerDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input)).setText(text);
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/** Logs the test user in and keeps uid and token where the app's login keeps them. */
	public static void login() {
		final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		GizWifiSDK sdk = GizWifiSDK.sharedInstance();
		sdk.setListener(new GizWifiSDKListener() {
			@Override
			public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
				prefs.setUid(uid);
				prefs.setToken(token);
			}
		});
		sdk.registerUser(USER, PASSWORD, null, GizUserAccountType.GizUserEmail);
		sdk.userLogin(USER, PASSWORD);
		idle();
	}
}
