/*
 * Screen for two device delays, the delayed alarm call and the delayed disarm, each with a set
 * button and a query button. onCreate loads the stored record named in the "bd" bundle and fills
 * both fields. A set button checks its field, then on a worker thread saves the value through
 * AppDatabase and sends the password, a command code and the value by SMS; a query button sends
 * only the code. Every send shows a progress dialog that a worker thread dismisses after three
 * seconds.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class DelayDisarmingActivity extends Activity {

	private ProgressDialog progressDialog;

	private String name;
	private EditText delayCallEdit;
	private EditText delayArmingEdit;
	UserSettings deviceInfo;
	/**
	 * Created when the activity object is constructed, before onCreate runs.
	 */
	AppDatabase dataManager = new AppDatabase(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.g19_delaydisarming);
		Intent i = getIntent();
		Bundle bd = i.getBundleExtra("bd");
		name = bd.getString("name");
		deviceInfo = new UserSettings(name);
		deviceInfo = dataManager.queryUser(deviceInfo);

		final ImageButton back = (ImageButton) findViewById(R.id.numberBack);
		final ImageButton delayCallSet = (ImageButton) findViewById(R.id.delaycallset);
		final ImageButton delayCallSearch = (ImageButton) findViewById(R.id.delaycallsearch);
		final ImageButton delayArmingSet = (ImageButton) findViewById(R.id.delayarmingset);
		final ImageButton delayArmingSearch = (ImageButton) findViewById(R.id.delayarmingsearch);
		delayCallEdit = (EditText) findViewById(R.id.delaycalledit);
		delayArmingEdit = (EditText) findViewById(R.id.delayarmingedit);
		// If no stored record exists the fields stay empty and the buttons send nothing.
		if (deviceInfo != null) {
			delayCallEdit.setText(deviceInfo.getDelayCall());
			delayArmingEdit.setText(deviceInfo.getDelayArm());
		}

		// Puts the cursor after any loaded text.
		delayCallEdit.setSelection(delayCallEdit.getText().length());
		delayArmingEdit.setSelection(delayArmingEdit.getText().length());

		// 返回按钮
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DelayDisarmingActivity.this.finish();
			}
		});
		// 延时报警设置按钮
		delayCallSet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (deviceInfo == null) return;
				final String delayCall = delayCallEdit.getText().toString();
				// Empty input and values above 255 are screened out.
				if (delayCall.length() == 0 || Integer.parseInt(delayCall) > 255) {
					Toast.makeText(
							DelayDisarmingActivity.this,
							DelayDisarmingActivity.this.getResources()
									.getString(R.string.input_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog = ProgressDialog.show(DelayDisarmingActivity.this, null,
						DelayDisarmingActivity.this.getResources().getString(
								R.string.sending_mess));
				// Saving and sending run on this thread before the three-second wait, so the
				// progress dialog covers them.
				new Thread() {
					public void run() {
						try {
							UserSettings settings = new UserSettings(name);
							settings.setDelayCall(delayCall);
							dataManager.updateDelayCall(settings);
							// Code 171 is the delayed call; an entry of "30" gives password +
							// "17130".
							SmsSender.sendSms(deviceInfo.getPassword() + "171"
									+ delayCall, deviceInfo
									.getHostNum());
							
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();

			}
		});

		// 延时报警搜索按钮
		delayCallSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deviceInfo == null) return;
				// The bare code 171 asks the device for its current delayed call value.
				SmsSender.sendSms(deviceInfo.getPassword() + "171", deviceInfo
						.getHostNum());
				progressDialog = ProgressDialog.show(DelayDisarmingActivity.this, null,
						DelayDisarmingActivity.this.getResources().getString(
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

		// 延时撤防设置
		delayArmingSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deviceInfo == null) return;
				final String delayArm = delayArmingEdit.getText().toString();
				// Same limit as the delayed call: empty text or a number above 255 is refused with
				// a message.
				if (delayArm.length() == 0 || Integer.parseInt(delayArm) > 255) {
					Toast.makeText(
							DelayDisarmingActivity.this,
							DelayDisarmingActivity.this.getResources()
									.getString(R.string.input_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog = ProgressDialog.show(DelayDisarmingActivity.this, null,
						DelayDisarmingActivity.this.getResources().getString(
								R.string.sending_mess));
				new Thread() {
					public void run() {
						try {
							UserSettings settings = new UserSettings(name);
							settings.setDelayArm(delayArm);
							dataManager.updateDelayArm(settings);
							// Code 172 is the delayed disarm; an entry of "45" gives password +
							// "17245".
							SmsSender.sendSms(deviceInfo.getPassword() + "172"
									+ delayArm,deviceInfo.getHostNum());
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();
			}
		});

		// 延时撤防搜索
		delayArmingSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deviceInfo == null) return;
				// The bare code 172 queries the delayed disarm. Unlike the set buttons, this SMS
				// goes out on the UI thread before the progress dialog appears.
				SmsSender.sendSms(deviceInfo.getPassword() + "172", deviceInfo
						.getHostNum());
				progressDialog = ProgressDialog.show(DelayDisarmingActivity.this, null,
						DelayDisarmingActivity.this.getResources().getString(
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
	}
}
