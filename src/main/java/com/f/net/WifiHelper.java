/*
 * Builds Wi-Fi configurations for open, WEP and WPA networks and joins them through the system
 * WifiManager. connectTo runs createConfiguration, which first removes any saved network with the
 * same SSID, and then connect, which adds, enables and saves the network. getSecurityType sorts a
 * scan result into the same type codes that createConfiguration accepts. One instance is cached
 * per process and keeps the WifiManager from the first context passed in.
 */
package com.f.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * WifiHelper
 *
 */
public class WifiHelper {

    private final String tag = "huyu";

    /**
     * Type codes shared by getSecurityType and createConfiguration; being private, outside callers
     * get them only as getSecurityType's return value, which is always 1, 2 or 3.
     */
    private final int typeUnknown               = -1;
    private final int typeNone                  = 0;
    private final int typeOpen                  = 1;
    private final int typeWep                   = 2;
    private final int typeWpa                   = 3;

    private WifiManager wifiManager;
    private static WifiHelper instance = null;

    private WifiHelper(Context context) {
        // Only the application context's service is kept, so the cached instance does not hold the
        // caller's context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiHelper getInstance(Context context) {
        // The context matters only on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public WifiConfiguration findConfiguration(String ssid) {
        // The configured-network list can be null, for example with Wi-Fi off, and then nothing
        // is found.
        List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
        if (wifiConfigurationList == null) {
            return null;
        }
        for (WifiConfiguration configuration : wifiConfigurationList) {
            // Saved SSIDs are stored quoted, so home matches a saved "\"home\"".
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    public void disableNetwork(int netId) {
        wifiManager.disableNetwork(netId);
    }

    public void removeNetwork(int netId) {
        // Disables first, then deletes the saved entry; both results are ignored.
        disableNetwork(netId);
        wifiManager.removeNetwork(netId);
    }

    public WifiConfiguration createConfiguration(String ssid, String password, int type) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Clearing every bit set first means only the flags of the chosen type apply; any other
        // type leaves just the SSID set.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        // The SSID is stored in the quoted form that findConfiguration expects.
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        // Any saved network with this SSID is removed before the new one exists, even if connect
        // later fails.
        WifiConfiguration tempConfiguration = findConfiguration(ssid);
        if (tempConfiguration != null) {
            wifiManager.removeNetwork(tempConfiguration.networkId);
        }
        if (type == typeOpen) {
            // An open network uses key management NONE and an empty quoted WEP key.
            wifiConfiguration.wepKeys[0] = "\"\"";
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        } else if (type == typeWep) {
            wifiConfiguration.hiddenSSID = false;
            // The quoted key is read by the platform as ASCII text rather than hex digits.
            wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        } else if(type == typeWpa) {
            // Quoting makes the key an ASCII passphrase rather than a 64-digit hex key.
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            wifiConfiguration.hiddenSSID = false;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfiguration;
    }

    public boolean connect(WifiConfiguration configuration) {
        int networkId = wifiManager.addNetwork(configuration);
        // addNetwork returns -1 on failure, and then nothing is enabled.
        if (networkId == -1) {
            return false;
        }
        // Passing true disables the other networks; the configuration is saved only when enabling
        // succeeds.
        boolean b = wifiManager.enableNetwork(networkId, true);
        if (b) {
            wifiManager.saveConfiguration();
        }
        return b;
    }

    public int getSecurityType(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        // Null or empty capabilities count as open.
        if (TextUtils.isEmpty(capabilities)) {
            return typeOpen;
        }
        // WEP is tested before WPA, so a string with both is classed as WEP;
        // "[WPA2-PSK-CCMP][ESS]" gives typeWpa and "[ESS]" gives typeOpen.
        if (capabilities.contains("WEP") || capabilities.contains("wep")) {
            return typeWep;
        }
        if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
            return typeWpa;
        }
        return typeOpen;
    }

    public boolean connectTo(String ssid, String password, int type) {
        // Returns connect's result, true only when the network was both added and enabled.
        WifiConfiguration wifiConfiguration = createConfiguration(ssid, password, type);
        return connect(wifiConfiguration);
    }

}
