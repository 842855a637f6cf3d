/*
 * Single shared holder of at most one DiscoveryThread. The handler, interval and address are set
 * first and are copied into a new thread by start, so later changes do not reach a running thread.
 * start returns false while a thread is held. stop shuts the thread down and drops it, so start
 * can create another.
 */
package com.p2p.discovery;

import android.os.Handler;

import java.net.InetAddress;

public class DiscoveryManager {

    private static DiscoveryManager _instance = null;
    private DiscoveryThread thread;
    public Handler handler;
    /**
     * In milliseconds; the thread turns this into whole seconds, so 10000 gives 10 broadcasts.
     */
    private long interval = 10000;
    private InetAddress address;

    private DiscoveryManager() {
    }

    public static synchronized DiscoveryManager getInstance() {
        if (_instance == null) {
            synchronized (DiscoveryManager.class) {
                _instance = new DiscoveryManager();
            }
        }
        return _instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public boolean start() {
        if (thread == null) {
            thread = new DiscoveryThread(handler);
            thread.setHandler(handler);
            thread.setInterval(interval);
            thread.setAddress(address);
            thread.start();
            return true;
        } else {
            return false;
        }

    }

    public void stop() {
        if (thread != null) {
            thread.shutdown();
            thread = null;
        }
    }
}
