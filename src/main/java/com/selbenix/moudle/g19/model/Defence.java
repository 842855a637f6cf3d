package com.selbenix.moudle.g19.model;

/**
 * One row of DB_Defence, as AppDatabase reads it; all values are text. One zone's attributes: zone
 * type "1"-"8", call type "1"-"7", nonc "0" NO / "1" NC / "" (zones 51 and 52 only), sound "1"
 * siren / "0" silent. Arguments in the order AppDatabase passes them.
 */
public class Defence {
	private String defenceNum;
	private String defenceType;
	private String callType;
	private String nonc;
	private String sound;
	private String username;

	public Defence(String defenceNum, String defenceType, String callType, String nonc, String sound, String username) {
		this.defenceNum = defenceNum;
		this.defenceType = defenceType;
		this.callType = callType;
		this.nonc = nonc;
		this.sound = sound;
		this.username = username;
	}

	public String getDefenceType() {
		return defenceType;
	}

	public String getCallType() {
		return callType;
	}

	public String getNonc() {
		return nonc;
	}

	public String getSound() {
		return sound;
	}
}
