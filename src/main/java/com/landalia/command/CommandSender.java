/*
 * Builds fixed-length binary command frames and passes them to P2PClient.sendData, addressed by
 * numeric source and destination IDs and tagged with a rolling sequence value kept per command.
 * Every send method follows the same steps: wrap its own counter back into range, allocate a
 * zero-filled buffer, put the frame header in byte 0 and a command code in byte 1, copy any
 * payload from byte 3 or 4, send, then increment the counter. The counters are static, so all
 * callers in the process share them through the single instance from getInstance.
 */
package com.landalia.command;

import com.p2p.core.P2PClient;
import com.p2p.core.b.PortConstants;

/**
 * 说明：发送指令类（单例） 二进制协议
 */
public class CommandSender {

    private static CommandSender instance = null;
    /**
     * Written as byte 0 of every frame built here.
     */
    private static byte frameHeader = (byte) 0x95;
    private static byte frameTail = (byte) 0xd6;

    /**
     * Each sequence field starts at a PortConstants value. A send method uses one of them, and the
     * first call of that method wraps it below its starting value.
     */
    private static int sequence0 = PortConstants.Ports.port101000;
    private static int sequence1 = PortConstants.Ports.port102000;
    private static int sequence2 = PortConstants.Ports.port103000;
    private static int sequence3 = PortConstants.Ports.port104000;
    private static int sequence4 = PortConstants.Ports.port105000;
    private static int sequence5 = PortConstants.Ports.port106000;
    private static int sequence6 = PortConstants.Ports.port107000;
    private static int sequence7 = PortConstants.Ports.port108000;
    private static int sequence8 = PortConstants.Ports.port109000;
    private static int sequence9 = PortConstants.Ports.port110000;
    private static int sequence10 = PortConstants.Ports.port111000;
    private static int sequence11 = PortConstants.Ports.port112000;
    private static int sequence12 = PortConstants.Ports.port113000;
    private static int sequence13 = PortConstants.Ports.port114000;
    private static int sequence14 = PortConstants.Ports.port115000;
    private static int sequence15 = PortConstants.Ports.port116000;
    private static int sequence16 = PortConstants.Ports.port117000;
    private static int sequence17 = PortConstants.Ports.port118000;
    private static int sequence18 = PortConstants.Ports.port119000;
    private static int sequence19 = PortConstants.Ports.port120000;
    private static int sequence20 = PortConstants.Ports.port121000;
    private static int sequence21 = PortConstants.Ports.port122000;
    private static int sequence22 = PortConstants.Ports.port123000;
    private static int sequence23 = PortConstants.Ports.port124000;
    private static int sequence24 = PortConstants.Ports.port125000;
    private static int sequence25 = PortConstants.Ports.port126000;
    private static int sequence26 = PortConstants.Ports.port127000;
    private static int sequence27 = PortConstants.Ports.port128000;

    private CommandSender() {
    }

    /**
     * Creates the instance on the first call; the method-level synchronized keeps two threads from
     * each creating one.
     */
    public static synchronized CommandSender getInstance() {
        if (instance == null) {
            synchronized (CommandSender.class) {
                instance = new CommandSender();
            }
        }
        return instance;
    }

    public void sendPayload(String srcID, String dstID, byte[] payLoad) {

        // Keeps sequence2 within the 1000 values below port103000. It starts equal to port103000,
        // so the first call resets it to port103000 - 1000; after 1000 sends, the increment brings
        // it back to port103000 and it wraps again.
        if (sequence2 >= PortConstants.Ports.port103000) {
            sequence2 = PortConstants.Ports.port103000 - 1000;
        }

        // Byte 2 stays zero and the payload fills from byte 3, so at most 7 bytes fit. A longer
        // payload makes System.arraycopy throw before anything is sent and before the counter
        // increments.
        byte buffer[] = new byte[10];
        buffer[0] = frameHeader;
        buffer[1] = 3;
        System.arraycopy(payLoad, 0, buffer, 3, payLoad.length);
        // Integer.parseInt throws NumberFormatException for IDs that are not decimal integers,
        // which also stops the send before the counter increments.
        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence2, buffer);

