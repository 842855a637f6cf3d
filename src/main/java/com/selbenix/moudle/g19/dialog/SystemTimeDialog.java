/*
 * Builds a dialog that shows the phone's current date and time on two buttons, lets the user
 * change them with a DateTimePicker, and sends them to the device by SMS. show() loads the stored
 * record for the user, fills the buttons and wires the listeners. The date and time buttons set
 * pickMode before opening the picker, and the picker's confirm callback reads pickMode to post a
 * Handler message that updates the matching button. The confirm button parses the button texts
 * back, saves them through AppDatabase and texts the command to the record's host number.
 */
package com.selbenix.moudle.g19.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

import java.util.Calendar;

public class SystemTimeDialog {

	/**
	 * Loaded once in show(); its password and host number build every SMS this dialog sends.
	 */
	private UserSettings deviceInfo;
	private ProgressDialog progressDialog;

	private Button dateButton;
	private Button timeButton;

	private Activity activity;
	private Context context;
	private AppDatabase dataManager;

	private DateTimePicker datePicker;
	/**
	 * Set by the date or time button just before the picker opens; the confirm callback uses it to
	 * decide which button gets the result.
	 */
	private String pickMode = "";
	private int pickArg = 0;

	public void show(Context context, final String user, Activity activity) {
		dataManager = new AppDatabase(context);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_systime_dialout);

		this.context = context;
		this.activity = activity;

		dateButton = (Button) dialog.findViewById(R.id.sysdate);
		timeButton = (Button) dialog.findViewById(R.id.systime);
		Button sure = (Button) dialog.findViewById(R.id.systimeSure);
		Button search = (Button) dialog.findViewById(R.id.systimeSearch);
		ImageButton close = (ImageButton) dialog.findViewById(R.id.systime_close);

		// The stored record is looked up by user name and replaces the bare object; the SMS calls
		// later read its password and host number.
		deviceInfo = new UserSettings(user);
		deviceInfo = dataManager.queryUser(deviceInfo);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// Calendar.MONTH is zero-based, hence the +1; each part below 10 gets a leading zero
		// below, so month index 2 becomes "03" and 7 seconds becomes "07".
		String mon = (month + 1) + "";
		String day2 = day + "";
		String hour2 = hour + "";
		String min = minute + "";
		String sec = second + "";
		mon = month + 1 < 10 ? "0" + mon : mon;
		day2 = day < 10 ? "0" + day2 : day2;
		hour2 = hour < 10 ? "0" + hour2 : hour2;
		min = minute < 10 ? "0" + min : min;
		sec = second < 10 ? "0" + sec : sec;
		// The date text is MM/dd/yyyy and the time text is HH:mm:ss; the confirm button splits
		// these exact formats.
		dateButton.setText(mon + "/" + day2 + "/" + year);
		timeButton.setText(hour2 + ":" + min + ":" + sec);

		dialog.show();

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// SEARCH按钮
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password followed by "20" with no digits queries the setting; the confirm
				// button sends the same prefix with the new values appended.
				SmsSender.sendSms(deviceInfo.getPassword() + "20", deviceInfo
						.getHostNum());
				progressDialog = ProgressDialog.show(context, null, context
						.getResources().getString(R.string.sending_mess));
				// The progress dialog stays up for three seconds on a timer thread, while the
				// outer dialog closes at once.
				new Thread() {
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}.start();

				dialog.dismiss();
			}
		});

		// 确定按钮
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String dateString = dateButton.getText().toString();
				String timeString = timeButton.getText().toString();
				// Parts [MM, dd, yyyy] are reordered into "yyyy-MM-dd" for storage.
				String[] dateStrings = dateString.split("/");
				dateString = dateStrings[2] + "-" + dateStrings[0] + "-"
						+ dateStrings[1];
				UserSettings settings = new UserSettings(user);
				settings.setDate(dateString);
				settings.setTime(timeString);
				dataManager.updateUserDateTime(settings);
				// Removing the separators gives yyyyMMdd and HHmmss, so the SMS body is the
				// password, "20", then 14 digits.
				String dateInt = dateString.replaceAll("-", "");
				String timeInt = timeString.replaceAll(":", "");
				SmsSender.sendSms(deviceInfo.getPassword() + "20" + dateInt
						+ timeInt, deviceInfo.getHostNum());
				progressDialog = ProgressDialog.show(context, null, context
						.getResources().getString(R.string.sending_mess));
				new Thread() {
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}.start();
				dialog.dismiss();
			}
		});

		/**
		 * 时间Button
		 */
		timeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mode 7 opens the time picker and mode 3 the date picker; pickArg stays 0 in the
				// code shown.
				pickMode = "hms";
				openPicker("", 7, pickArg);
			}
		});

		/**
		 * 日期Button
		 */
		dateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pickMode = "ymd";
				openPicker("", 3, pickArg);
			}
		});
	}

	/**
	 * 打开选择器
	 */
	private void openPicker(String defaultValue, int mode, int arg) {
		// A new picker is made on each tap, and its listener is bound before show() so the
		// confirmation reaches this dialog.
		datePicker = new DateTimePicker(context, defaultValue, mode);
		bindPickerListener();
		datePicker.show(defaultValue);
	}

	private void bindPickerListener() {
		datePicker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			// 确定
			@Override
			public void onConfirm(String dateStr) {
				Message message = new Message();
				// The date picker returns year-month-day joined by dashes, which is reordered to
				// MM/dd/yyyy so the confirm button's split still works. If pickMode matches
				// neither mode, what stays 0 and the handler ignores the message.
				if ("ymd".equals(pickMode)) {
					message.what = 1;
					String[] strings = dateStr.split("-");
					dateStr = strings[1] + "/" + strings[2] + "/" + strings[0];
				} else if ("hms".equals(pickMode)) {
					message.what = 2;
				}
				message.obj = dateStr;
				handler.sendMessage(message);
			}
			@Override
			public void onCancel(String dateStr) {

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dateButton.setText("" + msg.obj);
				break;
			case 2:
				timeButton.setText("" + msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
