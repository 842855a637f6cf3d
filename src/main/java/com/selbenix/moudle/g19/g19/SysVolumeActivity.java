/*
 * Sets and queries two volume levels of one device, keeping them in AppDatabase and sending them
 * by SMS. onCreate loads the host number and password by the name in the "bd" bundle and shows the
 * stored sound and call volumes as the text of two buttons. Tapping either button opens a
 * DateTimePicker in number mode limited to 0 to 7, and pickerTarget records which button receives
 * the confirmed value. The set buttons save the button text and send it after the password and a
 * fixed code, while the query buttons send only the password and code. Each send shows a progress
 * dialog that a worker thread closes after three seconds.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;
import com.selbenix.moudle.datapick.DateTimePicker;

public class SysVolumeActivity extends Activity {

	private Button sysVolumeButton, callVolumeButton;

	/**
	 * Upper bound of the number picker, passed as tid to showPicker; the lower bound is 0.
	 */
	private int defaultVolume = 7;

	private DateTimePicker picker = null;
	/**
	 * 0 sends the picked value to sysVolumeButton and 1 to callVolumeButton. It is set just before
	 * showPicker so the shared confirm listener knows which button opened the picker.
	 */
	private int pickerTarget = 0;

	private ProgressDialog progressDialog;

	AppDatabase controller = new AppDatabase(this);
	private String hostNum = null;
	private String password = null;
	private String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_systemvolume);

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bd");
		deviceName = bundle.getString("name");

		UserSettings deviceSettings = new UserSettings(deviceName);
		deviceSettings = controller.queryUser(deviceSettings);
		hostNum = deviceSettings.getHostNum();
		password = deviceSettings.getPassword();

		ImageButton imageButtonback = (ImageButton) findViewById(R.id.numberBack);

		sysVolumeButton = (Button) findViewById(R.id.volumeSpinner);
		callVolumeButton = (Button) findViewById(R.id.volumeButton1);

		ImageButton imageButtonSysVolumeSet = (ImageButton) findViewById(R.id.sysvolumeset);
		ImageButton imageButtonCallVolumeSet = (ImageButton) findViewById(R.id.callvolumeset);

		ImageButton imageButtonSysVolumeSearch = (ImageButton) findViewById(R.id.sysvolumesearch);
		ImageButton imageButtonCallVolumeSearch = (ImageButton) findViewById(R.id.callvolumesearch);

		if (deviceSettings != null) {
			// Button text starts as the stored volume strings, which the set handlers later read
			// back as the value to send.
			sysVolumeButton.setText(deviceSettings.getSoundVolume());
			callVolumeButton.setText(deviceSettings.getCallVolume());
		}

		imageButtonSysVolumeSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The query message is the password followed by code 211, with no value; the
				// call-volume query uses 212 instead.
				SmsSender.sendSms(password + "211", hostNum);
				progressDialog = ProgressDialog
						.show(SysVolumeActivity.this,
								null,
								getResources().getString(
										R.string.sending_mess));

				new Thread() {

					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();
			}
		});

		imageButtonCallVolumeSearch
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SmsSender.sendSms(password + "212", hostNum);
						progressDialog = ProgressDialog.show(
								SysVolumeActivity.this, null, getResources()
										.getString(R.string.sending_mess));

						new Thread() {

							public void run() {
								try {
									sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								progressDialog.dismiss();
							};
						}.start();
					}
				});

		imageButtonSysVolumeSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value sent is whatever the button shows: the stored value from onCreate or
				// the last picker confirmation.
				String item = sysVolumeButton.getText().toString();
				UserSettings deviceSettings = new UserSettings(
						deviceName);
				deviceSettings.setSoundVolume(item);

				controller.updateSoundVolume(deviceSettings);

				// 发短信
				SmsSender.sendSms(password + "211" + item, hostNum);

				progressDialog = ProgressDialog
						.show(SysVolumeActivity.this,
								null,
								getResources().getString(
										R.string.sending_mess));

				new Thread() {

					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();
			}
		});

		imageButtonCallVolumeSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String item = callVolumeButton.getText().toString();
				UserSettings deviceSettings = new UserSettings(
						deviceName);
				deviceSettings.setCallVolume(item);

				controller.updateCallVolume(deviceSettings);
				// Same layout as the sound-volume set button, using code 212: password 123456 and
				// volume 3 give "1234562123".
				SmsSender.sendSms(password + "212" + item, hostNum);
				progressDialog = ProgressDialog
						.show(SysVolumeActivity.this,
								null,
								getResources().getString(
										R.string.sending_mess));

				new Thread() {

					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();

			}
		});

		sysVolumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both volume buttons open the same picker setup and differ only in pickerTarget.
				pickerTarget = 0;
				showPicker("", 8, defaultVolume);

			}
		});

		callVolumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickerTarget = 1;
				showPicker("", 8, defaultVolume);

			}
		});

		imageButtonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void showPicker(String defaultDateTime, int mode, int tid) {
		// A new picker is built on every call, so limits and listeners never carry over from an
		// earlier one.
		picker = new DateTimePicker(this, defaultDateTime, mode);
		picker.setTitle("");
		// The listener is bound before show, so a confirmation can never arrive without a handler.
		bindPickerListener();
		// 模式8为数字选择
		if (mode == 8) {
			picker.setNumberMax(tid);
			picker.setNumberMin(0);

			picker.setNumberLabel(getResources().getString(R.string.zone_1));
		}
		picker.show(defaultDateTime);
	}

	private void bindPickerListener() {
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {

			@Override
			public void onConfirm(String dateTime) {

				// The confirmed text goes to the button chosen by pickerTarget; a target other
				// than 0 or 1 discards it.
				if (pickerTarget == 0)
					sysVolumeButton.setText(dateTime);
				if (pickerTarget == 1)
					callVolumeButton.setText(dateTime);

			}

			// Cancel leaves both buttons unchanged.
			@Override
			public void onCancel(String dateTime) {

			}
		});
	}

}
