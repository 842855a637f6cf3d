/*
 * Edits one scheduled arm/disarm timer. onCreate reads the hour, minute and an eight-character
 * week string from the intent and shows them in a 24-hour TimePicker, seven day checkboxes and,
 * for type 1, an arm/disarm radio group. On confirm, onClick packs the values back into three
 * bytes: hour with the high bit set, minute, and week. It sends them to the device under the data
 * point named by key, then closes the screen half a second later.
 */
package com.selbenix.moudle.n9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

/**
 * 设置定时布放防撤
 */
public class SetTimeActivity extends BaseActivity implements View.OnClickListener {

	private TimePicker timePicker;
	private CheckBox monCheck, tueCheck, wedCheck, thuCheck, friCheck,
			satCheck, sunCheck;
	private RadioGroup statusGroup;
	private GizWifiDevice device;
	/**
	 * Data point name the packed timer is written to, passed in by the caller, for example
	 * AutoArm1 or AutoArm2 from TimingBCFActivity.
	 */
	private String key;
	/**
	 * Type 1 shows the arm/disarm radio group and takes the status bit from it; type 0 leaves
	 * statusGroup unset and always writes status 0.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_time_wp6);

		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		type = intent.getIntExtra("type", 0);
		key = intent.getStringExtra("key");
		device = intent.getParcelableExtra("currentDevice");
		String hour = intent.getStringExtra("hour");
		String minute = intent.getStringExtra("minute");
		String week = intent.getStringExtra("week");

		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		ImageView btn_confirm = (ImageView) findViewById(R.id.iv_confirm);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		if (!StringUtil.isEmpty(hour)) {
			timePicker.setCurrentHour(Integer.parseInt(hour));
		}
		if (!StringUtil.isEmpty(minute)) {
			timePicker.setCurrentMinute(Integer.parseInt(minute));
		}

		// 获得week
		monCheck = (CheckBox) findViewById(R.id.cb_mon);
		tueCheck = (CheckBox) findViewById(R.id.cb_tue);
		wedCheck = (CheckBox) findViewById(R.id.cb_wed);
		thuCheck = (CheckBox) findViewById(R.id.cb_thi);
		friCheck = (CheckBox) findViewById(R.id.cb_fri);
		satCheck = (CheckBox) findViewById(R.id.cb_sat);
		sunCheck = (CheckBox) findViewById(R.id.cb_sun);

		// The week string runs status, Sunday, Saturday and so on down to Monday, so Monday is the
		// last character at index 7; the string must have at least eight characters. The add
		// default 01111111 checks all seven days.
		monCheck.setChecked(week.charAt(7) == '1');
		tueCheck.setChecked(week.charAt(6) == '1');
		wedCheck.setChecked(week.charAt(5) == '1');
		thuCheck.setChecked(week.charAt(4) == '1');
		friCheck.setChecked(week.charAt(3) == '1');
		satCheck.setChecked(week.charAt(2) == '1');
		sunCheck.setChecked(week.charAt(1) == '1');

		if (type == 1) {
			((LinearLayout) findViewById(R.id.ll_status)).setVisibility(View.VISIBLE);
			// 状态
			statusGroup = (RadioGroup) findViewById(R.id.rg_status);
			// Character 0 is the status bit: 0 selects the first radio button, any other character
			// the second.
			if (week.charAt(0) == '0') {
				((RadioButton) statusGroup.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) statusGroup.getChildAt(1)).setChecked(true);
			}
		}

		btn_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_confirm:
			String hex = "";
			StringBuilder builder = new StringBuilder();
			// Builds the same eight-character layout that onCreate reads: status bit first, then
			// Sunday back to Monday.
			if (type == 0) {
				builder.append("0");
			} else {
				builder.append(statusGroup.getCheckedRadioButtonId() == R.id.rb_arm ? "0"
						: "1");
			}
			if (sunCheck.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
			if (satCheck.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
			if (friCheck.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
			if (thuCheck.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
			if (wedCheck.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
			if (tueCheck.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
			if (monCheck.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}

			// No day selected is rejected with a toast whatever the status bit is, and nothing is
			// sent.
			if (builder.toString().equals("00000000")
					|| builder.toString().equals("10000000")) {
				Toast.makeText(this, getString(R.string.week_repeate),
						Toast.LENGTH_SHORT).show();
			} else {
				// Adding 0x80 sets the high bit that TimingBCFActivity reads back as enabled, so
				// every timer saved here is enabled. Hours 0 to 23 give 0x80 to 0x97, always two
				// hex digits; 07:05 gives 87 then 05.
				hex += Integer.toHexString(timePicker.getCurrentHour() + 0x80);
				String min = Integer
						.toHexString(timePicker.getCurrentMinute());
				// A minute below 16 gives a single hex digit and is padded, so 5 becomes 05 and
				// the command keeps its fixed width.
				hex += min.length() == 1 ? "0" + min : min;
				hex += HexUtil.binaryToHex(builder.toString());
				gizManager.sendCommand(device, key, HexUtil.hexToBytes(hex));
				// Closes the screen 500 ms after sending without waiting for any reply from the
				// device.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
			break;
		}
	}
}
