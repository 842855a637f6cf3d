package com.landalia.util;

import java.util.List;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selbenix.MyApplication;

/**
 * Joins the phone to an AP camera's Wi-Fi and back. The joining calls come with the AP camera
 * screens; the P2P service tells it of each network connection.
 */
public class ApConfigSender {
	private static ApConfigSender instance;
	/** The AP camera's Wi-Fi a join was asked for, until the phone is on it. */
	private String joining;

	public static synchronized ApConfigSender getInstance() {
		if (instance == null) {
			instance = new ApConfigSender();
		}
		return instance;
	}

	/**
	 * Called when a network connects. Once it is the AP camera's Wi-Fi a join was asked for, the
	 * join is over: the phone's other networks, which joining turned off, may be joined again.
	 */
	public void onNetworkConnected() {
		if (joining != null && isApConnected(joining)) {
			joining = null;
			for (WifiConfiguration network : getWifiManager().getConfiguredNetworks()) {
				getWifiManager().enableNetwork(network.networkId, false);
			}
		}
	}

	/**
	 * Keeps the AP camera's Wi-Fi among the phone's networks with the password (type 1: WPA, else
	 * open), replacing the password kept for it before.
	 *
	 * @return the network's id
	 */
	public int saveWifi(String ssid, String pwd, int type) {
		WifiManager wifiManager = getWifiManager();
		WifiConfiguration config = findNetwork(ssid);
		if (config == null) {
			config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
		}
		if (type == 1) {
			config.allowedKeyManagement.clear();
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + pwd + "\"";
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config.networkId == -1 ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config);
	}

	/**
	 * Joins the AP camera's Wi-Fi, turning the phone's other networks off (attemptConnect); the
	 * joining is told by the network change that follows.
	 */
	public void connectWifi(String ssid, String pwd, int type) {
		joining = ssid;
		getWifiManager().enableNetwork(saveWifi(ssid, pwd, type), true);
		getWifiManager().reconnect();
	}

	/** Whether the phone is joined to the Wi-Fi of this name. */
	public boolean isApConnected(String ssid) {
		WifiInfo info = getWifiManager().getConnectionInfo();
		return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
	}

	/** Whether the phone keeps the Wi-Fi of this AP camera's name, i.e. joined it before. */
	public boolean isApDevice(String ssid) {
		return findNetwork(ssid) != null;
	}

	private WifiConfiguration findNetwork(String ssid) {
		List<WifiConfiguration> networks = getWifiManager().getConfiguredNetworks();
		if (networks != null) {
			for (WifiConfiguration network : networks) {
				if (("\"" + ssid + "\"").equals(network.SSID)) {
					return network;
				}
			}
		}
		return null;
	}

	private WifiManager getWifiManager() {
		return (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
