package com.selbenix.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.landalia.poll.StatusPoller;
import com.selbenix.adapter.DeviceListAdapter;
import com.selbenix.common.AppPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbenix.common.HostSetting;
import com.selbenix.gplay.w2.R;

import zxing.activity.CaptureActivity;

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

	/**
	 * Runs the QR scanner the screen started last: its camera shows a frame with a QR code of the
	 * text, and what the scanner decodes from it goes back to the screen as its result.
	 */
	public static void scan(Activity screen, String text) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		Camera camera = (Camera) field(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		scanner.onPreviewFrame(frame, camera);
		shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		idle();
	}

	/** Turns the latest picker dialog's wheel to the index and presses its OK button. */
	public static void pick(int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.np_values)).setValue(index);
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/** Starts the screen that the given one started last, with the Intent it sent (Touch.next). */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return Touch.next(from, screen);
	}

	/** A view of a list's row as its adapter draws it now, with the row's listeners. */
	public static View row(Activity screen, int list, int position, int id) {
		ListView view = (ListView) screen.findViewById(list);
		return view.getAdapter().getView(position, null, view).findViewById(id);
	}

	/** The cloud device of the product that the main screen's device list shows, or null. */
	public static GizWifiDevice listed(Activity main, String product) {
		ListView list = (ListView) main.findViewById(R.id.lvDevices);
		DeviceListAdapter adapter = (DeviceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			DeviceListAdapter.DeviceItem item = adapter.getDeviceItem(i);
			if (item != null && item.data instanceof GizWifiDevice
					&& ((GizWifiDevice) item.data).getProductName().equals(product)) {
				return (GizWifiDevice) item.data;
			}
		}
		return null;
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

	/**
	 * For tests that open the main screen: the LAN searches go to this machine, background tasks
	 * run where the main looper is idled, and the camera poller the screens start stops after.
	 */
	public static TestRule onThisMachine() {
		return new ExternalResource() {
			@Override
			protected void before() {
				System.setProperty(HostSetting.PROPERTY, "127.0.0.1");
				ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			}

			@Override
			protected void after() {
				StatusPoller.getInstance(RuntimeEnvironment.getApplication()).stop();
				System.clearProperty(HostSetting.PROPERTY);
			}
		};
	}

	/** Idles the main looper until the condition holds, while work on other threads (HTTP) goes on; at most 5 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}
}
