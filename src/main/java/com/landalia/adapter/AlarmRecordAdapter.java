package com.landalia.adapter;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landalia.data.AlarmRecord;
import com.landalia.data.ApContactDao;
import com.landalia.global.NpcCommon;
import com.selbenix.gplay.w2.R;

/**
 * The camera alarms of the user, newest first: camera, kind of alarm and time.
 */
public class AlarmRecordAdapter extends BaseAdapter {
	private Context context;
	private List<AlarmRecord> records;

	public AlarmRecordAdapter(Context context, List<AlarmRecord> records) {
		this.context = context;
		this.records = records;
	}

	/** Reads the user's records again. */
	public void updateData() {
		records = ApContactDao.findAlarmRecords(context, NpcCommon.userId);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return records.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jw_alarm_record_item, parent, false);
		}
		AlarmRecord record = records.get(position);
		((TextView) convertView.findViewById(R.id.alarm_device)).setText(
				context.getString(R.string.alarm_record_of, record.deviceId, record.alarmType));
		((TextView) convertView.findViewById(R.id.alarm_time)).setText(
				DateFormat.getDateTimeInstance().format(new Date(record.alarmTime)));
		return convertView;
	}
}
