/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * an entry of the SSID list that didGetSSIDList reports. The app only names the type; the
 * stand-in never reports such a list.
 */
package com.gizwits.gizwifisdk.api;

public class GizWifiSSID {

	private GizWifiSSID() {
	}
}
