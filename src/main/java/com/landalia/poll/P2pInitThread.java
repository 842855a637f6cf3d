/*
 * Initialises the P2P manager for the current user id on a background thread and reports the
 * outcome to the given Handler. Success sends what 18 with a version string, and failure sends
 * what 17. The version is the detailed form when the app language is Chinese and the version name
 * otherwise.
 */
package com.landalia.poll;

import android.os.Handler;
import android.os.Message;

import com.landalia.global.NpcCommon;
import com.landalia.util.ClickGuard;
import com.p2p.core.manager.P2pManager;
import com.selbenix.MyApplication;

public class P2pInitThread extends Thread {
    Handler handler;

    boolean initialized = false;

    public P2pInitThread (Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            initialized = P2pManager.getInstance().init(NpcCommon.userId);
            if (initialized) {
                Message msg = new Message();
                msg.what = 18;
                msg.obj = ClickGuard.isChineseLanguage(MyApplication.requestQueue) ? P2pManager.getInstance()
                        .getVersionDetail() : P2pManager.getInstance().getVersionName();
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 17;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // An exception sends no message, so the handler is never told.
            e.printStackTrace();
        }

    }
}
