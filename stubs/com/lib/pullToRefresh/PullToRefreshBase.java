/*
 * Stand-in for the pull-to-refresh library's base view (no registry serves the library), with its
 * member names as the app calls them: a header above the refreshable view; pulling down while the
 * view is at its top starts a refresh, which calls the listener's a(); j() ends it.
 */
package com.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Called when the user pulled the view down to refresh it. */
	public interface c<V extends View> {
		void a(PullToRefreshBase<V> refreshView);
	}

	/** The header's text. */
	public interface LoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private static final int PULL_DISTANCE = 80;

	private final TextView header;
	private final T refreshableView;
	private c<T> listener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the view shows its top, so a pull down means a refresh. */
	protected abstract boolean isAtTop();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(c<T> listener) {
		this.listener = listener;
	}

	public void setShowIndicator(boolean show) {
		// this stand-in draws no indicator
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return new LoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				header.setText(label);
			}
		};
	}

	/** Ends the refresh. */
	public void j() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isAtTop() ? event.getY() : -1;
		}
		return downY >= 0 && event.getAction() == MotionEvent.ACTION_MOVE && event.getY() - downY > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0 && !refreshing
				&& event.getY() - downY >= PULL_DISTANCE && listener != null) {
			refreshing = true;
			header.setVisibility(VISIBLE);
			listener.a(this);
		}
		return true;
	}
}
