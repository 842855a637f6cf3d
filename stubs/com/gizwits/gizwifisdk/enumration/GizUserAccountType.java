/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * the kinds of user account.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
	GizUserPhone, GizUserEmail
}
