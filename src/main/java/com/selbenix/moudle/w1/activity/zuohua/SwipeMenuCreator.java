package com.selbenix.moudle.w1.activity.zuohua;

/**
 * Fills the menu that a row of a SwipeMenuListView slides open.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
