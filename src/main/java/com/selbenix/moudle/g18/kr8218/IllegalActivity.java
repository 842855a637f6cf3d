/*
 * Lets the user turn one on/off setting on or off for the current account. The stored state, "0"
 * or "1" from AreaStore, sets the checkbox and the description text. Toggling the checkbox only
 * changes the text; the confirm button saves the state and sends the matching SMS command to the
 * host number, then closes the screen.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.database.AreaStore;

public class IllegalActivity extends Activity {

	private Button sureButton;
	private CheckBox checkBox;
	SharedPreferences prefs;
	private String userName;
	private String password;
	private String hostNum;
	private TextView describeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_g18);
		prefs = getSharedPreferences("user_message", Context.MODE_PRIVATE);
		userName = prefs.getString("name", "");
		password = prefs.getString("password", "");
		hostNum = prefs.getString("hostnum", "");
		sureButton = (Button) findViewById(R.id.illegal_sure);
		checkBox = (CheckBox) findViewById(R.id.illegal_check);
		describeText = (TextView) findViewById(R.id.describe_text);
		// 初始化
		String result = AreaStore.getInstance(this).getIllegalState(userName);
		// Only "0" and "1" are handled; any other value leaves the checkbox and text as the layout
		// defines them.
		if (result.equals("0")) {
			checkBox.setChecked(false);
			describeText
					.setText(getResources().getString(R.string.close));
		} else if (result.equals("1")) {
			checkBox.setChecked(true);
			describeText.setText(getResources().getString(R.string.open));
		}

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new state is stored before the SMS is sent. Checked sends password + "851"
				// and stores "1"; unchecked sends password + "850" and stores "0".
				if (checkBox.isChecked()) {
					AreaStore.getInstance(IllegalActivity.this
							.getApplication()).setIllegalState(userName, "1");
					SmsSender.sendSms(password + "851", hostNum);
				} else {
					AreaStore.getInstance(IllegalActivity.this
							.getApplication()).setIllegalState(userName, "0");
					SmsSender.sendSms(password + "850", hostNum);
				}
				finish();
			}
		});
		// Nothing is stored here; the checkbox only previews its state in the text until the
		// confirm button is pressed.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					describeText.setText(getResources().getString(
							R.string.open));
				} else {
					describeText.setText(getResources().getString(
							R.string.close));
				}
			}
		});
	}
}
