/*
 * Lists alarm times, one row per TimeEntity, with the time on one line and the chosen weekdays on
 * the other. The weekdays come from an 8-character week string, and updateTimes swaps in a new
 * list and redraws.
 */
package com.selbenix.moudle.wp6.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;

import java.util.ArrayList;
import java.util.List;

public class ClockAdapter extends BaseAdapter {

	private List<TimeEntity> timeList;
	private Context context;

	public ClockAdapter(Context context, List<TimeEntity> timeList) {
		super();
		this.timeList = timeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// timeList must not be null, since its size is read directly.
		return timeList.size();
	}

	@Override
	public Object getItem(int pos) {
		return timeList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TimeEntity useTime = timeList.get(pos);

		ClockViewHolder holder = null;
		View view = null;
		// Recycled rows reuse the holder stored in the view's tag, so the two TextViews are only
		// looked up once per new row.
		if (convertView == null) {
			holder = new ClockViewHolder();
			view = View.inflate(context, R.layout.clock_list_item_wp6, null);
			holder.timeView = (TextView) view.findViewById(R.id.tv_time);
			holder.weekView = (TextView) view.findViewById(R.id.tv_week);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ClockViewHolder) view.getTag();
		}

		// Hour and minute are joined as the getters return them, with no padding added here.
		holder.timeView.setText(useTime.getHour() + ":" + useTime.getMinute());
		String week = useTime.getWeek();
		// Index 7 is Monday, down to index 1 for Sunday; index 0 is never read. Exactly "01111111"
		// shows the every-day label. Otherwise "00000011" gives "Monday Tuesday ". A string
		// shorter than 8 characters throws.
		if(week.equals("01111111")){
			holder.weekView.setText(context.getString(R.string.week_all));
		}else{
			StringBuilder builder = new StringBuilder();
			
			if(week.charAt(7)=='1'){
				builder.append(context.getString(R.string.monday)+" ");
			}else{
				// Appending "" has no effect; each of these else branches leaves the text
				// unchanged.
				builder.append("");
			}
			
			if(week.charAt(6)=='1'){
				builder.append(context.getString(R.string.tuesday)+" ");
			}else{
				builder.append("");
			}
			
			
			if(week.charAt(5)=='1'){
				builder.append(context.getString(R.string.wednesday)+" ");
			}else{
				builder.append("");
			}
			
			if(week.charAt(4)=='1'){
				builder.append(context.getString(R.string.thirsday)+" ");
			}else{
				builder.append("");
			}
			
			if(week.charAt(3)=='1'){
				builder.append(context.getString(R.string.friday)+" ");
			}else{
				builder.append("");
			}
			
			if(week.charAt(2)=='1'){
				builder.append(context.getString(R.string.saturday)+" ");
			}else{
				builder.append("");
			}
			
			
			if(week.charAt(1)=='1'){
				// Sunday is the only label added without a trailing space, since it is always
				// last.
				builder.append(context.getString(R.string.sunday));
			}else{
				builder.append("");
			}
			holder.weekView.setText(builder.toString());
		}
		return view;
	}

	/**
	 * The given list is used directly, not copied, so later changes the caller makes to it show on
	 * the next redraw.
	 */
	public void updateTimes(ArrayList<TimeEntity> timeList) {
		this.timeList = timeList;
		ClockAdapter.this.notifyDataSetChanged();
	}

	private class ClockViewHolder {
		TextView timeView, weekView;


	}

}
