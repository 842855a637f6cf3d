/*
 * Entry point for provisioning. start validates the parameters, reads the phone's Wi-Fi IP, and
 * hands the SSID, password, prefix and suffix to BroadcastSender, then reports the outcome through
 * ResultCallback. A watchdog thread sleeps for timeoutMs and calls stop if sending is still
 * running, so a run ends either through the caller or through the timeout. The running flag and
 * thread field are shared between the caller's thread and the watchdog. A second start while
 * running is rejected with the in-progress code.
 */
package com.zennora.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zennora.common.ResponseMessages;
import com.zennora.common.ResultCallback;
import com.zennora.common.ResultNotifier;
import com.zennora.common.SmartConfigParams;

import java.net.NetworkInterface;
import java.net.SocketException;

public class SmartConfigManager
{
    private Context context;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private boolean running = false;
    private Thread thread = null;
    private BroadcastSender sender;
    private ResultNotifier notifier = new ResultNotifier();

    public SmartConfigManager(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the connected network's SSID with all double quotes removed, including the ones
     * WifiInfo puts around it.
     */
    public String getSsid()
    {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID().replaceAll("\"","");
    }

    public void start(final SmartConfigParams params, final ResultCallback callback)
    {

        // Only the SSID is checked; an empty password is passed on unchanged.
        if (ResultNotifier.allNonEmpty(params.ssid))
        {
            if(context != null){
                startSending(params.ssid, params.password, params.timeoutMs, params.intervalMs, params.prefix, params.suffix, callback);
            }else {
                notifier.notifyFailure(ResponseMessages.invalidArgumentCode, ResponseMessages.noContextMessage, callback);
            }

        }
        else
        {
            notifier.notifyFailure(ResponseMessages.invalidArgumentCode, ResponseMessages.emptyParamsMessage, callback);
        }
    }

    private void startSending(final String ssid, final String password, final int timeoutMs,
                              final int intervalMs, final String prefix, final String suffix, final ResultCallback callback)
    {

        if (!running)
        {

            // The watchdog is created only when none exists; stop clears the field so the next
            // start creates a new one.
            if (thread == null)
            {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The timeout counts from this start call, not from the first packet
                            // sent.
                            Thread.sleep(timeoutMs);
                            if(running){
                                // This stop runs on the watchdog thread, so it skips the
                                // self-interrupt and reports to the callback that was given to
                                // start.
                                stop(callback);
                            }
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                thread.start();
            }

            try
            {
                sendConfig(ssid, password, intervalMs, prefix, suffix, callback);
                // running is set only after sendConfig returns without throwing; if it throws, the
                // errorCode failure is reported and the manager can be started again.
                running = true;
                notifier.notifySuccess(ResponseMessages.successCode, ResponseMessages.successMessage, callback);
            }
            catch (Exception e)
            {
                notifier.notifyFailure(ResponseMessages.errorCode, e.getMessage()
                        , callback);
            }
        }
        else
        {
            notifier.notifyFailure(ResponseMessages.inProgressCode, ResponseMessages.inProgressMessage
                    , callback);
        }

    }

    public void stop(final ResultCallback callback)
    {
        // Stopping needs both an existing sender and an active run; otherwise the closed code is
        // reported.
        if(sender != null && running){

            if(thread != null){
                // When stop is called from the watchdog itself, its sleep is already over, so the
                // interrupt is skipped.
                if(thread != Thread.currentThread()){
                    thread.interrupt();
                }
                thread = null;
            }

            sender.stop();
            running = false;
            notifier.notifySuccess(ResponseMessages.stopSuccessCode, ResponseMessages.stopSuccessMessage
                    , callback);
        }else {
            notifier.notifyFailure(ResponseMessages.closedCode, ResponseMessages.closedMessage
                    , callback);
        }

    }

    protected void sendConfig(final String ssid, final String password, final int intervalMs,
                              final String prefix, final String suffix, final ResultCallback callback){

        // The IP comes from WifiInfo as an int and is placed in the broadcast header by
        // startBroadcast.
        final int ip = getIpAddress(context);

        sender = BroadcastSender.getInstance(context);

        try
        {
            NetworkInterface iface = NetworkInterface.getByName("wlan0");
            // An MTU below 1500 switches the broadcaster to scrambled packet lengths, which fold
            // codes into a smaller range; if no wlan0 interface is found, the MTU is taken as
            // 1500.
            int mtu = iface == null ? 1500 : iface.getMTU();
            if (mtu < 1500) {
                sender.setBroadcast(true);
            }

        }
        catch (SocketException e)
        {
            e.printStackTrace();
            notifier.notifyFailure(ResponseMessages.errorCode, e.getMessage(), callback);
        }

        try
        {
            sender.startBroadcast(ssid, password, ip, intervalMs, prefix, suffix);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            notifier.notifyFailure(ResponseMessages.errorCode, e.getMessage(), callback);
        }
    }


    /**
     * Also refreshes the cached wifiManager and wifiInfo fields as a side effect.
     */
    private int getIpAddress(Context context){
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getIpAddress();
    }

}
