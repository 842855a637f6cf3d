package com.selbenix.moudle.datapick;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A vertical wheel of the adapter's items: dragged or flung by the finger, it settles on the item
 * nearest the middle band, which is the current item. The label is drawn beside the current item.
 */
public class DateWheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int FRAME_MS      = 15;

	private WheelAdapter adapter;
	private int          currentItem;
	private String       label = "";
	private boolean      cyclic;
	/** How far (px) the items are drawn below their rest position while the wheel moves. */
	private int          scrollOffset;
	private boolean      scrolling;
	private Scroller     scroller;
	private int          lastScrollerY;
	private float        lastTouchY;
	private VelocityTracker velocityTracker;
	private final Paint  itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint  bandPaint = new Paint();
	private final List<DateChangeListener> changingListeners = new ArrayList<DateChangeListener>();
	private final List<DateScrollListener> scrollingListeners = new ArrayList<DateScrollListener>();

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_MS);
			} else {
				settle();
			}
		}
	};

	public DateWheelView(Context context) {
		this(context, null);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		itemPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(Color.rgb(0xD6, 0xE4, 0xF5));
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects an item at once (wrapped round on a cyclic wheel, else kept in range). */
	public void setCurrentChooseItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (DateChangeListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addDateChangingListener(DateChangeListener listener) {
		changingListeners.add(listener);
	}

	public void addDateScrollingListener(DateScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** With use, the wheel moves (flings and settles) along the interpolator's curve. */
	public void setScrollInterpolator(Interpolator interpolator, boolean use) {
		scroller.forceFinished(true);
		scroller = use ? new Scroller(getContext(), interpolator) : new Scroller(getContext());
	}

	private int itemHeight() {
		return (int) (itemPaint.getTextSize() * 2.2f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chars = (adapter == null ? 2 : Math.max(2, adapter.getMaxLength())) + label.length();
		int width = (int) (itemPaint.measureText("0") * (chars + 3)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - h / 2, getWidth(), centerY + h / 2, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float textY = centerY - (itemPaint.descent() + itemPaint.ascent()) / 2;
		int reach = VISIBLE_ITEMS / 2 + 1;
		for (int i = -reach; i <= reach; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			boolean center = i == 0 && scrollOffset == 0;
			itemPaint.setColor(center ? Color.BLACK : Color.GRAY);
			itemPaint.setFakeBoldText(center);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, textY + i * h + scrollOffset, itemPaint);
		}
		itemPaint.setColor(Color.BLACK);
		itemPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(label, getWidth() - getPaddingRight(), textY, itemPaint);
		itemPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(animation);
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			// whole pixels only; the rest of the move counts with the next one
			int delta = (int) (event.getY() - lastTouchY);
			doScroll(delta);
			lastTouchY += delta;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				lastScrollerY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(animation);
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (DateScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items by delta px; each whole item height passed steps the current item. */
	private void doScroll(int delta) {
		int h = itemHeight();
		int count = adapter.getItemsCount();
		scrollOffset += delta;
		int steps = scrollOffset / h;
		int target = currentItem - steps;
		if (!cyclic && (target < 0 || target >= count)) {
			target = Math.max(0, Math.min(count - 1, target));
			steps = currentItem - target;
			scrollOffset = Math.max(-h / 2, Math.min(h / 2, scrollOffset - steps * h)) + steps * h;
			scroller.forceFinished(true);
		}
		scrollOffset -= steps * h;
		setCurrentChooseItem(target);
	}

	/** Brings the nearest item into the middle band, then tells the listeners the wheel stopped. */
	private void settle() {
		int h = itemHeight();
		if (Math.abs(scrollOffset) > h / 2) {
			int step = scrollOffset > 0 ? h : -h;
			scrollOffset -= step;
			setCurrentChooseItem(currentItem - step / h);
		}
		if (scrollOffset != 0) {
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -scrollOffset, 300);
			post(animation);
			return;
		}
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (DateScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
