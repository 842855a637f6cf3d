/*
 * Edits one timer slot of a device and writes it back as a single command. The caller passes the
 * slot key, the device, the current hour and minute, and an eight-character week string whose
 * first character is the action and whose other seven are the days from Sunday down to Monday;
 * onCreate loads these into the time picker, day boxes and radio buttons. A type of 1 only sets
 * the action labels, while any other type also shows a socket number picker, which onClick reads
 * back only when type is 0. On confirm, onClick rebuilds the week string in the same order, packs
 * hour, minute, week and an optional socket into hex, sends it through gizManager and closes
 * shortly after.
 */
package com.selbenix.moudle.k5.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class SetTimeActivity extends BaseActivity implements View.OnClickListener
{ 
	private NumberPicker numberPicker;
	private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox;
	private RadioButton armRadio,disarmRadio;
	/**
	 * Set to 1 by TimingBCFActivity and 0 by TimingSwitchActivity; it picks the radio labels and
	 * whether a socket byte is appended to the command.
	 */
	private int type;
	private TimePicker timePicker;
	/**
	 * Data point name of the slot being edited; onClick writes the command to this key, so it must
	 * be one of the calling list's keys or free slots.
	 */
	private String key;
	private GizWifiDevice device;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_time);

		Intent intent = getIntent();
		if (intent == null)
		{ 
			return;
		}
		type = intent.getIntExtra("type", 0);
		key = intent.getStringExtra("key");
		device = intent.getParcelableExtra("currentDevice");
		
		String hour = intent.getStringExtra("hour");
		String minute = intent.getStringExtra("minute");
		String week = intent.getStringExtra("week");

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_confirm);

		timePicker = (TimePicker) findViewById(R.id.timePicker);	
		timePicker.setIs24HourView(true);
 
		LinearLayout rlNumberPicker = (LinearLayout) findViewById(R.id.rl_numberPicker);

		// An empty hour, as sent when adding a new slot, leaves the picker at its own default;
		// otherwise two-digit text such as "07" parses to 7.
		if(!StringUtil.isEmpty(hour)){
			timePicker.setCurrentHour(Integer.parseInt(hour));
		}
		if(!StringUtil.isEmpty(minute)){
			timePicker.setCurrentMinute(Integer.parseInt(minute));
		}

		mondayBox = (CheckBox) findViewById(R.id.cb_mon);
		tuesdayBox = (CheckBox) findViewById(R.id.cb_tue);
		wednesdayBox = (CheckBox) findViewById(R.id.cb_wed);
		thursdayBox = (CheckBox) findViewById(R.id.cb_thi);
		fridayBox = (CheckBox) findViewById(R.id.cb_fri);
		saturdayBox = (CheckBox) findViewById(R.id.cb_sat);
		sundayBox = (CheckBox) findViewById(R.id.cb_sun);
		
		// Index 7 is Monday and index 1 is Sunday; with the new-slot default "01111111" every box
		// starts ticked.
		mondayBox.setChecked(week.charAt(7) == '1');
		tuesdayBox.setChecked(week.charAt(6) == '1');
		wednesdayBox.setChecked(week.charAt(5) == '1');
		thursdayBox.setChecked(week.charAt(4) == '1');
		fridayBox.setChecked(week.charAt(3) == '1');
		saturdayBox.setChecked(week.charAt(2) == '1');
		sundayBox.setChecked(week.charAt(1) == '1');

		armRadio = (RadioButton)findViewById(R.id.rb_arm);
		disarmRadio = (RadioButton)findViewById(R.id.rb_disarm);
		
		
		if (type == 1)
		{ 
			armRadio.setText(getText(R.string.bufang));
			disarmRadio.setText(getText(R.string.chefang));
		}
		else
		{ 
			// Socket number arrives as text, either "1" for a new slot or the two characters read
			// back by TimingSwitchActivity, such as "03", which parses to 3.
			String socketNum = intent.getStringExtra("socketNum");
			
			numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
			// The picker allows sockets 1 to 20; onClick pads the chosen value to two digits.
			numberPicker.setMinValue(1);
			numberPicker.setMaxValue(20);
			numberPicker.setValue(Integer.parseInt(socketNum));
			rlNumberPicker.setVisibility(View.VISIBLE);
			
			armRadio.setText(getText(R.string.off));
			disarmRadio.setText(getText(R.string.on));
			disarmRadio.setChecked(true);
		}
		
		// The action character picks the radio: '0' checks the first button and anything else the
		// second, which replaces the check set just above in the socket case.
		if(week.charAt(0) == '0')
		  armRadio.setChecked(true);
		else
		  disarmRadio.setChecked(true);
		
		ivBack.setOnClickListener(this);
		ivConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{ 
		switch (v.getId())
		{ 
			case R.id.iv_back:
				finish();
				break;
				
			case R.id.iv_confirm:		
				// first bit is the action, then one bit per day from Sunday down to Monday
				StringBuilder sb = new StringBuilder();
				sb.append(armRadio.isChecked()?"0":"1");
				sb.append(sundayBox.isChecked()?"1":"0");
				sb.append(saturdayBox.isChecked()?"1":"0");
				sb.append(fridayBox.isChecked()?"1":"0");
				sb.append(thursdayBox.isChecked()?"1":"0");
				sb.append(wednesdayBox.isChecked()?"1":"0");
				sb.append(tuesdayBox.isChecked()?"1":"0");
				sb.append(mondayBox.isChecked()?"1":"0");
				// A week with no day ticked is refused whatever the action, because these two
				// patterns are what TimingBCFActivity reads as an empty slot.
				if ((sb.toString().equals("00000000")) || (sb.toString().equals("10000000")))
				{ 
					Toast.makeText(this, getString(R.string.week_repeate), Toast.LENGTH_SHORT).show();
					return;
				}

				// Hour and minute are zero-padded decimal digits used directly as hex characters,
				// so 7:05 becomes "0705" and the list screens read the same characters back as
				// hour and minute.
				String hour = timePicker.getCurrentHour()+"";
				if(hour.length() == 1){
					hour = "0"+hour;
				}
				
				String minute = timePicker.getCurrentMinute()+"";
				if(minute.length() == 1){
					minute = "0"+minute;
				}
	
				String hexCmd;
				// Example: 7:05 with the first radio checked, Sunday and Monday ticked and socket
				// 3 gives the bit string "01000001" and the command "0705", then its binaryToHex
				// result, then "03"; type 1 leaves the socket part off.
				if (type == 0)
				{ 
					String socketNum = numberPicker.getValue()+"";
					if(socketNum.length() == 1){
						socketNum = "0"+socketNum;
					}
					hexCmd = hour+minute+HexUtil.binaryToHex(sb.toString())+socketNum;
				}
				else
				{ 
					hexCmd =  hour+minute+HexUtil.binaryToHex(sb.toString());
				}

				byte[] data = HexUtil.hexToBytes(hexCmd);
				gizManager.sendCommand(device, key, data);
				
				// Finishing returns to the list screen, whose onResume polls the device again and
				// rebuilds the list.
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
