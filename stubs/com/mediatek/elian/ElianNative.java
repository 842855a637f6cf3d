/*
 * Stand-in for MediaTek's smart connection (com.mediatek.elian, native library "elianjni"), which
 * no registry serves. Between Start and Stop it sends the Wi-Fi name, password and security type
 * twice a second as a UDP datagram to port PORT of the LAN broadcast address (read through
 * HostSetting, so a run points it at this machine), where a camera waiting to be configured picks
 * them up (the camera stand-in, com.p2p.core.camera.LanCamera.joinOnSmartConnection).
 */
package com.mediatek.elian;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import com.selbenix.common.HostSetting;

public class ElianNative {

	/** The port a camera waiting for its Wi-Fi listens on. */
	public static final int PORT = 8766;

	private String target;
	private Thread sender;

	/**
	 * @param target the address to send to, null for the LAN broadcast
	 * @param v1 and v4 choose the native library's encodings; one plain datagram stands for both
	 */
	public void InitSmartConnection(String target, int v1, int v4) {
		this.target = target != null ? target : HostSetting.address("255.255.255.255");
	}

	/** The datagram holds the name, password and custom text (UTF) and the security type byte. */
	public synchronized void StartSmartConnection(String ssid, String password, String custom, byte type) {
		StopSmartConnection();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(ssid);
			out.writeUTF(password);
			out.writeUTF(custom);
			out.writeByte(type);
		} catch (IOException e) {
			return;
		}
		final byte[] data = bytes.toByteArray();
		final String to = target;
		sender = new Thread("ElianNative") {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setBroadcast(true);
					DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(to), PORT);
					while (!isInterrupted()) {
						socket.send(packet);
						Thread.sleep(500);
					}
				} catch (IOException e) {
					// no network
				} catch (InterruptedException e) {
					// stopped
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	public synchronized void StopSmartConnection() {
		if (sender != null) {
			sender.interrupt();
			sender = null;
		}
	}
}
