/*
 * Edits one timer slot of a device: it reads position, name, password and hostnum from the
 * intent's "bundle" extra, and fills the socket, time, weekday and switch controls from the stored
 * Timing, if there is one. The weekday and switch buttons toggle boolean fields and swap their
 * images. The socket and time buttons open a DateTimePicker, and its confirm handler writes into
 * the button that pickMode selects. Confirm stores every value through updateTiming, sends a
 * command string built from the same values to SmsSender.sendSms, broadcasts ACTION and finishes.
 * The search and delete buttons send their own shorter strings and finish as well.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.Timing;

public class SetTiming extends Activity {
	/**
	 * Intent action broadcast after a timer is saved or deleted.
	 */
	public static String ACTION="settiming.action";
	private int position;
    private String name;
	private String hostNum;
	private String password;
	Drawable selectedDrawable;
	Drawable unselectedDrawable;
	private Button settingButton;
	private Button socketButton;
	private Button mondayButton;
	private Button tuesdayButton;
	private Button thursdayButton;
	private Button fridayButton;
	private Button saturdayButton;
	private Button sundayButton;
	private Button wednesdayButton;
	private ImageButton switchButton;//开关
	private TextView switchTitle;//开关标题，出插座，关插座
	/**
	 * All eight flags start true, so with no stored Timing every day and the switch start out on.
	 */
	private boolean switchOn=true;//用来判断开关状态
	private boolean mondayOn=true;//用来判断一周
	private boolean tuesdayOn=true;
	private boolean wednesdayOn=true;
	private boolean thursdayOn=true;
	private boolean fridayOn=true;
	private boolean saturdayOn=true;
	private boolean sundayOn=true;
	/**
	 * 0 sends the picker result to socketButton and 1 sends it to settingButton; set right before
	 * showPicker is called.
	 */
	private int pickMode=0;
	/**
	 * Only used as the upper bound in picker mode 8, so socket numbers 1 to 20 can be picked.
	 */
	private int defaultPickerValue=20;
	private DateTimePicker picker=null;
	AppDatabase dataStore=new AppDatabase(this);	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_timing);
		Resources res=getResources();		
		// setCompoundDrawables draws nothing without bounds, so both drawables get their minimum
		// size here once and are shared by all seven day buttons.
		unselectedDrawable = res.getDrawable(R.drawable.g19_dischoose_weedday);
		unselectedDrawable.setBounds(0, 0,
				unselectedDrawable.getMinimumWidth(),
				unselectedDrawable.getMinimumHeight());
		selectedDrawable=res.getDrawable(R.drawable.g19_choose_weekday);
		selectedDrawable.setBounds(0, 0,selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
		Bundle bd=	getIntent().getBundleExtra("bundle");
		// position is the zero-based slot; the title and every command use position+1.
		position=bd.getInt("position");
		name=bd.getString("name");
		password=bd.getString("password");
		hostNum=bd.getString("hostnum");
		int number=position+1;
		ImageButton deleteButton=(ImageButton) findViewById(R.id.timingDel);
		switchButton=(ImageButton) findViewById(R.id.myswitch);		
		//返回
		ImageButton backButton=(ImageButton) findViewById(R.id.numberBack);
		Button ensureButton=(Button) findViewById(R.id.timingSure);
		Button searchButton=(Button) findViewById(R.id.timingSearch);
		settingButton=(Button) findViewById(R.id.settiming);
		mondayButton=(Button) findViewById(R.id.Monday);
		tuesdayButton=(Button) findViewById(R.id.Tuesday);
		thursdayButton=(Button) findViewById(R.id.Thursday);
		fridayButton=(Button) findViewById(R.id.Friday);
		saturdayButton=(Button) findViewById(R.id.Saturday);
		sundayButton=(Button) findViewById(R.id.Sunday);
		wednesdayButton=(Button) findViewById(R.id.Wednesday);
		TextView title=(TextView) findViewById(R.id.settimingtitle);
		switchTitle=(TextView) findViewById(R.id.switchtitle);
		title.setText(String.format(getResources().getString(R.string.k), number));//设置标题
		/**
		 * 设置定时和查找定时
		 */
		socketButton=(Button) findViewById(R.id.socketSpinner);
		// With no stored Timing, the socket and time buttons keep their layout text and every flag
		// keeps its default.
		Timing timing=dataStore.queryTiming(position, name);
		if(timing!= null){
			/**
			 * 设置插座号，时间和一周
			 */
			//插座号
			socketButton.setText(timing.getSocket());
			//时间一天
			settingButton.setText(timing.getTime());
			//一周
			if(timing.getMonday().equals("0")){
				mondayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
				mondayOn=false;
			}
			if(timing.getMonday().equals("1")){
				mondayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
				mondayOn=true;
			}
			if(timing.getTuesday().equals("0")){
				tuesdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);			
				tuesdayOn=false;
			}
			if(timing.getTuesday().equals("1")){
				tuesdayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
				tuesdayOn=true;
			}
			if(timing.getWednesday().equals("0")){
				wednesdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);			
				wednesdayOn=false;
			}
			if(timing.getWednesday().equals("1")){
				wednesdayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
				wednesdayOn=true;
			}
			if(timing.getThursday().equals("0")){
				thursdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);			
				thursdayOn=false;
			}
			if(timing.getThursday().equals("1")){
				thursdayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
				thursdayOn=true;
			}
			if(timing.getFriday().equals("0")){
				fridayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
				fridayOn=false;
			}
			if(timing.getFriday().equals("1")){
				fridayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
				fridayOn=true;
			}
			if(timing.getSaturday().equals("0")){
				saturdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);	
				saturdayOn=false;
			}
			if(timing.getSaturday().equals("1")){
				saturdayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
				saturdayOn=true;
			}
			if(timing.getSunday().equals("0")){
				sundayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
				sundayOn=false;
			}
			if(timing.getSunday().equals("1")){
				sundayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
				sundayOn=true;
			}
			//开关
			if(timing.getSwitch().equals("0")){
				switchButton.setBackgroundResource(R.drawable.g19_socket_close_press);
				switchTitle.setText(this.getResources().getString(R.string.cut));	
				switchOn=false;
			}
			if(timing.getSwitch().equals("1")){
				switchButton.setBackgroundResource(R.drawable.g19_socket_open);
				switchTitle.setText(this.getResources().getString(R.string.shut));	
				switchOn=true;
			}
		}	
	
		/**
		 * 确定开启定时
		 */		
		ensureButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {

					// The *1 strings hold the day number 1 to 7 or stay empty and go into the
					// command; the *2 strings hold "1" or "0" and go to the database.
					String mondayOn1 = "";
					String tuesdayOn1 = "";
					String wednesdayOn1 = "";
					String thursdayOn1 = "";
					String fridayOn1 = "";
					String saturdayOn1 = "";
					String sundayOn1 = "";

					String mondayOn2 = "0";
					String tuesdayOn2 = "0";
					String wednesdayOn2 = "0";
					String thursdayOn2 = "0";
					String fridayOn2 = "0";
					String saturdayOn2 = "0";
					String sundayOn2 = "0";

					String switchOn1 = "0";

					if (mondayOn) {
						mondayOn1 = "1";
						mondayOn2 = "1";
					}
					if (!mondayOn)
						mondayOn2 = "0";
					if (tuesdayOn) {
						tuesdayOn1 = "2";
						tuesdayOn2 = "1";
					}
					if (!tuesdayOn)
						tuesdayOn2 = "0";
					if (wednesdayOn) {
						wednesdayOn1 = "3";
						wednesdayOn2 = "1";
					}
					if (!wednesdayOn)
						wednesdayOn2 = "0";
					if (thursdayOn) {
						thursdayOn1 = "4";
						thursdayOn2 = "1";
					}
					if (!thursdayOn)
						thursdayOn2 = "0";
					if (fridayOn) {
						fridayOn1 = "5";
						fridayOn2 = "1";
					}
					if (!fridayOn)
						fridayOn2 = "0";
					if (saturdayOn) {
						saturdayOn1 = "6";
						saturdayOn2 = "1";
					}
					if (!saturdayOn)
						saturdayOn2 = "0";
					if (sundayOn) {
						sundayOn1 = "7";
						sundayOn2 = "1";
					}
					if (!sundayOn)
						sundayOn2 = "0";
					if (switchOn)
						switchOn1 = "1";
					if (!switchOn)
						switchOn1 = "0";
					String timeOn = settingButton.getText().toString();
					String socket = socketButton.getText().toString();
					// Colons are removed only for the command, while timeOn keeps them for the
					// database; for example, "08:30" becomes "0830".
					String timeDigits = timeOn.replaceAll(":", "");
					/**
					 * 判断条件
					 */
					if (!socket.equals("") && socket != null) {
						if(timeOn.equals("")||timeOn==null){
							Toast.makeText(SetTiming.this,getResources().getString(R.string.input_exit_null),
								Toast.LENGTH_SHORT).show();
						}
						if (!timeOn.equals("") && timeOn != null) {
							// The socket text must parse as an int, or parseInt throws before
							// anything is stored.
							int aaa = Integer.parseInt(socket);
							// 更新
							dataStore.updateTiming(position, name, socket, timeOn,
									mondayOn2, tuesdayOn2, wednesdayOn2, thursdayOn2,
									fridayOn2, saturdayOn2, sundayOn2, switchOn1);
							// Slot and socket are each padded to two digits: position 2, socket
							// "5", switch on, time "08:30", Monday and Wednesday only sends
							// password+"1503051083013".
							int iii = position + 1;
							String sss = "";
							String mmm = "";
							if (iii > 9)
								sss = "" + iii;
							if (iii < 10)
								sss = "0" + iii;
							if (aaa > 9)
								mmm = "" + aaa;
							if (aaa < 10)
								mmm = "0" + aaa;
							SmsSender.sendSms(password + "15" + sss + mmm
									+ switchOn1 + timeDigits + mondayOn1
									+ tuesdayOn1 + wednesdayOn1 + thursdayOn1
									+ fridayOn1 + saturdayOn1 + sundayOn1,
									hostNum);
							// The broadcast and finish only happen after a save; when a check
							// fails the screen stays open.
							Intent intent=new Intent(ACTION);
							SetTiming.this.sendBroadcast(intent);
							finish();
						}						
					} else {
						Toast.makeText(SetTiming.this,getResources().getString(R.string.input_exit_null),
							Toast.LENGTH_SHORT).show();
					}
			
			}
		});
		//查询定时 
		searchButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Position 0 sends password+"1601" and position 14 sends password+"1615".
				int m=position+1;
				   //查询定时
				if(m>9){
				   SmsSender.sendSms(password+"16"+m, hostNum);

				   }
				   if(m<10){
					   SmsSender.sendSms(password+"160"+m, hostNum);

				   }
					finish();
			}
		});
		/**
		 * 选择插座出线
		 */	
		socketButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Mode 8 picks a number from 1 to defaultPickerValue, and the chosen text lands on
				// socketButton.
				pickMode=0;
				showPicker("", 8, defaultPickerValue);	
			}
		});
		/**
		 * 开关
		 */
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only flips the flag and the look; nothing is stored until confirm is pressed.
				if(switchOn){
					switchButton.setBackgroundResource(R.drawable.g19_socket_close_press);
					switchTitle.setText(getResources().getString(R.string.cut));	
					switchOn=false;
				}else{
					switchButton.setBackgroundResource(R.drawable.g19_socket_open);
					switchTitle.setText(getResources().getString(R.string.shut));	
					switchOn=true;
				}
				
			}
		});
		/**
		 * 弹出日期选择
		 */
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 6 is passed to DateTimePicker unchanged, and its result lands on
				// settingButton.
				pickMode=1;
				showPicker("", 6, defaultPickerValue);
			}
		});
		/**
		 * 删除定时
		 */
		deleteButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The local row is deleted first, then password+"15" plus the two-digit slot is
				// sent; position 6 sends password+"1507".
				dataStore.deleteTiming(position, name);
				int n=position+1;
				if(n<10){
					SmsSender.sendSms(password + "150" + n,hostNum);
				}
				if(n>9){
					SmsSender.sendSms(password + "15" + n,hostNum);
				}
				Intent intent=new Intent(ACTION);
				SetTiming.this.sendBroadcast(intent);
				finish();
				// finish() does not end this method, so the toast is still shown.
				Toast.makeText(SetTiming.this, getResources().getString(R.string.delete_succ),
						Toast.LENGTH_SHORT).show();
			}
		});
		/**
		 * 设置一周
		 */
		mondayButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Each day button toggles its flag and image the same way; the flags are read only
				// when confirm is pressed.
				if(mondayOn){
					mondayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
					mondayOn=false;
				}else{
					mondayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
					mondayOn=true;
				}
			}
		});
		tuesdayButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(tuesdayOn){
					tuesdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
					tuesdayOn=false;
				}else{
					tuesdayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
					tuesdayOn=true;
				}
			}
		});
		wednesdayButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(wednesdayOn){
					wednesdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
					wednesdayOn=false;
				}else{
					wednesdayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
					wednesdayOn=true;
				}
			}
		});
		thursdayButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(thursdayOn){
					thursdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
					thursdayOn=false;
				}else{
					thursdayButton.setCompoundDrawables(selectedDrawable, null, null, null);		
					thursdayOn=true;
				}
			}
		});
		fridayButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(fridayOn){
					fridayButton.setCompoundDrawables(unselectedDrawable, null, null, null);			
					fridayOn=false;
				}else{
					fridayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
					fridayOn=true;
				}
			}
		});
		saturdayButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(saturdayOn){
					saturdayButton.setCompoundDrawables(unselectedDrawable, null, null, null);	
					saturdayOn=false;
				}else{
					saturdayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
					saturdayOn=true;
				}
			}
		});
		sundayButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(sundayOn){
					sundayButton.setCompoundDrawables(unselectedDrawable, null, null, null);		
					sundayOn=false;
				}else{
					sundayButton.setCompoundDrawables(selectedDrawable, null, null, null);	
					sundayOn=true;
				}
			}
		});
		/**
		 * 返回操作
		 */
		backButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}	
	/**
	 * 弹出选择框
	 */
	private void showPicker(String title,int mode, int defaultValue){
		// A new picker is made on each call, and its confirm handler reads pickMode when it fires,
		// so the caller sets pickMode first.
		picker=new DateTimePicker(this, title, mode);
		picker.setTitle("");	
		setPickerListener();
		// Only mode 8 gets number limits and a label; other modes keep the picker's own settings.
		if(mode==8){
			picker.setNumberMax(defaultValue);
			picker.setNumberMin(1);
			picker.setNumberLabel(getResources().getString(R.string.number));
		}
		picker.show(title);
	}
	
	private void setPickerListener(){
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {				
			@Override
			public void onCancel(String date) {				
			}				
			@Override
			public void onConfirm(String date) {
				// onCancel does nothing, so a cancelled pick leaves the button's text unchanged.
				if(pickMode==0){
					socketButton.setText(date);
				}else if(pickMode==1){
					settingButton.setText(date);
				}				
			}
		});
	}
}
