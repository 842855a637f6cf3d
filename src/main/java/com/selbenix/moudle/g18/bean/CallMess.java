/*
 * Holds one numbered message text for a host username, together with the host number and password.
 * It has plain accessors with no validation.
 */
package com.selbenix.moudle.g18.bean;

public class CallMess {
	private String username;
	/**
	 * A plain int that defaults to 0 when never set; nothing here checks its range.
	 */
	private int num;
	private String mess;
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

	public String getMess() {
		return mess;
	}

	public void setMess(String mess) {
		this.mess = mess;
	}

}
