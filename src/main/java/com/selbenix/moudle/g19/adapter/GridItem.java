/*
 * Grid entry with no setters; icon is a drawable resource id that GridAdapter passes to
 * setImageResource, and the empty constructor leaves every field unset.
 */
package com.selbenix.moudle.g19.adapter;

class GridItem {

	private String title;
	private int icon;
	private String description;

	public GridItem() {
		super();
	}

	public GridItem(String title, int icon, String description) {
		this.title = title;
		this.icon = icon;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
