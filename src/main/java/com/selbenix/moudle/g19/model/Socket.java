package com.selbenix.moudle.g19.model;

/**
 * One row of DB_Socket, as AppDatabase reads it; all values are text. One smart socket: status "1"
 * open / "0" closed. Arguments in the order AppDatabase passes them.
 */
public class Socket {
	private String socketNum;
	private String status;
	private String username;

	public Socket(String socketNum, String status, String username) {
		this.socketNum = socketNum;
		this.status = status;
		this.username = username;
	}

	public String getStatus() {
		return status;
	}
}
