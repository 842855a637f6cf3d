package com.landalia.adapter;

import java.util.List;

import android.view.View;

import com.selbenix.moudle.g19.Utils.ViewAdapter;

/**
 * Pages through the views given, one view a page: the pager adapter the G19 panel uses.
 */
public class AboutPagerAdapter extends ViewAdapter {

	public AboutPagerAdapter(List<View> views) {
		super(views);
	}
}
