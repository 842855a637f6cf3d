package com.selbenix.moudle.w1.activity.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The value-showing SeekBar used for the ring count; it works as NumberSeekBar.
 */
public class NumberSeekBar2 extends NumberSeekBar {

	public NumberSeekBar2(Context context) {
		super(context);
	}

	public NumberSeekBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
