/*
 * Shows alarm records as list rows, one per record. setRecords swaps in a new list and asks the
 * list to redraw, and getView fills each row, reusing a recycled row through the holder kept in
 * its tag.
 */
package com.selbenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.entity.AlarmRecordEntity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmRecordAdapter extends BaseAdapter {
	
	private Context context;
	private List<AlarmRecordEntity> alarmRecords;
	
	public AlarmRecordAdapter(Context context) {
		this.alarmRecords = new ArrayList<AlarmRecordEntity>();
		this.context = context;
	}
	
	public void setRecords(List<AlarmRecordEntity> list) {
		// The caller's list itself is kept, not a copy, and a null here would make getCount throw.
		this.alarmRecords = list;
		// 刷新页面
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alarmRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return alarmRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		//列表没有数据时，显示一个空布局
		if (alarmRecords.size() <= 0) {
			view = View.inflate(context, R.layout.item_alarm_list_empty, null);
			return view;
		}

		AlarmViewHolder holder = null;
		// A row is inflated only when no recycled one is given; the holder then saves the
		// findViewById lookups on every later reuse.
		if (convertView == null) {
			view = View.inflate(context, R.layout.report_list_item, null);
			holder = new AlarmViewHolder();

			holder.unreadIcon = (ImageView) view.findViewById(R.id.iv_unread);
			holder.eventDate = (TextView) view
					.findViewById(R.id.tv_event_date);
			holder.msgCount = (TextView) view.findViewById(R.id.tv_msg_count);
			holder.deviceName = (TextView) view.findViewById(R.id.tv_device_name);
			holder.eventInfo = (TextView) view.findViewById(R.id.tv_event_info);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AlarmViewHolder) view.getTag();
		}
		
		AlarmRecordEntity item = alarmRecords.get(position);
		// The row number is 1-based, so position 0 shows "1".
		holder.msgCount.setText((position + 1) + "");
		
		//列表有数据时，显示报警信息
		holder.deviceName.setText(item.getAlarmWholeMsg());
		holder.eventInfo.setText(item.getAlarmWholeModule());

		return view;
	}

	/**
	 * Caches a row's child views so a reused row needs no lookups.
	 */
	class AlarmViewHolder {
		/** 未读信息 */
		private ImageView unreadIcon;
		private TextView eventDate;
		private TextView msgCount;
		private TextView deviceName;
		private TextView eventInfo;
	}
}
