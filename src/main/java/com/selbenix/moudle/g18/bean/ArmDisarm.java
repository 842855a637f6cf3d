/*
 * Holds the arm and disarm schedule for one numbered zone of a host. The two times and the seven
 * weekday entries are stored as free-form strings with no parsing or format checks, so any format
 * rule lives with the code that fills or reads the object. The host number and password travel
 * with the schedule, so one object holds everything a caller needs to address the host.
 */
package com.selbenix.moudle.g18.bean;

public class ArmDisarm {
	private String username;// 主机编号
	private int num;// 防区号
	private String opentime;// 布防时间
	private String closetime;// 撤防时间
	/**
	 * Each weekday is its own independent string; this class never compares or combines them. What
	 * value marks a day as active is decided outside this class.
	 */
	private String monday;
	private String tuesday;
	private String wednesday;
	private String thursday;
	private String friday;
	private String saturday;
	private String sunday;
	/**
	 * These two fields are stored next to the schedule itself but play no part in it here.
	 */
	private String hostnum;// 主机号码
	private String password;// 密码

	public String getHostnum() {
		return hostnum;
	}

	public void setHostnum(String hostnum) {
		this.hostnum = hostnum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getClosetime() {
		return closetime;
	}

	public void setClosetime(String closetime) {
		this.closetime = closetime;
	}

	public String getMonday() {
		return monday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public String getTuesday() {
		return tuesday;
	}

	public void setTuesday(String tuesday) {
		this.tuesday = tuesday;
	}

	public String getWednesday() {
		return wednesday;
	}

	public void setWednesday(String wednesday) {
		this.wednesday = wednesday;
	}

	public String getThursday() {
		return thursday;
	}

	public void setThursday(String thursday) {
		this.thursday = thursday;
	}

	public String getFriday() {
		return friday;
	}

	public void setFriday(String friday) {
		this.friday = friday;
	}

	public String getSaturday() {
		return saturday;
	}

	public void setSaturday(String saturday) {
		this.saturday = saturday;
	}

	public String getSunday() {
		return sunday;
	}

	public void setSunday(String sunday) {
		this.sunday = sunday;
	}

}
