package com.selbenix.moudle.datapick;

/**
 * Told when a wheel starts to move under the finger and when it has settled on an item.
 */
public interface DateScrollListener {
	void onScrollingStarted(DateWheelView wheel);

	void onScrollingFinished(DateWheelView wheel);
}
