/*
 * Shows a dialog prefilled with the phone's current date and time, lets the user change them, and
 * writes the result to a Gizwits device's "RTC" data point. show12 builds the dialog and wires its
 * four buttons. The date and time buttons open a DateTimePicker, whose confirm callback posts the
 * picked text to updateHandler, which writes it back onto the matching button. The search button
 * packs both button texts into digits, encodes them and writes them to the device. pickType
 * records which button opened the picker, and the static button fields carry the texts between
 * these steps.
 */
package com.selbenix.moudle.w1.activity.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.f.net.HexUtil;
import com.f.net.Logger;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

public class SystemTimeDialog extends BaseActivity {
	/**
	 * These are static, so every instance shares them, and they point at the widgets of the most
	 * recent show12 call; updateHandler writes to them.
	 */
	private static Button sysDateButton;
	private static Button sysTimeButton;
	private static Button sureButton;
	private static Button searchButton;

	private DateTimePicker picker;
	private Context context;
	/**
	 * Holds "ymd" or "hms", set just before a picker opens so onConfirm knows which button to
	 * update.
	 */
	private String pickType = "";

	/**
	 * Never assigned in this class, so it stays 0; it is passed as showPicker's numType.
	 */
	private int pickedValue = 0;

	public void show12(final GizWifiDevice device, Context context) {
		final Dialog dialog = new Dialog(context, R.style.noBackgroundDialog);
		dialog.setContentView(R.layout.systime_dialout);
		 this.context = context;
		sysDateButton = (Button) dialog.findViewById(R.id.sysdate);
		sysTimeButton = (Button) dialog.findViewById(R.id.systime);
		sureButton = (Button) dialog.findViewById(R.id.systimeSure);
		searchButton = (Button) dialog.findViewById(R.id.systimeSearch);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);

		// Calendar months start at 0, hence the +1. Every field below 10 gets a leading zero, so
		// the texts are yyyy-MM-dd and HH:mm:ss.
		String sMonth = String.valueOf(month + 1);
		String sDate = String.valueOf(date);
		String sHour = String.valueOf(hour);
		String sMin = String.valueOf(min);
		String sSec = String.valueOf(sec);
		if ((month + 1) < 10) {
			sMonth = "0" + sMonth;
		}
		if (date < 10) {
			sDate = "0" + sDate;
		}
		if (hour < 10) {
			sHour = "0" + sHour;
		}
		if (min < 10) {
			sMin = "0" + sMin;
		}
		if (sec < 10) {
			sSec = "0" + sSec;
		}
		sysDateButton.setText(year + "-" + sMonth + "-" + sDate);
		sysTimeButton.setText(sHour + ":" + sMin + ":" + sSec);
		dialog.show();
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String date = sysDateButton.getText().toString();
				String time = sysTimeButton.getText().toString();
				// Strips the separators and the first two year digits, so yyyy-MM-dd plus HH:mm:ss
				// becomes the twelve digits yyMMddHHmmss. These then go through hexToBytes and
				// ByteEncoder.
				String systimeString = date.replaceAll("-", "").substring(2) + time.replaceAll(":", "");
				byte[] bytes = HexUtil.hexToBytes(systimeString);
				String btyte = ByteEncoder.encode(bytes);
				ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
				map.put("RTC",btyte);
				// The map holds only the "RTC" entry. The dialog closes right after the write is
				// issued, without waiting for a reply.
				device.write(map, 1);
				dialog.dismiss();
			}
		});
		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button only closes the dialog and writes nothing to the device.
				dialog.dismiss();
			}
		});
		sysTimeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pickType = "hms";
				// Mode 7 opens the time picker; the date button below uses mode 3.
				showPicker("", 7, pickedValue);
			}
		});
		sysDateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pickType = "ymd";
				showPicker("", 3, pickedValue);
			}
		});
	}

	/**
	 * -----------------------------------------------------------------
	 * DateTimePicker:日期选择 time=日期格式 modetype=选择模式
	 * -----------------------------------------------------------------
	 */
	private void showPicker(String time, int modeType, int numType) {
		// A new picker with its own listener is built on every open, so picker always holds the
		// latest one.
		picker = new DateTimePicker(context, time, modeType);
		setPickerListener();
		// mode 8 is a plain number picker labelled in seconds
		if (modeType == 8) {
			// numType sets the upper bound only in mode 8. Both callers in show12 pass modes 3 and
			// 7, so this branch does not run for them.
			picker.setNumberMax(numType);
			picker.setNumberMin(0);
			picker.setNumberLabel(context.getResources().getString(R.string.second));
		}
		picker.show(time);
	}

	private void setPickerListener() {
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {

			@Override
			public void onConfirm(String time) {
				Logger.debug("Result", "number:" + time);
				// The switch has only a default branch, so it runs for every result whatever the
				// length of pickedValue.
				switch (String.valueOf(pickedValue).length()) {
				default:

					Message msg = new Message();
					// If pickType is neither value, what stays 0 and the handler ignores the
					// message.
					if ("ymd".equals(pickType)) {
						msg.what = 1;
					} else if ("hms".equals(pickType)) {
						msg.what = 2;
					}
					msg.obj = time;
					// The button text changes through the handler's message queue rather than
					// directly inside the picker callback.
					updateHandler.sendMessage(msg);
					break;
				}
			}

			@Override
			public void onCancel(String time) {
			}
		});
	}

	/**
	 * Created in a field initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs this object. A message with what 1 updates the date
	 * button and what 2 updates the time button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj + "" turns the picked text into a string, so a null obj would show as
				// "null".
				sysDateButton.setText(msg.obj + "");
				break;
			case 2:
				sysTimeButton.setText(msg.obj + "");
				break;
			}
		}
	};
}
