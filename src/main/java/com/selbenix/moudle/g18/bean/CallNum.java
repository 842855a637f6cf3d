/*
 * Holds one numbered telephone entry for a host username, with the host number and password
 * alongside it. The accessors copy values in and out with no checks.
 */
package com.selbenix.moudle.g18.bean;

public class CallNum {
	private String username;
	/**
	 * The slot index defaults to 0, and no upper bound is enforced here.
	 */
	private int number;
	private String telnum;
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

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTelnum() {
		return telnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}

}
