/*
 * Adapts a list of TimeEntity clocks to rows of clock_list_item. Each row shows the time, a status
 * label taken from the first character of the week string, and the selected weekdays. Rows are
 * recycled through a ViewHolder kept in each view's tag, and setData swaps the backing list and
 * refreshes the list.
 */
package com.selbenix.moudle.k5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.entity.TimeEntity;

import java.util.ArrayList;
import java.util.List;

public class ClockListAdapter extends BaseAdapter{
	private List<TimeEntity> entities;
	private Context context;
	
	public ClockListAdapter(Context context, List<TimeEntity> entities){
		this.entities = entities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeEntity entity = entities.get(position);
		ViewHolder holder;
		// Only new rows are inflated and have their three TextViews looked up; recycled rows reuse
		// the holder stored in their tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.clock_list_item, null);
			holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
			holder.weekText = (TextView)convertView.findViewById(R.id.tv_week);
			holder.statusText = (TextView)convertView.findViewById(R.id.tv_switchStatus);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Hour and minute are joined without padding, so 7 and 5 show as 7:5.
		holder.timeText.setText(entity.getHour()+":"+entity.getMinute());
		
		String text = entity.getWeek();
		// The week string is 8 characters. Index 0 is the status flag: '0' gives bufang, anything
		// else gives chefang. Indexes 1..7 are day flags.
		holder.statusText.setText(text.charAt(0) == '0'?context.getString(R.string.bufang):context.getString(R.string.chefang));
		// When all seven day flags are set, week_all is shown whatever the status flag is.
		if(text.equals("01111111") || text.equals("11111111")){
			holder.weekText.setText(context.getString(R.string.week_all));
		}else{
			// Days are read from index 7 (monday) down to 1 (sunday), each followed by a space.
			// For example, "00000101" gives monday and wednesday with a trailing space. A string
			// shorter than 8 characters throws here.
			text = (text.charAt(7)=='1'?context.getString(R.string.monday)+" ":"")+(text.charAt(6)=='1'?context.getString(R.string.tuesday)+" ":"")+
					(text.charAt(5)=='1'?context.getString(R.string.wednesday)+" ":"")+(text.charAt(4)=='1'?context.getString(R.string.thirsday)+" ":"")+
					(text.charAt(3)=='1'?context.getString(R.string.friday)+" ":"")+(text.charAt(2)=='1'?context.getString(R.string.saturday)+" ":"")+
					(text.charAt(1)=='1'?context.getString(R.string.sunday)+" ":"");
			holder.weekText.setText(text);
		}
		return convertView;
	}

	private class ViewHolder{
		TextView timeText;
		TextView weekText;
		TextView statusText;
	}
	public void setData(ArrayList<TimeEntity> clockList) {
		entities = clockList;
		notifyDataSetChanged();
	}
}
