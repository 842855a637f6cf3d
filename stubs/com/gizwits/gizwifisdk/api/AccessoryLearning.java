/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * how the simulated WP6, WP7, N9, WM522 and WM7 hosts learn and forget their accessories when
 * told to (the accessory's own signal, or the code a QR scan gave, is taken as received at once).
 * - WP6, WP7: AddSensor/DelSensor n (remotes 1..4, sensors 5..12) set or clear bit n-1 of
 *   "SensorFlag"; QCodeAdd's first byte s (0..11) sets bit s.
 * - WM522: AddSensor/QCodeAdd id 0x1n (doorbell button n), 0x2n (remote), 0x3n (PIR), 0x4n (door),
 *   0x5n (other sensor) mark that accessory's attribute added, enabled and pushing; DelSensor
 *   clears those flags.
 * - N9: ConfigSensor or QCodeAdd n (1..12) marks sensor (n-1)%2+1 of zone (n-1)/2+1 added and
 *   online; ConfigSensor n+16 clears both.
 * - WM7: AddSensor/QCodeAdd n marks remote n (1..4, its byte of "RemotesAttr") or doorbell sensor
 *   n-4 (5..12, the flag byte of its pair in "SensorsAttr") added, enabled and pushing; DelSensor
 *   clears those flags.
 */
package com.gizwits.gizwifisdk.api;

import java.util.Map;

class AccessoryLearning {

	private static final String[] WM522_KEYS = { null, "Button%dAttr", "Remote%dAttr", "PIR%dAttr", "Door%dAttr",
			"Sensor%dAttr" };

	private AccessoryLearning() {
	}

	/** Carries out a written command on the device's state; other keys and products are left alone. */
	static void apply(String product, String key, byte[] value, Map<String, Object> state) {
		if (value.length == 0) {
			return;
		}
		int id = value[0] & 0xff;
		boolean add = !"DelSensor".equals(key);
		if (("WP6".equals(product) || "WP7".equals(product)) && key.matches("AddSensor|DelSensor|QCodeAdd")) {
			setBit(state, "SensorFlag", "QCodeAdd".equals(key) ? id : id - 1, add);
		} else if ("WM522".equals(product) && key.matches("AddSensor|DelSensor|QCodeAdd") && id >> 4 >= 1
				&& id >> 4 <= 5) {
			String attr = String.format(WM522_KEYS[id >> 4], id & 0x0f);
			Object old = state.get(attr);
			if (old instanceof byte[]) {
				byte[] bytes = ((byte[]) old).clone();
				// the other sensors keep their model in the first byte, the buttons their tune in the second
				int flags = attr.startsWith("Sensor") ? 1 : 0;
				bytes[flags] = (byte) (add ? bytes[flags] | 0xE0 : bytes[flags] & 0x1F);
				state.put(attr, bytes);
			}
		} else if ("N9".equals(product) && key.matches("ConfigSensor|QCodeAdd")) {
			int sensor = (id & 0x0f) - 1;
			String attr = "Zone" + (sensor / 2 + 1) + "Attr";
			// added1 and online1 are bits 13 and 12 of the zone's 24, added2 and online2 bits 11 and 10
			int mask = sensor % 2 == 0 ? 0x0C : 0x30;
			Object old = state.get(attr);
			if (sensor >= 0 && sensor < 12 && old instanceof byte[]) {
				byte[] bytes = ((byte[]) old).clone();
				boolean learn = "QCodeAdd".equals(key) || id < 16;
				bytes[1] = (byte) (learn ? bytes[1] | mask : bytes[1] & ~mask);
				state.put(attr, bytes);
			}
		} else if ("WM7".equals(product) && key.matches("AddSensor|DelSensor|QCodeAdd") && id >= 1 && id <= 12) {
			String attr = id <= 4 ? "RemotesAttr" : "SensorsAttr";
			Object old = state.get(attr);
			if (old instanceof byte[]) {
				byte[] bytes = ((byte[]) old).clone();
				int flags = id <= 4 ? id - 1 : (id - 5) * 2;
				bytes[flags] = (byte) (add ? bytes[flags] | 0xE0 : bytes[flags] & 0x1F);
				state.put(attr, bytes);
			}
		}
	}

	/** Sets or clears a bit of a big-endian bit field, bit 0 being the last byte's lowest. */
	private static void setBit(Map<String, Object> state, String key, int bit, boolean on) {
		Object old = state.get(key);
		if (!(old instanceof byte[]) || bit < 0 || bit / 8 >= ((byte[]) old).length) {
			return;
		}
		byte[] bytes = ((byte[]) old).clone();
		int index = bytes.length - 1 - bit / 8;
		bytes[index] = (byte) (on ? bytes[index] | 1 << bit % 8 : bytes[index] & ~(1 << bit % 8));
		state.put(key, bytes);
	}
}
