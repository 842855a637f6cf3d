/*
 * Edits one timer: a time of day, a set of weekdays and, for type 1, a two-way status choice, then
 * sends it under the command name passed in the key extra. Start values come from the hour, minute
 * and week extras. week is a bit string whose character 0 is the status, with characters 1 to 7
 * running from Sunday down to Monday. Confirm rebuilds the same layout and refuses it when no day
 * is ticked. It then sends two-digit hour and minute text followed by the week in hex, and closes
 * the screen half a second later.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class SetTimeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Type 0 hides the status choice and always sends status 0; type 1 shows it and reads it from
	 * the radio group.
	 */
	private int type;
	private GizWifiDevice device;
	/**
	 * Command name the timer is sent under, taken unchanged from the intent.
	 */
	private String key;
	private TimePicker timePicker;
	private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox,
			fridayBox, saturdayBox, sundayBox;
	private RadioGroup statusGroup;
	// 50 for a disabled timer, added back to the hour when it is saved
	private int hourOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_time_wp6);

		Intent intent = getIntent();
		if (intent == null)
			return;
		type = intent.getIntExtra("type", 0);
		key = intent.getStringExtra("key");
		device = intent.getParcelableExtra("currentDevice");
		String hour = intent.getStringExtra("hour");
		String minute = intent.getStringExtra("minute");
		// week must hold at least eight characters, since indexes 0 to 7 are read below.
		String week = intent.getStringExtra("week");

		ImageView backImageView = (ImageView) findViewById(R.id.iv_back);
		ImageView confirmImageView = (ImageView) findViewById(R.id.iv_confirm);
		timePicker = (TimePicker) findViewById(R.id.timePicker);

		timePicker.setIs24HourView(true);
		if (!StringUtil.isEmpty(hour)) {
			int h = Integer.parseInt(hour);
			// Stored hours of 50 or more (a disabled timer) are shown as the hour minus 50; for
			// example 58 shows as 8, and is saved as 58 again.
			if (h >= 50) {
				h -= 50;
				hourOffset = 50;
			}
			timePicker.setCurrentHour(h);
		}
		if (!StringUtil.isEmpty(minute)) {
			timePicker.setCurrentMinute(Integer.parseInt(minute));
		}

		mondayBox = (CheckBox) findViewById(R.id.cb_mon);
		tuesdayBox = (CheckBox) findViewById(R.id.cb_tue);
		wednesdayBox = (CheckBox) findViewById(R.id.cb_wed);
		thursdayBox = (CheckBox) findViewById(R.id.cb_thi);
		fridayBox = (CheckBox) findViewById(R.id.cb_fri);
		saturdayBox = (CheckBox) findViewById(R.id.cb_sat);
		sundayBox = (CheckBox) findViewById(R.id.cb_sun);
		// Monday is the last character and Sunday is character 1, the same order onClick writes
		// them back in.
		mondayBox.setChecked(week.charAt(7) == '1');
		tuesdayBox.setChecked(week.charAt(6) == '1');
		wednesdayBox.setChecked(week.charAt(5) == '1');
		thursdayBox.setChecked(week.charAt(4) == '1');
		fridayBox.setChecked(week.charAt(3) == '1');
		saturdayBox.setChecked(week.charAt(2) == '1');
		sundayBox.setChecked(week.charAt(1) == '1');
		if (type == 1) {
			findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
			statusGroup = (RadioGroup) findViewById(R.id.rg_status);
			// A status of 0 selects the first radio button; any other value selects the second.
			if (week.charAt(0) == '0') {
				((RadioButton) statusGroup.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) statusGroup.getChildAt(1)).setChecked(true);
			}
		}

		backImageView.setOnClickListener(this);
		confirmImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_confirm:
			StringBuilder week = new StringBuilder();
			if (type == 0) {
				week.append("0");
			} else {
				week.append(statusGroup.getCheckedRadioButtonId() == R.id.rb_arm ? "0"
						: "1");
			}
			week.append(sundayBox.isChecked() ? "1" : "0");
			week.append(saturdayBox.isChecked() ? "1" : "0");
			week.append(fridayBox.isChecked() ? "1" : "0");
			week.append(thursdayBox.isChecked() ? "1" : "0");
			week.append(wednesdayBox.isChecked() ? "1" : "0");
			week.append(tuesdayBox.isChecked() ? "1" : "0");
			week.append(mondayBox.isChecked() ? "1" : "0");

			// A schedule with no weekday is refused whatever the status bit, and nothing is sent.
			if (week.toString().equals("00000000")
					|| week.toString().equals("10000000")) {
				Toast.makeText(this, getString(R.string.week_repeate),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Adds back the offset removed in onCreate and pads to two digits, so picker 8 with
			// offset 50 gives '58' and picker 7 without an offset gives '07'.
			String hour = timePicker.getCurrentHour() + hourOffset + "";
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			String minute = timePicker.getCurrentMinute() + "";
			if (minute.length() == 1) {
				minute = "0" + minute;
			}
			// 发送时间设置指令
			byte[] data = HexUtil.hexToBytes(hour + minute
					+ HexUtil.binaryToHex(week.toString()));
			// Hour and minute are decimal text placed as they are ahead of the hex week, so 08:30
			// starts the string with '0830'.
			gizManager.sendCommand(device, key, data);

			// 延时关闭页面
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
			break;

		default:
			break;
		}
	}
}
