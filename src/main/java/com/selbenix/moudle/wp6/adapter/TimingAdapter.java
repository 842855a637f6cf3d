/*
 * Shows a list of timer entries, each drawn as a time, an enable toggle and a summary built from
 * an 8-character week string. Toggling a row rewrites the first two digits of that entry's command
 * string by adding or removing 50, then passes the result and the row position to onTimingChanged.
 * The list passed in is displayed directly, and setTimeList swaps it and redraws.
 */
package com.selbenix.moudle.wp6.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;

import java.util.ArrayList;
import java.util.List;

public class TimingAdapter extends BaseAdapter {
	private List<TimeEntity> timeList;
	private Context context;

	public TimingAdapter(Context context, List<TimeEntity> timeList) {
		super();
		this.timeList = timeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return timeList.size();
	}

	@Override
	public Object getItem(int position) {
		return timeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TimeEntity timeEntity = timeList.get(position);
		ViewHolder viewHolder = null;
		View view = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.timing_list_item_wp6, null);
			viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.weekText = (TextView) view.findViewById(R.id.tv_week);
			viewHolder.switchToggle = (ToggleButton) view.findViewById(R.id.tb_timing_switch);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Toggle state and its listener are set on every bind, so a recycled row never keeps a
		// previous entry's state or position.
		viewHolder.switchToggle.setChecked(timeEntity.isEnable());
		viewHolder.timeText.setText(timeEntity.getHour() + ":" + timeEntity.getMinute());
		viewHolder.switchToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder stringBuilder = new StringBuilder(timeEntity.getCmdHex());
				// The first two characters are parsed as a decimal number, and adding 50 gives the
				// disabled form. For example, "07..." switched off becomes "57...", and switched
				// back on returns to "07...". A value already in the target range is left
				// unchanged.
				int hour = Integer.parseInt(stringBuilder.substring(0, 2));
				if (((ToggleButton) v).isChecked()) {
					if (hour >= 50) {
						hour -= 50;
					}
				} else {
					if (hour < 50) {
						hour += 50;
					}
				}
				String temp = String.valueOf(hour);
				// Pads to two digits so that replacing characters 0 to 2 keeps the string length;
				// for example, 7 becomes "07".
				temp = temp.length() == 1 ? "0" + temp : temp;
				stringBuilder.replace(0, 2, temp);
				onTimingChanged(position, stringBuilder.toString());
			}
		});

		String weekString = timeEntity.getWeek();
		// Two exact patterns get a short label. First character 0 with all seven day flags set
		// reads as defence every day, and first character 1 with all flags set reads as no defence
		// every day.
		if (weekString.equals("01111111")) {
			viewHolder.weekText.setText(context.getString(R.string.defence) + " " + context.getString(R.string.week_all));
		} else if (weekString.equals("11111111")) {
			viewHolder.weekText.setText(context.getString(R.string.no_defence) + " " + context.getString(R.string.week_all));
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			// Otherwise character 0 picks the mode, and characters 7 down to 1 map to days one to
			// seven. For example, "00000011" reads as defence, then days one and two.
			if (weekString.charAt(0) == '0') {
				stringBuilder.append(context.getString(R.string.defence) + ", ");
			} else {
				stringBuilder.append(context.getString(R.string.no_defence) + ", ");
			}
			if (weekString.charAt(7) == '1') {
				stringBuilder.append(context.getString(R.string.one) + " ");
			} else {
				stringBuilder.append("");
			}
			if (weekString.charAt(6) == '1') {
				stringBuilder.append(context.getString(R.string.two) + " ");
			} else {
				stringBuilder.append("");
			}
			if (weekString.charAt(5) == '1') {
				stringBuilder.append(context.getString(R.string.three) + " ");
			} else {
				stringBuilder.append("");
			}
			if (weekString.charAt(4) == '1') {
				stringBuilder.append(context.getString(R.string.four) + " ");
			} else {
				stringBuilder.append("");
			}
			if (weekString.charAt(3) == '1') {
				stringBuilder.append(context.getString(R.string.five) + " ");
			} else {
				stringBuilder.append("");
			}
			if (weekString.charAt(2) == '1') {
				stringBuilder.append(context.getString(R.string.six) + " ");
			} else {
				stringBuilder.append("");
			}
			if (weekString.charAt(1) == '1') {
				stringBuilder.append(context.getString(R.string.seven));
			} else {
				stringBuilder.append("");
			}
			viewHolder.weekText.setText(stringBuilder.toString());
		}

		return view;
	}

	/**
	 * Replaces the list reference and redraws; getCount and getView read the new list from then
	 * on.
	 */
	public void setTimeList(ArrayList<TimeEntity> timeList) {
		this.timeList = timeList;
		this.notifyDataSetChanged();
	}

	/**
	 * Receives the toggled row's position and its rewritten command string. The body is empty, so
	 * a toggle click sends nothing unless a subclass overrides this method.
	 */
	public void onTimingChanged(int position, String cmdHex) {

	}

	private class ViewHolder {
		TextView timeText;
		TextView weekText;
		ToggleButton switchToggle;
	}
}
