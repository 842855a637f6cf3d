/*
 * Sets the alarm code of one zone. The stored code string is shown as a localized label on
 * codeButton. Tapping the button opens a DateTimePicker listing the seven labels, and the chosen
 * label replaces the button text. On confirm, the current label is mapped back to a numeric code,
 * saved through AreaStore.updateAreaCode, sent by SMS and announced with a broadcast. The picker
 * and its item list live in fields, so showPicker relies on show3 having set context and filled
 * items first.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.datapick.DateTimePicker;

import java.util.ArrayList;
import java.util.List;

public class AreaNetNumDialog {

	/**
	 * Action of the Intent broadcast after each saved code.
	 */
	public static String action = "AreaNetNumDialog.action";
	private ImageButton closeButton;
	private Button sureButton;
	private Button codeButton;
	/**
	 * Replaced by a new instance every time showPicker runs.
	 */
	private DateTimePicker picker = null;
	/**
	 * Set by show3. Both showPicker and the picker labels read it.
	 */
	private Context context;
	/**
	 * Labels offered by the picker. show3 fills this list before any picker can be opened.
	 */
	private List<String> items = new ArrayList<String>();
	public void show3(final Context context,final String username,
			final String pass,final int num,final String sim) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.areanetnum_dialog_g18);
		// Created on the calling thread. Each send queues one "sending" toast, shown after the
		// click handler returns.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context,context.getResources().getString(R.string.sending), Toast.LENGTH_SHORT).show();
			}
		};
		// One-based zone number used in the SMS; num 0 is sent as zone 1.
		final int n = num + 1;
		this.context = context;
		closeButton = (ImageButton) dialog.findViewById(R.id.areanetnum_close);
		codeButton = (Button) dialog.findViewById(R.id.areanetnum_code);
		sureButton = (Button) dialog.findViewById(R.id.areanetnum_sure);
		Area area = new Area();
		area.setUsername(username);
		area.setNumber(num);
		Area area2 = AreaStore.getInstance(context).getArea(area);
		// Stored codes map to labels: 100 medical care, 110 fire, 121 robbery, 122 silent, 130
		// thief, 131 perimeter, 151 gas. Any other code leaves the button with its layout text.
		if(area2.getCode().equals("100")){
			codeButton.setText(context.getResources().getString(R.string.medical_care));
		}else if(area2.getCode().equals("110")){
			codeButton.setText(context.getResources().getString(R.string.fire_alarm));
		}else if(area2.getCode().equals("121")){
			codeButton.setText(context.getResources().getString(R.string.robbery_alarm));
		}else if(area2.getCode().equals("122")){
			codeButton.setText(context.getResources().getString(R.string.silent));
		}else if(area2.getCode().equals("130")){
			codeButton.setText(context.getResources().getString(R.string.thief_alarm));
		}else if(area2.getCode().equals("131")){
			codeButton.setText(context.getResources().getString(R.string.perimeter));
		}else if(area2.getCode().equals("151")){
			codeButton.setText(context.getResources().getString(R.string.gas));
		}
		// Only the label text matters here. The code is recovered from the label in the sure
		// handler, not from the position in this array.
		String[] arrayS = new String[] { 
				context.getResources().getString(R.string.perimeter),
				context.getResources().getString(R.string.fire_alarm),
				context.getResources().getString(R.string.robbery_alarm),
				context.getResources().getString(R.string.silent),
				context.getResources().getString(R.string.thief_alarm),
				context.getResources().getString(R.string.medical_care),
				context.getResources().getString(R.string.gas)};
		for (int i = 0; i < arrayS.length; i++) {
			items.add(arrayS[i]);
		}
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		codeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Opens the picker. Its choice only changes the button label; nothing is saved
				// until sure is pressed.
				showPicker("",5,0);
			}
		});
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Area area = new Area();
				area.setUsername(username);
				area.setNumber(num);
				// The label shown on the button is the only input. It is compared against each
				// localized string to find the code.
				String string = codeButton.getText().toString();
				// If the label matches none of the seven strings, code stays 0, and "0" is stored
				// and sent.
				int code = 0;
				if(string.equals(context.getResources().getString(R.string.medical_care))){
					code = 100;
				}
				if(string.equals(context.getResources().getString(R.string.fire_alarm))){
					code = 110;
				}
				if(string.equals(context.getResources().getString(R.string.robbery_alarm))){
					code = 121;
				}
				if(string.equals(context.getResources().getString(R.string.silent))){
					code = 122;
				}
				if(string.equals(context.getResources().getString(R.string.thief_alarm))){
					code = 130;
				}
				if(string.equals(context.getResources().getString(R.string.perimeter))){
					code = 131;
				}
				if(string.equals(context.getResources().getString(R.string.gas))){
					code = 151;
				}
				area.setCode(String.valueOf(code));
				AreaStore.getInstance(context).updateAreaCode(area);
				handler.sendEmptyMessage(0);
				// single-digit zone numbers are padded to two digits
				if(n<10){
					// The code is always three digits here. For example pass "1234", n 5 and code 110
					// give "12346405110#", and n 12 gives "1234641211" + "0#".
					SmsSender.sendSms(pass+"640"+n+code+"#", sim);
				}else{
					// Zone numbers of 10 and above need no padding. For example, pass "1234", n 12
					// and code 131 give "12346412131#".
					SmsSender.sendSms(pass+"64"+n+code+"#", sim);
				}
				Intent intent = new Intent(action);
				context.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds a fresh picker on each call. The listener and items are attached before show. length
	 * is not read.
	 */
	private void showPicker(String curDateTime, int mode,int length) {
		picker = new DateTimePicker(context, curDateTime, mode);
		picker.setTitle(context.getResources().getString(R.string.areanetnum));
		setPickerListener();
		picker.setItems(items);
		picker.setOtherLabel(context.getResources().getString(R.string.for_empty));
		picker.show(curDateTime);
	}
	
	/**
	 * 设置日期选择器监听
	 */
	private void setPickerListener() {
		
		// A confirmed choice is written straight onto codeButton, where the sure handler reads it
		// back. Cancel leaves the label unchanged.
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {

			@Override
			public void onConfirm(String date) {
				codeButton.setText(date);
			}

			@Override
			public void onCancel(String datetime) {
				
			}

		});
	}
	
}
