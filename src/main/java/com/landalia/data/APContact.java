package com.landalia.data;

/**
 * A camera in access-point mode as the phone joined it: its Wi-Fi name and password.
 */
public class APContact {
	public String contactId;
	public String name;
	public String nickName;
	public String Pwd;
	public String activeUser;

	public APContact(String contactId, String name, String nickName, String pwd, String activeUser) {
		this.contactId = contactId;
		this.name = name;
		this.nickName = nickName;
		this.Pwd = pwd;
		this.activeUser = activeUser;
	}

	/** The camera's access-point Wi-Fi name. */
	public String getApName() {
		return name;
	}
}
