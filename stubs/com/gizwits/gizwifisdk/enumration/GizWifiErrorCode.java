/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * the result codes of its callbacks, those the app compares and those the stand-in answers with.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {

	GIZ_SDK_SUCCESS(0),
	/** A required argument was missing or empty. */
	GIZ_SDK_PARAM_INVALID(1),
	/** A device configuration was asked for while one was still running. */
	GIZ_SDK_DEVICE_CONFIG_IS_RUNNING(2),
	/** No device waiting in configuration mode joined with the given mode, network name and password. */
	GIZ_SDK_DEVICE_CONFIG_TIMEOUT(3),
	GIZ_SDK_DEVICE_NOT_SUBSCRIBED(4),
	/** No device has the given did. */
	GIZ_SDK_DEVICE_DID_INVALID(5),
	/** The device is not bound to this user. */
	GIZ_SDK_DEVICE_NOT_BOUND(6),
	/** The device is bound to another user. */
	GIZ_SDK_DEVICE_BOUND_BY_OTHER(7),
	GIZ_SDK_USER_NOT_EXIST(8),
	GIZ_SDK_USER_EXIST(9),
	GIZ_SDK_PASSWORD_WRONG(10),
	/** The SMS code is not the one last sent to that phone. */
	GIZ_SDK_CODE_WRONG(11),
	/** The token belongs to no logged-in user (or not to the given uid). */
	GIZ_SDK_TOKEN_INVALID(12),
	/** The passcode is not the device's, or none was given for a device off the LAN. */
	GIZ_SDK_DEVICE_PASSCODE_INVALID(13);

	private final int result;

	GizWifiErrorCode(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
