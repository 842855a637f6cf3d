/*
 * Edits the CID value of a user's BaseSet. The edit box is prefilled from AreaStore. Confirming
 * sends the text by SMS with a "92" prefix, stores it through updateCid and closes the dialog.
 * Unlike the other dialogs here, it shows no toast and sends no broadcast.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.database.AreaStore;

public class CidDialog {

	private EditText editText;
	private Button sureButton;
	private ImageButton closeButton;

	public void show(final Context context, final String username,
			final String pass, final String sim) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cid_g18);
		closeButton = (ImageButton) dialog
				.findViewById(R.id.cid_close);
		editText = (EditText) dialog
				.findViewById(R.id.cid_edit);
		sureButton = (Button) dialog
				.findViewById(R.id.cid_sure);
		// Prefill comes from the stored BaseSet for this username.
		BaseSet base = AreaStore.getInstance(context).getBaseSet(username);
		editText.setText(base.getCID());
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				// The SMS is sent before the store is updated. With pass "1234" and text T it
				// reads "123492" + T + "#".
				SmsSender.sendSms(
						pass + "92" + editText.getText().toString() + "#", sim);
				BaseSet base = new BaseSet();
				base.setUsername(username);
				base.setCID(editText.getText().toString());
				AreaStore.getInstance(context).updateCid(base);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
