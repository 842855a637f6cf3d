/*
 * Edits a device's mute schedule: a start time, an end time and the weekdays it repeats on. It
 * parses the "muteTime" extra into two 24-hour time pickers and seven day checkboxes. On confirm
 * it packs them back into the same layout, sends the result as the Mutetime command and closes
 * half a second later.
 */
package com.selbenix.moudle.wm522.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class SetMuteActivity extends BaseActivity implements View.OnClickListener {
	private TimePicker startTimePicker;
	private TimePicker endTimePicker;
	private CheckBox cbMon;
	private CheckBox cbTue;
	private CheckBox cbWed;
	private CheckBox cbThu;
	private CheckBox cbFri;
	private CheckBox cbSat;
	private CheckBox cbSun;
	private GizWifiDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_time_wm522);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// Layout of muteTime: characters 0-1 are the start hour, 2-3 the start minute, 4-5 the end
		// hour and 6-7 the end minute, all read as decimal digits. The rest is hex for the day
		// mask. For example, "07302200" followed by the mask means 07:30 to 22:00.
		String muteTime = intent.getStringExtra("muteTime");
		device = intent.getParcelableExtra("currentDevice");
		String startHour = muteTime.substring(0, 2);
		String startMinute = muteTime.substring(2, 4);
		String endHour = muteTime.substring(4, 6);
		String endMinute = muteTime.substring(6, 8);
		String timeWeekBits = HexUtil.hexStringToBits(muteTime.substring(8));

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_confirm);
		startTimePicker = (TimePicker) findViewById(R.id.timePicker_start);
		endTimePicker = (TimePicker) findViewById(R.id.timePicker_end);
		startTimePicker.setIs24HourView(true);
		endTimePicker.setIs24HourView(true);
		if (!StringUtil.isEmpty(startHour)) {
			startTimePicker.setCurrentHour(Integer.parseInt(startHour));
		}
		if (!StringUtil.isEmpty(startMinute)) {
			startTimePicker.setCurrentMinute(Integer.parseInt(startMinute));
		}
		if (!StringUtil.isEmpty(endHour)) {
			endTimePicker.setCurrentHour(Integer.parseInt(endHour));
		}
		if (!StringUtil.isEmpty(endMinute)) {
			endTimePicker.setCurrentMinute(Integer.parseInt(endMinute));
		}

		// 星期
		cbMon = (CheckBox) findViewById(R.id.cb_mon);
		cbTue = (CheckBox) findViewById(R.id.cb_tue);
		cbWed = (CheckBox) findViewById(R.id.cb_wed);
		cbThu = (CheckBox) findViewById(R.id.cb_thi);
		cbFri = (CheckBox) findViewById(R.id.cb_fri);
		cbSat = (CheckBox) findViewById(R.id.cb_sat);
		cbSun = (CheckBox) findViewById(R.id.cb_sun);
		// In the mask bits, character 7 is Monday and character 1 is Sunday. Character 0 is not
		// shown here, and onClick always writes it as 1.
		cbMon.setChecked(timeWeekBits.charAt(7) == '1');
		cbTue.setChecked(timeWeekBits.charAt(6) == '1');
		cbWed.setChecked(timeWeekBits.charAt(5) == '1');
		cbThu.setChecked(timeWeekBits.charAt(4) == '1');
		cbFri.setChecked(timeWeekBits.charAt(3) == '1');
		cbSat.setChecked(timeWeekBits.charAt(2) == '1');
		cbSun.setChecked(timeWeekBits.charAt(1) == '1');
		ivBack.setOnClickListener(this);
		ivConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_confirm:
			StringBuilder sb = new StringBuilder();
			// The mask is built in the same order it was read: a leading 1, then Sunday down to
			// Monday, so Monday alone gives "10000001".
			sb.append("1");
			if (cbSun.isChecked()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
			if (cbSat.isChecked()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
			if (cbFri.isChecked()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
			if (cbThu.isChecked()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
			if (cbWed.isChecked()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
			if (cbTue.isChecked()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
			if (cbMon.isChecked()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
			// Because the leading 1 is always present, "10000000" means no day is checked, and
			// that case is rejected with a toast before anything is sent.
			if (sb.toString().equals("00000000") || sb.toString().equals("10000000")) {
				Toast.makeText(this, getString(R.string.week_repeate), Toast.LENGTH_SHORT).show();
				return;
			}

			// Each field is padded to two digits so the four parts always take eight characters,
			// matching the positions parsed in onCreate; for example, 7:05 becomes "0705".
			String startHour = startTimePicker.getCurrentHour() + "";
			if (startHour.length() == 1) {
				startHour = "0" + startHour;
			}
			String startMinute = startTimePicker.getCurrentMinute() + "";
			if (startMinute.length() == 1) {
				startMinute = "0" + startMinute;
			}
			String endHour = endTimePicker.getCurrentHour() + "";
			if (endHour.length() == 1) {
				endHour = "0" + endHour;
			}
			String endMinute = endTimePicker.getCurrentMinute() + "";
			if (endMinute.length() == 1) {
				endMinute = "0" + endMinute;
			}
			// The times stay as decimal digits while the mask is converted from binary to hex, and
			// the whole string becomes the bytes of the Mutetime command.
			String temp = startHour + startMinute + endHour + endMinute + HexUtil.binaryToHex(sb.toString());
			byte[] bytes = HexUtil.hexToBytes(temp);
			gizManager.sendCommand(device, "Mutetime", bytes);
			// The screen closes 500 ms after the command is handed to gizManager.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
			break;
		}
	}
}
