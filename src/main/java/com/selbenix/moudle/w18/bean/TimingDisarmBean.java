/*
 * Holds one schedule slot parsed from the device: start and end hour and minute as the hex pairs
 * the device sent, the raw bit string of day flags, and the display text built from it. It is
 * Serializable so the list screen can pass it to the editor through an Intent extra.
 */
package com.selbenix.moudle.w18.bean;

import java.io.Serializable;

/**
 * No equals or hashCode override, so map lookups by bean use identity.
 */
public class TimingDisarmBean implements Serializable {

	private String startHour;
	private String startMinute;
	private String endtHour;
	private String endMinute;
	public String xingqi;
	private String repeateDays;

	public String getXingqi() {
		return xingqi;
	}

	public void setXingqi(String xingqi) {
		this.xingqi = xingqi;
	}

	public String getStartHour() {
		return startHour;
	}

	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}

	public String getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(String startMinute) {
		this.startMinute = startMinute;
	}

	public String getEndtHour() {
		return endtHour;
	}

	public void setEndtHour(String endtHour) {
		this.endtHour = endtHour;
	}

	public String getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(String endMinute) {
		this.endMinute = endMinute;
	}

	public String getRepeateDays() {
		return repeateDays;
	}

	public void setRepeateDays(String repeateDays) {
		this.repeateDays = repeateDays;
	}

	@Override
	public String toString() {
		return "TimingDisarmBean [startHour=" + startHour + ", startMinute="
				+ startMinute + ", endtHour=" + endtHour + ", endMinute="
				+ endMinute + ", repeateDays=" + repeateDays + ", xingqi="
				+ xingqi + "]";
	}

}
