package com.selbenix.moudle.g19.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class DisarmUploadDialog {
	private AppDatabase repository = null;
	private ProgressDialog progressDialog;
	private UserSettings settings = null;

	// 留守上传选项
	private CheckBox stayBehindUploadCheck;
	// 布防上传选项
	private CheckBox armingUploadCheck;
	// 撤防上传选项
	private CheckBox disarmingUploadCheck;
	// 不上传选项
	private CheckBox disupload;

	/**
	 * Each call builds a new dialog and reloads the settings that the listeners below read.
	 */
	public void showDisarmUploadDialog(final Context context, final String user) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_disarm_upload_dialout);
		repository = new AppDatabase(context);
		settings = new UserSettings(user);
		settings = repository.queryUser(settings);

		stayBehindUploadCheck = (CheckBox) dialog.findViewById(R.id.stay_behindupload);
		armingUploadCheck = (CheckBox) dialog.findViewById(R.id.armingupload);
		disarmingUploadCheck = (CheckBox) dialog.findViewById(R.id.disarmingupload);
		disupload = (CheckBox) dialog.findViewById(R.id.disupload);
		Button cancleButton = (Button) dialog.findViewById(R.id.disarmSearch);
		Button sureButton = (Button) dialog.findViewById(R.id.disarmSure);
		ImageButton disarm_upload_close = (ImageButton) dialog.findViewById(R.id.disarm_upload_close);

		// If the no-upload flag is "1", only that box is ticked. Any other value, not just "0",
		// loads the three option flags, and each of those is applied only when it is exactly "0"
		// or "1".
		if (settings.getUnUpDownload().equals("1")) {
			disupload.setChecked(true);
		} else {
			if (settings.getDisarming().equals("0")) {
				disarmingUploadCheck.setChecked(false);
			}
			if (settings.getDisarming().equals("1")) {
				disarmingUploadCheck.setChecked(true);
			}
			if (settings.getStay().equals("0")) {
				stayBehindUploadCheck.setChecked(false);
			}
			if (settings.getStay().equals("1")) {
				stayBehindUploadCheck.setChecked(true);
			}
			if (settings.getArming().equals("0")) {
				armingUploadCheck.setChecked(false);
			}
			if (settings.getArming().equals("1")) {
				armingUploadCheck.setChecked(true);
			}
		}
		disarm_upload_close.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Despite its name, this button sends a bare query: the password followed by "26" with no
		// digits, and it changes nothing in the database.
		cancleButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsSender.sendSms(settings.getPassword() + "26", settings.getHostNum());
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

		// setChecked does not fire an OnClickListener, so the mutual clearing here and below
		// cannot loop.
		disupload.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stayBehindUploadCheck.setChecked(false);
				armingUploadCheck.setChecked(false);
				disarmingUploadCheck.setChecked(false);
			}
		});

		stayBehindUploadCheck.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disupload.setChecked(false);
			}
		});

		armingUploadCheck.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disupload.setChecked(false);
			}
		});

		disarmingUploadCheck.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disupload.setChecked(false);
			}
		});

		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String unupdown = "0";
				String stay = "0";
				String arm = "0";
				String disarm = "0";
				String text = "";
				// If nothing is ticked, a toast is shown and the dialog stays open without saving
				// or sending.
				if (!disupload.isChecked() && !armingUploadCheck.isChecked() && !disarmingUploadCheck.isChecked() && !stayBehindUploadCheck.isChecked()) {
					Toast.makeText(context, context.getResources().getString(R.string.choose_disarming_option),
							Toast.LENGTH_SHORT).show();
				} else {

					// A ticked no-upload box yields the digit "0" and leaves the other flags at
					// "0", giving the password followed by "260".
					if (disupload.isChecked()) {
						unupdown = "1";
						text = "0";
					}
					// The digit order here is disarm 1, arm 2, stay 3, which differs from the
					// notice dialog's order. For example, disarm and stay ticked gives "13", so
					// the SMS is the password followed by "2613".
					if (!disupload.isChecked()) {

						if (disarmingUploadCheck.isChecked()) {
							disarm = "1";
							text += "1";
						}
						if (armingUploadCheck.isChecked()) {
							arm = "1";
							text += "2";
						}
						if (stayBehindUploadCheck.isChecked()) {
							stay = "1";
							text += "3";
						}
					}

					// Only the four flags go on this fresh record, and the database is written
					// before the SMS is sent.
					UserSettings newsetting = new UserSettings(user);
					newsetting.setUnUpDownload(unupdown);
					newsetting.setDisarming(disarm);
					newsetting.setArming(arm);
					newsetting.setStay(stay);
					repository.updateArmingFlags(newsetting);
					SmsSender.sendSms(settings.getPassword() + "26" + text, settings.getHostNum());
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
			}
		});
		dialog.show();
	}

}
