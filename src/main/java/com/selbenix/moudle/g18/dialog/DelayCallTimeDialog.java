/*
 * Shows a dialog for editing the host's call delay. It mirrors the arm-delay dialog but uses
 * different layout ids, the delaycall field and its own SMS code. The stored value from AreaStore
 * fills the button. The picker rewrites the button, and confirming saves the value, toasts and
 * sends an SMS. Because the listeners share the timeButton and context fields, show9 must run
 * first.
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

public class DelayCallTimeDialog {

	private ImageButton closeButton;
	private Button timeButton;
	private Button sureButton;
	private DateTimePicker picker = null;
	/**
	 * This value becomes the number picker's maximum, giving a 0 to 99 range.
	 */
	private int pickerValue = 99;
	private Context context;
	
	public void show9(final Context context, final String username,
			final String password, final String number) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delaycalltime_g18);

		// Created inside show9, so it is tied to the caller's thread looper. Sending message 0
		// only triggers the "sending" toast.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, context.getResources().getString(R.string.sending),
						Toast.LENGTH_SHORT).show();
			}
		};
		
		// Stored so that showPicker, called later from a click, can build the picker and look up
		// strings.
		this.context = context;
		
		closeButton = (ImageButton) dialog
				.findViewById(R.id.delaycalltime_close);
		timeButton = (Button) dialog.findViewById(R.id.delaycalltime_edit);
		sureButton = (Button) dialog.findViewById(R.id.delaycalltime_sure);

		AreaStore store = AreaStore.getInstance(context);
		BaseSet baseSet = store.getBaseSet(username);

		// Starts the button at the saved call delay; confirming without picking resends that same
		// value.
		timeButton.setText(baseSet.getDelaycall());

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
				String delayCallTime = timeButton.getText().toString();
				// A new BaseSet that carries only username and delay call; saveDelayCall receives
				// nulls for everything else.
				BaseSet mbaseSet = new BaseSet();
				mbaseSet.setUsername(username);
				mbaseSet.setDelaycall(delayCallTime);
				AreaStore store = AreaStore.getInstance(context);
				store.saveDelayCall(mbaseSet);
				handler.sendEmptyMessage(0);
				// The body is the password, then "52", then the delay, then "#". For example,
				// "1234" with "30" becomes "12345230#".
				String nonc = password + "52";
				SmsSender.sendSms(nonc + delayCallTime + "#", number);

				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void showPicker(final String title, int pickerKind,
			final int maxValue) {
		picker = new DateTimePicker(context, title, pickerKind);
		picker.setTitle(context.getResources().getString(R.string.delaycalltime));
		initPicker();
		// Kind 8 gets the numeric range 0 to maxValue and a seconds label.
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
				// Values under 10 are shown with a leading zero, so "3" becomes "03". Non-numeric
				// input makes parseInt throw.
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
