/*
 * Screen for editing the host number stored for one user. It reads the current number and the user
 * name from the "bd" bundle extra; on confirm it saves the new number through AppDatabase,
 * announces the change with a broadcast and closes.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

public class ChangeHostnumActivity extends Activity {
	/**
	 * Action of the broadcast sent after a save; it carries no extras, so receivers have to reload
	 * the number themselves.
	 */
	public static String ACTION_CHANGE_HOSTNUM = "changehostnum.action";
	AppDatabase dataManager;
	String hostnum = null;
	String name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_hostnum);
		this.dataManager = new AppDatabase(this);
		final ImageButton sure = (ImageButton) findViewById(R.id.hostnusure);
		final ImageButton back = (ImageButton) findViewById(R.id.numberBack);
		final EditText editText = (EditText) findViewById(R.id.changehostnumber);

		final Intent i = getIntent();
		Bundle bd = i.getBundleExtra("bd");
		hostnum = bd.getString("hostnum");
		name = bd.getString("name");
		editText.setText(hostnum);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = editText.getText().toString();
				// An empty field only shows a message and keeps the screen open; any other text is
				// saved as it stands.
				if (value.equals(""))
					Toast.makeText(
							ChangeHostnumActivity.this,
							ChangeHostnumActivity.this.getResources()
									.getString(R.string.number_can_not_be_empty),
							Toast.LENGTH_SHORT).show();
				else {
					// Only the host number is set on this record before the update; the record is
					// matched by the name taken from the intent.
					UserSettings settings = new UserSettings(name);
					settings.setHostNum(value);
					dataManager.updateUserHostNum(settings);
					Intent intent = new Intent(ACTION_CHANGE_HOSTNUM);
					ChangeHostnumActivity.this.sendBroadcast(intent);
					ChangeHostnumActivity.this.finish();
				}

			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeHostnumActivity.this.finish();
			}
		});
	}

}
