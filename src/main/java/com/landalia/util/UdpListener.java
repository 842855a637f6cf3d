package com.landalia.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Listens on a UDP port for a camera that joined the network announcing itself. The handler gets
 * message 1 when the port is taken, and message 2 for the first announcement, with "contactId",
 * "frag" (0: the camera has no password yet) and "ipFlag" (the last part of its IPv4 address).
 * An announcement is three big-endian ints: 1, the camera's id, frag.
 */
public class UdpListener {
	private final int port;
	private Handler handler;
	private DatagramSocket socket;

	public UdpListener(int port) {
		this.port = port;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized void start() {
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			handler.sendEmptyMessage(1);
			return;
		}
		final DatagramSocket listening = socket;
		new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					do {
						listening.receive(packet);
					} while (packet.getLength() < 12 || ByteBuffer.wrap(buffer).getInt(0) != 1);
				} catch (IOException e) {
					// stopped
					return;
				}
				ByteBuffer announcement = ByteBuffer.wrap(buffer);
				String ip = packet.getAddress().getHostAddress();
				Message msg = handler.obtainMessage(2);
				Bundle data = new Bundle();
				data.putString("contactId", String.valueOf(announcement.getInt(4)));
				data.putString("frag", String.valueOf(announcement.getInt(8)));
				data.putString("ipFlag", ip.substring(ip.lastIndexOf('.') + 1));
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
