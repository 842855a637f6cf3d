package com.selbenix.moudle.g19.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class SoundTimeDialog {
	private AppDatabase repository = null;
	private ProgressDialog progressDialog;
	private Button soundTimeButton;
	private UserSettings settings = null;
	private DateTimePicker datePicker = null;
	/**
	 * This holds the context from the last showSoundTimeDialog call; the picker click handler
	 * reads it through SoundTimeDialog.this.
	 */
	private Context context;

	public void showSoundTimeDialog(final Context context, final String user) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_soundtime_dialout);

		repository = new AppDatabase(context);
		settings = new UserSettings(user);
		settings = repository.queryUser(settings);

		soundTimeButton = (Button) dialog.findViewById(R.id.soundTime);
		Button sureButton = (Button) dialog.findViewById(R.id.soundSure);
		Button soundSearch = (Button) dialog.findViewById(R.id.soundSearch);
		ImageButton soundtime_close = (ImageButton) dialog.findViewById(R.id.soundtime_close);
		this.context = context;
		// Only this line checks settings for null; the send listeners below read the password and
		// host number from it directly.
		if (settings != null) {
			soundTimeButton.setText(settings.getCallTimeLength());
		}
		soundtime_close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		soundTimeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built on each click with its number range set from 0 to 20.
				// showDatePicker must attach the listener before show, or a chosen value would not
				// reach the button.
				datePicker = new DateTimePicker(SoundTimeDialog.this.context, "", 8);
				datePicker.setTitle("");
				datePicker.setNumberMin(0);
				datePicker.setNumberMax(20);
				datePicker.setNumberLabel("M");
				showDatePicker();
				datePicker.show("");
			}
		});

		soundSearch.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsSender.sendSms(settings.getPassword() + "22", settings.getHostNum());

				progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));

				// 3秒后停止转动的圆圈
				new Thread() {
					public void run() {
						try {
							sleep(3000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}.start();
				dialog.dismiss();
			}
		});

		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The button's own text is the value, either the stored length or the last picker
				// choice.
				String useTime = soundTimeButton.getText().toString();
				UserSettings _user = new UserSettings(user);
				_user.setCallTimeLength(useTime);
				// The length is stored before it is parsed, so it is saved even if the parse below
				// fails.
				repository.updateCallTimeLength(_user);
				// The text must be an integer, since parseInt throws NumberFormatException
				// otherwise. Values below 10 get a leading "0": "5" sends the password followed by
				// "2205", and "12" sends the password followed by "2212".
				if (Integer.parseInt(useTime) < 10) {
					SmsSender.sendSms(settings.getPassword() + "220" + useTime, settings.getHostNum());
				} else {
					SmsSender.sendSms(settings.getPassword() + "22" + useTime, settings.getHostNum());
				}

				progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));

				// 3秒后停止转动的圆圈
				new Thread() {
					public void run() {
						try {
							sleep(3000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}.start();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A confirmed value replaces the button text, which the confirm button later reads; cancel
	 * leaves the text unchanged.
	 */
	private void showDatePicker() {
		datePicker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			@Override
			public void onConfirm(String value) {
				soundTimeButton.setText(value);
			}

			@Override
			public void onCancel(String message) {
			}
		});
	}

}
