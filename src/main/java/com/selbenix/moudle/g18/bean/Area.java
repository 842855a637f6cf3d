/*
 * Plain data holder for one zone of a host. It carries the host identifiers, zone number, zone
 * type, sound setting, alarm message text and the host number and password. Every accessor reads
 * or writes its field directly, with no checks, so unset fields stay at Java defaults (null or 0).
 */
package com.selbenix.moudle.g18.bean;

public class Area {
	private String username;// 主机编号
	private int number;// 区域号
	private int type;// 防区类型
	/**
	 * An int, not a boolean; nothing here limits it to two values, so callers decide what each
	 * number means.
	 */
	private int isSound;// 是否静音模式设置
	private String mess;// 报警消息内容

	private String hostnum;// 主机号码
	private String password;// 密码

	/**
	 * These two strings have no rules in this class; they are passed along with the zone fields
	 * and stay null until set.
	 */
	private String nonc;
	private String code;

	public String getNonc() {
		return nonc;
	}

	public void setNonc(String nonc) {
		this.nonc = nonc;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHostnum() {
		return hostnum;
	}

	public void setHostnum(String hostnum) {
		this.hostnum = hostnum;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsSound() {
		return isSound;
	}

	public void setIsSound(int isSound) {
		this.isSound = isSound;
	}

	public String getMess() {
		return mess;
	}

	public void setMess(String mess) {
		this.mess = mess;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
