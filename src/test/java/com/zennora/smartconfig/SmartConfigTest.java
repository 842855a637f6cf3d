package com.zennora.smartconfig;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selbenix.common.HostSetting;
import com.zennora.common.Rc4Cipher;
import com.zennora.common.ResultCallback;
import com.zennora.common.SmartConfigParams;

/** The smart-config sender, called as an app would call it, with a device on this machine receiving. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {

	@After
	public void clearHost() {
		System.clearProperty(HostSetting.PROPERTY);
	}

	@Test
	public void sendsTheCredentialsInPacketLengthsAndRefusesABlankSsid() throws Exception {
		System.setProperty(HostSetting.PROPERTY, "127.0.0.1");
		final List<String> results = new ArrayList<>();
		ResultCallback callback = new ResultCallback() {
			public void onSuccess(int code, String message) { results.add("ok " + code); }
			public void onFailure(int code, String message) { results.add("failed " + code); }
		};
		SmartConfigManager manager = new SmartConfigManager(RuntimeEnvironment.getApplication());
		SmartConfigParams params = new SmartConfigParams();
		params.intervalMs = 1;
		params.password = "secret12";
		manager.start(params, callback);
		params.ssid = "Home";
		params.suffix = "key";
		byte[] frame = new byte[128];
		try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.1", 50000))) {
			device.setSoTimeout(5000);
			manager.start(params, callback);
			manager.start(params, callback);
			DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
			for (int preamble = 0; preamble < 3; ) {
				device.receive(packet);
				preamble = packet.getLength() == 1450 + preamble ? preamble + 1 : 0;
			}
			for (int n = 0; n == 0 || n < (frame[0] & 0xFF); ) {
				device.receive(packet);
				if (packet.getLength() < 1280) frame[n++] = (byte) packet.getLength();
			}
		}
		manager.stop(callback);
		assertEquals(Arrays.asList("failed 9400", "ok 1000", "failed 9402", "ok 1001"), results);
		assertEquals(4 + 3 + 8 + 5 + 2, frame[0]);
		assertEquals("Home", new String(Rc4Cipher.transform(Arrays.copyOfRange(frame, 3, 7), "key")));
		assertEquals("secret12", new String(Rc4Cipher.transform(Arrays.copyOfRange(frame, 7, 15), "key")));
	}
}
