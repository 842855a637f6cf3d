/*
 * Carries one user's device settings as strings, all of them, including on-off options such as
 * arming or vibrate, mirroring the 23 text columns of DB_User in the same order. Three
 * constructors fill all fields, the user alone, or the user with host number and password, leaving
 * the rest null; user can only be set through a constructor.
 */
package com.selbenix.moudle.g19.model;

public class UserSettings {

	/**
	 * Identity fields, matching userString, hostnumString and passwordString; only these three are
	 * set by the three-argument constructor.
	 */
	private String user;
	private String hostNum;
	private String password;

	/**
	 * Delay values are kept as text, like every field here, so callers convert them before any
	 * numeric use.
	 */
	private String delayCall;
	private String delayArm;

	private String date;
	private String time;

	private String soundVolume;
	private String callVolume;
	private String callTimeLength;

	/**
	 * From here to messReply the fields map one by one onto the DB_User columns from vibrateString
	 * to messreplyBoolean.
	 */
	private String vibrate;
	private String userPassword;
	private String adminPassword;
	private String cidNum;
	private String unUpDownload;
	private String disarming;
	private String arming;
	private String stay;
	/**
	 * Sits between stay and armNotice in constructor and column order, though its accessors come
	 * first in the class.
	 */
	private String noNotice;
	private String armNotice;
	private String disarmNotice;
	private String stayNotice;
	private String messReply;

	public String getNoNotice() {
		return noNotice;
	}

	public void setNoNotice(String noNotice) {
		this.noNotice = noNotice;
	}

	public String getUser() {
		return user;
	}

	public void setHostNum(String hostNum) {
		this.hostNum = hostNum;
	}

	public String getHostNum() {
		return hostNum;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setDelayCall(String delayCall) {
		this.delayCall = delayCall;
	}

	public String getDelayCall() {
		return delayCall;
	}

	public void setDelayArm(String delayArm) {
		this.delayArm = delayArm;
	}

	public String getDelayArm() {
		return delayArm;
	}

	/**
	 * date and time are free text; nothing here checks a format.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Volume values are strings too, so no range is enforced here.
	 */
	public void setSoundVolume(String soundVolume) {
		this.soundVolume = soundVolume;
	}

	public String getSoundVolume() {
		return soundVolume;
	}

	public void setCallVolume(String callVolume) {
		this.callVolume = callVolume;
	}

	public String getCallVolume() {
		return callVolume;
	}

	public void setCallTimeLength(String callTimeLength) {
		this.callTimeLength = callTimeLength;
	}

	public String getCallTimeLength() {
		return callTimeLength;
	}

	public void setVibrate(String vibrate) {
		this.vibrate = vibrate;
	}

	public String getVibrate() {
		return vibrate;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setCidNum(String cidNum) {
		this.cidNum = cidNum;
	}

	public String getCidNum() {
		return cidNum;
	}

	public void setUnUpDownload(String unUpDownload) {
		this.unUpDownload = unUpDownload;
	}

	public String getUnUpDownload() {
		return unUpDownload;
	}

	public void setDisarming(String disarming) {
		this.disarming = disarming;
	}

	public String getDisarming() {
		return disarming;
	}

	public void setArming(String arming) {
		this.arming = arming;
	}

	public String getArming() {
		return arming;
	}

	public void setStay(String stay) {
		this.stay = stay;
	}

	public String getStay() {
		return stay;
	}

	public void setArmNotice(String armNotice) {
		this.armNotice = armNotice;
	}

	public String getArmNotice() {
		return armNotice;
	}

	public void setDisarmNotice(String disarmNotice) {
		this.disarmNotice = disarmNotice;
	}

	public String getDisarmNotice() {
		return disarmNotice;
	}

	public void setStayNotice(String stayNotice) {
		this.stayNotice = stayNotice;
	}

	public String getStayNotice() {
		return stayNotice;
	}

	public void setMessReply(String messReply) {
		this.messReply = messReply;
	}

	public String getMessReply() {
		return messReply;
	}

	/**
	 * Parameters are taken in DB_User column order, so swapping two adjacent String arguments
	 * compiles silently and stores each value in the other field.
	 */
	public UserSettings(String user, String hostNum, String password, String delayCall, String delayArm, String date, String time, String soundVolume,
			String callVolume, String callTimeLength, String vibrate, String userPassword, String adminPassword, String cidNum, String unUpDownload, String disarming,
			String arming, String stay, String noNotice, String armNotice, String disarmNotice, String stayNotice, String messReply) {
		super();
		this.user = user;
		this.hostNum = hostNum;
		this.password = password;

		this.delayCall = delayCall;
		this.delayArm = delayArm;

		this.date = date;
		this.time = time;

		this.soundVolume = soundVolume;
		this.callVolume = callVolume;
		this.callTimeLength = callTimeLength;

		this.vibrate = vibrate;
		this.userPassword = userPassword;
		this.adminPassword = adminPassword;
		this.cidNum = cidNum;
		this.unUpDownload = unUpDownload;
		this.disarming = disarming;
		this.arming = arming;
		this.stay = stay;

		this.noNotice = noNotice;
		this.armNotice = armNotice;
		this.disarmNotice = disarmNotice;
		this.stayNotice = stayNotice;
		this.messReply = messReply;
	}

	/**
	 * Leaves every field but user null, ready for setters to fill in.
	 */
	public UserSettings(String user) {
		super();
		this.user = user;
	}

	/**
	 * Sets only the identity fields; the other twenty stay null until their setters run.
	 */
	public UserSettings(String user, String hostNum, String password) {
		super();
		this.user = user;
		this.hostNum = hostNum;
		this.password = password;
	}
}
