/*
 * Shows a list of TimeEntity schedules for TimingBCFActivity. Each row has its time, a day summary
 * built from an eight-character week string, and an on/off toggle. Clicking the toggle does not
 * edit the entity. Instead it rewrites the top bit of the first byte in the entity's command hex
 * and sends the result to activity.sendAutoArm with the 1-based row number. New data arrives
 * through setTimeList.
 */
package com.selbenix.moudle.n9.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n9.activity.TimingBCFActivity;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;

import java.util.ArrayList;
import java.util.List;

public class TimingAdapter extends BaseAdapter {

    private TimingBCFActivity activity;
    private List<TimeEntity> timeList;

    public TimingAdapter(TimingBCFActivity activity, List<TimeEntity> timeList) {
        this.timeList = timeList;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return timeList.size();
    }

    @Override
    public Object getItem(int i) {
        return timeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final TimeEntity item = timeList.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(activity, R.layout.timing_list_item_wp6, null);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.weekText = (TextView) view.findViewById(R.id.tv_week);
            viewHolder.switchToggle = (ToggleButton) view.findViewById(R.id.tb_timing_switch);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.switchToggle.setChecked(item.isEnable());
        // Hour and minute are joined as they come, with no padding added here.
        viewHolder.timeText.setText(String.format("%s:%s", item.getHour(), item.getMinute()));

        // This is a click listener, not a checked-change one, so the setChecked call during
        // binding never sends a command.
        viewHolder.switchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder cmd = new StringBuilder(item.getCmdHex());
                // The first two hex characters hold a byte whose top bit (128) carries the on/off
                // state. When checked, "05" becomes 133, written as "85"; when unchecked, "85"
                // goes back to 5.
                int state = Integer.parseInt(cmd.substring(0, 2), 16);
                if (((ToggleButton) v).isChecked()) {
                    if (state < 128) {
                        state = state + 128;
                    }
                } else {
                    if (state >= 128) {
                        state = state - 128;
                    }
                }
                String stateS = Integer.toHexString(state);
                // toHexString drops the leading zero, so 5 comes out as "5" and is padded to "05"
                // to keep the two-character field; its letters are lowercase.
                if(stateS.length() == 1){
                    stateS = "0" + stateS;
                }
                cmd = cmd.replace(0, 2, stateS);
                // Rows are sent 1-based, so the first row goes out as 1.
                activity.sendAutoArm(i + 1, cmd.toString());
            }
        });
        // week must be non-null and at least eight characters long, since indices 0 to 7 are read.
        // The two values below are each shown as the whole week.
        String week = item.getWeek();
        switch (week) {
            case "01111111":
                viewHolder.weekText.setText(String.format("%s %s", activity.getString(R.string.defence), activity.getString(R.string.week_all)));
                break;
            case "11111111":
                viewHolder.weekText.setText(String.format("%s %s", activity.getString(R.string.no_defence), activity.getString(R.string.week_all)));
                break;
            default:
                StringBuilder sb = new StringBuilder();
                // Character 0 picks the defence or no_defence label, and characters 7 down to 1
                // map to the day strings one to seven. For example, "00000011" gives the defence
                // label followed by one and two.
                if (week.charAt(0) == '0') {
                    sb.append(activity.getString(R.string.defence));
                    sb.append(", ");
                } else {
                    sb.append(activity.getString(R.string.no_defence));
                    sb.append(", ");
                }
                if (week.charAt(7) == '1') {
                    sb.append(activity.getString(R.string.one));
                    sb.append(" ");
                } else {
                    sb.append("");
                }
                if (week.charAt(6) == '1') {
                    sb.append(activity.getString(R.string.two));
                    sb.append(" ");
                } else {
                    sb.append("");
                }
                if (week.charAt(5) == '1') {
                    sb.append(activity.getString(R.string.three));
                    sb.append(" ");
                } else {
                    sb.append("");
                }
                if (week.charAt(4) == '1') {
                    sb.append(activity.getString(R.string.four));
                    sb.append(" ");
                } else {
                    sb.append("");
                }
                if (week.charAt(3) == '1') {
                    sb.append(activity.getString(R.string.five));
                    sb.append(" ");
                } else {
                    sb.append("");
                }

                if (week.charAt(2) == '1') {
                    sb.append(activity.getString(R.string.six));
                    sb.append(" ");
                } else {
                    sb.append("");
                }

                if (week.charAt(1) == '1') {
                    sb.append(activity.getString(R.string.seven));
                } else {
                    sb.append("");
                }
                viewHolder.weekText.setText(sb.toString());
        }
        return view;
    }

    /**
     * 设置数据
     */
    public void setTimeList(ArrayList<TimeEntity> list) {
        // Replaces the list reference, so the adapter reads the caller's list directly, and
        // rebinds all visible rows.
        this.timeList = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView timeText;
        private TextView weekText;
        private ToggleButton switchToggle;

    }
}
