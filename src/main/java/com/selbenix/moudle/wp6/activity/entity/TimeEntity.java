/*
 * Holds one parsed schedule slot: hour and minute as text, the week as binary text, the raw hex it
 * came from, and an enabled flag. toHexString rebuilds hour, minute and week into one hex string;
 * the enabled flag is not part of that string.
 */
package com.selbenix.moudle.wp6.activity.entity;

import com.f.net.HexUtil;

public class TimeEntity {

	private String hour;
	private String minute;
	private String week;
	private String cmdHex;
	private boolean enable;
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public String getCmdHex() {
		return cmdHex;
	}
	public void setCmdHex(String cmdHex) {
		this.cmdHex = cmdHex;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getMinute() {
		return minute;
	}
	public void setMinute(String minute) {
		this.minute = minute;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	/** hour + minute + week(二进制转16进制)拼接的字符串 */
	public String toHexString(){
		return this.hour + this.minute + HexUtil.binaryToHex(this.week);
	}
	@Override
	public String toString() {
		return "TimeEntity [hour=" + hour + ", minute=" + minute + ", week="
				+ week + "]";
	}

	

}
