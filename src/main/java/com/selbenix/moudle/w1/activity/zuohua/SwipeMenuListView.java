package com.selbenix.moudle.w1.activity.zuohua;

import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows slide left under the finger to show the menu the creator fills (e.g. a delete
 * button). A row opens when dragged past half its menu's width; a touch elsewhere closes it; a tap
 * on a menu button reports the row, the menu and the button's index, and closes the row.
 */
public class SwipeMenuListView extends ListView {
	private static final int NONE    = 0;
	private static final int SWIPE   = 1;
	private static final int SWALLOW = 2;

	private SwipeMenuCreator          menuCreator;
	private OnMenuItemClickListener   onMenuItemClickListener;
	private MenuLayout                openRow;
	private MenuLayout                touchedRow;
	private int                       touchState = NONE;
	private long                      downTime   = -1;
	private float                     downX;
	private float                     downY;
	private int                       startOffset;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a gesture; true while the list keeps it from the rows and from its own scrolling. */
	private boolean swipe(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// the same down comes here from onInterceptTouchEvent and again from onTouchEvent
			if (ev.getDownTime() != downTime) {
				downTime = ev.getDownTime();
				downX = x;
				downY = y;
				touchState = NONE;
				touchedRow = rowAt(x, y);
				if (openRow != null && (openRow != touchedRow || x < openRow.getWidth() + openRow.offset)) {
					closeOpenRow();
					touchState = SWALLOW;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - downX;
			if (touchState == NONE && touchedRow != null && touchedRow.menuWidth() > 0
					&& Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(y - downY)) {
				touchState = SWIPE;
				startOffset = touchedRow.offset;
				downX = x;
				dx = 0;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (touchState == SWIPE) {
				touchedRow.setOffset(startOffset + (int) dx);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean taken = touchState != NONE;
			if (touchState == SWIPE) {
				boolean open = touchedRow.offset < -touchedRow.menuWidth() / 2;
				touchedRow.setOffset(open ? -touchedRow.menuWidth() : 0);
				if (open && openRow != touchedRow) {
					closeOpenRow();
				}
				openRow = open ? touchedRow : null;
			}
			touchState = NONE;
			return taken;
		}
		return touchState != NONE;
	}

	private MenuLayout rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuLayout ? (MenuLayout) child : null;
	}

	private void closeOpenRow() {
		if (openRow != null) {
			openRow.setOffset(0);
			openRow = null;
		}
	}

	/** A row: the adapter's view, with the menu's buttons laid out beyond its right edge. */
	private class MenuLayout extends ViewGroup {
		private View         content;
		private LinearLayout menuView;
		private int          position;
		private int          offset;

		MenuLayout(View content, final SwipeMenu menu) {
			super(content.getContext());
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				ImageView button = new ImageView(getContext());
				button.setBackground(items.get(i).getBackground());
				button.setImageDrawable(items.get(i).getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeOpenRow();
						setOffset(0);
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			setContent(content);
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(content, 0);
		}

		int menuWidth() {
			int width = 0;
			for (int i = 0; i < menuView.getChildCount(); i++) {
				width += menuView.getChildAt(i).getLayoutParams().width;
			}
			return width;
		}

		void setOffset(int value) {
			offset = Math.max(-menuWidth(), Math.min(0, value));
			placeChildren();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			content.layout(offset, 0, offset + width, height);
			menuView.layout(width + offset, 0, width + offset + menuWidth(), height);
		}
	}

	/** Wraps the caller's adapter, putting each of its views into a row with a menu. */
	private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout row;
			if (convertView instanceof MenuLayout) {
				row = (MenuLayout) convertView;
				View content = adapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.setContent(content);
				}
				if (row == openRow) {
					openRow = null;
				}
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuLayout(adapter.getView(position, null, parent), menu);
			}
			row.position = position;
			row.setOffset(0);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
