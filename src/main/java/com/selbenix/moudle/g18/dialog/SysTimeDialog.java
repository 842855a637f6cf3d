/*
 * Shows a dialog for setting the host clock. The date and time buttons start at the device's
 * current time, zero-padded, and each opens a picker. The picker's result returns through
 * messageHandler to whichever button the mode field names. Confirming sends the date and time
 * digits by SMS and closes the dialog. Search sends a query SMS and leaves the dialog open.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;

import java.util.Calendar;

public class SysTimeDialog {

	private ImageButton closeButton;
	private Button timeButton;
	private Button dateButton;
	private Button sureButton;
	private Button searchButton;
	private DateTimePicker picker;
	/**
	 * Set just before a picker opens, so the shared confirm callback knows whether to update the
	 * date or the time button.
	 */
	private String mode = "";
	/**
	 * Passed as maxValue to showPicker, but showPicker does not use it. Its only other use is in
	 * the switch in initPicker, which always falls to the default case.
	 */
	private int pickerValue = 0;
	private Context context;

	public void show11(final Context context, final String password,
			final String number) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.systime_g18);

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, context.getResources().getString(R.string.sending),
						Toast.LENGTH_SHORT).show();
			}
		};

		this.context = context;
		closeButton = (ImageButton) dialog.findViewById(R.id.systime_close);
		timeButton = (Button) dialog.findViewById(R.id.systime_edit);
		dateButton = (Button) dialog.findViewById(R.id.sysdate_edit);
		sureButton = (Button) dialog.findViewById(R.id.systime_sure);
		searchButton = (Button) dialog.findViewById(R.id.systime_search);

		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 below; an index of 2 becomes "03".
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		String yearnum = String.valueOf(year);
		String monthnum = String.valueOf(month + 1);
		String daynum = String.valueOf(day);

		String hournum = String.valueOf(hour);
		String minutenum = String.valueOf(minute);
		String secondnum = String.valueOf(second);

		// Each part is padded to two digits, so 9 becomes "09" and the later digit strings have a
		// fixed length.
		if (month + 1 < 10) {
			monthnum = "0" + monthnum;
		}
		if (day < 10) {
			daynum = "0" + daynum;
		}

		if (hour < 10) {
			hournum = "0" + hournum;
		}
		if (minute < 10) {
			minutenum = "0" + minutenum;
		}
		if (second < 10) {
			secondnum = "0" + secondnum;
		}

		timeButton.setText(hournum + ":" + minutenum + ":" + secondnum);
		dateButton.setText(yearnum + "-" + monthnum + "-" + daynum);

		timeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kind 7 is the picker used for the time button, and kind 3 for the date button.
				mode = "hms";
				showPicker("", 7, pickerValue);
			}
		});

		dateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mode = "ymd";
				showPicker("", 3, pickerValue);
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
				// Separators are stripped, so "yyyy-MM-dd" becomes eight digits and a time like
				// "09:05:30" becomes "090530". The SMS is the password, then "56", then the date,
				// then the time, then "#".
				String sysDate = dateButton.getText().toString();
				sysDate = sysDate.replaceAll("-", "");
				String sysTime = timeButton.getText().toString();
				sysTime = sysTime.replace(":", "");

				SmsSender.sendSms(password + "56" + sysDate + sysTime + "#",
						number);

				dialog.dismiss();
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
				// The query is just the password followed by "56#". The dialog is not dismissed,
				// so the user can still set the time afterwards.
				SmsSender.sendSms(password + "56#", number);

			}
		});

		dialog.show();
	}

	private void showPicker(final String title, int pickerKind,
			final int maxValue) {
		// A new picker is built on each click, and initPicker must run before show so the confirm
		// listener is attached.
		picker = new DateTimePicker(context, title, pickerKind);

		initPicker();

		picker.show(title);
	}

	private void initPicker() {
		// the picked value is shown on the date or time button, depending on mode
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			@Override
			public void onConfirm(String num) {
				Log.d("Result", "number:" + num);
				// The switch has only a default branch, so every confirm takes this path whatever
				// pickerValue holds.
				switch (String.valueOf(pickerValue).length()) {
				default:
					// what is 1 for the date and 2 for the time. If mode is still empty, what
					// stays 0 and the handler ignores the message.
					Message message = new Message();
					if ("ymd".equals(mode)) {
						message.what = 1;
					} else if ("hms".equals(mode)) {
						message.what = 2;
					}

					message.obj = num;
					messageHandler.sendMessage(message);
					break;
				}
			}

			@Override
			public void onCancel(String num) {
			}
		});

	}

	/**
	 * Initialised with the instance, so it binds to the looper of the thread that built the dialog
	 * object. The picker's string is written to the button as it arrives, with no padding.
	 */
	private Handler messageHandler = new Handler() {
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
