/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * how a simulated alarm host with an "EditSensors"/"AddQR" pair of command data points (W1, W10)
 * learns and forgets its remotes and detectors. Index n is remote n (1..8) or zone z, detector d
 * as z*8+d; it is bit (n-1)%8 of byte (n-1)/8 of "SensorStatus". "AddError" tells the index that
 * already holds a code being added, else 0.
 */
package com.gizwits.gizwifisdk.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SensorPairing {

	/** The 3-byte code each index learned by QR, as hex. */
	private final Map<Integer, String> codes = new HashMap<Integer, String>();

	/** Carries out a written command on the device state; other keys are left alone. */
	void apply(String key, byte[] value, ConcurrentHashMap<String, Object> state) {
		Object status = state.get("SensorStatus");
		if (!(status instanceof byte[]) || value.length < ("AddQR".equals(key) ? 4 : 1)
				|| !("EditSensors".equals(key) || "AddQR".equals(key))) {
			return;
		}
		byte[] bits = (byte[]) status;
		int command = value[0] & 0xff;
		int error = 0;
		if ("AddQR".equals(key)) {
			if (command < 1 || (command - 1) / 8 >= bits.length) {
				return;
			}
			String code = String.format("%02x%02x%02x", value[1], value[2], value[3]);
			for (Map.Entry<Integer, String> entry : codes.entrySet()) {
				if (entry.getValue().equals(code) && entry.getKey() != command && learned(bits, entry.getKey())) {
					error = entry.getKey();
				}
			}
			if (error == 0) {
				codes.put(command, code);
				set(bits, command, true);
			}
		} else if (command == 0xC9 || (command >= 0xCA && command <= 0xD1)) {
			// every remote, or every detector of zone command-0xC9
			int group = command - 0xC9;
			for (int index = group * 8 + 1; index <= group * 8 + 8; index++) {
				set(bits, index, false);
			}
		} else if ((command & 0x80) != 0) {
			set(bits, command & 0x7f, false);
		} else {
			set(bits, command, true);
		}
		state.put("SensorStatus", bits);
		state.put("AddError", error);
	}

	/** A code stays only while its index is learned in the state, which a report may also change. */
	private static boolean learned(byte[] bits, int index) {
		return (bits[(index - 1) / 8] & (1 << ((index - 1) % 8))) != 0;
	}

	private void set(byte[] bits, int index, boolean learned) {
		if (index < 1 || (index - 1) / 8 >= bits.length) {
			return;
		}
		if (!learned) {
			codes.remove(index);
		}
		int mask = 1 << ((index - 1) % 8);
		bits[(index - 1) / 8] = (byte) (learned ? bits[(index - 1) / 8] | mask : bits[(index - 1) / 8] & ~mask);
	}
}
