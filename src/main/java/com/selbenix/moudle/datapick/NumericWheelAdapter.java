package com.selbenix.moudle.datapick;

/**
 * Wheel adapter of the whole numbers from min to max, each written with the format ("%d" unless
 * another is given, e.g. "%02d" for minutes).
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int    minValue;
	private int    maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaxLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
