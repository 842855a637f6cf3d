/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * the third-party accounts it logs in with.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizThirdAccountType {
	GizThirdWeChat
}
