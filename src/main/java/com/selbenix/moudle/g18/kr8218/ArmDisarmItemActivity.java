/*
 * Edits one arm/disarm schedule row, chosen by the position passed in the launching intent, and
 * pushes the change both to AreaStore and by SMS to the host. onCreate loads the row for the
 * stored user name and that position, then fills the two time buttons and seven day boxes. The
 * time buttons open a DateTimePicker whose confirm callback writes into whichever button
 * armTimeSelected names. Saving updates the store, sends the SMS, then broadcasts actionName so
 * the list screen reloads before this screen closes.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.bean.ArmDisarm;
import com.selbenix.moudle.datapick.DateTimePicker;
import com.selbenix.moudle.datapick.DateTimePicker.DateSetListener;

public class ArmDisarmItemActivity extends Activity implements OnClickListener{
	private Button okButton,armTimeButton,disarmTimeButton;
	private ImageButton backButton;
	private CheckBox mondayBox,tuesdayBox,wednesdayBox,thursdayBox,fridayBox,saturdayBox,sundayBox;

	private DateTimePicker timePicker = null;
	/**
	 * Set by the button click just before the picker opens; the confirm callback reads it to
	 * decide which time button receives the chosen value.
	 */
	private boolean armTimeSelected = false;
	/**
	 * Action string shared with ArmDisarmActivity, which registers a receiver for it.
	 */
	public static String actionName="ArmDisarmItemActivity.action";

	private String userName;
	private String password;
	private String hostNum;
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armdisarmitem_g18);
		
		SharedPreferences loginInfo = getSharedPreferences("user_message", Context.MODE_PRIVATE);
		userName=loginInfo.getString("name", "");
		password=loginInfo.getString("password", "");
		hostNum=loginInfo.getString("hostnum", "");
		Intent intent=getIntent();
		// The caller must supply the nested "bundle" extra holding a position; both launch paths
		// in ArmDisarmActivity do.
		Bundle bundle=intent.getBundleExtra("bundle");
		position=bundle.getInt("position");
		
		ArmDisarm armDisarm=new ArmDisarm();
		armDisarm.setUsername(userName);
		armDisarm.setNum(position);
		// Lookup is by user name and num, where num is the list position handed over by the
		// caller.
		armDisarm=AreaStore.getInstance(this).findOne(armDisarm);
		
		okButton = (Button) findViewById(R.id.armdisarm_ok);
		armTimeButton=(Button) findViewById(R.id.arm_time);
		disarmTimeButton=(Button) findViewById(R.id.disarm_time);
		backButton=(ImageButton) findViewById(R.id.armdisarm_back1);
		mondayBox=(CheckBox) findViewById(R.id.day1);
		tuesdayBox=(CheckBox) findViewById(R.id.day2);
		wednesdayBox=(CheckBox) findViewById(R.id.day3);
		thursdayBox=(CheckBox) findViewById(R.id.day4);
		fridayBox=(CheckBox) findViewById(R.id.day5);
		saturdayBox=(CheckBox) findViewById(R.id.day6);
		sundayBox=(CheckBox) findViewById(R.id.day7);
		
		okButton.setOnClickListener(this);
		armTimeButton.setOnClickListener(this);
		disarmTimeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		armTimeButton.setText(armDisarm.getOpentime());
		disarmTimeButton.setText(armDisarm.getClosetime());
		// Only "0" clears a box; any other stored value shows it checked.
		if(armDisarm.getMonday().equals("0")){
			mondayBox.setChecked(false);
		}else {
			mondayBox.setChecked(true);
		}
		if(armDisarm.getTuesday().equals("0")){
			tuesdayBox.setChecked(false);
		}else {
			tuesdayBox.setChecked(true);
		}
		if(armDisarm.getWednesday().equals("0")){
			wednesdayBox.setChecked(false);
		}else {
			wednesdayBox.setChecked(true);
		}
		if(armDisarm.getThursday().equals("0")){
			thursdayBox.setChecked(false);
		}else {
			thursdayBox.setChecked(true);
		}
		if(armDisarm.getFriday().equals("0")){
			fridayBox.setChecked(false);
		}else {
			fridayBox.setChecked(true);
		}
		if(armDisarm.getSaturday().equals("0")){
			saturdayBox.setChecked(false);
		}else {
			saturdayBox.setChecked(true);
		}
		if(armDisarm.getSunday().equals("0")){
			sundayBox.setChecked(false);
		}else {
			sundayBox.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arm_time:
			armTimeSelected = true;
			showTimePicker("", 6);
			break;
		case R.id.disarm_time:
			armTimeSelected = false;
			showTimePicker("", 6);
			break;
		case R.id.armdisarm_back1:
			this.finish();
			break;
		case R.id.armdisarm_ok:
			String openTime=armTimeButton.getText().toString();
			String closeTime=disarmTimeButton.getText().toString();
			// Colons are dropped for the SMS, so 07:30 becomes 0730, while the store keeps the
			// text as displayed.
			String openTimes=openTime.replace(":", "");
			String closeTimes=closeTime.replace(":", "");
			
			ArmDisarm armDisarm=new ArmDisarm();
			armDisarm.setUsername(userName);
			armDisarm.setNum(position);
			armDisarm.setOpentime(armTimeButton.getText().toString());
			armDisarm.setClosetime(disarmTimeButton.getText().toString());
			// Holds each day's SMS digit, 1 for Monday through 7 for Sunday, or an empty string
			// when unchecked, so only checked days appear in the message.
			String[] s=new String[7];
			if(mondayBox.isChecked()){
				armDisarm.setMonday("1");
				s[0]="1";
			}else {
				armDisarm.setMonday("0");
				s[0]="";
			}
			if(tuesdayBox.isChecked()){
				armDisarm.setTuesday("1");
				s[1]="2";
			}else {
				armDisarm.setTuesday("0");
				s[1]="";
			}
			if(wednesdayBox.isChecked()){
				armDisarm.setWednesday("1");
				s[2]="3";
			}else {
				armDisarm.setWednesday("0");
				s[2]="";
			}
			if(thursdayBox.isChecked()){
				armDisarm.setThursday("1");
				s[3]="4";
			}else {
				armDisarm.setThursday("0");
				s[3]="";
			}
			if(fridayBox.isChecked()){
				armDisarm.setFriday("1");
				s[4]="5";
			}else {
				armDisarm.setFriday("0");
				s[4]="";
			}
			if(saturdayBox.isChecked()){
				armDisarm.setSaturday("1");
				s[5]="6";
			}else {
				armDisarm.setSaturday("0");
				s[5]="";
			}
			if(sundayBox.isChecked()){
				armDisarm.setSunday("1");
				s[6]="7";
			}else {
				armDisarm.setSunday("0");
				s[6]="";
			}
			// The store is updated before the broadcast so the list's reload reads the new values.
			AreaStore.getInstance(this).update(armDisarm);

			Toast.makeText(getApplication(), getResources().getString(R.string.sending), Toast.LENGTH_SHORT).show();
			int i=position+1;
			// Example: position 0, times 07:30 and 18:00, with Monday and Wednesday checked, gives
			// password + 570 + 1 + 0730 + 1800 + 13 + #.
			SmsSender.sendSms(password+"570"+i+openTimes+closeTimes+s[0]+s[1]+s[2]+s[3]+s[4]+s[5]+s[6]+"#", hostNum);
			sendBroadcast(new Intent(actionName));
			this.finish();
			break;
		}
	}
	
	/**
	 * Creates a fresh picker on every call, so the listener is bound after creation and before
	 * show; that way the confirmed time reaches the right button.
	 */
	private void showTimePicker(String s, int index) {
		timePicker = new DateTimePicker(this, s, index); 
		timePicker.setTitle(getResources().getString(R.string.armdisarm));
		// 绑定监听器
		bindDateListener();
		timePicker.show(s);
	}

	private void bindDateListener() {
		timePicker.setOnDateSetListener(new DateSetListener() {
			@Override
			public void onConfirm(String s) {
				if (armTimeSelected) {
					armTimeButton.setText(s);
				}else {
					disarmTimeButton.setText(s);
				}
			}

			// Cancelling leaves both time buttons unchanged.
			@Override
			public void onCancel(String s) {
				
			}
		});
	}
}
