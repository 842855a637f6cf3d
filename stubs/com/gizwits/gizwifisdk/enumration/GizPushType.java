/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * the push services a channel id belongs to.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizPushType {
	GizPushBaiDu, GizPushJiGuang
}