        sequence2++;
    }

    public void sendQuery(String srcID, String dstID) {

        if (sequence6 >= PortConstants.Ports.port107000) {
            sequence6 = PortConstants.Ports.port107000 - 1000;
        }

        // No payload is copied, so bytes 2 to 66 all go out as zero.
        byte buffer[] = new byte[67];
        buffer[0] = frameHeader;
        buffer[1] = 11;

        P2PClient.getInstance()
                .sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                        sequence6, buffer);

        sequence6++;
    }

    public void sendControl(String srcID, String dstID, byte[] payLoad) {

        if (sequence12 >= PortConstants.Ports.port113000) {
            sequence12 = PortConstants.Ports.port113000 - 1000;
        }

        // With a 7-byte buffer and the copy starting at byte 3, payLoad may be at most 4 bytes
        // long.
        byte buffer[] = new byte[7];
        buffer[0] = frameHeader;
        buffer[1] = 23;
        System.arraycopy(payLoad, 0, buffer, 3, payLoad.length);

        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence12, buffer);

        sequence12++;
    }

    public void sendSetting(String srcID, String dstID, byte[] payLoad) {

        if (sequence13 >= PortConstants.Ports.port114000) {
            sequence13 = PortConstants.Ports.port114000 - 1000;
        }

        // Same layout as sendControl under command code 25: up to 4 payload bytes from byte 3.
        byte buffer[] = new byte[7];
        buffer[0] = frameHeader;
        buffer[1] = 25;
        System.arraycopy(payLoad, 0, buffer, 3, payLoad.length);
        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence13, buffer);

        sequence13++;
    }

    public void sendDataPair(String srcID, String dstID, byte[] ucidAndIdList,
            byte[] dataPair) {

        if (sequence14 >= PortConstants.Ports.port115000) {
            sequence14 = PortConstants.Ports.port115000 - 1000;
        }

        // The two arrays are laid end to end from byte 3, so their lengths together must not
        // exceed 20. For example, with an 8-byte ucidAndIdList, dataPair starts at byte 11 and may
        // hold up to 12 bytes.
        byte buffer[] = new byte[23];
        buffer[0] = frameHeader;
        buffer[1] = 27;
        System.arraycopy(ucidAndIdList, 0, buffer, 3, ucidAndIdList.length);
        System.arraycopy(dataPair, 0, buffer, 3 + ucidAndIdList.length,
                dataPair.length);
        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence14, buffer);

        sequence14++;
    }

    public void sendExtendedData(String srcID, String dstID,
            byte[] ucidAndIdList, byte[] extendedData) {

        if (sequence15 >= PortConstants.Ports.port116000) {
            sequence15 = PortConstants.Ports.port116000 - 1000;
        }

        // Same packing as sendDataPair, under code 29 and its own counter sequence15.
        byte buffer[] = new byte[23];
        buffer[0] = frameHeader;
        buffer[1] = 29;
        System.arraycopy(ucidAndIdList, 0, buffer, 3, ucidAndIdList.length);
        System.arraycopy(extendedData, 0, buffer, 3 + ucidAndIdList.length,
                extendedData.length);
        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence15, buffer);

        sequence15++;
    }

    public void sendStatusQuery(String srcID, String dstID) {

        if (sequence16 >= PortConstants.Ports.port117000) {
            sequence16 = PortConstants.Ports.port117000 - 1000;
        }

        // Only the header and code are set; bytes 2 and 3 are sent as zero.
        byte buffer[] = new byte[4];
        buffer[0] = frameHeader;
        buffer[1] = 31;
        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence16, buffer);

        sequence16++;
    }

    public void sendConfig(String srcID, String dstID, byte[] payLoad) {

        if (sequence24 >= PortConstants.Ports.port125000) {
            sequence24 = PortConstants.Ports.port125000 - 1000;
        }

        // The payload starts at byte 4 here, leaving bytes 2 and 3 zero, so payLoad may be at most
        // 4 bytes.
        byte buffer[] = new byte[8];
        buffer[0] = frameHeader;
        buffer[1] = 46;
        System.arraycopy(payLoad, 0, buffer, 4, payLoad.length);

        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence24, buffer);

        sequence24++;
    }

    public void sendCodedPayload(String srcID, String dstID, byte cmd,
            byte[] payLoad) {

        if (sequence26 >= PortConstants.Ports.port127000) {
            sequence26 = PortConstants.Ports.port127000 - 1000;
        }

        byte buffer[] = new byte[11];
        buffer[0] = frameHeader;
        buffer[1] = 50;
        // The caller's cmd goes in byte 3 and the payload follows from byte 4, up to 7 bytes in
        // the 11-byte buffer.
        buffer[3] = cmd;
        System.arraycopy(payLoad, 0, buffer, 4, payLoad.length);

        P2PClient.getInstance().sendData(Integer.parseInt(srcID), Integer.parseInt(dstID),
                sequence26, buffer);

        sequence26++;
    }

}
