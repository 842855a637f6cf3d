package com.landalia.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State shared by the camera screens: the camera account's user ID and the network.
 */
public class NpcCommon {
	public enum NETWORK_TYPE {
		NETWORK_WIFI, NETWORK_2GOR3G
	}

	/** The camera account's user ID, set by its login. */
	public static String userId = "";
	public static NETWORK_TYPE networkType = NETWORK_TYPE.NETWORK_WIFI;
	/** Whether a network is connected. */
	public static boolean networkAvailable;

	/**
	 * Reads the network now active.
	 */
	public static void init(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			networkType = NETWORK_TYPE.NETWORK_2GOR3G;
		} else {
			networkType = NETWORK_TYPE.NETWORK_WIFI;
		}
		setNetworkState(networkInfo != null && networkInfo.isConnected());
	}

	public static void setNetworkState(boolean available) {
		networkAvailable = available;
	}
}
