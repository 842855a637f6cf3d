/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * the kinds of event it notifies.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizEventType {
	GizEventSDK, GizEventDevice, GizEventM2MService, GizEventToken
}
