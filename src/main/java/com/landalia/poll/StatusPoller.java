/*
 * Runs a background loop that refreshes device online state and searches for LAN devices every 30
 * seconds while the app is in the foreground. While the app is not in the foreground, the loop
 * only sleeps in 10-minute steps and logs. start() and stop() share the running flag and the
 * statusThread reference, and the loop exits when running is false or when it is no longer the
 * referenced thread. The foreground flag is static and is set from outside through setForeground.
 */
package com.landalia.poll;

import android.content.Context;

import com.f.net.Logger;
import com.landalia.global.DeviceManager;
import com.landalia.util.ClickGuard;

public class StatusPoller {
    boolean running;
    private static boolean foreground =false ;
    Context context;
    static StatusPoller instance;
    private volatile StatusUpdateThread statusThread;
    private FirmwareCheckThread firmwareThread;
    /**
     * Creates the instance on the first call; later calls return it and ignore their context.
     */
    public static StatusPoller getInstance(Context context) {
        if(instance==null){
            instance=new StatusPoller(context);
        }
        return instance;
    }

    public StatusPoller (Context context){
        this.context = context;
        instance = this;
    }

    public void start(){
        // After stop() the reference is null, so start() creates a fresh thread. The old thread
        // sees it is no longer statusThread and exits after its current sleep.
        if(statusThread==null||!statusThread.isAlive()) {
            statusThread = new StatusUpdateThread();
            statusThread.start();
        }
    }
    public void stop(){
        running = false;

        statusThread = null;
        firmwareThread = null;
    }

    public static void setForeground(boolean foreground) {
        StatusPoller.foreground = foreground;
    }

    class StatusUpdateThread extends Thread{

        @Override
        public void run() {
            // Setting running here, not in start(), means a stop() called before this line is
            // overwritten; the loop still ends once it is no longer the current thread.
            running = true;
            ClickGuard.sleep(3000);
            while (running && statusThread == this){
                // The foreground flag is read once per pass, so a switch takes effect only after
                // the current sleep, which can be up to 10 minutes when coming from the
                // background.
                if(foreground){
                    try {
                        Logger.error("TAG_N62","前台每30秒更新在线状态，搜索局域网设备");
                        DeviceManager.getInstance().updateOnlineState();
                        DeviceManager.getInstance().searchLanDevices();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        ClickGuard.sleep(30000);//前台每30秒中更新状态
                    }
                }else{
                    ClickGuard.sleep(10*60000);//后台每10分钟更新一次状态
                    Logger.error("TAG_N62","后台每10分钟检查是否需要更新状态，搜索设备");
                }
            }
        }
    }
    /**
     * Same loop shape as StatusUpdateThread but checks only running. Foreground passes check
     * device firmware and then sleep 4 hours; background passes sleep one minute.
     */
    class FirmwareCheckThread extends Thread{

        @Override
        public void run() {
            ClickGuard.sleep(3000);
            while (running){
                if(foreground){
                    try {
                        DeviceManager.getInstance().checkDeviceUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        ClickGuard.sleep(4*60*60000);//前台每4小时检查一次是否需要更新
                    }
                }else{
                    ClickGuard.sleep(60000);
                    Logger.error("TAG_N62","每60秒检查是否需要更新设备固件");
                }
            }
        }
    }
}
