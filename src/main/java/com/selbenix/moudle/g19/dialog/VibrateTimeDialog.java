/*
 * Shows a dialog for one number, the vibrate time, read from the user's stored record, chosen with
 * a numeric DateTimePicker and sent to the device by SMS. show() loads the record, fills the
 * button and wires the buttons. The picker's confirm callback writes the chosen number into the
 * button text, which the confirm button then saves through AppDatabase and encodes into the
 * command.
 */
package com.selbenix.moudle.g19.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class VibrateTimeDialog {

	private ProgressDialog progressDialog;

	
	private Context context;
	
	private DateTimePicker datePicker = null;
	private Button vibrateTimeButton;
	/**
	 * Upper bound handed to the numeric picker; the lower bound is 0.
	 */
	private int vibrateSeconds = 20;
	
	private AppDatabase dataManager;
	private UserSettings deviceInfo;
	public void show(Context context, final String user) {
		
		this.context = context;
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_vibrate_dialout);
		
		dataManager = new AppDatabase(context);
		deviceInfo = new UserSettings(user);
		deviceInfo = dataManager.queryUser(deviceInfo);
		
		vibrateTimeButton = (Button) dialog.findViewById(R.id.vibrateTime);
		Button sure = (Button) dialog.findViewById(R.id.vibrateSure);
		Button search = (Button) dialog.findViewById(R.id.vibrateSearch);
		ImageButton close = (ImageButton) dialog.findViewById(R.id.vibrate_close);
		
		// The button text is both the display and the value the confirm button parses, so it has
		// to stay a plain integer.
		vibrateTimeButton.setText(deviceInfo.getVibrate());
		
		vibrateTimeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPicker("", 8, vibrateSeconds);
			}
		});
		
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//SEARCH按钮
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password plus "23" alone queries the setting; a timer thread dismisses the
				// progress dialog after three seconds.
				SmsSender.sendSms(deviceInfo.getPassword() + "23",deviceInfo.getHostNum());
				progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
				new Thread(){
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();
				
				dialog.dismiss();
			}
		});
		
		//确定按钮
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String vibrateTime = vibrateTimeButton.getText().toString();
				UserSettings settings = new UserSettings(user);
				settings.setVibrate(vibrateTime);
				dataManager.updateVibrate(settings);
				// The value is sent as two digits after "23": 15 gives password + "2315" and 5
				// gives password + "2305". The two checks are complementary, so exactly one
				// message goes out.
				int time = Integer.parseInt(vibrateTime);
				if (time > 9) {
					SmsSender.sendSms(deviceInfo.getPassword() + "23" + time, deviceInfo.getHostNum());
				}
				if (time < 10) {
					SmsSender.sendSms(deviceInfo.getPassword() + "230" + time, deviceInfo.getHostNum());
				}
				progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
				new Thread(){
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private void openPicker(String defaultValue, int mode, int arg) {
		datePicker = new DateTimePicker(context, defaultValue, mode);
		datePicker.setTitle("");
		
		bindPickerListener();
		
		// Only mode 8, the numeric picker, takes the range 0 to arg and the label.
		if (mode == 8) {
			datePicker.setNumberMax(arg);
			datePicker.setNumberMin(0);
			datePicker.setNumberLabel(context.getResources().getString(R.string.vibrate));
		}
		
		datePicker.show(defaultValue);
	}
	
	/**
	 * 绑定确定事件
	 */
	private void bindPickerListener() {
		datePicker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			
			@Override
			public void onConfirm(String str) {
				vibrateTimeButton.setText(str);
			}
			
			@Override
			public void onCancel(String str) {
				
			}
		});
	}
}
