/*
 * Shows a dialog for editing the host's arm delay. The current value is pre-filled from AreaStore.
 * Tapping the time button opens a number picker whose confirmed value is written back onto that
 * button. Confirming saves the value to AreaStore, shows a "sending" toast and sends it to the
 * host by SMS. The picker callbacks work through the shared timeButton and context fields, so
 * show8 must run before showPicker.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.database.AreaStore;

public class DelayArmTimeDialog {

	private ImageButton closeButton;
	private Button timeButton;
	private Button sureButton;
	private DateTimePicker picker = null;
	/**
	 * Used as the picker's upper bound, so the selectable range is 0 to 99 seconds.
	 */
	private int pickerValue = 99;
	private Context context;

	public void show8(final Context context, final String username,
			final String password, final String number) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delayarmtime_g18);

		// The no-argument Handler binds to the looper of the thread that calls show8. The toast is
		// therefore posted to that thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, context.getResources().getString(R.string.sending),
						Toast.LENGTH_SHORT).show();
			}
		};
		
		// Kept for showPicker, which runs later from a click and has no other way to reach the
		// context.
		this.context = context;

		closeButton = (ImageButton) dialog
				.findViewById(R.id.delayarmtime_close);
		timeButton = (Button) dialog.findViewById(R.id.delayarmtime_time);
		sureButton = (Button) dialog.findViewById(R.id.delayarm_sure);

		AreaStore store = AreaStore.getInstance(context);
		BaseSet baseSet = store.getBaseSet(username);

		// Pre-fills the button with the stored delay, so the saved value is what gets sent if the
		// user never opens the picker.
		timeButton.setText(baseSet.getDelayarm());

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		timeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker("", 8, pickerValue);
			}
		});

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text doubles as the chosen value; it holds either the stored delay or
				// the padded picker result.
				String delayArmTime = timeButton.getText().toString();
				// Only username and delay are set; the other BaseSet fields stay null when passed
				// to saveDelayArm.
				BaseSet mbaseSet = new BaseSet();
				mbaseSet.setUsername(username);
				mbaseSet.setDelayarm(delayArmTime);
				AreaStore store = AreaStore.getInstance(context);
				store.saveDelayArm(mbaseSet);
				handler.sendEmptyMessage(0);
				// The SMS body is the password, then "51", then the delay, then "#". For example,
				// password "1234" and delay "05" give "12345105#".
				String nonc = password + "51";
				SmsSender.sendSms(nonc + delayArmTime + "#", number);

				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void showPicker(final String title, int pickerKind,
			final int maxValue) {
		picker = new DateTimePicker(context, title, pickerKind);
		picker.setTitle(context.getResources().getString(R.string.delayarmtime));
		initPicker();
		// Kind 8 is set up as a plain number picker from 0 to maxValue, labelled in seconds.
		if (pickerKind == 8) {
			picker.setNumberMax(maxValue);
			picker.setNumberMin(0);
			picker.setNumberLabel(context.getResources().getString(R.string.second));
		}
		picker.show(title);
	}
	
	private void initPicker() {
		/* numberPicker */
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			@Override
			public void onConfirm(String num) {
				// parseInt throws NumberFormatException if the picker returns non-digits. A single
				// digit is zero-padded, so "7" shows as "07", while "15" stays "15".
				int number = Integer.parseInt(num);
				if (number < 10) {
					timeButton.setText("0" + num);
				} else {
					timeButton.setText(num);
				}
			}

			@Override
			public void onCancel(String num) {
			}
		});

	}

}
