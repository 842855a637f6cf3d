/*
 * Changes the host number stored for a user, without sending any SMS. The dialog is prefilled from
 * the user's BaseSet in AreaStore. A non-empty entry is saved to AreaStore and to the
 * "user_message" shared preferences under "hostnum", then the action is broadcast and the dialog
 * closes. An empty entry shows a warning toast and keeps the dialog open.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.database.AreaStore;

public class ChangeHostNumDialog {

	/**
	 * Action of the Intent broadcast after a host number is saved.
	 */
	public static String action = "ChangeHostNumDialog.action";
	private EditText hostNumEdit;
	private Button sureButton;
	private ImageButton closeButton;
	public void show7(final Context context, final String username) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.changehostnum_g18);
		closeButton = (ImageButton) dialog.findViewById(R.id.hostnum_close);
		sureButton = (Button) dialog.findViewById(R.id.hostnum_sure);
		hostNumEdit = (EditText) dialog.findViewById(R.id.hostnum_edit);
		BaseSet set = new BaseSet();
		// The BaseSet created above is replaced at once by the stored one; its host number fills
		// the edit box.
		set = AreaStore.getInstance(context).getBaseSet(username);
		hostNumEdit.setText(set.getHostnum());
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String string = hostNumEdit.getText().toString();
				// Empty input is rejected here, so neither store is written and no broadcast is
				// sent.
				if(string!=null&&!string.equals("")){
					BaseSet set = new BaseSet();
					set.setUsername(username);
					set.setHostnum(string);
					// The number is kept in two places: the user's BaseSet row and the shared
					// preference below.
					AreaStore.getInstance(context).updateHostNum(set);
					SharedPreferences refer = context.getSharedPreferences("user_message", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = refer.edit();
					editor.putString("hostnum", string);
					// commit writes the preference synchronously before the broadcast is sent.
					editor.commit();
					Intent intent = new Intent(action);
					context.sendBroadcast(intent);
					dialog.dismiss();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.warn_null), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		dialog.show();
	}
	
}
