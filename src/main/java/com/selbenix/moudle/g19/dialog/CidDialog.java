/*
 * Shows a dialog for a user's CID setting and turns button presses into SMS commands to the stored
 * host number. The user's stored settings are loaded first and prefill the CID field. The search
 * button sends the password followed by "25". The confirm button first saves a 4-character CID to
 * the database and then sends the same prefix with the CID appended. Both send paths show a
 * progress dialog that a background thread closes after three seconds, and they also close the
 * input dialog.
 */
package com.selbenix.moudle.g19.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class CidDialog {
	private AppDatabase repository = null;
	private ProgressDialog progressDialog;
	private EditText cidInput;
	private UserSettings settings = null;

	/**
	 * Each call builds a new dialog and replaces the repository and settings fields, so the
	 * listeners read whatever the latest call loaded.
	 */
	public void showCidDialog(final Context context, final String user) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_cid_dialout);

		repository = new AppDatabase(context);
		settings = new UserSettings(user);
		settings = repository.queryUser(settings);

		cidInput = (EditText) dialog.findViewById(R.id.cidnum);
		Button cidSearch = (Button) dialog.findViewById(R.id.cidSearch);
		Button cidSure = (Button) dialog.findViewById(R.id.cidSure);
		ImageButton cidClose = (ImageButton) dialog.findViewById(R.id.cid_close);

		// 调取用户当前CID码给EditText赋值
		cidInput.setText(settings.getCidNum());
		// Moves the cursor after the prefilled text, so typing appends to the stored CID instead
		// of inserting before it.
		cidInput.setSelection(cidInput.getText().length());

		cidClose.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 查询
		cidSearch.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 向主机号码发送短信息
				SmsSender.sendSms(settings.getPassword() + "25", settings.getHostNum());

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
				// The input dialog closes at once, while the progress dialog stays up until the
				// thread dismisses it.
				dialog.dismiss();
			}
		});
		// 确定
		cidSure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check below compares character count only, so the text is sent exactly as
				// typed.
				String cidNumber = cidInput.getText().toString();

				// cid码不能为空，且必须为4位
				if (cidNumber.equals("")) {
					Toast.makeText(context, context.getResources().getString(R.string.cid_can_not_null),
							Toast.LENGTH_SHORT).show();
				} else if (cidNumber.length() == 4) {

					/*
					 * 数据库代码 更新数据库数据
					 */
					UserSettings newsetting1 = new UserSettings(user);
					// Only the CID is set on a fresh record keyed by the user; the password and
					// host number used for the SMS still come from the settings loaded when the
					// dialog opened.
					newsetting1.setCidNum(cidNumber);
					// The database is updated before the SMS is sent; for input "1234" the message
					// is the password followed by "251234".
					repository.updateUserCidNum(newsetting1);

					// 发送带CID码的短信
					SmsSender.sendSms(settings.getPassword() + "25" + cidNumber, settings.getHostNum());

					progressDialog = ProgressDialog.show(context, null, context.getResources()
							.getString(R.string.sending_mess));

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

					// 让浮着的窗消失
					dialog.dismiss();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.input_four_number),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
}
