/*
 * Stand-in for the Gizwits device cloud SDK (com.gizwits.gizwifisdk), which no registry serves:
 * a device of the cloud, simulated in memory. There is one device per product named in
 * datapoints.tsv beside this package, online on the LAN and unbound at first, holding that
 * product's data points with their start values. Its identity is made from the product name:
 * did "did-<name>", product key "pk-<name in lower case>", MAC "accf23" + its 1-based row in the
 * table as six hex digits (W1 is accf23000001), passcode "pass-<name in lower case>".
 *
 * A written value is turned into the form its key holds (see toForm; a "slots" key answers a
 * query for one of its slots, see slot) and merged into the state;
 * each write and each status request is answered, later on the main looper, with the whole state
 * under "data". A device read back from a Parcel is the same object, so a screen that receives it
 * in an Intent writes to the same state and reports to the listener set last.
 *
 * raiseAlarm, which the real SDK lacks, is the device's own alarm (a sensor tripping): the cloud
 * records and pushes it to the user the device is bound to. awaitConfiguration, which it lacks
 * too, is the device's key held to configure it: off the LAN until a configuration joins it.
 *
 * ring, which the real SDK lacks too, is a WM7 accessory ringing the doorbell at a given time;
 * the host keeps its rings for its usage report. What a write asks of a host beyond its value (a
 * WM7 report, a KR-S72 delay, an N9 tune step) is carried out in carryOut.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Base64;

import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice implements Parcelable {

	private static final String TABLE = "/com/gizwits/gizwifisdk/datapoints.tsv";

	private static List<GizWifiDevice> devices;

	private final String did;
	private final String macAddress;
	private final String productKey;
	private final String productName;
	private final String passcode;
	/** Form of each data point: "bool", "int", "bytes" or "slots". */
	private final Map<String, String> forms = new LinkedHashMap<String, String>();
	/** What each slot of a "slots" data point holds, by key and slot byte. */
	private final Map<String, byte[]> slots = new LinkedHashMap<String, byte[]>();
	private final ConcurrentHashMap<String, Object> state = new ConcurrentHashMap<String, Object>();
	private String remark = "";
	private String alias = "";
	private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
	/** uid of the user the device is bound to, null while unbound. */
	private String boundUid;
	/** Mode, network name and password the device waits for in configuration mode, else null. */
	private String awaited;
	private GizWifiDeviceListener listener;
	private final SensorPairing pairing = new SensorPairing();
	/** A WM7's rings: the accessory (as AddSensor numbers it) and the time in ms. */
	private final List<long[]> rings = new ArrayList<long[]>();
	/** A KR-S72's running delays (the value written, by identity) and when each ends, in uptime ms. */
	private final Map<byte[], Long> delayEnds = new ConcurrentHashMap<byte[], Long>();

	private GizWifiDevice(String productName, int row) {
		this.productName = productName;
		this.did = "did-" + productName;
		this.productKey = "pk-" + productName.toLowerCase(Locale.US);
		this.macAddress = String.format(Locale.US, "accf23%06x", row);
		this.passcode = "pass-" + productName.toLowerCase(Locale.US);
	}

	/** All simulated devices, in the order of the table. */
	static synchronized List<GizWifiDevice> all() {
		if (devices == null) {
			devices = load();
		}
		return devices;
	}

	static GizWifiDevice find(String did) {
		for (GizWifiDevice device : all()) {
			if (device.did.equals(did)) {
				return device;
			}
		}
		return null;
	}

	/** Reads the table: product, key, form, start value (hex for bytes), tab-separated. */
	private static List<GizWifiDevice> load() {
		Map<String, GizWifiDevice> byProduct = new LinkedHashMap<String, GizWifiDevice>();
		InputStream stream = GizWifiDevice.class.getResourceAsStream(TABLE);
		if (stream == null) {
			throw new IllegalStateException(TABLE + " is not on the class path");
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split("\t", -1);
					GizWifiDevice device = byProduct.get(fields[0]);
					if (device == null) {
						device = new GizWifiDevice(fields[0], byProduct.size() + 1);
						byProduct.put(fields[0], device);
					}
					String start = fields.length > 3 ? fields[3].trim() : "";
					device.forms.put(fields[1], fields[2]);
					device.state.put(fields[1], startValue(fields[2], start));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + TABLE, e);
		}
		return new ArrayList<GizWifiDevice>(byProduct.values());
	}

	private static Object startValue(String form, String start) {
		if ("bool".equals(form)) {
			return Boolean.valueOf(start);
		}
		if ("int".equals(form)) {
			return Integer.valueOf(start);
		}
		byte[] bytes = new byte[start.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(start.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public String getDid() {
		return did;
	}

	public String getMacAddress() {
		return macAddress;
	}

	String getProductKey() {
		return productKey;
	}

	public String getProductName() {
		return productName;
	}

	public String getRemark() {
		return remark;
	}

	public GizWifiDeviceNetStatus getNetStatus() {
		return netStatus;
	}

	public boolean isBind() {
		return boundUid != null;
	}

	String getBoundUid() {
		return boundUid;
	}

	/** Every simulated device is on the phone's LAN, but one waiting in configuration mode. */
	public boolean isLAN() {
		return awaited == null;
	}

	/**
	 * Stand-in only: the device is put in configuration mode (off the LAN) and waits in this mode
	 * for this network's name and password ("" for an open network), which a configuration joins.
	 */
	public void awaitConfiguration(GizWifiConfigureMode mode, String ssid, String password) {
		awaited = mode + "\n" + ssid + "\n" + password;
		netStatus = GizWifiDeviceNetStatus.GizDeviceOffline;
	}

	/** Joins the network, back on the LAN, if this is what the device waits for; true if it did. */
	boolean join(GizWifiConfigureMode mode, String ssid, String password) {
		if (!(mode + "\n" + ssid + "\n" + password).equals(awaited)) {
			return false;
		}
		awaited = null;
		netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
		return true;
	}

	/** A given passcode must be the device's; an empty one is taken from the device on the LAN. */
	boolean acceptsPasscode(String given) {
		return given == null || given.length() == 0 ? isLAN() : passcode.equals(given);
	}

	void bind(String uid, String newRemark) {
		boundUid = uid;
		if (newRemark != null) {
			remark = newRemark;
		}
	}

	/** Unbinding drops the user's subscription and the names given to the device. */
	void unbind() {
		boundUid = null;
		remark = "";
		alias = "";
		netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
	}

	public void setListener(GizWifiDeviceListener listener) {
		this.listener = listener;
	}

	/** Subscribing makes the device controlled, unsubscribing leaves it online. */
	public void setSubscribe(final boolean subscribed) {
		final GizWifiDevice device = this;
		GizWifiSDK.post(new Runnable() {
			@Override
			public void run() {
				netStatus = subscribed ? GizWifiDeviceNetStatus.GizDeviceControlled
						: GizWifiDeviceNetStatus.GizDeviceOnline;
				if (listener != null) {
					listener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, device, subscribed);
				}
				if (listener != null) {
					listener.didUpdateNetStatus(device, netStatus);
				}
			}
		});
	}

	/**
	 * A null argument leaves that name as it is. The cloud refuses a blank name, or one longer
	 * than 32 characters, and keeps both names then.
	 */
	public void setCustomInfo(String remark, String alias) {
		final GizWifiErrorCode result = legalName(remark) && legalName(alias)
				? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && remark != null) {
			this.remark = remark;
		}
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && alias != null) {
			this.alias = alias;
		}
		final GizWifiDevice device = this;
		GizWifiSDK.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didSetCustomInfo(result, device);
				}
			}
		});
	}

	private static boolean legalName(String name) {
		return name == null || (name.trim().length() > 0 && name.length() <= 32);
	}

	/**
	 * Merges the values, each in the form its key holds, into the state; a value that can't be
	 * read in that form leaves the key as it was. The answer is the whole state.
	 */
	public void write(ConcurrentHashMap<String, Object> data, int sn) {
		obeyUser(data.get("NoUse"));
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			String key = entry.getKey();
			Object value = toForm(forms.get(key), entry.getValue(), state.get(key));
			if (value != null && "slots".equals(forms.get(key))) {
				value = slot(key, (byte[]) value);
			}
			if (value != null) {
				state.put(key, value);
			}
			if (value instanceof byte[]) {
				pairing.apply(key, (byte[]) value, state);
				AccessoryLearning.apply(productName, key, (byte[]) value, state);
			}
			carryOut(key, value);
		}
		report(sn);
	}

	/**
	 * A "slots" value is [slot][setting]: a setting of zero bytes asks for what that slot holds
	 * (zero bytes while nothing was set), another one is kept for the slot.
	 */
	private byte[] slot(String key, byte[] value) {
		if (value.length < 2) {
			return value;
		}
		String slot = key + "/" + (value[0] & 0xff);
		for (int i = 1; i < value.length; i++) {
			if (value[i] != 0) {
				slots.put(slot, value.clone());
				return value;
			}
		}
		byte[] held = slots.get(slot);
		return held != null ? held.clone() : value;
	}

	public void getDeviceStatus() {
		report(0);
	}

	private void report(final int sn) {
		final ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : state.entrySet()) {
			Object value = entry.getValue();
			Long end = delayEnds.get(value);
			data.put(entry.getKey(), end != null ? secondsLeft((byte[]) value, end)
					: value instanceof byte[] ? ((byte[]) value).clone() : value);
		}
		final GizWifiDevice device = this;
		GizWifiSDK.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
					dataMap.put("data", data);
					listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, device, dataMap, sn);
				}
			}
		});
	}

	/**
	 * The value in the form of its key, or null if it has none. bytes: byte[] as given, a String
	 * decoded with the app's ByteEncoder codec (Base64, no wrap), a number big-endian in the
	 * key's current width. int: a number, numeric text, a Boolean as 1/0, bytes big-endian.
	 * bool: a Boolean, "1"/"0"/"true"/"false", a number or bytes as non-zero. A key outside the
	 * table keeps the value, numeric text becoming an Integer.
	 */
	private static Object toForm(String form, Object value, Object old) {
		if ("bytes".equals(form) || "slots".equals(form)) {
			if (value instanceof byte[]) {
				return ((byte[]) value).clone();
			}
			if (value instanceof String) {
				try {
					return Base64.decode((String) value, Base64.NO_WRAP);
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
			if (value instanceof Boolean) {
				return new byte[] { (byte) (((Boolean) value) ? 1 : 0) };
			}
			if (value instanceof Number) {
				long n = ((Number) value).longValue();
				int width = old instanceof byte[] && ((byte[]) old).length > 0 ? ((byte[]) old).length : 1;
				byte[] bytes = new byte[width];
				for (int i = width - 1; i >= 0; i--) {
					bytes[i] = (byte) n;
					n >>= 8;
				}
				return bytes;
			}
			return null;
		}
		if ("int".equals(form)) {
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			if (value instanceof Boolean) {
				return ((Boolean) value) ? 1 : 0;
			}
			if (value instanceof byte[]) {
				int n = 0;
				for (byte b : (byte[]) value) {
					n = (n << 8) | (b & 0xff);
				}
				return n;
			}
			return parseInt(String.valueOf(value));
		}
		if ("bool".equals(form)) {
			if (value instanceof Boolean) {
				return value;
			}
			if (value instanceof Number) {
				return ((Number) value).intValue() != 0;
			}
			if (value instanceof byte[]) {
				for (byte b : (byte[]) value) {
					if (b != 0) {
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
			String text = String.valueOf(value).trim();
			if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
				return Boolean.TRUE;
			}
			if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
				return Boolean.FALSE;
			}
			return null;
		}
		if (value instanceof String) {
			Integer n = parseInt((String) value);
			return n != null ? n : value;
		}
		return value;
	}

	private static Integer parseInt(String text) {
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Only the did travels; reading it back gives the same simulated device. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(did);
	}

	public static final Parcelable.Creator<GizWifiDevice> CREATOR = new Parcelable.Creator<GizWifiDevice>() {

		@Override
		public GizWifiDevice createFromParcel(Parcel source) {
			return find(source.readString());
		}

		@Override
		public GizWifiDevice[] newArray(int size) {
			return new GizWifiDevice[size];
		}
	};

	/**
	 * A K5 host carries out a user's command, 3 bytes of NoUse: the user's number in the high
	 * nibble, then 0000 to arm or 0100 to disarm, or 11 and the ten zone bits (zone 1 first) that
	 * become SingleZoneArm (zone n at bit n-1).
	 */
	private void obeyUser(Object command) {
		if (!"K5".equals(productName) || !(command instanceof byte[]) || ((byte[]) command).length != 3) {
			return;
		}
		byte[] bytes = (byte[]) command;
		if ((bytes[0] & 0x0c) == 0x0c) {
			int zones = (bytes[0] & 0x03) << 8 | (bytes[1] & 0xff);
			int arm = 0;
			for (int zone = 1; zone <= 10; zone++) {
				arm |= ((zones >> (10 - zone)) & 1) << (zone - 1);
			}
			state.put("SingleZoneArm", new byte[] { (byte) (arm >> 8), (byte) arm });
		} else if ((bytes[0] & 0x0f) == 0 || (bytes[0] & 0x0f) == 4) {
			state.put("Status", (bytes[0] & 0x0f) / 4);
		}
	}

	/**
	 * What a written value asks of the host: a WM7 answers GetReportReq with the Report of its
	 * rings, a KR-S72 runs an enabled DelaySwitch, an N9 steps MusicIdx on PreNext.
	 */
	private void carryOut(String key, Object value) {
		if ("WM7".equals(productName) && "GetReportReq".equals(key) && value instanceof Integer) {
			state.put("Report", ringReport((Integer) value));
		} else if ("KR-S72".equals(productName) && key.startsWith("DelaySwitch") && value instanceof byte[]
				&& ((byte[]) value).length == 5 && ((byte[]) value)[0] != 0) {
			delay(key, (byte[]) value);
		} else if ("N9".equals(productName) && "PreNext".equals(key) && state.get("MusicIdx") instanceof byte[]) {
			// the 17 tunes of the N9's list, MusicIdx 1..17: next (true) after the last is the first
			int tune = (((byte[]) state.get("MusicIdx"))[0] & 0xff) - 1 + (Boolean.TRUE.equals(value) ? 1 : -1);
			state.put("MusicIdx", new byte[] { (byte) (Math.floorMod(tune, 17) + 1) });
		}
	}

	/**
	 * GetReportReq is period * 10 + sensor: period 1, 2, 3, 4 for the last 30, 14, 7 or 3 days, 5
	 * for the last 24 hours; sensor 1..8 (accessory sensor + 4), 9 for all rings. Report holds
	 * the rings per day or hour, today's or this hour's first, two bytes big-endian each.
	 */
	private byte[] ringReport(int request) {
		int[] slots = { 0, 30, 14, 7, 3, 24 };
		int period = request / 10;
		int sensor = request % 10;
		byte[] report = new byte[60];
		long unit = period == 5 ? 3600000L : 86400000L;
		long now = local(System.currentTimeMillis(), unit);
		for (long[] ring : rings) {
			long slot = now - local(ring[1], unit);
			if (period >= 1 && period <= 5 && (sensor == 9 || ring[0] == sensor + 4) && slot >= 0
					&& slot < slots[period]) {
				int i = 2 * (int) slot;
				int count = Math.min(0xffff, ((report[i] & 0xff) << 8 | (report[i + 1] & 0xff)) + 1);
				report[i] = (byte) (count >> 8);
				report[i + 1] = (byte) count;
			}
		}
		return report;
	}

	/**
	 * A KR-S72 delay is [01][its seconds as six decimal digits][00 off, else on]. While it runs it
	 * reads the seconds left; at its end, unless the delay was written again meanwhile, the socket
	 * switches and the delay reads done (zeros), which is reported.
	 */
	private void delay(final String key, final byte[] value) {
		int seconds;
		try {
			seconds = Integer.parseInt(String.format("%02x%02x%02x", value[1], value[2], value[3]));
		} catch (NumberFormatException e) {
			return;
		}
		delayEnds.put(value, SystemClock.uptimeMillis() + seconds * 1000L);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				delayEnds.remove(value);
				if (state.get(key) == value) {
					state.put("Switch", value[4] != 0);
					state.put(key, new byte[value.length]);
					report(0);
				}
			}
		}, seconds * 1000L);
	}

	/** The delay as it reads at this moment: the whole seconds left until its end, counted down. */
	private static byte[] secondsLeft(byte[] delay, long end) {
		byte[] left = delay.clone();
		String digits = String.format(Locale.US, "%06d", (end - SystemClock.uptimeMillis() + 999) / 1000);
		System.arraycopy((byte[]) startValue("bytes", digits), 0, left, 1, 3);
		return left;
	}

	/**
	 * Stand-in only: a WM7 accessory rings the doorbell at {@code time} (ms): remote 1..4 or
	 * doorbell sensor 1..8 as 5..12, as AddSensor numbers them.
	 */
	public void ring(int accessory, long time) {
		rings.add(new long[] { accessory, time });
	}

	/** The number of the local day or hour (unit in ms) that the time falls in. */
	private static long local(long time, long unit) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return Math.floorDiv(time + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET), unit);
	}

	/** Stand-in only: the device raises an alarm with this text, sounding alarm sound {@code sound} {@code times} times. */
	public void raiseAlarm(String text, int sound, int times) {
		GizWifiSDK.sharedInstance().alarm(this, text, sound, times);
	}
}
