package com.selbenix.moudle.w1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

/**
 * 下拉刷新列表：列表顶部有一个提示行（列表的第0行，不可点击），在顶部下拉松手后开始刷新，
 * 调用监听器的onRefresh，直到onRefreshComplete。
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	/** 松手时下拉超过这个距离（像素）才刷新 */
	private static final int PULL_DISTANCE = 80;

	private final TextView header;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 12, 0, 12);
		header.setText(R.string.pull_to_refresh);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(R.string.pull_to_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
			if (ev.getY() - downY > PULL_DISTANCE && !refreshing && listener != null) {
				refreshing = true;
				header.setText(R.string.refreshing);
				listener.onRefresh(this);
			}
			downY = -1;
		}
		return super.onTouchEvent(ev);
	}
}
