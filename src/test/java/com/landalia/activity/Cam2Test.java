package com.landalia.activity;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.landalia.CallActivity;
import com.landalia.P2PCallback;
import com.landalia.P2PListener;
import com.landalia.data.APContact;
import com.landalia.data.ApContactDao;
import com.landalia.data.Contact;
import com.landalia.global.DeviceManager;
import com.landalia.global.NpcCommon;
import com.landalia.util.AlertManager;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;
import com.p2p.core.camera.LanCamera;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.HostSetting;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n62biz.CameraTest;
import com.selbenix.testing.Cloud;
import com.selbenix.testing.Touch;

/**
 * The camera screens the device list opens, from the list as the launcher opens it or started with
 * the extras it sends, with cameras of the camera stand-in running on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Cam2Test {

	private static final String USER = "0100001";

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	private Application app;
	private final List<LanCamera> cameras = new ArrayList<LanCamera>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the app receives on 127.0.0.1, the camera answers on 127.0.0.2
		System.setProperty(HostSetting.PROPERTY, "127.0.0.2");
		NpcCommon.userId = USER;
		// as the P2P service does once the camera account is logged in
		P2PClient.getInstance().init(app, new P2PListener(), new P2PCallback());
	}

	@After
	public void tearDown() {
		CameraTest.stop(cameras);
	}

	@Test
	public void lanCameraFoundBySearchIsGivenAPasswordAndSaved() throws Exception {
		LanCamera camera = camera("1234567", "");
		MainActivity main = CameraTest.launch();
		Cloud.await(() -> CameraTest.section(main, "1234567") == 3);
		CameraTest.tap(main, "1234567");
		AddContactNextActivity screen = Touch.next(main, AddContactNextActivity.class);
		// the search answer says it has no password yet (flag 0)
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_create_pwd).getVisibility());

		type(screen, R.id.contactName, "Hall");
		screen.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.inputpassword), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.contactPwd, "pw 1");
		type(screen, R.id.createPwd2, "pw2");
		screen.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.differentpassword), ShadowToast.getTextOfLatestToast());
		assertTrue(ApContactDao.getContacts(app, USER).isEmpty());

		type(screen, R.id.createPwd2, "pw1");
		screen.findViewById(R.id.save).performClick();
		idle();
		assertTrue(screen.isFinishing());
		Contact saved = DeviceManager.getInstance().findContact("1234567");
		assertEquals("Hall", saved.contactName);
		assertEquals("pw1", saved.contactPassword);
		assertEquals(1, ApContactDao.getContacts(app, USER).size());
		assertEquals(9997, camera.checkPassword("pw1"));

		// its saved row, tapped right after, opens its video
		Cloud.await(() -> CameraTest.section(main, "1234567") == 1);
		CameraTest.tap(main, "1234567");
		ApMonitorActivity video = Touch.next(main, ApMonitorActivity.class);
		Cloud.await(() -> MediaPlayer.getInstance().getDisplay() == video.findViewById(R.id.p2pview));
		assertFalse(video.isFinishing());
	}

	@Test
	public void monitorPlaysTheSavedCameraAndSoundCaptureTurnAndBackReachThePlayer() throws Exception {
		camera("1234567", "pw1");
		ActivityController<ApMonitorActivity> controller = Robolectric.buildActivity(ApMonitorActivity.class,
				monitorIntent("pw1")).setup();
		ApMonitorActivity screen = controller.get();
		MediaPlayer player = MediaPlayer.getInstance();
		for (int i = 0; i < 100 && !player.isPlaying(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertSame(screen.findViewById(R.id.p2pview), player.getDisplay());
		assertTrue(player.isMute());

		screen.findViewById(R.id.voice).performClick();
		assertFalse(player.isMute());
		screen.findViewById(R.id.screenshot).performClick();
		idle();
		assertEquals(app.getString(R.string.capture_success), ShadowToast.getTextOfLatestToast());
		assertTrue(player.getLastCapture().isFile());

		View video = screen.findViewById(R.id.p2pview);
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 102, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 104, 0));
		assertEquals(1, player.getLastControl());
		// a tap hides the buttons, a double tap pauses the video
		tap(video, t + 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, screen.findViewById(R.id.control_bar).getVisibility());
		tap(video, t + 2000);
		tap(video, t + 2100);
		assertTrue(((P2PView) video).isPaused());

		screen.findViewById(R.id.back_btn).performClick();
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(player.isPlaying());
	}

	@Test
	public void monitorWithAWrongPasswordOrAnOfflineCameraTellsAndCloses() {
		camera("1234567", "pw1");
		Activity screen = Robolectric.buildActivity(ApMonitorActivity.class, monitorIntent("pw9")).setup().get();
		idle();
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		cameras.get(0).stop();
		screen = Robolectric.buildActivity(ApMonitorActivity.class, monitorIntent("pw1")).setup().get();
		idle();
		assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void apCameraFoundOnTheLanIsJoinedSavedAndWatched() throws Exception {
		LanCamera camera = new LanCamera("1234567", "12345678");
		camera.setApMode("AP-1234567");
		start(camera);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration homeNetwork = new WifiConfiguration();
		homeNetwork.SSID = "\"Home\"";
		int home = wifi.addNetwork(homeNetwork);
		MainActivity main = CameraTest.launch();
		Cloud.await(() -> CameraTest.section(main, "1234567") == 3);
		CameraTest.tap(main, "1234567");
		AddApDeviceActivity screen = Touch.next(main, AddApDeviceActivity.class);
		// the name the camera's search answer gives is its Wi-Fi's
		assertEquals("AP-1234567", ((EditText) screen.findViewById(R.id.contactName)).getText().toString());

		type(screen, R.id.et_apcontactPwd, "1234567");
		screen.findViewById(R.id.bt_ensure).performClick();
		assertEquals(app.getString(R.string.wifi_pwd_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, wifi.getConfiguredNetworks().size());

		// a join that brings no network change times out
		type(screen, R.id.et_apcontactPwd, "12345678");
		screen.findViewById(R.id.bt_ensure).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(app.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.bt_ensure).performClick();
		assertEquals("\"12345678\"", wifi.getConfiguredNetworks().get(1).preSharedKey);
		assertEquals("\"AP-1234567\"", wifi.getConnectionInfo().getSSID());
		// the system tells of Wi-Fi and the network joined; the P2P service passes it on
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();

		assertEquals("12345678", ApContactDao.findApContact(app, NpcCommon.userId, "1234567").Pwd);
		assertTrue(shadowOf(wifi).isNetworkEnabled(home));
		Touch.next(screen, ApMonitorActivity.class);
		Cloud.await(() -> MediaPlayer.getInstance().isPlaying());
		assertTrue(screen.isFinishing());
		Cloud.await(() -> CameraTest.section(main, "1234567") == 1);

		// deleted and found again, the camera the phone joined before opens its video at once
		CameraTest.delete(main, "1234567");
		CameraTest.tap(main, "1234567");
		ApMonitorActivity video = Touch.next(Touch.next(main, AddApDeviceActivity.class), ApMonitorActivity.class);
		assertEquals("12345678", ((Contact) video.getIntent().getSerializableExtra("contact")).contactPassword);
	}

	@Test
	public void apCameraJoinKeepsTheTypedPasswordThroughANetworkChangeBeforeTheJoin() throws Exception {
		LanCamera camera = new LanCamera("1234567", "12345678");
		camera.setApMode("AP-1234567");
		start(camera);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		MainActivity main = CameraTest.launch();
		Cloud.await(() -> CameraTest.section(main, "1234567") == 3);
		CameraTest.tap(main, "1234567");
		AddApDeviceActivity screen = Touch.next(main, AddApDeviceActivity.class);
		type(screen, R.id.et_apcontactPwd, "12345678");
		screen.findViewById(R.id.bt_ensure).performClick();
		WifiInfo ap = wifi.getConnectionInfo();
		// the phone tells of its home network once more before it is on the camera's
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(home);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		shadowOf(wifi).setConnectionInfo(ap);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();

		assertEquals("12345678", ApContactDao.findApContact(app, NpcCommon.userId, "1234567").Pwd);
	}

	@Test
	public void callCameraAddedFromTheListAnswersAndPlays() throws Exception {
		LanCamera camera = new LanCamera("1234567", "pw1");
		camera.setType(3);
		start(camera);
		MainActivity main = CameraTest.launch();
		Cloud.await(() -> CameraTest.section(main, "1234567") == 3);
		CameraTest.tap(main, "1234567");
		AddContactNextActivity add = Touch.next(main, AddContactNextActivity.class);
		type(add, R.id.contactPwd, "pw1");
		add.findViewById(R.id.save).performClick();
		Cloud.await(() -> CameraTest.section(main, "1234567") == 1);

		CameraTest.tap(main, "1234567");
		CallActivity call = Touch.next(main, CallActivity.class);
		assertEquals("1234567", call.getIntent().getStringExtra("callId"));
		assertNull(call.getActionBar());
		Cloud.await(() -> MediaPlayer.getInstance().isPlaying());
		assertSame(call.findViewById(R.id.p2pview), MediaPlayer.getInstance().getDisplay());
	}

	@Test
	public void alertManagerPlaysTheChosenSystemRingtone() throws Exception {
		Robolectric.setupContentProvider(SystemSounds.class, "media");
		for (String path : new String[] { "/system/media/bell.ogg", "/system/media/chime.ogg" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// the user chose the second system sound
		app.getSharedPreferences("gwell", Context.MODE_PRIVATE).edit().putInt("systemRingtone", 1).commit();

		AlertManager.getInstance().playRingtone();
		android.media.MediaPlayer player = (android.media.MediaPlayer) Cloud.field(AlertManager.getInstance(), "mediaPlayer");
		assertEquals(DataSource.toDataSource("/system/media/chime.ogg"), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		AlertManager.getInstance().stopSound();
		assertEquals(null, Cloud.field(AlertManager.getInstance(), "mediaPlayer"));
	}

	/** The system's media store, holding two system sounds. */
	public static class SystemSounds extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "Bell", "/system/media/bell.ogg" });
			cursor.addRow(new Object[] { "Chime", "/system/media/chime.ogg" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void settingsChangeTheApCameraWifiPasswordOnTheCameraAnswer() throws Exception {
		LanCamera camera = new LanCamera("1234567", "old12345");
		camera.setApMode("AP-1234567");
		start(camera);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("AP-1234567");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		MainActivity main = CameraTest.launch();
		saveApCamera();
		MainControlActivity screen = settings(main, "1234567");
		screen.findViewById(R.id.wifi_pwd).performClick();
		idle();

		type(screen, R.id.modify_pwd, "short");
		screen.findViewById(R.id.next).performClick();
		assertEquals(app.getString(R.string.wifi_password_limit), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.modify_pwd, "newpass99");
		screen.findViewById(R.id.next).performClick();
		for (int i = 0; i < 100 && camera.checkPassword("newpass99") != 9997; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(50);
		idle();

		assertEquals(9997, camera.checkPassword("newpass99"));
		assertEquals("newpass99", ApContactDao.findApContact(app, NpcCommon.userId, "1234567").Pwd);
		assertEquals("newpass99", ApContactDao.findContact(app, NpcCommon.userId, "1234567").wifiPassword);
		assertEquals("\"newpass99\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
		// the device list anew, as its screen comes back: the camera's row opens its video, and its
		// Set control, with the new password, its settings
		MainActivity list = Touch.next(screen, MainActivity.class);
		Cloud.await(() -> CameraTest.section(list, "1234567") == 1);
		CameraTest.tap(list, "1234567");
		ApMonitorActivity video = Touch.next(list, ApMonitorActivity.class);
		Cloud.await(() -> MediaPlayer.getInstance().getDisplay() == video.findViewById(R.id.p2pview));
		assertFalse(video.isFinishing());
		settings(list, "1234567");
	}

	@Test
	public void settingsCheckThePasswordThenListAndClearTheAlarmRecords() throws Exception {
		LanCamera camera = camera("1234567", "pw1");
		camera("2345678", "pw2");
		MainActivity main = CameraTest.launch();
		save("1234567", "pw1");
		save("2345678", "pw9");
		Cloud.await(() -> CameraTest.section(main, "2345678") == 1);
		CameraTest.row(main, "2345678").findViewById(R.id.settings).performClick();
		idle();
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		MainControlActivity screen = settings(main, "1234567");
		screen.findViewById(R.id.alarm_records).performClick();
		idle();
		camera.alarm(2);
		camera.alarm(1);
		idle();
		ListView list = (ListView) screen.findViewById(R.id.list_allarm);
		assertEquals(2, list.getAdapter().getCount());

		screen.findViewById(R.id.clear).performClick();
		ViewGroup question = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < question.getChildCount(); i++) {
			if (question.getChildAt(i) instanceof Button
					&& ((Button) question.getChildAt(i)).getText().toString().equals(app.getString(R.string.clear))) {
				question.getChildAt(i).performClick();
			}
		}
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(ApContactDao.findAlarmRecords(app, NpcCommon.userId).isEmpty());
	}

	/** An AP camera the user joined and saved before. */
	private void saveApCamera() {
		Contact contact = save("1234567", "old12345");
		contact.wifiPassword = "old12345";
		ApContactDao.updateContact(app, contact);
		ApContactDao.insertApContact(app, new APContact("1234567", "AP-1234567", "AP-1234567", "old12345", NpcCommon.userId));
	}

	/** A camera the user saved before, as the add screen saves it. */
	private Contact save(String id, String password) {
		Contact contact = new Contact();
		contact.contactId = id;
		contact.contactName = "Cam " + id;
		contact.contactPassword = password;
		contact.contactType = 7;
		DeviceManager.getInstance().saveContact(contact);
		idle();
		return contact;
	}

	/** The camera's settings from its row in the device list, which open once its password check succeeds. */
	private MainControlActivity settings(MainActivity main, String id) throws InterruptedException {
		Cloud.await(() -> CameraTest.section(main, id) == 1);
		CameraTest.row(main, id).findViewById(R.id.settings).performClick();
		idle();
		MainControlActivity screen = Touch.next(main, MainControlActivity.class);
		assertEquals(id, ((Contact) screen.getIntent().getSerializableExtra("contact")).contactId);
		// its own title bar only, as on the app's other screens
		assertNull(screen.getActionBar());
		return screen;
	}

	private Intent monitorIntent(String password) {
		Contact contact = new Contact();
		contact.contactId = "1234567";
		contact.contactName = "Hall";
		contact.contactPassword = password;
		contact.contactType = 7;
		contact.onLineState = 1;
		return new Intent(app, ApMonitorActivity.class).putExtra("contact", contact).putExtra("connectType", 0);
	}

	private static void tap(View view, long time) {
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private LanCamera camera(String id, String password) {
		return start(new LanCamera(id, password));
	}

	private LanCamera start(LanCamera camera) {
		try {
			camera.start("127.0.0.2");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		cameras.add(camera);
		return camera;
	}
}
