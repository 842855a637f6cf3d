/*
 * Shows a dialog for changing the host password. The field starts with the current password. On
 * confirm it toasts, texts the change to the host, saves the new password in AreaStore and in the
 * "user_message" shared preferences, then broadcasts passwordAction so other screens can react.
 * Nothing is validated, so an empty field is sent and saved as is.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.database.AreaStore;

public class PasswordDialog {
	private ImageButton closeButton;
	private EditText passwordEdit;
	private Button sureButton;
	/**
	 * The action of the broadcast sent after a change. It is public static and not final, so any
	 * code can reassign it before the next send.
	 */
	public static String passwordAction = "PasswordActivity";

	public void show10(final Context context, final String password,
			final String username, final String number) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.password_g18);

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, context.getResources().getString(R.string.sending),
						Toast.LENGTH_SHORT).show();
			}
		};

		closeButton = (ImageButton) dialog.findViewById(R.id.password_close);
		passwordEdit = (EditText) dialog.findViewById(R.id.password_edit);
		sureButton = (Button) dialog.findViewById(R.id.password_sure);

		// Pre-fills the field so the user edits the existing password instead of typing it from
		// scratch.
		passwordEdit.setText(password);

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				handler.sendEmptyMessage(0);

				String pass = passwordEdit.getText().toString();

				// The old password, passed in, prefixes the message, and the new one follows "50".
				// For example, changing "1234" to "5678" sends "1234505678#".
				String nonc50 = password + "50";
				SmsSender.sendSms(nonc50 + passwordEdit.getText().toString()
						+ "#", number);
				
				BaseSet baseSet = new BaseSet();
				baseSet.setHostpass(pass);
				baseSet.setUsername(username);
				AreaStore store = AreaStore.getInstance(context);
				// Only hostpass and username are filled in; the rest of the BaseSet is null.
				store.savePassword(baseSet);

				SharedPreferences sharedPreferences = context
						.getSharedPreferences("user_message",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("password", passwordEdit.getText().toString());
				// commit writes synchronously, so the new value is in preferences before the
				// broadcast below goes out and receivers read it.
				editor.commit();
				// Sent after both stores are updated, so anything reacting to the broadcast sees
				// the new password.
				Intent intent = new Intent(passwordAction);
				context.sendBroadcast(intent);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
