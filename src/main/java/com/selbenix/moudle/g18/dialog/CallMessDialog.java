/*
 * Edits the message text tied to one numbered entry. The text is loaded from AreaStore by username
 * and zero-based index. Confirming stores the new text with updateCallMess, then sends it by SMS,
 * broadcasts the action and closes the dialog. A local handler queues a "sending" toast for each
 * send.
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
import com.selbenix.moudle.g18.bean.CallMess;
import com.selbenix.moudle.g18.database.AreaStore;

public class CallMessDialog {

	/**
	 * Action of the Intent broadcast after each saved message.
	 */
	public static String action = "CallMessDialogActivity.action";
	private EditText editText;
	private Button sureButton;
	private ImageButton closeButton;

	public void show5(final Context context, final String username,
			final String pass, final String sim, final int index) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.callmessset_g18);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context, context.getResources().getString(R.string.sending),
						Toast.LENGTH_SHORT).show();
			}
		};
		// One-based number used in the SMS; index 0 is sent as 1.
		final int n = index + 1;
		CallMess mess = new CallMess();
		mess.setUsername(username);
		mess.setNum(index);
		// The edit box is prefilled from the stored CallMess for this username and zero-based
		// index.
		CallMess mess2 = AreaStore.getInstance(context).getCallMess(mess);
		closeButton = (ImageButton) dialog.findViewById(R.id.callmess_close);
		editText = (EditText) dialog.findViewById(R.id.callmess_edit);
		sureButton = (Button) dialog.findViewById(R.id.callmess_sure);
		editText.setText(mess2.getMess());
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				CallMess mess = new CallMess();
				mess.setUsername(username);
				mess.setNum(index);
				mess.setMess(editText.getText().toString());
				// The store is written before the SMS call.
				AreaStore.getInstance(context).updateCallMess(mess);
				handler.sendEmptyMessage(0);
				// n is not padded here. With pass "1234" and text T, index 0 gives "12341" + T +
				// "#" and index 11 gives "123412" + T + "#".
				SmsSender.sendSms(pass + "4" + n
						+ editText.getText().toString() + "#", sim);
				Intent intent = new Intent(action);
				context.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
