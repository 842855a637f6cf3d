/*
 * Lets the user change and query two passwords of one device. onCreate loads the host number and
 * stored password from AppDatabase by the name in the "bd" bundle and prefills both fields. Each
 * set button checks the field length, writes the new value to the database and sends an SMS made
 * of the current password, a fixed code and the new value. The query buttons send only the
 * password and code. Every send shows a progress dialog that a worker thread closes after three
 * seconds, and the back button broadcasts ACTION before finishing.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class SysPasswordActivity extends Activity {
	UserSettings device;
	private EditText userPasswordEdit, adminPasswordEdit;
	AppDatabase controller = new AppDatabase(this);
	private String deviceName;
	private String hostNum;
	/**
	 * Prefix of every outgoing SMS; the admin set button replaces it after sending, so later
	 * messages start with the new value.
	 */
	private String password;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_syspassword);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bd");
		deviceName = bundle
				.getString("name");
		device = new UserSettings(deviceName);
		device = controller.queryUser(device);
		hostNum = device.getHostNum();
		password = device.getPassword();

		ImageButton imageButtonUserPasswordSet = (ImageButton) findViewById(R.id.userpasswordset);
		ImageButton imageButtonAdminPasswordSet = (ImageButton) findViewById(R.id.adminpasswordset);
		userPasswordEdit = (EditText) findViewById(R.id.userpasswordedit);

		adminPasswordEdit = (EditText) findViewById(R.id.adminpasswordedit);

		ImageButton imageButtonUserPasswordSearch = (ImageButton) findViewById(R.id.userpasswordsearch);
		ImageButton imageButtonAdminPasswordSearch = (ImageButton) findViewById(R.id.adminpasswordsearch);

		ImageButton imageButtonback = (ImageButton) findViewById(R.id.numberBack);

		if (device != null) {
			userPasswordEdit.setText(device.getUserPassword());
			adminPasswordEdit.setText(device.getPassword());
		}

		// Places the cursor at the end of the prefilled text.
		userPasswordEdit.setSelection(userPasswordEdit.getText().length());
		adminPasswordEdit.setSelection(adminPasswordEdit.getText().length());

		imageButtonUserPasswordSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The user password must be exactly 4 characters. Any other length only shows the
				// input_length_error toast, and neither the database nor the device is contacted.
				if (userPasswordEdit.getText().toString().length() == 4) {
					// A fresh UserSettings keyed by the device name carries just the new value to
					// the database.
					UserSettings userSettings = new UserSettings(
							deviceName);
					userSettings.setUserPassword(userPasswordEdit.getText()
							.toString());

					controller.updateUserPassword(userSettings);
					// Example: stored password 123456 and new user password 1234 give the text
					// "1234562411234".
					SmsSender.sendSms(
							password + "241"
									+ userPasswordEdit.getText().toString(),
							hostNum);

					progressDialog = ProgressDialog
							.show(SysPasswordActivity.this,
									null,
									getResources().getString(
											R.string.sending_mess));

					// The thread only waits three seconds before closing the dialog; it does not
					// wait for any reply.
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
				} else {
					Toast.makeText(
							SysPasswordActivity.this,
							getResources().getString(
									R.string.input_length_error),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		imageButtonAdminPasswordSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The admin password must be exactly 6 characters; other lengths get the same
				// toast as the user password.
				if (adminPasswordEdit.getText().toString().length() == 6) {
					UserSettings userSettings = new UserSettings(
							deviceName);
					userSettings.setPassword(adminPasswordEdit.getText()
							.toString());
					controller.updatePassword(userSettings);

					// The SMS still starts with the old password held in the field, which is
					// replaced by the new one only after sending.
					SmsSender.sendSms(
							password
									+ "242"
									+ adminPasswordEdit.getText().toString(),
							hostNum);
					password = userSettings.getPassword();

					progressDialog = ProgressDialog
							.show(SysPasswordActivity.this,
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
				} else {
					Toast.makeText(
							SysPasswordActivity.this,
							getResources().getString(
									R.string.input_length_error),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		imageButtonUserPasswordSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A query sends the password and code with no value appended.
				SmsSender.sendSms(password + "241", hostNum);
				progressDialog = ProgressDialog.show(SysPasswordActivity.this,
						null, getResources().getString(R.string.sending_mess));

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
		imageButtonAdminPasswordSearch
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SmsSender.sendSms(password + "242", hostNum);
						progressDialog = ProgressDialog.show(
								SysPasswordActivity.this, null, getResources()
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

		imageButtonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sent on ACTION just before finish. Only this button sends it; leaving through
				// the system back key finishes without a broadcast.
				Intent intent = new Intent(ACTION);
				sendBroadcast(intent);
				finish();
			}
		});

	}

	/**
	 * Action string of the broadcast sent when the back button closes this screen.
	 */
	public static String ACTION = "syspassword.action";

}
