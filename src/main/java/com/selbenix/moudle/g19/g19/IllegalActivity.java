/*
 * Screen for one on/off setting of the device, switched with a CheckBox. onCreate takes the user
 * name from the plain "name" extra, then loads the user record for the SMS password and host
 * number and the network settings for the switch's current state. The confirm button sends the
 * matching command, stores the new state through AppDatabase and closes.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.NetworkSettings;
import com.selbenix.moudle.g19.model.UserSettings;

public class IllegalActivity extends Activity implements OnClickListener {

	private CheckBox switchCheck;
	private TextView switchText;
	NetworkSettings settings;
	AppDatabase dataManager = new AppDatabase(this);
	UserSettings deviceInfo;
	/**
	 * The user's password, put in front of every command.
	 */
	private String prefix;
	/**
	 * The host number each command is sent to.
	 */
	private String suffix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_illegal);
		String name = getIntent().getStringExtra("name");
		deviceInfo = new UserSettings(name);
		deviceInfo = dataManager.queryUser(deviceInfo);
		prefix = deviceInfo.getPassword();
		suffix = deviceInfo.getHostNum();
		settings = dataManager.queryNetworkConfig(name);

		switchText = (TextView) findViewById(R.id.illegal_switch);
		switchCheck = (CheckBox) findViewById(R.id.illegal_switch_check);
		ImageButton sure = (ImageButton) findViewById(R.id.illegalsure);
		ImageButton back = (ImageButton) findViewById(R.id.illegalBack);

		// A stored value of "1" means on; any other value shows as off.
		switchCheck.setChecked(settings.getIllegalSwitch().equals("1"));
		switchText.setText(settings.getIllegalSwitch().equals("1") ? getResources()
				.getString(R.string.open) : getResources().getString(
				R.string.close));

		switchCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					switchText
							.setText(getResources().getString(R.string.open));
				} else {
					switchText.setText(getResources().getString(
							R.string.close));
				}

			}
		});

		sure.setOnClickListener(this);

		back.setOnClickListener(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.illegalBack:
			finish();
			break;
		case R.id.illegalsure:
			// Checked sends password + "331" and stores "1", unchecked sends password + "330" and
			// stores "0", so the last digit always equals the stored flag.
			if (switchCheck.isChecked()) {
				SmsSender.sendSms(prefix + "331", suffix);
				settings.setIllegalSwitch("1");
			} else {
				SmsSender.sendSms(prefix + "330", suffix);
				settings.setIllegalSwitch("0");
			}
			dataManager.updateNetworkConfig(settings);
			// Only a sending notice is shown; the screen closes without waiting for a reply.
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending_mess),
					Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}

	}
}
