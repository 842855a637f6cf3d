package com.selbenix.moudle.w1.activity.zuohua;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * The items behind one row of a SwipeMenuListView, left to right.
 */
public class SwipeMenu {
	private Context             context;
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
