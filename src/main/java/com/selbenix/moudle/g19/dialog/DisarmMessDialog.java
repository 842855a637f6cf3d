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

public class DisarmMessDialog {
	private AppDatabase repository = null;
	private ProgressDialog progressDialog;
	private UserSettings settings = null;
	// 布防会收到通知
	private CheckBox armingCheck;
	// 撤防会收到通知
	private CheckBox disarmingCheck;
	// 留守报警会收到通知
	private CheckBox stayBehindCheck;
	// 不推送任何信息
	private CheckBox disarmingNoCheck;

	/**
	 * Every call creates a new dialog and reloads settings into the fields that the listeners
	 * below read.
	 */
	public void showDisarmMessDialog(final Context context, final String user) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_disarm_message_dialout);
		repository = new AppDatabase(context);
		settings = new UserSettings(user);
		settings = repository.queryUser(settings);

		disarmingCheck = (CheckBox) dialog.findViewById(R.id.disarmingMess);
		armingCheck = (CheckBox) dialog.findViewById(R.id.armingMess);
		stayBehindCheck = (CheckBox) dialog.findViewById(R.id.stay_behindMess);
		
		Button cancleButton = (Button) dialog.findViewById(R.id.disarmMessSearch);
		Button sureButton = (Button) dialog.findViewById(R.id.disarmMessSure);
		disarmingNoCheck = (CheckBox) dialog.findViewById(R.id.disarmingnoMess);
		ImageButton disarm_mess_close = (ImageButton) dialog.findViewById(R.id.disarm_mess_close);

		// Flags are compared as the strings "1" and "0"; any other value leaves a box at its
		// layout default. When the no-notice flag is "1", the three other boxes are not set from
		// storage at all.
		if (settings.getNoNotice().equals("1")) {
			disarmingNoCheck.setChecked(true);
		}
		if (settings.getNoNotice().equals("0")) {
			disarmingNoCheck.setChecked(false);
			if (settings.getArmNotice().equals("0")) {
				armingCheck.setChecked(false);
			}
			if (settings.getArmNotice().equals("1")) {
				armingCheck.setChecked(true);
			}
			if (settings.getDisarmNotice().equals("0")) {
				disarmingCheck.setChecked(false);
			}
			if (settings.getDisarmNotice().equals("1")) {
				disarmingCheck.setChecked(true);
			}
			if (settings.getStayNotice().equals("0")) {
				stayBehindCheck.setChecked(false);
			}
			if (settings.getStayNotice().equals("1")) {
				stayBehindCheck.setChecked(true);
			}
		}

		disarm_mess_close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// setChecked does not fire an OnClickListener, so these listeners clearing each other do
		// not trigger one another in a loop.
		disarmingNoCheck.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disarmingCheck.setChecked(false);
				armingCheck.setChecked(false);
				stayBehindCheck.setChecked(false);
			}
		});
		disarmingCheck.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disarmingNoCheck.setChecked(false);
			}
		});
		armingCheck.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disarmingNoCheck.setChecked(false);
			}
		});
		stayBehindCheck.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disarmingNoCheck.setChecked(false);
			}
		});

		// 查询按钮点击
		cancleButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 向主机号码发送短信息
				SmsSender.sendSms(settings.getPassword() + "28", settings.getHostNum());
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
		// 确定按钮点击
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String armMess = "0";
				String disarmMess = "0";
				String stayBehindMess = "0";
				String disarmingNoMess = "0";
				String text = "";
				// With nothing ticked, a toast asks for a choice and nothing is saved or sent; the
				// dialog stays open.
				if (!disarmingCheck.isChecked() && !armingCheck.isChecked() && !stayBehindCheck.isChecked() && !disarmingNoCheck.isChecked()) {
					Toast.makeText(context, context.getResources().getString(R.string.choose_option), Toast.LENGTH_SHORT).show();
				} else {

					// When no-notice is ticked, the digit text is just "0" and the three other
					// flags stay "0", so the SMS is the password followed by "280".
					if (disarmingNoCheck.isChecked()) {
						disarmingNoMess = "1";// 不推送任何信息
						text = "0";
					}
					// Digits are appended in a fixed order, arm 1, disarm 2, stay 3, whatever
					// order the boxes were clicked; for example, arm and stay ticked gives "13",
					// and the SMS becomes the password followed by "2813".
					if (!disarmingNoCheck.isChecked()) {
						if (armingCheck.isChecked()) {
							armMess = "1";
							text += "1";
						}
						if (disarmingCheck.isChecked()) {
							disarmMess = "1";
							text += "2";
						}
						if (stayBehindCheck.isChecked()) {
							stayBehindMess = "1";
							text += "3";
						}
					}

					// A fresh record keyed by the user carries only the four flags, while the
					// password and host number still come from the settings loaded at open.
					UserSettings newsetting = new UserSettings(user);
					newsetting.setNoNotice(disarmingNoMess);
					newsetting.setDisarmNotice(disarmMess);
					newsetting.setArmNotice(armMess);
					newsetting.setStayNotice(stayBehindMess);
					repository.updateNoticeFlags(newsetting);
					SmsSender.sendSms(settings.getPassword() + "28" + text, settings.getHostNum());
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
