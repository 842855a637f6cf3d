package com.selbenix.moudle.g19.model;

/**
 * One row of DB_Mess, as AppDatabase reads it; all values are text. One zone's alarm text.
 * Arguments in the order AppDatabase passes them.
 */
public class DefenceMess {
	private String defenceNum;
	private String content;
	private String username;

	public DefenceMess(String defenceNum, String content, String username) {
		this.defenceNum = defenceNum;
		this.content = content;
		this.username = username;
	}

	public String getContent() {
		return content;
	}
}
