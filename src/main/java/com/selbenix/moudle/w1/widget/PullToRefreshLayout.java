package com.selbenix.moudle.w1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

/**
 * 下拉刷新布局：包住一个PullableListView，上面是提示行。列表在顶部时下拉松手刷新，
 * 在底部时上拉松手加载更多；refreshFinish(0 成功 | 1 失败)结束刷新。
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	private static final int PULL_DISTANCE = 80;

	private final TextView header;
	private RefreshListener listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 12, 0, 12);
		header.setText(R.string.pull_to_refresh);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	public void refreshFinish(int result) {
		refreshing = false;
		header.setText(result == SUCCEED ? R.string.refresh_ok : R.string.refresh_failed);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing && listener != null) {
			PullableListView list = findList();
			float distance = ev.getY() - downY;
			if (distance > PULL_DISTANCE && list != null && list.canPullDown()) {
				refreshing = true;
				header.setText(R.string.refreshing);
				listener.onRefresh(this);
			} else if (-distance > PULL_DISTANCE && list != null && list.canPullUp()) {
				refreshing = true;
				listener.onLoadMore(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private PullableListView findList() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PullableListView) {
				return (PullableListView) child;
			}
		}
		return null;
	}
}
