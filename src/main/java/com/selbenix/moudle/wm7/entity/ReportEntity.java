/*
 * Holds one report record with a type, a sensor number, a date as text, a raw int value and a
 * formatted text value.
 */
package com.selbenix.moudle.wm7.entity;

public class ReportEntity {

	private int type;
	private int sensorNum;
	private String date;
	private int value;
	/**
	 * Nothing ties this to value; whoever fills the record must keep the two in agreement.
	 */
	private String formatValue;

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public String getFormatValue() {
		return formatValue;
	}
	
	public void setFormatValue(String formatValue) {
		this.formatValue = formatValue;
	}
	
	public int getSensorNum() {
		return sensorNum;
	}

	public void setSensorNum(int sensorNum) {
		this.sensorNum = sensorNum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
