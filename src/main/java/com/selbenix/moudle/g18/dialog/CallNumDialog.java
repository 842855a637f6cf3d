/*
 * Edits one numbered phone entry and sends it to the sim number by SMS. The edit box is prefilled
 * from the phone argument, not read from the store. Confirming queues a "sending" toast, sends the
 * SMS, then saves the number with AreaStore.updateCallNum, broadcasts the action and closes the
 * dialog.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.database.AreaStore;

public class CallNumDialog {

	/**
	 * Action of the Intent broadcast after each saved number.
	 */
	public static String action = "CallNumDialog";
	private EditText editText;
	private Button sureButton;
	private ImageButton closeButton;
	
	public void show6(final Context context, final String pass,
			final String sim, final int index, final String phone, final String username) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.callnum_dialog_g18);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, context.getResources().getString(R.string.sending),
						Toast.LENGTH_SHORT).show();
			}
		};
		// One-based number used in the SMS; index 1 is sent as 2.
		final int n = index + 1;
		closeButton = (ImageButton) dialog.findViewById(R.id.callnum_close);
		editText = (EditText) dialog.findViewById(R.id.callnum_edit);
		sureButton = (Button) dialog.findViewById(R.id.callnum_sure);
		editText.setText(phone);
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				handler.sendEmptyMessage(0);
				// With pass "1234" and text T, index 1 gives "12342" + T + "#". n is not padded.
				SmsSender.sendSms(pass + "3" + n
						+ editText.getText().toString() + "#", sim);
				// Runs after the SMS call. The store gets the zero-based index as a string, not n.
				AreaStore.getInstance(context).updateCallNum(username, String.valueOf(index), editText.getText().toString());
				Intent intent = new Intent(action);
				context.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
