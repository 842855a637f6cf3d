package com.selbenix.moudle.n62biz;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.landalia.P2PCallback;
import com.landalia.P2PListener;
import com.landalia.activity.AddContactNextActivity;
import com.landalia.activity.ApMonitorActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.data.ApContactDao;
import com.landalia.data.Contact;
import com.landalia.entity.Account;
import com.landalia.entity.LocalDevice;
import com.landalia.global.AccountHolder;
import com.landalia.global.DeviceManager;
import com.landalia.poll.StatusPoller;
import com.lib.pullToRefresh.PullToRefreshListView;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.camera.LanCamera;
import com.p2p.discovery.DiscoveryManager;
import com.selbenix.activity.FlushActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.adapter.DeviceListAdapter;
import com.selbenix.common.AppPreferences;
import com.selbenix.common.HostSetting;
import com.selbenix.gplay.w2.R;
import com.selbenix.testing.Cloud;
import com.selbenix.testing.Touch;

/**
 * The cameras from the device list as the launcher opens it, and the data layer through the calls
 * the device list makes (LAN search, saved cameras, password check, defence state), with the
 * camera list's receivers taking the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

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
		Account account = new Account();
		account.userId = USER;
		AccountHolder.getInstance().setAccount(app, account);
		// as the P2P service does for the account
		new DeviceManager();
	}

	@After
	public void tearDown() {
		stop(cameras);
	}

	/** Takes the cameras offline and stops the LAN search before the addresses point back at the LAN. */
	public static void stop(List<LanCamera> cameras) {
		for (LanCamera camera : cameras) {
			camera.stop();
		}
		// the list left resumed told the status poller so; its searches would then go to the LAN
		StatusPoller.setForeground(false);
		DiscoveryManager.getInstance().stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	@Test
	public void twoCamerasOnOneAddressAreListedOnceSavedWatchedAndAdded() throws Exception {
		camera("1234567", "pass12", "127.0.0.2");
		camera("2345678", "pw2", "127.0.0.2");
		MainActivity main = launch();
		// the search's end brings both into the list as cameras to add
		Cloud.await(() -> section(main, "2345678") == 3);
		assertEquals(3, section(main, "1234567"));

		tap(main, "1234567");
		AddContactNextActivity add = Touch.next(main, AddContactNextActivity.class);
		assertEquals(View.GONE, add.findViewById(R.id.layout_create_pwd).getVisibility());
		EditText password = (EditText) add.findViewById(R.id.contactPwd);
		app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("pwd", " pass 12 "));
		password.onTextContextMenuItem(android.R.id.paste);
		assertEquals("pass12", password.getText().toString());
		add.findViewById(R.id.save).performClick();
		// saved, it shows once, online once the P2P server tells, and its row opens the video
		Cloud.await(() -> section(main, "1234567") == 1);
		assertEquals(app.getString(R.string.online_state), Touch.text(row(main, "1234567"), R.id.statue));
		tap(main, "1234567");
		Intent watch = shadowOf(main).getNextStartedActivity();
		assertEquals(ApMonitorActivity.class.getName(), watch.getComponent().getClassName());
		ActivityController<ApMonitorActivity> video = Robolectric.buildActivity(ApMonitorActivity.class, watch).setup();
		Cloud.await(() -> MediaPlayer.getInstance().isPlaying());
		video.get().findViewById(R.id.back_btn).performClick();
		video.pause().stop().destroy();

		tap(main, "2345678");
		add = Touch.next(main, AddContactNextActivity.class);
		((EditText) add.findViewById(R.id.contactPwd)).setText("pw9");
		add.findViewById(R.id.save).performClick();
		Cloud.await(() -> section(main, "2345678") == 1);
		int toasts = ShadowToast.shownToastCount();
		tap(main, "2345678");
		ApMonitorActivity refused = Touch.next(main, ApMonitorActivity.class);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());

		// deleted, it is a camera to add again
		delete(main, "2345678");
		assertEquals(3, section(main, "2345678"));
	}

	/**
	 * The app as the launcher starts it for a returning user: the splash logs the camera account in
	 * and has its P2P service started, then opens the main screen, whose device list searches the LAN.
	 */
	public static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		GizWifiSDK.sharedInstance().registerUser("tester@example.com", "secret1", null, GizUserAccountType.GizUserEmail);
		AppPreferences prefs = new AppPreferences(app);
		prefs.setUsername("tester@example.com");
		prefs.setPassword("secret1");
		prefs.setLoginType(0);
		DiscoveryManager.getInstance().setInterval(2000);
		FlushActivity splash = Robolectric.setupActivity(FlushActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (Intent service : shadowOf(app).getAllStartedServices()) {
			if ("com.selbenix.gplay.w2.N62ConnectService".equals(service.getAction())) {
				Robolectric.buildService(N62Service.class, service).create().startCommand(0, 1);
			}
		}
		return Touch.next(splash, MainActivity.class);
	}

	/** The device list's section of the camera's one row: 3 to add, 1 saved online, 2 saved offline; -1 unlisted. */
	public static int section(MainActivity main, String id) {
		int position = position(main, id);
		return position < 0 ? -1 : adapter(main).getItemViewType(position);
	}

	/** Taps the camera's row (below the list's pull header). */
	public static void tap(MainActivity main, String id) {
		main.<ListView>findViewById(R.id.lvDevices).performItemClick(null, position(main, id) + 1, 0);
		idle();
	}

	/** Long-presses the saved camera's row and confirms the deletion. */
	public static void delete(MainActivity main, String id) {
		main.<ListView>findViewById(R.id.lvDevices).getOnItemLongClickListener()
				.onItemLongClick(null, null, position(main, id) + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/** The camera's row as the list draws it now, with its listeners. */
	public static View row(MainActivity main, String id) {
		return adapter(main).getView(position(main, id), null, main.<ListView>findViewById(R.id.lvDevices));
	}

	private static int position(MainActivity main, String id) {
		int found = -1;
		for (int i = 0; i < adapter(main).getCount(); i++) {
			DeviceListAdapter.DeviceItem item = adapter(main).getDeviceItem(i);
			if (item != null && id.equals(item.data instanceof Contact ? ((Contact) item.data).contactId
					: item.data instanceof LocalDevice ? ((LocalDevice) item.data).contactId : null)) {
				assertEquals("listed twice: " + id, -1, found);
				found = i;
			}
		}
		return found;
	}

	private static DeviceListAdapter adapter(MainActivity main) {
		return (DeviceListAdapter) ((HeaderViewListAdapter) main.<ListView>findViewById(R.id.lvDevices).getAdapter())
				.getWrappedAdapter();
	}

	@Test
	public void lanSearchStoppedAndStartedAgainRunsOnWhenTheFirstEnds() throws Exception {
		DiscoveryManager.getInstance().setInterval(3000);
		DeviceManager.getInstance().searchLanDevices();
		Thread.sleep(300);
		DiscoveryManager.getInstance().stop();
		DeviceManager.getInstance().searchLanDevices();
		// the first search's threads end within a second; the second search is still running
		Thread.sleep(1500);
		assertFalse(DiscoveryManager.getInstance().start());
	}

	@Test
	public void lanSearchFindsTheCameraAndAnnouncesTheEnd() throws Exception {
		camera("1234567", "", "127.0.0.2");
		DiscoveryManager.getInstance().setInterval(2000);

		DeviceManager.getInstance().searchLanDevices();
		for (int i = 0; i < 100 && !sent("com.selbenix.gplay.w2.LOCAL_DEVICE_SEARCH_END"); i++) {
			Thread.sleep(100);
			idle();
		}

		assertTrue(sent("com.selbenix.gplay.w2.LOCAL_DEVICE_SEARCH_END"));
		assertEquals(1, DeviceManager.getInstance().getLocalDevices().size());
		LocalDevice found = DeviceManager.getInstance().findLocalDevice("1234567");
		// the search answer carries no name; the device list shows "Cam" and the id instead
		assertEquals("null", found.name);
		assertEquals(0, found.getFlag());
		assertEquals(7, found.type);
		assertEquals("127.0.0.2", found.address.getHostAddress());
	}

	@Test
	public void savedCamerasComeBackWithTheirOnlineStateAndDeleteRemovesOne() {
		camera("1234567", "pw1", "127.0.0.2");
		save("1234567", "pw1", USER);
		save("7654321", "pw2", USER);
		save("1111111", "pw3", "0100002");
		MonitorListActivity list = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
		idle();

		assertTrue(sent("com.selbenix.gplay.w2.GET_FRIENDS_STATE"));
		DeviceManager devices = DeviceManager.getInstance();
		assertEquals(2, devices.getContactCount());
		assertEquals(1, devices.findContact("1234567").onLineState);
		assertEquals(0, devices.findContact("7654321").onLineState);
		assertEquals("2", ((TextView) list.findViewById(R.id.text_local_device_count)).getText().toString());

		final int[] redrawn = { -1 };
		devices.deleteContact(devices.findContact("7654321"), 1, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				redrawn[0] = msg.what;
			}
		});
		idle();
		devices.reloadContacts();
		assertEquals(1, redrawn[0]);
		assertEquals(1, devices.getContactCount());
		assertNull(devices.findContact("7654321"));
	}

	@Test
	public void pullToRefreshEndsWhenTheServerLeavesTheFriendsStateUnanswered() throws Exception {
		camera("1234567", "pw1", "127.0.0.2");
		save("1234567", "pw1", USER);
		MonitorListActivity list = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
		idle();
		// the P2P server gives no answer to the state query; the refresh waits on its own thread, as on a phone
		P2PClient.getInstance().init(app, new P2PListener(), new P2PCallback() {
			@Override
			public void onFriendsState(String[] contactIds, int[] states) {
			}
		});
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		ViewGroup pull = list.findViewById(R.id.listView_monitor);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 110, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 110, 0));
		View refreshing = pull.getChildAt(0);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		for (int i = 0; i < 120 && refreshing.getVisibility() == View.VISIBLE; i++) {
			idle();
			Thread.sleep(100);
		}
		assertEquals("still refreshing after 12 s", View.GONE, refreshing.getVisibility());
	}

	@Test
	public void passwordCheckAnswers9997ForTheRightPasswordAndTellsAWrongOne() {
		camera("1234567", "pw1", "127.0.0.2");
		camera("2345678", "pw2", "127.0.0.3");
		save("1234567", "pw9", USER);
		save("2345678", "pw2", USER);
		MonitorListActivity list = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView_monitor)).getRefreshableView();

		rows.getAdapter().getView(0, null, rows).performClick();
		idle();
		assertEquals(9999, lastBroadcast("com.selbenix.gplay.w2.ACK_RET_CHECK_PASSWORD").getIntExtra("result", 0));
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		rows.getAdapter().getView(1, null, rows).performClick();
		idle();
		assertEquals(9997, lastBroadcast("com.selbenix.gplay.w2.ACK_RET_CHECK_PASSWORD").getIntExtra("result", 0));
		Intent settings = shadowOf(list).getNextStartedActivity();
		assertEquals(MainControlActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("2345678", ((Contact) settings.getSerializableExtra("contact")).contactId);
	}

	@Test
	public void defenceStateAskedForASavedCameraReachesItsBroadcast() {
		camera("1234567", "pw1", "127.0.0.2");
		camera("2345678", "pw2", "127.0.0.3");
		save("1234567", "pw1", USER);
		save("2345678", "wrong", USER);
		MonitorListActivity list = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView_monitor)).getRefreshableView();

		defence(rows, 0).performClick();
		idle();
		Intent answer = lastBroadcast("com.selbenix.gplay.w2.RET_GET_REMOTE_DEFENCE");
		assertEquals("1234567", answer.getStringExtra("contactId"));
		assertEquals(0, answer.getIntExtra("state", -1));
		assertEquals(app.getString(R.string.cam_disarmed), defence(rows, 0).getText().toString());

		defence(rows, 1).performClick();
		idle();
		assertEquals(3, lastBroadcast("com.selbenix.gplay.w2.RET_GET_REMOTE_DEFENCE").getIntExtra("state", -1));
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(DeviceManager.getInstance().findContact("2345678").isClickGetDefenceState);
	}

	private void camera(String id, String password, String host) {
		LanCamera camera = new LanCamera(id, password);
		try {
			camera.start(host);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		cameras.add(camera);
	}

	private void save(String id, String password, String user) {
		Contact contact = new Contact();
		contact.contactId = id;
		contact.contactName = "Cam " + id;
		contact.contactPassword = password;
		contact.activeUser = user;
		contact.contactType = 7;
		ApContactDao.insertContact(app, contact);
	}

	private TextView defence(ListView rows, int position) {
		return (TextView) ((ViewGroup) rows.getAdapter().getView(position, null, rows)).getChildAt(1);
	}

	private boolean sent(String action) {
		return lastBroadcast(action) != null;
	}

	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}
}
