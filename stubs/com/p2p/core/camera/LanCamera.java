/*
 * Stand-in for a P2P camera (the device can't be had here). Started on an address of this
 * machine, it answers the app's LAN search there as a camera on the LAN would, and while it runs
 * the P2P stand-in (P2PClient in the folder above) reaches it by its id for the password check and
 * its defence state. A camera not running is offline.
 */
package com.p2p.core.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LanCamera {

	/** The port the app searches on and the camera answers to. */
	public static final int SEARCH_PORT = 8899;

	private static final Map<String, LanCamera> running = new ConcurrentHashMap<String, LanCamera>();

	private final String id;
	private String password;
	/** 0 disarmed, 1 armed. */
	private int defenceState;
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
}
