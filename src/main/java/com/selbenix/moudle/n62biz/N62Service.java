/*
 * Foreground service that logs the stored account into P2PClient and, after a successful login,
 * creates an N62Service2 helper and starts StatusPoller. onStartCommand can run many times, but
 * serviceStarted makes that setup happen once per service instance. onDestroy stops the poller,
 * unregisters the helper, and on a new thread logs out and broadcasts DISCONNECT.
 */
package com.selbenix.moudle.n62biz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.f.net.Logger;
import com.landalia.entity.Account;
import com.landalia.global.AccountHolder;
import com.landalia.poll.StatusPoller;
import com.p2p.core.P2PClient;
import com.selbenix.gplay.w2.R;

public class N62Service extends Service {

    private boolean serviceStarted;
    // its receivers are unregistered when the service is destroyed
    private N62Service2 helper;
    Context serviceContext;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        // A foreground service needs a notification id other than 0, and from Android 8 a channel.
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("n62", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("n62");
        }
        startForeground(1, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isLoginSucss = false;
        Account account = AccountHolder.getInstance().getAccount(this);
        try {

            // The codes are stored as strings, parsed as long and narrowed to int, so "4294967297"
            // becomes 1. Any exception thrown in this block is caught below, and the login is
            // skipped.
            int code1 = (int) Long.parseLong(account.loginCode1);
            int code2 = (int) Long.parseLong(account.loginCode2);
            if (account != null) {
                isLoginSucss = P2PClient.getInstance().login(account.userId, code1, code2);
                if (isLoginSucss) {
                    // Repeated start commands after a login do not create a second helper or start
                    // the poller again.
                    if (!serviceStarted) {
                        serviceStarted = true;
                        helper = new N62Service2(getApplicationContext());
                        StatusPoller poller = StatusPoller.getInstance(serviceContext);
                        poller.start();
                        Logger.info("TAG N62的服务 service", "服务已成功开启");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onStartCommand(intent, 2, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatusPoller poller = StatusPoller.getInstance(serviceContext);
        poller.stop();
        serviceStarted = false;
        if (helper != null) {
            helper.unregister();
        }
        // Logout runs off the main thread, and DISCONNECT is sent only after logout() returns.
        new Thread() {
            @Override
            public void run() {
                P2PClient.getInstance().logout();
                Intent intent = new Intent();
                intent.setAction("DISCONNECT");
                serviceContext.sendBroadcast(intent);
            }
        }.start();
        stopForeground(true);
        Logger.info("TAG N62 service", "服务已停止");
    }
}
