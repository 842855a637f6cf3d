/*
 * Holds one timer entry as strings: hour, minute, a weekday bit pattern and a socket number. It
 * can pack the time fields into one hex string.
 */
package com.selbenix.moudle.k5.entity;

import com.f.net.HexUtil;

public class TimeEntity {

	// 小时
	private String hour;
	// 分钟
	private String minute;
	// 星期
	private String week;
	// 插座编号
	private String socketNum;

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

	/**
	 * Hour and minute are appended unchanged, and only week is converted, from binary text to hex,
	 * by HexUtil; socketNum is left out. A null hour or minute becomes the text "null" through
	 * string concatenation.
	 */
	public String toHexString() {
		return hour + minute + HexUtil.binaryToHex(week);
	}

	public String getSocketNum() {
		return socketNum;
	}

	public void setSocketNum(String socketNum) {
		this.socketNum = socketNum;
	}
}
