/*
 * Lists caller-supplied strings and lets the caller delete the row last touched: each row's touch
 * listener records its position, and removeSelectedItem removes that index and refreshes the list.
 */
package com.selbenix.moudle.g19.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

import java.util.List;

public class LoginListAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	private View selectedView;
	private int selectedPosition;
    private int sdkVersion = android.os.Build.VERSION.SDK_INT;

	public LoginListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Removes from the very list given to the constructor; selectedPosition is kept, so with
	 * [a,b,c] and b touched, two calls remove b and then c; before any touch it is 0, and on an
	 * empty list the removal throws.
	 */
	public void removeSelectedItem() {
		items.remove(selectedPosition);
		notifyDataSetChanged();
		selectedView = null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		view=LayoutInflater.from(context).inflate(R.layout.g19_login_list, null);
		TextView tv = (TextView) view.findViewById(R.id.logintitle);
		tv.setText(items.get(position));
		// Remember the row last pressed so that it can be removed later
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					selectedView = v;
					selectedPosition = position;
				}
				// Returning false leaves the touch unconsumed, so normal click handling still
				// runs.
				return false;
			}
		});
		return view;
	}

}
