/*
 * Adapts a list of timer entries for sockets to clock_list_item rows. Each row shows the time, the
 * socket number, an on/off label from the first character of the week string, and the selected
 * weekdays. Row views are recycled through a ViewHolder stored in their tag, and setData replaces
 * the list and tells the list view to refresh.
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

public class SocketClockListAdapter extends BaseAdapter{
	private List<TimeEntity> entities;
	private Context context;
	
	public SocketClockListAdapter(Context context, List<TimeEntity> entities){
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
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeEntity entity = entities.get(position);
		ViewHolder holder;
		// New rows inflate the layout and cache all four TextViews in a holder; recycled rows
		// fetch that holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.clock_list_item, null);
			holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
			holder.weekText = (TextView)convertView.findViewById(R.id.tv_week);
			holder.statusText = (TextView)convertView.findViewById(R.id.tv_switchStatus);
			holder.socketText = (TextView)convertView.findViewById(R.id.tv_socketNum);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// No zero padding: hour 9 and minute 0 show as 9:0.
		holder.timeText.setText(entity.getHour()+":"+entity.getMinute());
		// outlet_num is used as a format pattern that receives the entry's socket number.
		holder.socketText.setText(String.format(context.getString(R.string.outlet_num), entity.getSocketNum()));
		String text = entity.getWeek();
		// The week string has the status flag at index 0 ('0' shows off, anything else on) and the
		// day flags at indexes 1..7.
		holder.statusText.setText(text.charAt(0) == '0'?context.getString(R.string.off):context.getString(R.string.on));
		// All seven days set shows week_all, with either status value.
		if(text.equals("01111111") || text.equals("11111111")){
			holder.weekText.setText(context.getString(R.string.week_all));
		}else{
			// Index 7 maps to monday and index 1 to sunday; each selected day adds its name and a
			// space, so "00000011" shows "monday tuesday ".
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
		TextView socketText;
	}
	/**
	 * Stores the given list reference itself and notifies, so getCount and getView read the new
	 * entries on the next layout.
	 */
	public void setData(ArrayList<TimeEntity> mEntities) {
		entities = mEntities;
		notifyDataSetChanged();
	}
}
