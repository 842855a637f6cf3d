/*
 * Screen for the device's linkage on/off setting for one of two events, picked from a Spinner.
 * onCreate loads the user record for the SMS password and host number and the network settings for
 * the stored event and state. SpinnerSelectListener keeps selectedIndex in step with the spinner.
 * The confirm button builds the command from selectedIndex and the CheckBox, stores both choices
 * through AppDatabase and closes.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.NetworkSettings;
import com.selbenix.moudle.g19.model.UserSettings;

public class LinkableActivity extends Activity implements OnClickListener {

	private CheckBox linkCheck;
	private TextView linkSwitchText;
	NetworkSettings settings;
	AppDatabase dataManager = new AppDatabase(this);
	UserSettings deviceInfo;
	private String prefix;
	private String suffix;
	/**
	 * Spinner position, 0 for the first item and 1 for the second; the confirm button reads it.
	 */
	private int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_linkable);
		// The item order fixes the codes: position 0 maps to stored item "1" and command 341,
		// position 1 to item "2" and command 342.
		String[] items = new String[] {
				getResources().getString(R.string.unline_callnum),
				getResources().getString(R.string.unline_socket) };
		String name = getIntent().getStringExtra("name");
		
		deviceInfo = new UserSettings(name);
		deviceInfo = dataManager.queryUser(deviceInfo);
		
		prefix = deviceInfo.getPassword();
		suffix = deviceInfo.getHostNum();
		settings = dataManager.queryNetworkConfig(name);

		Spinner spinner = (Spinner) findViewById(R.id.linkable_spinner);
		linkCheck = (CheckBox) findViewById(R.id.linkable_check);
		linkSwitchText = (TextView) findViewById(R.id.linkable_switch);
		ImageButton back = (ImageButton) findViewById(R.id.linkableBack);
		ImageButton sure = (ImageButton) findViewById(R.id.linkablesure);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectListener());
		// The spinner is always visible, so either option can be chosen.
		spinner.setVisibility(View.VISIBLE);
		// Stored item "1" selects position 0; any other value, including "2", selects position 1.
		selectedIndex = settings.getUnlineItem().equals("1") ? 0 : 1;
		spinner.setSelection(selectedIndex);
		// "1" means linkage is on for the stored event.
		linkCheck.setChecked(settings.getUnlineLinkable().equals("1"));
		linkSwitchText.setText(settings.getUnlineLinkable().equals("1") ? getResources()
				.getString(R.string.link_open) : getResources().getString(
				R.string.link_close));

		linkCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					linkSwitchText.setText(getResources().getString(
							R.string.link_open));
				} else {
					linkSwitchText.setText(getResources().getString(
							R.string.link_close));
				}
			}
		});

		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linkableBack:
			finish();
			break;
		case R.id.linkablesure:
			// The command digits are 34, then the event (1 or 2), then the state (1 on, 0 off);
			// for example, the second item checked sends prefix + "3421".
			if (selectedIndex == 0) {// 如果是断线呼号则发断线呼号的设置短信
				settings.setUnlineItem("1");
				if (linkCheck.isChecked()) {
					SmsSender.sendSms(prefix + "3411", suffix);
					settings.setUnlineLinkable("1");
				} else {
					SmsSender.sendSms(prefix + "3410", suffix);
					settings.setUnlineLinkable("0");
				}
			} else if(selectedIndex == 1){// 否则是断电是否联通的设置短信
				settings.setUnlineItem("2");
				if (linkCheck.isChecked()) {
					SmsSender.sendSms(prefix + "3421", suffix);
					settings.setUnlineLinkable("1");
				} else {
					SmsSender.sendSms(prefix + "3420", suffix);
					settings.setUnlineLinkable("0");
				}
			}
			// Saves the event and state set above in one update, so reopening the screen shows the
			// same choices.
			dataManager.updateNetworkConfig(settings);
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending_mess),
					Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 下拉框选择事件
	 */
	private class SpinnerSelectListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The only place selectedIndex changes after onCreate; the confirm button reads this
			// field instead of asking the spinner.
			selectedIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}
}
