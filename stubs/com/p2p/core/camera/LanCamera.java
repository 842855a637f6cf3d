/*
 * Stand-in for a P2P camera (the device can't be had here). Started on an address of this
 * machine, it answers the app's LAN search there as a camera on the LAN would, and while it runs
 * the P2P stand-in (P2PClient in the folder above) reaches it by its id for the password check and
 * its defence state. A camera not running is offline. Several cameras may run on one address: the
 * first one there listens for all of them, and each answers a search. As an AP camera (at the AP
 * address) it answers the search with the AP flag and its Wi-Fi's name, its password is its Wi-Fi's
 * password, and it takes a new one sent to its port (command 3), answering through the P2P stand-in.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mediatek.elian.ElianNative;
import com.p2p.core.P2PClient;

public class LanCamera {

	/** The port the app searches on and the camera answers to. */
	public static final int SEARCH_PORT = 8899;

	private static final Map<String, LanCamera> running = new ConcurrentHashMap<String, LanCamera>();
	/** The cameras running on each address, with the one socket they share there. */
	private static final Map<String, List<LanCamera>> onAddress =
			new ConcurrentHashMap<String, List<LanCamera>>();
	private static final Map<String, DatagramSocket> sockets = new ConcurrentHashMap<String, DatagramSocket>();

	private final String id;
	private String password;
	/** 0 disarmed, 1 armed. */
	private int defenceState;
	/** 7 an IP camera, 3 a camera the app calls (CallActivity), ... */
	private int type = 7;
	/** The name of its own Wi-Fi as an AP camera, null for a camera on the LAN. */
	private String apName;
	private String host;
	private DatagramSocket socket;

	/** @param password the camera's password, empty for a camera that has none yet */
	public LanCamera(String id, String password) {
		this.id = id;
		this.password = password;
	}

	/** The running camera with the id, or null when it is offline. */
	public static LanCamera find(String id) {
		return running.get(id);
	}

	/** The type the search answer gives (7 unless set); set before start. */
	public void setType(int type) {
		this.type = type;
	}

	/** Makes it an AP camera whose own Wi-Fi has this name; set before start. */
	public void setApMode(String wifiName) {
		apName = wifiName;
	}

	/**
	 * Goes online and answers searches on host (an address of this machine other than the one
	 * the app receives on, e.g. 127.0.0.2 while the app uses 127.0.0.1).
	 */
	public void start(String host) throws IOException {
		synchronized (LanCamera.class) {
			if (!sockets.containsKey(host)) {
				final DatagramSocket listening = new DatagramSocket(null);
				// the app's search listens on the same port on all addresses of this machine
				listening.setReuseAddress(true);
				listening.bind(new InetSocketAddress(InetAddress.getByName(host), SEARCH_PORT));
				sockets.put(host, listening);
				onAddress.put(host, new CopyOnWriteArrayList<LanCamera>());
				new Thread("LanCamera " + host) {
					@Override
					public void run() {
						answerSearches(listening, onAddress.get(host));
					}
				}.start();
			}
			socket = sockets.get(host);
			this.host = host;
			onAddress.get(host).add(this);
			running.put(id, this);
		}
	}

	/** Goes offline; the last camera on its address closes the socket there. */
	public void stop() {
		synchronized (LanCamera.class) {
			running.remove(id);
			if (socket != null && onAddress.get(host).remove(this) && onAddress.get(host).isEmpty()) {
				sockets.remove(host).close();
				onAddress.remove(host);
			}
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
	 * Each camera on the address answers a search (command 1) to its sender's address on the
	 * search port with command 2, kind 1, the header length (28), rtsp flag, id, type and flag (1
	 * password set, 0 none, 2 an AP camera), each a big-endian int, and an AP camera then with its
	 * Wi-Fi's name (UTF-8). A new Wi-Fi password (command 3) goes to the AP cameras there.
	 */
	private static void answerSearches(DatagramSocket listening, List<LanCamera> cameras) {
		byte[] buffer = new byte[1024];
		while (!listening.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buffer, buffer.length);
				listening.receive(query);
				int command = query.getLength() >= 4 ? ByteBuffer.wrap(buffer).getInt(0) : 0;
				for (LanCamera camera : cameras) {
					if (command == 3 && camera.apName != null && query.getLength() >= 8) {
						camera.setApWifiPassword(
								new String(buffer, 8, ByteBuffer.wrap(buffer).getInt(4), "UTF-8"));
					} else if (command == 1) {
						byte[] name = camera.apName == null ? new byte[0] : camera.apName.getBytes("UTF-8");
						ByteBuffer reply = ByteBuffer.allocate(28 + name.length);
						reply.putInt(2).putInt(1).putInt(28).putInt(0).putInt(Integer.parseInt(camera.id))
								.putInt(camera.type)
								.putInt(camera.apName != null ? 2 : camera.password.isEmpty() ? 0 : 1).put(name);
						listening.send(new DatagramPacket(reply.array(), reply.capacity(), query.getAddress(),
								SEARCH_PORT));
					}
				}
			} catch (IOException e) {
				// closed by the last stop() there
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
	 * As an AP camera: takes a Wi-Fi password of 8 to 16 characters (answer 0, else 1), which is
	 * then its password too; the answer goes to the app through the P2P client.
	 */
	private void setApWifiPassword(String given) {
		int result = given.length() >= 8 && given.length() <= 16 ? 0 : 1;
		if (result == 0) {
			password = given;
		}
		P2PClient.getInstance().onApWifiPasswordSet(result);
	}
}
