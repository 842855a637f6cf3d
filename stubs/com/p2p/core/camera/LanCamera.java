/*
 * Stand-in for a P2P camera (the device can't be had here). Started on an address of this
 * machine, it answers the app's LAN search there as a camera on the LAN would, and while it runs
 * the P2P stand-in (P2PClient in the folder above) reaches it by its id for the password check and
 * its defence state. A camera not running is offline. As an AP camera (at the AP address) it takes
 * a new Wi-Fi password sent to its port (command 3) and answers through the P2P stand-in.
 */
package com.p2p.core.camera;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mediatek.elian.ElianNative;
import com.p2p.core.P2PClient;

public class LanCamera {

	/** The port the app searches on and the camera answers to. */
	public static final int SEARCH_PORT = 8899;

	private static final Map<String, LanCamera> running = new ConcurrentHashMap<String, LanCamera>();

	private final String id;
	private String password;
	/** 0 disarmed, 1 armed. */
	private int defenceState;
	private DatagramSocket socket;
	/** The password of its own Wi-Fi, as an AP camera. */
	private String apWifiPassword;

	/** @param password the camera's password, empty for a camera that has none yet */
	public LanCamera(String id, String password) {
		this.id = id;
		this.password = password;
	}

	/** The running camera with the id, or null when it is offline. */
	public static LanCamera find(String id) {
		return running.get(id);
	}

	/**
	 * Goes online and answers searches on host (an address of this machine other than the one
	 * the app receives on, e.g. 127.0.0.2 while the app uses 127.0.0.1).
	 */
	public synchronized void start(String host) throws IOException {
		socket = new DatagramSocket(null);
		// the app's search listens on the same port on all addresses of this machine
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName(host), SEARCH_PORT));
		running.put(id, this);
		final DatagramSocket listening = socket;
		new Thread("LanCamera " + id) {
			@Override
			public void run() {
				answerSearches(listening);
			}
		}.start();
	}

	public synchronized void stop() {
		running.remove(id);
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public int checkPassword(String given) {
		return password.equals(given) ? 9997 : 9999;
	}

	public int getDefenceState(String given) {
		return password.equals(given) ? defenceState : 3;
	}

	/**
	 * A search (command 1) is answered to its sender's address on the search port with command 2,
	 * kind 1, the header length, rtsp flag, id, type (7, an IP camera) and flag (1 password set, 0
	 * none), each a big-endian int.
	 */
	private void answerSearches(DatagramSocket listening) {
		byte[] buffer = new byte[1024];
		while (!listening.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buffer, buffer.length);
				listening.receive(query);
				if (query.getLength() >= 8 && ByteBuffer.wrap(buffer).getInt(0) == 3) {
					setApWifiPassword(new String(buffer, 8, ByteBuffer.wrap(buffer).getInt(4), "UTF-8"));
					continue;
				}
				if (query.getLength() < 4 || ByteBuffer.wrap(buffer).getInt(0) != 1) {
					continue;
				}
				ByteBuffer reply = ByteBuffer.allocate(28);
				reply.putInt(2).putInt(1).putInt(28).putInt(0).putInt(Integer.parseInt(id)).putInt(7)
						.putInt(password.isEmpty() ? 0 : 1);
				listening.send(new DatagramPacket(reply.array(), 28, query.getAddress(), SEARCH_PORT));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Sets the first password of a camera that has none; one that has a password keeps it. */
	public void setInitPassword(String given) {
		if (password.isEmpty()) {
			password = given;
		}
	}

	/**
	 * A camera fresh from the factory, waiting on host for its Wi-Fi by smart connection (the
	 * datagrams of the ElianNative stand-in). Given this network's name and password it joins:
	 * goes online on host (start) and announces itself from there to the sender on port 9988 with
	 * three big-endian ints: 1, its id, and 0 while it has no password (1 once it has one). Other
	 * credentials are ignored.
	 */
	public void joinOnSmartConnection(final String host, final String ssid, final String wifiPassword)
			throws IOException {
		final DatagramSocket waiting = new DatagramSocket(null);
		waiting.setReuseAddress(true);
		waiting.bind(new InetSocketAddress(InetAddress.getByName(host), ElianNative.PORT));
		new Thread("LanCamera smart connection " + id) {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					do {
						waiting.receive(packet);
					} while (!isNetwork(new DataInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength())), ssid,
							wifiPassword));
					LanCamera.this.start(host);
					ByteBuffer hello = ByteBuffer.allocate(12).putInt(1).putInt(Integer.parseInt(id))
							.putInt(password.isEmpty() ? 0 : 1);
					socket.send(new DatagramPacket(hello.array(), 12, packet.getAddress(), 9988));
				} catch (IOException e) {
					// not joined
				} finally {
					waiting.close();
				}
			}
		}.start();
	}

	private static boolean isNetwork(DataInputStream credentials, String ssid, String wifiPassword) {
		try {
			return credentials.readUTF().equals(ssid) && credentials.readUTF().equals(wifiPassword);
		} catch (IOException e) {
			return false;
		}
	}

	/** Alarms (type 1 an external sensor, 2 motion, ...) to the app through the P2P client. */
	public void alarm(int type) {
		P2PClient.getInstance().onCameraAlarm(id, type);
	}

	/**
	 * As an AP camera: takes a Wi-Fi password of 8 to 16 characters (answer 0, else 1); the answer
	 * goes to the app through the P2P client.
	 */
	private void setApWifiPassword(String given) {
		int result = given.length() >= 8 && given.length() <= 16 ? 0 : 1;
		if (result == 0) {
			apWifiPassword = given;
		}
		P2PClient.getInstance().onApWifiPasswordSet(result);
	}

	public String getApWifiPassword() {
		return apWifiPassword;
	}
}
