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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.MainActivity;
import com.selbenix.adapter.DeviceListAdapter;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.w1.widget.RefreshableListView;
import com.selbenix.testing.Cloud;

/** The device list: sections, a tap opening the control screen, bind, unbind, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	private MainActivity main;
	private RefreshableListView list;

	@Test
	public void tapsOpenControlScreensBindUnbindAndPullRefreshes() {
		Cloud.boundDevice("GD13");
		main = AlarmMessagesTest.loggedInMain();
		list = (RefreshableListView) main.findViewById(R.id.lvDevices);
		GizWifiDevice gd13 = tap("GD13", 0);
		assertEquals(DeviceControlActivity_GD13.class.getName(), opened(gd13));

		tap("WGD16", 3);
		assertEquals(main.getString(R.string.device_bound), ShadowToast.getTextOfLatestToast());
		GizWifiDevice gd16 = tap("WGD16", 0);
		assertEquals(DeviceControlActivity_GD16.class.getName(), opened(gd16));

		// unbinding needs Wi-Fi: without it the list refuses
		longPress("WGD16");
		assertEquals(main.getString(R.string.wlwlj), ShadowToast.getTextOfLatestToast());
		assertTrue(gd16.isBind());
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		longPress("WGD16");
		assertFalse(gd16.isBind());
		assertEquals(3, find("WGD16")[1]);

		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		assertTrue(list.isRefreshing());
		idle();
		assertFalse(list.isRefreshing());
	}

	@Test
	public void smsHostEntriesOpenTheirProfilesAndCloseTheMainScreen() {
		main = AlarmMessagesTest.loggedInMain();
		main.findViewById(R.id.tv_g18).performClick();
		assertEquals(com.selbenix.moudle.g18.kr8218.LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		main = AlarmMessagesTest.loggedInMain();
		main.findViewById(R.id.tv_sms).performClick();
		assertEquals(com.selbenix.moudle.g19.g19.loginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private DeviceListAdapter adapter() {
		return (DeviceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The device's adapter position and its row's view type (0 bound on the LAN, 3 not bound). */
	private int[] find(String product) {
		for (int i = 0; i < adapter().getCount(); i++) {
			DeviceListAdapter.DeviceItem item = adapter().getDeviceItem(i);
			if (item != null && item.data instanceof GizWifiDevice
					&& ((GizWifiDevice) item.data).getProductName().equals(product)) {
				return new int[] { i, adapter().getItemViewType(i) };
			}
		}
		throw new AssertionError(product + " is not listed");
	}

	/** Taps the device's row (below the list's pull header), which is in the given section. */
	private GizWifiDevice tap(String product, int viewType) {
		int[] found = find(product);
		assertEquals(viewType, found[1]);
		list.performItemClick(null, found[0] + 1, 0);
		idle();
		return (GizWifiDevice) adapter().getDeviceItem(found[0]).data;
	}

	private void longPress(String product) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, find(product)[0] + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}

	private String opened(GizWifiDevice device) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(device, next.getParcelableExtra("GizWifiDevice"));
		return next.getComponent().getClassName();
	}
}
