/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * the Wi-Fi module types a configuration looks for.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
	GizGAgentHF, GizGAgentESP
}
