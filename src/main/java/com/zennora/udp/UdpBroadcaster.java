/*
 * Encodes the SSID, password and header bytes in the lengths of UDP broadcast datagrams sent to
 * port 50000 from a zero-filled buffer. send builds a frame holding the total length, two segment
 * lengths, the three segments and a 16-bit sum, then starts a thread running sendLoop. Each pass
 * of the loop sends preamble packets of lengths 1450, 1451 and 1452, then one packet per frame
 * byte, with a sequence packet after every four. stop sets a flag that the loop checks, and a
 * newer send replaces the sender thread, which makes any older loop exit.
 */
package com.zennora.udp;

import com.selbenix.common.HostSetting;
import com.zennora.common.Rc4Cipher;
import com.zennora.common.ResultNotifier;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpBroadcaster {
    private static int dataPort = 50000;
    private InetAddress broadcastAddress = null;
    private static UdpBroadcaster instance = null;
    private DatagramPacket packet = null;
    private int port = 0;
    /**
     * Static and volatile, so a flag set by stop on another thread is seen by the running loop.
     */
    private static volatile boolean stopped = false;
    /**
     * The current loop thread; sendLoop and sendPacket compare against it, so only the newest
     * thread transmits.
     */
    private volatile Thread sender = null;

    private UdpBroadcaster() {
        stopped = false;
    }

    public static UdpBroadcaster getInstance() {
        if (instance == null) {
            instance = new UdpBroadcaster();
        }
        return instance;
    }

    // ************************************************
    // Transmit
    // ************************************************
    private byte[] second = new byte[65]; // Password bytes, RC4-encrypted with the suffix when one is given
    private byte[] first = new byte[65]; // SSID bytes, RC4-encrypted with the suffix when one is given
    private byte[] third = new byte[65]; // Prefix + 0x23 + IP address bytes, RC4-encrypted with the suffix when one is given

    private static byte[] header = new byte[128]; // Total length, segment lengths, the three segments and a 16-bit checksum
    private static byte[] packetBuffer = new byte[1500]; // Zero-filled payload; only the packet length carries data
    private static int firstPort = 1450; // Length of the first preamble packet
    private static int secondPort = 1451; // Length of the second preamble packet
    private static int thirdPort = 1452; // Length of the third preamble packet
    private static int currentValue = 0; // Packet length encoding the current data byte or sequence marker

    private boolean scrambled;

    public void send(byte[] ssid, byte[] password, byte[] prefix, String suffix, final int intervalMs) {
        try {
            broadcastAddress = InetAddress.getByName(HostSetting.address("255.255.255.255"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a non-empty suffix, all three segments are RC4-encrypted with the suffix as the
        // key; otherwise the raw bytes are sent.
        if (ResultNotifier.allNonEmpty(suffix)) {
            first = Rc4Cipher.transform(ssid, suffix);
            second = Rc4Cipher.transform(password, suffix);
            third = Rc4Cipher.transform(prefix, suffix);
        } else {
            first = ssid;
            second = password;
            third = prefix;
        }

        // The total counts the three leading bytes, the three segments and the two checksum bytes;
        // for example, segments of 4, 8 and 10 give 27. The third segment's length is the total
        // minus 5 minus the other two.
        header[0] = (byte) (first.length + 3 + second.length + third.length + 2);
        header[1] = (byte) first.length;
        header[2] = (byte) second.length;

        int index = 3;
        for (int i = 0; i < first.length; ++i) {
            header[index] = first[i];
            ++index;
        }

        for (int i = 0; i < second.length; ++i) {
            header[index] = second[i];
            ++index;
        }

        for (int i = 0; i < third.length; ++i) {
            header[index] = third[i];
            ++index;
        }

        // Sums every frame byte as an unsigned value in a short, so the sum wraps at 16 bits, then
        // stores the high byte followed by the low byte.
        short crc = 0;

        for (int i = 0; i < index; ++i) {
            crc += header[i] & 0xFF;
        }

        header[index] = (byte) ((crc & 0xFFFF) >> 8);
        ++index;
        header[index] = (byte) (crc & 0x00FF);

        // Start sending frames
        stopped = false;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                sendLoop(intervalMs);
            }

        });
        sender = thread;
        thread.start();
    }

    private void sendLoop(final int intervalMs) {
        while (!stopped && Thread.currentThread() == sender) {
            try {
                int oddEven = 1;
                // position numbers the groups of four and restarts at zero on every pass through
                // the frame.
                int position = 0;
                this.port = dataPort;

                sendPacket(firstPort, intervalMs);
                sendPacket(secondPort, intervalMs);
                sendPacket(thirdPort, intervalMs);

                // Runs over header[0] bytes, which covers the frame from the total at index 0
                // through the checksum.
                for (int i = 0; i < header[0]; ++i) {
                    // Each byte is sent as the length oddEven*256 + byte, where oddEven cycles
                    // from 1 to 4 to mark its place in a group; for example, byte 0x10 as third in
                    // its group gives 3*256+16 = 784.
                    currentValue = oddEven * 256 + (header[i] & 0xFF);
                    sendPacket(currentValue, intervalMs);
                    // per 4 segments
                    if ((i % 4) == 3) {
                        ++position;
                        // After every fourth byte comes a sequence packet of 1280 + the group
                        // number, so the first group ends with 1281.
                        currentValue = 5 * 256 + position;
                        sendPacket(currentValue, intervalMs);
                    }

                    ++oddEven;
                    if (oddEven == 5) {
                        oddEven = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setScrambled(boolean scrambled) {
        this.scrambled = scrambled;
    }

    // Send data frames
    private void sendPacket(int code, int intervalMs) {
        if (Thread.currentThread() != sender) {
            return;
        }
        try {
            // A new socket is opened for each packet and closed only after the interval sleep.
            DatagramSocket sk = new DatagramSocket();
            sk.setBroadcast(true);

            // Scrambled mode subtracts 1280 from codes above 1280 and adds 176 to any result below
            // 64. For example, sequence code 1281 becomes 1 and then 177, preamble 1450 becomes
            // 170, and data code 272 stays unchanged.
            if (scrambled) {
                if (code > 1280) {
                    code -= 1280;
                }
                if (code < 64) {
                    code += 176;
                }
            }

            packet = new DatagramPacket(packetBuffer, code,
                    broadcastAddress, port);

            sk.send(packet);
            Thread.sleep(intervalMs);

            sk.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        stopped = true;
    }
}
