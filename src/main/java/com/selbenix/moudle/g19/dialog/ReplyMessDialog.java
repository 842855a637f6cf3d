package com.selbenix.moudle.g19.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class ReplyMessDialog {
	private AppDatabase repository = null;
	private ProgressDialog progressDialog;
	private UserSettings settings = null;

	// 单选按钮
	private RadioGroup replyGroup;
	private RadioButton selectedRadio;

	private RadioButton replyRadio;
	private RadioButton unreplyRadio;

	/**
	 * Every call builds a new dialog and reloads settings into the fields that the confirm
	 * listener reads.
	 */
	public void showReplyMessDialog(final Context context, final String user) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_reply_message_dialout);
		repository = new AppDatabase(context);
		settings = new UserSettings(user);
		settings = repository.queryUser(settings);

		replyGroup = (RadioGroup) dialog.findViewById(R.id.replyMessRadio);
		replyRadio = (RadioButton) dialog.findViewById(R.id.replyMess);
		unreplyRadio = (RadioButton) dialog.findViewById(R.id.unreplyMess);
		Button sureButton = (Button) dialog.findViewById(R.id.disarmReplySure);
		ImageButton reply_mess_close = (ImageButton) dialog.findViewById(R.id.reply_mess_close);

		// Only the exact strings "1" and "0" preselect a button; any other stored value leaves the
		// group as the layout defines it.
		if (settings.getMessReply().equals("1")) {
			replyRadio.setChecked(true);
		}
		if (settings.getMessReply().equals("0")) {
			unreplyRadio.setChecked(true);
		}

		reply_mess_close.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no button checked the group returns -1, and findViewById finds no view for
				// that id, so selectedRadio is null and the toast branch runs.
				selectedRadio = (RadioButton) dialog.findViewById(replyGroup.getCheckedRadioButtonId());
				if (selectedRadio == null) {
					Toast.makeText(context, context.getResources().getString(R.string.please_choose_type), Toast.LENGTH_SHORT).show();
				} else {
					// Reply stores "1" and sends the password followed by "311"; no reply stores
					// "0" and sends the password followed by "310".
					if (selectedRadio.getId() == replyRadio.getId()) {
						UserSettings newsetting = new UserSettings(user);
						newsetting.setMessReply("1");
						repository.updateMessReply(newsetting);
						SmsSender.sendSms(settings.getPassword() + "311", settings.getHostNum());
					}
					if (selectedRadio.getId() == unreplyRadio.getId()) {
						UserSettings newsetting = new UserSettings(user);
						newsetting.setMessReply("0");
						repository.updateMessReply(newsetting);
						SmsSender.sendSms(settings.getPassword() + "310", settings.getHostNum());
					}
					// This runs after either branch, so the progress dialog and the dismissal
					// happen whichever button was chosen.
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
