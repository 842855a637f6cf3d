package com.selbenix.moudle.s72;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker2;
import com.selbenix.moudle.week.adapter.WeekdayAdapter;

import java.util.ArrayList;

/**
 * 设置一个定时: edits one AutoSet1..10 slot of the socket, opened by ListTimingActivity with
 * "flag" true and the slot's "timings" to edit, or false and the free key "keys" to add. It writes
 * the slot as six bytes: 01 (used), enable 00/01, hour and minute BCD, the week byte (bit 0 Monday
 * .. bit 6 Sunday) and the action 00 switch off / 01 switch on, then closes.
 */
public class SetTimingActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;
	private String key;
	/** An edited timer keeps its enable flag; a new one is enabled. */
	private String enable = "01";
	private TextView timeText;
	private ToggleButton actionToggle;
	/** Monday .. Sunday, "1" chosen. */
	private ArrayList<String> weekdays = new ArrayList<String>();
	private WeekdayAdapter adapter;
	private DateTimePicker2 datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settiming_s72);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		timeText = (TextView) findViewById(R.id.set_tvTimingStart);
		actionToggle = (ToggleButton) findViewById(R.id.timing_tbTimingFlag);
		for (int i = 0; i < 7; i++) {
			weekdays.add("0");
		}
		if (getIntent().getBooleanExtra("flag", false)) {
			TimingBean bean = getIntent().getParcelableExtra("timings");
			key = bean.getKey();
			enable = bean.getShineng() ? "01" : "00";
			timeText.setText(bean.getTime());
			actionToggle.setChecked(getString(R.string.start).equals(bean.getOnoff()));
			// bit string index 7 is Monday, 1 Sunday
			for (int i = 0; i < 7; i++) {
				weekdays.set(i, bean.getWeeknum().charAt(7 - i) + "");
			}
		} else {
			key = getIntent().getStringExtra("keys");
		}
		GridView gridView = (GridView) findViewById(R.id.set_gvDateSelect);
		adapter = new WeekdayAdapter(this, weekdays);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				weekdays.set(position, "0".equals(weekdays.get(position)) ? "1" : "0");
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.set_ivBack).setOnClickListener(this);
		findViewById(R.id.set_rlStartTimeSetting).setOnClickListener(this);
		findViewById(R.id.set_ib2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_ivBack:
			finish();
			break;
		case R.id.set_rlStartTimeSetting:
			datePicker = new DateTimePicker2(this, "", 6);
			datePicker.setOnDateSetListener(new DateTimePicker2.OnDateSetListener() {
				@Override
				public void onDateSet(String time) {
					timeText.setText(time);
				}

				@Override
				public void onCancel(String time) {
				}
			});
			datePicker.show("");
			break;
		case R.id.set_ib2:
			String[] time = timeText.getText().toString().split(":");
			if (time.length != 2) {
				ToastUtil.showLong(getApplicationContext(), R.string.please_settime);
				break;
			}
			StringBuilder week = new StringBuilder("0");
			for (int i = 6; i >= 0; i--) {
				week.append(weekdays.get(i));
			}
			if (week.indexOf("1") < 0) {
				ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
				break;
			}
			String value = "01" + enable + time[0] + time[1] + HexUtil.binaryToHex(week.toString())
					+ (actionToggle.isChecked() ? "01" : "00");
			gizManager.sendCommand(device, key, HexUtil.hexToBytes(value));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (datePicker != null) {
			datePicker.dismiss();
		}
	}
}
