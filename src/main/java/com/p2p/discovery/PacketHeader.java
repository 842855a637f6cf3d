/*
 * Builds and reads the discovery datagrams that DiscoveryThread sends and receives. encode places
 * the seven ints at the start of a 1024-byte array. parse checks the first int against
 * ProtocolIds, fills the fields, reads an optional UTF-8 name and then checks the device against
 * allowedIds. Any rejection or read error is marked with command 9999 instead of being thrown.
 */
package com.p2p.discovery;

import com.p2p.core.global.Config;

import java.nio.ByteBuffer;

/**
 * Fixed-layout discovery header of seven big-endian ints; encode writes them in the order command,
 * kind, length, rtspFlag, deviceId, type, flag, and parse reads the same offsets 0 to 24 and the
 * name that may follow them.
 */
public class PacketHeader {

    // Device ids accepted in discovery responses; an entry of 0 accepts any device
    public static int allowedIds[] = Config.Values.buffer;

    private int command;
    private int length;
    private int kind;
    private int deviceId;
    private int type;
    private int flag;
    private String name;
    private int rtspFlag;

    public static byte[] encode(PacketHeader packetHeader) {
        // A length of 0 means unset and becomes 28, the size of seven 4-byte ints.
        if (packetHeader.getLength() == 0) packetHeader.setLength(28);
        if (packetHeader.getRtspFlag() == 0) packetHeader.setRtspFlag(0);
        // ByteBuffer is big-endian by default, which matches parse reading the same offsets back.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putInt(packetHeader.getCommand());
        buffer.putInt(packetHeader.getKind());
        buffer.putInt(packetHeader.getLength());
        buffer.putInt(packetHeader.getRtspFlag());
        buffer.putInt(packetHeader.getDeviceId());
        buffer.putInt(packetHeader.getType());
        buffer.putInt(packetHeader.getFlag());
        // The whole 1024-byte backing array is returned; clear only resets position and limit and
        // does not shorten the array.
        byte[] data = buffer.array();
        buffer.clear();
        return data;
    }

    /**
     * Uses absolute getInt calls, so the buffer's position is untouched; callers must have flipped
     * the buffer so that the limit equals the datagram length.
     */
    public static PacketHeader parse(ByteBuffer buffer) {
        PacketHeader p = new PacketHeader();
        try {
            boolean valid = false;
            // The first int, the command, must be 1 or 2; otherwise the exception thrown below
            // reaches the catch and yields command 9999.
            for (Integer i : PacketHeader.ProtocolIds.getIds()) {
                if (buffer.getInt(0) == i) {
                    valid = true;
                    break;
                }
            }
            if (valid) {
                p.setCommand(buffer.getInt(0));
                p.setKind(buffer.getInt(4));
                p.setLength(buffer.getInt(8));
                p.setRtspFlag(buffer.getInt(12));
                p.setDeviceId(buffer.getInt(16));
                p.setType(buffer.getInt(20));
                p.setFlag(buffer.getInt(24));
                // The camera's name (an AP camera's Wi-Fi name), when its answer carries one after
                // the header.
                if (buffer.limit() > 28) {
                    // Bytes from 28 up to the limit become the name; with exactly 28 bytes, name
                    // stays null.
                    p.name = new String(buffer.array(), 28, buffer.limit() - 28, "UTF-8");
                }
                boolean valid1 = false;
                // Scans until an entry accepts. A 0 accepts any packet. A non-zero id accepts only
                // if bit 0 of the int at offset 12 is set and the int at offset 68 equals it. With
                // entries {5, 0}, a reply with that bit clear still passes at the 0. When the bit
                // is set and the datagram is shorter than 72 bytes, reading offset 68 throws and
                // the catch gives 9999.
                for (int i = 0; i < allowedIds.length; i++) {
                    int id = allowedIds[i];
                    if (id == 0) {
                        valid1 = true;
                        break;
                    } else {
                        if ((buffer.getInt(12) & 0x01) == 0x01
                                && buffer.getInt(68) == id) {
                            valid1 = true;
                            break;
                        }
                    }
                }
                if (!valid1)
                    p.setCommand(9999);
                return p;
            }
            throw new Exception();
        } catch (Exception e) {
            p.setCommand(9999);
            return p;
        }
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getRtspFlag() {
        return rtspFlag;
    }

    public void setRtspFlag(int rtspFlag) {
        this.rtspFlag = rtspFlag;
    }


    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Commands that parse accepts as the first int: 1 for the broadcast request and 2 for the
     * reply that DiscoveryThread acts on.
     */
    public static class ProtocolIds {

        public static int[] getIds() {
            int[] ids = new int[2];
            ids[0] = 1;
            ids[1] = 2;
            return ids;
        }
    }
}
