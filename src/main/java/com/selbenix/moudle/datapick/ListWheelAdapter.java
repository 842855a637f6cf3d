package com.selbenix.moudle.datapick;

import java.util.List;

/**
 * Wheel adapter of a list of texts, read at each call, so later changes to the list show.
 */
public class ListWheelAdapter implements WheelAdapter {
	private List<String> items;

	public ListWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaxLength() {
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item.length());
		}
		return max;
	}
}
