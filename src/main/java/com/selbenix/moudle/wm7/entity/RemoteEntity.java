/*
 * Holds one remote's settings: a name, four flags (added, enabled, push, fixed music), a key code
 * and a music index. It has no logic of its own.
 */
package com.selbenix.moudle.wm7.entity;

/**
 * Nothing is checked or derived, and unset fields keep Java defaults: null, false or 0.
 */
public class RemoteEntity {

	private String name;
	private boolean added;
	private boolean enable;
	private boolean push;
	private boolean fixMusic;
	private int key;
	private int musicIndex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isFixMusic() {
		return fixMusic;
	}

	public void setFixMusic(boolean fixMusic) {
		this.fixMusic = fixMusic;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getMusicIndex() {
		return musicIndex;
	}

	public void setMusicIndex(int musicIndex) {
		this.musicIndex = musicIndex;
	}

}
