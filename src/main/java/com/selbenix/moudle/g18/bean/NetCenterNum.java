/*
 * Holds one numbered telephone entry for a username, with the host password and host number. It
 * has only direct accessors, and unset fields remain null or 0.
 */
package com.selbenix.moudle.g18.bean;

public class NetCenterNum {
	private String username;
	/**
	 * Nothing here stops two objects from sharing the same number.
	 */
	private int num;
	private String telephone;
	private String password;
	private String hostnum;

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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
