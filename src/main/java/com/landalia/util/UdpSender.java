package com.landalia.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one UDP packet to a camera, off the main thread.
 */
public class UdpSender {
	private final byte[] data;
	private InetAddress address;
	private int port;

	public UdpSender(byte[] data) {
		this.data = data;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void send() {
		new Thread() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.send(new DatagramPacket(data, data.length, address, port));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		}.start();
	}
}
