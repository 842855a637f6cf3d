/*
 * Finds cameras on the local network over UDP port 8899. A helper thread broadcasts one request
 * per second for intervalSeconds seconds, while run() polls a non-blocking channel bound to that
 * port and turns each accepted reply into a message 18 for the handler. The two loops share the
 * running flag: the helper clears it when it finishes, which ends the receive loop, and shutdown
 * clears it from outside. On exit, run() reports message 17, lets the manager drop this thread
 * unless it was released, and closes the socket, channel and selector.
 */
package com.p2p.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selbenix.common.HostSetting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

public class DiscoveryThread extends Thread {
    private InetAddress address;
    private Handler handler;
    private int port = 8899;
    private DatagramSocket listenSocket;
    private Selector selector;
    private DatagramChannel channel;
    private boolean running;
    /** Set once the manager has let this thread go, so its end does not stop a newer one. */
    private volatile boolean released;
    private DatagramSocket broadcastSocket;
    /**
     * Serves as both the broadcast count and roughly the discovery duration in seconds. An
     * interval under 1000 ms gives 0, so no request is sent and discovery ends almost at once.
     */
    public int intervalSeconds = 10;

    public DiscoveryThread(Handler handler) {
    }

    public void setInterval(long interval) {
        // Integer division, so 2500 ms becomes 2.
        this.intervalSeconds = (int) (interval / 1000);
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Set before the helper thread starts, so the helper's first check sees true.
        running = true;
        try {
            selector = Selector.open();
            channel = DatagramChannel.open();
            channel.configureBlocking(false);
            listenSocket = channel.socket();
            InetSocketAddress socketAddress = new InetSocketAddress(port);
            // shared with a camera stand-in that answers on another address of this machine
            listenSocket.setReuseAddress(true);
            listenSocket.bind(socketAddress);
            // Registered for reads only; select below wakes at least every 100 ms so the loop can
            // recheck running.
            channel.register(selector, SelectionKey.OP_READ);
            // One 1024-byte buffer is reused for every datagram; receive discards any bytes beyond
            // its remaining space.
            final ByteBuffer buffer = ByteBuffer.allocate(1024);
            // Broadcasts one discovery request per second
            new Thread() {
                @Override
                public void run() {
                    try {
                        broadcastSocket = new DatagramSocket();
                        broadcastSocket.setBroadcast(true);
                        for (int i = 0; i < intervalSeconds; i++) {
                            if (!running)
                                break;
                            PacketHeader h = null;
                            h = new PacketHeader();
                            // Command 1 is the request. parse accepts 1 and 2, but only 2 is acted
                            // on below.
                            h.setCommand(1);
                            // Sends the first 100 bytes of the 1024-byte encoded array: the
                            // 28-byte header followed by zeros.
                            DatagramPacket packet = new DatagramPacket(
                                    PacketHeader.encode(h), 100,
                                    InetAddress.getByName(HostSetting.address("255.255.255.255")),
                                    port);
                            broadcastSocket.send(packet);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            broadcastSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Once broadcasting ends, normally or on error, the receive loop below
                        // ends too, and with it the whole discovery.
                        running = false;
                    }
                }
            }.start();
            while (running) {
                // Waits at most 100 ms, so a cleared running flag is noticed soon even when no
                // reply arrives.
                if (selector.select(100) > 0) {
                    Set<SelectionKey> selectedKeys = selector.selectedKeys();
                    Iterator<SelectionKey> iter = selectedKeys.iterator();
                    while (iter.hasNext()) {
                        SelectionKey key = iter.next();
                        // The key must be removed from the selected set, or the selector would
                        // report it again on the next pass.
                        iter.remove();
                        if (key.isReadable()) {
                            DatagramChannel channel = (DatagramChannel) key
                                    .channel();
                            InetSocketAddress addr = (InetSocketAddress) channel.receive(buffer);
                            key.interestOps(SelectionKey.OP_READ);
                            // flip sets the limit to the datagram length, which parse uses to find
                            // the name after the header.
                            buffer.flip();
                            PacketHeader p = PacketHeader.parse(buffer);
                            // Rejected packets come back with command 9999 and, like request
                            // packets with command 1, fall through without a message.
                            switch (p.getCommand()) {
                                case 2:
                                    // Only replies of kind 1 are reported.
                                    if (p.getKind() == 1) {
                                        if (handler != null) {
                                            android.os.Message msg = new android.os.Message();
                                            // Bundle keys: address is the sender's InetAddress, id
                                            // is the device id as text, and name, flag, type and
                                            // rtspflag come from the header.
                                            msg.what = 18;
                                            Bundle data = new Bundle();
                                            data.putSerializable("address",
                                                    addr.getAddress());
                                            data.putString("id", ""
                                                    + p.getDeviceId());
                                            // A camera that sends no name gives the text
                                            // "null".
                                            data.putString("name",
                                                    "" + p.getName());
                                            data.putInt("flag", p.getFlag());
                                            data.putInt("type", p.getType());
                                            data.putInt("rtspflag", p.getRtspFlag());
                                            msg.setData(data);
                                            handler.sendMessage(msg);
                                        }
                                    }
                                    break;
                            }
                            // Restores the full capacity; without it, the next receive would only
                            // have room for the previous datagram's length.
                            buffer.clear();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Message 17 reports the end of discovery, whatever the cause. A thread that ended by
            // itself is let go by the manager, so a later start() can create a new one.
            if (!released) {
                DiscoveryManager.getInstance().stop();
            }
            if (handler != null) {
                android.os.Message msg = new android.os.Message();
                msg.what = 17;
                handler.sendMessage(msg);
            }
            try {
                listenSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                channel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                selector.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void shutdown() {
        // Set first so that the ending run() does not call back into the manager, which may
        // already hold a newer thread.
        released = true;
        if (running) {
            // wakeup makes a pending select return at once instead of after its 100 ms timeout.
            selector.wakeup();
            running = false;
        }
    }
}
