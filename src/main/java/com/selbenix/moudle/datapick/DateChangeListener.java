package com.selbenix.moudle.datapick;

/**
 * Told when a wheel's current item changes, by hand or from code.
 */
public interface DateChangeListener {
	void onChanged(DateWheelView wheel, int oldValue, int newValue);
}
