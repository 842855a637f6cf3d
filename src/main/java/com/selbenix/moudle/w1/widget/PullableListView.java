package com.selbenix.moudle.w1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshLayout中的列表：在顶部时可下拉刷新，在底部且允许上拉时可上拉加载更多。
 */
public class PullableListView extends ListView {

	private boolean pullUpEnabled = true;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullUpEnabled(boolean enabled) {
		pullUpEnabled = enabled;
	}

	boolean canPullDown() {
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
	}

	boolean canPullUp() {
		return pullUpEnabled && (getChildCount() == 0 || getLastVisiblePosition() == getCount() - 1);
	}
}
