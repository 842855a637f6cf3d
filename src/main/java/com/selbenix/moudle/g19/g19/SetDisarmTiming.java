/*
 * Edits one timed arm/disarm schedule slot for a device and sends it to the host by SMS. onCreate
 * reads the slot, device, password and host number from the "bundle" extra and fills the screen
 * from any stored DisarmTiming. The weekday and arm choices then live in boolean fields that the
 * toggle buttons flip. Confirm stores them with the picked time, sends a "180" command, broadcasts
 * ACTION_SET_DISARM_TIMING and closes. Query sends "190", and delete removes the record and sends
 * a bare "180".
 */
package com.selbenix.moudle.g19.g19;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.DisarmTiming;
import com.selbenix.moudle.datapick.DateTimePicker;

public class SetDisarmTiming extends Activity {
	private Button settingButton;
	private Button mondayButton;
	private Button tuesdayButton;
	private Button wednesdayButton;
	private Button thursdayButton;
	private Button fridayButton;
	private Button saturdayButton;
	private Button sundayButton;
	
	private String deviceName; // 设备名称
	private String password;// 密码
	private String hostNum; // 主机号码
	
	/**
	 * All default to true, so a slot with no stored record starts armed with every weekday on. The
	 * stored values in onCreate override a flag only when it is "0" or "1".
	 */
	private boolean armed = true;
	private boolean mondayOn = true;
	private boolean tuesdayOn = true;
	private boolean wednesdayOn = true;
	private boolean thursdayOn = true;
	private boolean fridayOn = true;
	private boolean saturdayOn = true;
	private boolean sundayOn = true;
	
	
	/**
	 * Broadcast after a save or a delete so that listening screens can reload. The intent carries
	 * no extras.
	 */
	public static String ACTION_SET_DISARM_TIMING = "setdisarmtiming.action";
	
	private int position;
	private ImageButton switchButton;
	private TextView armingStatusText;
	/**
	 * Weekday check marks. setCompoundDrawables draws each drawable within its own bounds, which
	 * is why onCreate sets them explicitly.
	 */
	Drawable offDrawable;
	Drawable onDrawable;
	private DateTimePicker datePicker = null;
	
