package com.c.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selbenix.common.HostSetting;

/** A transport session started as a caller starts it, with a device on this machine receiving and replying. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	@After
	public void clearHost() {
		System.clearProperty(HostSetting.PROPERTY);
	}

	@Test
	public void sendsTheEncryptedTextInFramesLivesOnRepliesAndEndsAfterTimeouts() throws Exception {
		System.setProperty(HostSetting.PROPERTY, "127.0.0.1");
		try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			device.setSoTimeout(5000);
			TransportSession session = new TransportSession();
			session.remotePort = device.getLocalPort();
			session.timeout = 100;
			session.start(RuntimeEnvironment.getApplication(), "wifi-pass", "0123456789abcdef", "user 7");
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			for (int index = 0, count = 1; index < count; ) {
				device.receive(packet);
				byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
				assertEquals(ByteChecksum.checksum(Arrays.copyOf(frame, frame.length - 1)), frame[frame.length - 1]);
				if (frame[0] == index) {
					payload.write(frame, 2, frame.length - 3);
					count = frame[1];
					index++;
				}
			}
			byte[] data = payload.toByteArray();
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
			assertEquals("wifi-pass", new String(cipher.doFinal(data, 1, data[0])));
			assertEquals("user 7", new String(data, data[0] + 2, data[data[0] + 1]));

			// replies taken within each timeout keep the session going for twenty timeouts' time
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				device.send(new DatagramPacket(new byte[] { 1 }, 1, new InetSocketAddress("127.0.0.1", session.port)));
			}
			assertFalse(session.stopped);
			for (long end = System.currentTimeMillis() + 5000; !session.stopped && System.currentTimeMillis() < end; ) {
				Thread.sleep(50);
			}
			assertTrue(session.stopped);
		}
	}

	@Test
	public void aKeyAesCannotUseEndsTheSessionAndSendsNothing() throws Exception {
		System.setProperty(HostSetting.PROPERTY, "127.0.0.1");
		try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			device.setSoTimeout(1000);
			TransportSession session = new TransportSession();
			session.remotePort = device.getLocalPort();
			session.timeout = 100;
			session.start(RuntimeEnvironment.getApplication(), "wifi-pass", "short", "user 7");
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			try {
				device.receive(packet);
				session.stop();
				fail("a frame arrived: " + new String(packet.getData(), 2, packet.getLength() - 3));
			} catch (SocketTimeoutException expected) {
			}
			assertTrue(session.stopped);
		}
	}
}
