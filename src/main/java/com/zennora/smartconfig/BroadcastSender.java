/*
 * Builds the header for a provisioning broadcast and runs it on a background executor. The
 * executor repeats bursts: each udp.send runs for ten seconds and is then stopped for three
 * seconds, until stop is called. A single shared instance wraps the UdpBroadcaster singleton. stop
 * clears the loop flag, shuts the executor down, and halts the UDP sender.
 */
package com.zennora.smartconfig;

import android.content.Context;

import com.zennora.common.HexUtil;
import com.zennora.udp.UdpBroadcaster;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BroadcastSender
{
    private static UdpBroadcaster udp;
    private static BroadcastSender instance;

    boolean sending = true;

    ExecutorService executor = Executors.newSingleThreadExecutor();

    private BroadcastSender(Context context)
    {
        try {
            udp = UdpBroadcaster.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the shared instance; only the first call constructs it, and the context
     * passed by later calls is ignored.
     */
    public static BroadcastSender getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BroadcastSender(context);
        }
        return instance;
    }

    public void setBroadcast(boolean broadcast)
    {
        udp.setScrambled(broadcast);
    }

    public void startBroadcast(String ssid, String password, int ip, int intervalMs, String prefix, String suffix)
    {
        try {
            final byte[] ssidBytes = ssid.getBytes("UTF-8");
            final byte[] passwordBytes = password.getBytes("UTF-8");
            // The header layout is the prefix bytes, the marker byte 0x23, then the four IP bytes;
            // the extra five bytes cover the marker and the IP.
            int preLength = prefix.getBytes().length + 5;
            final byte[] header = new byte[preLength];
            header[0] = 0x23;
            // Formats the int as eight hex digits so hexToBytes yields exactly four bytes, most
            // significant first; for example, 0x0101A8C0 becomes 01 01 A8 C0.
            byte[] ipInBytes = HexUtil.hexToBytes(String.format("%08x", ip));
            System.arraycopy(ipInBytes, 0, header,1,4);
            if(!"".equals(prefix) || prefix != null){
                System.arraycopy(prefix.getBytes(), 0, header,0,prefix.getBytes().length);
                header[prefix.getBytes().length] = 0x23;
                System.arraycopy(ipInBytes, 0, header,prefix.getBytes().length+1,4);
            }
            // A new executor is created for each start, because stop shuts the previous one down
            // with shutdownNow.
            executor = Executors.newSingleThreadExecutor();
            final ExecutorService taskExecutor = executor;
            sending = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while(sending && !taskExecutor.isShutdown()){
                        try
                        {
                            udp.send(ssidBytes, passwordBytes, header, suffix, intervalMs);
                            try {
                                // udp.send starts its own sending thread, so this thread only
                                // times the burst: ten seconds of sending, a stop, then a
                                // three-second pause.
                                Thread.sleep(10L * 1000L);
                                udp.stop();
                                Thread.sleep(3L * 1000L);
                            } catch (InterruptedException e) {
                                // The interrupt comes from shutdownNow in stop, and returning ends
                                // the task.
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void stop()
    {
        this.sending = false;
        this.executor.shutdownNow();
        udp.stop();
    }
}