	/**
	 * Built during field initialization with the activity as context, and used for the initial
	 * query as well as by the save and delete handlers.
	 */
	AppDatabase manager = new AppDatabase(this);
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_disarmtiming);
		
		Resources res = getResources();
		offDrawable = res.getDrawable(R.drawable.g19_dischoose_weedday);  
		// Bounds come from the drawable's minimum size. Without them, the drawable given to
		// setCompoundDrawables would have empty bounds and draw at zero size.
		offDrawable.setBounds(0, 0, offDrawable.getMinimumWidth(),offDrawable.getMinimumHeight());
		onDrawable = res.getDrawable(R.drawable.g19_choose_weekday);  
		onDrawable.setBounds(0, 0, onDrawable.getMinimumWidth(),onDrawable.getMinimumHeight());
		
		switchButton = (ImageButton) this.findViewById(R.id.disarmtimingSwitch);
		mondayButton = (Button) this.findViewById(R.id.disarmMonday);
		tuesdayButton = (Button) this.findViewById(R.id.disarmTuesday);
		wednesdayButton = (Button) this.findViewById(R.id.disarmWednesday);
		thursdayButton = (Button) this.findViewById(R.id.disarmThursday);
		fridayButton = (Button) this.findViewById(R.id.disarmFriday);
		saturdayButton = (Button) this.findViewById(R.id.disarmSaturday);
		sundayButton = (Button) this.findViewById(R.id.disarmSunday);
		TextView title = (TextView) this.findViewById(R.id.disarmingtimingtitle);
		armingStatusText = (TextView) this.findViewById(R.id.armtiming);
		settingButton = (Button) this.findViewById(R.id.disarmsettiming);
		ImageButton back = (ImageButton) this.findViewById(R.id.numberBack);
		Button searcButton = (Button) this.findViewById(R.id.disarmtimingSearch);
		Button sureButton = (Button) this.findViewById(R.id.disarmtimingSure);
		ImageButton delButton = (ImageButton) this.findViewById(R.id.disarmtimingDel);
		
		Intent intent = getIntent();
		// The launching intent must carry a "bundle" extra holding position, name, password and
		// hostnum, because it is used without a null check. position is the 0-based slot index.
		Bundle bundle = intent.getBundleExtra("bundle");
		position = bundle.getInt("position");
		deviceName =bundle.getString("name");
		password = bundle.getString("password");
		hostNum = bundle.getString("hostnum");
		// The title gets the 1-based slot number, so position 0 is shown as 1.
		title.setText(String.format(this.getResources().getString(R.string.b), position+1));
		
		// Null means this slot has no saved schedule. In that case the time text stays as in the
		// layout and every toggle keeps its true default.
		DisarmTiming disarmTiming = manager.queryDisarmTiming(position, deviceName);
		if(disarmTiming != null){
			settingButton.setText(disarmTiming.getTime());
			// Each day flag is either "0" (off drawable, field false) or "1" (on drawable, field
			// true). Any other value leaves both the field and the drawable unchanged.
			if(disarmTiming.getMonday().equals("0")){
				mondayButton.setCompoundDrawables(offDrawable, null, null, null);
				mondayOn = false;
			}
			if(disarmTiming.getMonday().equals("1")){
				mondayButton.setCompoundDrawables(onDrawable, null, null, null);
				mondayOn = true;
			}
			if(disarmTiming.getTuesday().equals("0")){
				tuesdayButton.setCompoundDrawables(offDrawable, null, null, null);
				tuesdayOn = false;
			}
			if(disarmTiming.getTuesday().equals("1")){
				tuesdayButton.setCompoundDrawables(onDrawable, null, null, null);
				tuesdayOn = true;
			}
			if(disarmTiming.getThursday().equals("0")){
				thursdayButton.setCompoundDrawables(offDrawable, null, null, null);
				thursdayOn = false;
			}
			if(disarmTiming.getThursday().equals("1")){
				thursdayButton.setCompoundDrawables(onDrawable, null, null, null);
				thursdayOn = true;
			}
			if(disarmTiming.getWednesday().equals("0")){
				wednesdayButton.setCompoundDrawables(offDrawable, null, null, null);
				wednesdayOn = false;
			}
			if(disarmTiming.getWednesday().equals("1")){
				wednesdayButton.setCompoundDrawables(onDrawable, null, null, null);
				wednesdayOn = true;
			}
			if(disarmTiming.getFriday().equals("0")){
				fridayButton.setCompoundDrawables(offDrawable, null, null, null);
				fridayOn = false;
			}
			if(disarmTiming.getFriday().equals("1")){
				fridayButton.setCompoundDrawables(onDrawable, null, null, null);
				fridayOn = true;
			}
			if(disarmTiming.getSaturday().equals("0")){
				saturdayButton.setCompoundDrawables(offDrawable, null, null, null);
				saturdayOn = false;
			}
			if(disarmTiming.getSaturday().equals("1")){
				saturdayButton.setCompoundDrawables(onDrawable, null, null, null);
				saturdayOn = true;
			}
			if(disarmTiming.getSunday().equals("0")){
				sundayButton.setCompoundDrawables(offDrawable, null, null, null);
				sundayOn = false;
			}
			if(disarmTiming.getSunday().equals("1")){
				sundayButton.setCompoundDrawables(onDrawable, null, null, null);
				sundayOn = true;
			}
			// An arm flag of "0" shows the disarming look and "1" the arming look, matching the
			// two states the switch handler toggles between.
			if(disarmTiming.getArm().equals("0")){
				switchButton.setBackgroundResource(R.drawable.g19_disarming_set);
				armingStatusText.setText(this.getResources().getString(R.string.disarming));
				armed = false;
			}
			if(disarmTiming.getArm().equals("1")){
				switchButton.setBackgroundResource(R.drawable.g19_arming_set);
				armingStatusText.setText(this.getResources().getString(R.string.arming));
				armed = true;
			}
		}
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// the stored flags are "0"/"1"; the command lists only the digits of enabled days
				String monday = "";
				String mondayHex = "";
				String tuesday = "";
				String tuesdayHex = "";
				String wednesday = "";
				String wednesdayHex = "";
				String thursday = "";
				String thursdayHex = "";
				String friday = "";
				String fridayHex = "";
				String saturday = "";
				String saturdayHex = "";
				String sunday = "";
				String sundayHex = "";
				String arm = "0";
				// Monday through Sunday contribute the digits 1 to 7 in that order, so with only
				// Monday and Friday on the day part of the command is "15".
				if(mondayOn){
					monday = "1";
					mondayHex = "1";
				}
				if(!mondayOn){
					monday = "0";
					mondayHex = "";
				}
				if(tuesdayOn){
					tuesday = "1";
					tuesdayHex = "2";
				}
				if(!tuesdayOn){
					tuesday = "0";
					tuesdayHex = "";
				}
				if(wednesdayOn){
					wednesday = "1";
					wednesdayHex = "3";
				}
				if(!wednesdayOn){
					wednesday = "0";
					wednesdayHex = "";
				}
				if(thursdayOn){
					thursday = "1";
					thursdayHex = "4";
				}
				if(!thursdayOn){
					thursday = "0";
					thursdayHex = "";
				}
				if(fridayOn){
					friday = "1";
					fridayHex = "5";
				}
				if(!fridayOn){
					friday = "0";
					fridayHex = "";
				}
				if(saturdayOn){
					saturday = "1";
					saturdayHex = "6";
				}
				if(!saturdayOn){
					saturday = "0";
					saturdayHex = "";
				}
				if(sundayOn){
					sunday = "1";
					sundayHex = "7";
				}
				if(!sundayOn){
					sunday = "0";
					sundayHex = "";
				}
				if(armed){
					arm = "1";
				}
				if(!armed){
					arm = "0";
				}
				
				// The button text is the time chosen in the picker. The database stores it
				// unchanged, while the SMS uses it with colons removed, so "08:30" becomes "0830".
				String hhmm = settingButton.getText().toString();
				// num is the 1-based slot number and is not padded, so slot 10 adds two digits to
				// the command.
				int num = position + 1;
				String time = hhmm.replaceAll(":", "");
				if(!hhmm.equals("")){
					manager.updateDisarmTiming(position,deviceName, hhmm,monday,tuesday,wednesday,thursday,friday,saturday,sunday,arm);
					// The command is the password, then "180", the slot number, the arm flag, the
					// time digits and finally the enabled day digits. With password 1234, slot 1,
					// armed, 08:30 and Monday plus Friday on, the text is "123418011083015".
					SmsSender.sendSms(password+"180"+ num + arm + time + mondayHex + tuesdayHex + wednesdayHex + thursdayHex + fridayHex + saturdayHex + sundayHex,hostNum);
					// Sent after the database update, so a receiver that reloads on this action
					// sees the new record.
					Intent intent = new Intent(ACTION_SET_DISARM_TIMING);  
					sendBroadcast(intent);  
					SetDisarmTiming.this.finish();
				}else{
					// An empty time blocks the database write, the SMS and the broadcast. A
					// duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(SetDisarmTiming.this, getResources().getString(R.string.input_exit_null), 0).show();
				}
			}
		});
		
		searcButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int num = position + 1;
				// The query command is the password, then "190" and the slot number. Nothing is
				// stored or broadcast locally.
				SmsSender.sendSms(password+"190" + num,hostNum);
				
				SetDisarmTiming.this.finish();
			}
		});
		
		delButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Deletes the local record first, then sends "180" followed only by the slot
				// number, with none of the schedule fields.
				manager.deleteDisarmTiming(position, deviceName);
				int num = position+1;
				SmsSender.sendSms(password+"180" + num,hostNum);
				Intent intent = new Intent(ACTION_SET_DISARM_TIMING);  
				sendBroadcast(intent);  
				SetDisarmTiming.this.finish();
			}
		});
		
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flips only the local flag and the switch's look. Nothing is stored or sent until
				// the confirm button runs.
				if(armed){
					switchButton.setBackgroundResource(R.drawable.g19_disarming_set);
					armingStatusText.setText(getResources().getString(R.string.disarming));
					armed = false;
					
				}else{
					switchButton.setBackgroundResource(R.drawable.g19_arming_set);
					armingStatusText.setText(getResources().getString(R.string.arming));
					armed = true;
				}
				
			}
		});
		
		settingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the picker with an empty initial value and type 6. The chosen value
				// arrives through the listener set in registerPickerCallback.
				showPicker("",6);
			}
		});
		
		mondayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each day toggle changes only its in-memory flag and check mark. The six handlers
				// below follow the same pattern for the other days.
				if(mondayOn){

					mondayButton.setCompoundDrawables(offDrawable, null, null, null);
					mondayOn = false;
				}else{
					mondayButton.setCompoundDrawables(onDrawable, null, null, null);
					mondayOn = true;
				}
			}
		});
		
		tuesdayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(tuesdayOn){
					tuesdayButton.setCompoundDrawables(offDrawable, null, null, null);
					tuesdayOn = false;
				}else{
					tuesdayButton.setCompoundDrawables(onDrawable, null, null, null);
					tuesdayOn = true;
				}
			}
		});
		
		wednesdayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(wednesdayOn){
					wednesdayButton.setCompoundDrawables(offDrawable, null, null, null);
					wednesdayOn = false;
				}else{
					wednesdayButton.setCompoundDrawables(onDrawable, null, null, null);
					wednesdayOn = true;
				}
			}
		});
		
		thursdayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(thursdayOn){
					thursdayButton.setCompoundDrawables(offDrawable, null, null, null);
					thursdayOn = false;
				}else{
					thursdayButton.setCompoundDrawables(onDrawable, null, null, null);
					thursdayOn = true;
				}
			}
		});
		fridayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(fridayOn){
					fridayButton.setCompoundDrawables(offDrawable, null, null, null);
					fridayOn = false;
				}else{
					fridayButton.setCompoundDrawables(onDrawable, null, null, null);
					fridayOn = true;
				}
			}
		});
		saturdayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(saturdayOn){
					saturdayButton.setCompoundDrawables(offDrawable, null, null, null);
					saturdayOn = false;
				}else{
					saturdayButton.setCompoundDrawables(onDrawable, null, null, null);
					saturdayOn = true;
				}
			}
		});
		sundayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(sundayOn){
					sundayButton.setCompoundDrawables(offDrawable, null, null, null);
					sundayOn = false;
				}else{
					sundayButton.setCompoundDrawables(onDrawable, null, null, null);
					sundayOn = true;
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetDisarmTiming.this.finish();
			}
		});
	}
	
	/**
	 * Creates a new picker on each call and attaches the listener before showing it, so a
	 * confirmed value reaches settingButton.
	 */
	private void showPicker(String hms, int type) {
		datePicker = new DateTimePicker(SetDisarmTiming.this, hms, type);
		datePicker.setTitle("");
		registerPickerCallback();
		datePicker.show(hms);
	}
	
	private void registerPickerCallback() {
		// Confirm copies the value into the setting button's text, which the confirm handler later
		// reads. Cancel leaves the current time as it is.
		datePicker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			@Override
			public void onConfirm(String value) {
				settingButton.setText(value);
			}

			@Override
			public void onCancel(String value) {
			}
		});
	}
}
