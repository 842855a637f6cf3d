/*
 * Supplies seven weekday cells whose look follows a parallel list of selection strings at the same
 * index. Labels come from seven string resources, and getCount is fixed at their number. getView
 * reuses a recycled row when one is given. It picks a left, middle or right background by position
 * and one of two variants of each, depending on whether the value is "0". The text is white only
 * for "1" and blue otherwise.
 */
package com.selbenix.moudle.week.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

import java.util.ArrayList;

public class WeekdayAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<String> selections;

	private String[] labels;

	private Context context;

	public WeekdayAdapter(Context context, ArrayList<String> selections) {
		this.context = context;
		// The list is kept by reference and must hold at least seven entries, because getView
		// reads index 0 to 6.
		this.selections = selections;
		inflater = LayoutInflater.from(context);
		labels = new String[] {
				this.context.getResources().getString(R.string.one),
				this.context.getResources().getString(R.string.two),
				this.context.getResources().getString(R.string.three),
				this.context.getResources().getString(R.string.four),
				this.context.getResources().getString(R.string.five),
				this.context.getResources().getString(R.string.six),
				this.context.getResources().getString(R.string.seven) };
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// A recycled row is reused as is; only its text, background and colour are reset
			// below.
			convertView = inflater.inflate(R.layout.item_date_selected, null);
		}

		TextView contentView = (TextView) convertView
				.findViewById(R.id.tvDate);
		contentView.setText(labels[position]);
		String selection = selections.get(position);
		int resid;
		// Positions 0 and 6 take the end-cap drawables, so the seven cells join as one strip.
		if(position == 0)
		{
			resid = "0".equals(selection) ? R.drawable.date_select_left
					:  R.drawable.date_select_left2;
		}
		else if(position == 6)
		{
			resid = "0".equals(selection) ? R.drawable.date_select_right
					:  R.drawable.date_select_right2;
		}
		else
		{
			resid = "0".equals(selection) ? R.drawable.date_select_mid
					:  R.drawable.date_select_mid2;
		}
		contentView.setBackgroundResource(resid);
		// A value other than "0" or "1" gets the second drawable variant but keeps this blue text.
		String str = "#0000ff";
		if("1".equals(selection)){
			str = "#ffffff";
		}
		contentView.setTextColor(Color.parseColor(str));
		return convertView;
	}
}
