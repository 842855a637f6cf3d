/*
 * Edits and sends the message text for one zone. The text is loaded from AreaStore, keyed by
 * username and the zero-based number num. Confirming saves the edited text, sends it by SMS
 * through SmsSender to the sim number, broadcasts the action string and closes the dialog. The
 * search button sends a query SMS for the same zone instead. Both send buttons queue a "sending"
 * toast through a local handler. Every SMS carries the zone as num + 1.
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
import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.database.AreaStore;

public class AreaMessDialog {

	/**
	 * Action of the Intent broadcast after each save. Receivers registered for this string get it
	 * once the text has been stored and sent.
	 */
	public static String action = "AreaMessSetActivity.action";
	private EditText editText;
	private Button searchButton;
	private Button sureButton;
	private ImageButton closeButton;
	public void show2(final Context context,final String username,
			final int num,final String pass,final String sim) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.areamessset_g18);
		// Created on the thread that calls show2. sendEmptyMessage(0) queues the toast, so it is
		// shown after the click handler returns rather than inside it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(context,context.getResources().getString(R.string.sending), Toast.LENGTH_SHORT).show();
			}
		};
		// Zones are stored zero-based but numbered from 1 in the SMS: num 2 becomes zone 3.
		final int n = num + 1;
		closeButton = (ImageButton) dialog.findViewById(R.id.areamess_close);
		editText = (EditText) dialog.findViewById(R.id.areamess_edit);
		sureButton = (Button) dialog.findViewById(R.id.areamess_sure);
		searchButton = (Button) dialog.findViewById(R.id.areamess_search);
		Area area = new Area();
		area.setUsername(username);
		area.setNumber(num);
		// The edit box is prefilled with whatever mess the store returns for this username and
		// zero-based number.
		Area area2 = AreaStore.getInstance(context).getArea(area);
		editText.setText(area2.getMess());
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Area area = new Area();
				area.setUsername(username);
				area.setNumber(num);
				area.setMess(editText.getText().toString());
				// The store is written before the SMS call, so the saved text does not depend on
				// the send.
				AreaStore.getInstance(context).updateAreaMess(area);
				handler.sendEmptyMessage(0);
				// single-digit zone numbers are padded to two digits
				if(n<10){
					// Example: pass "1234", num 2 (n 3) and text "Hi" give "12348003Hi#". With n
					// 12 the else branch gives "123480" + "12Hi#".
					SmsSender.sendSms(pass+"800"+n+editText.getText().toString()+"#", sim);
				}else{
					SmsSender.sendSms(pass+"80"+n+editText.getText().toString()+"#", sim);
				}
				Intent intent = new Intent(action);
				context.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		searchButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
				// The query carries no text. With pass "1234", n 3 gives "12348103#" and n 12
				// gives "12348112#".
				if(n<10){
					SmsSender.sendSms(pass+"810"+n+"#", sim);
				}else{
					SmsSender.sendSms(pass+"81"+n+"#", sim);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
}
