package com.landalia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.fragment.KeyboardFrag;
import com.landalia.fragment.ModifyApWifiFrag;
import com.selbenix.gplay.w2.R;

/**
 * A camera's settings, opened with the camera as extra "contact" once its password check
 * succeeded: its alarm records (KeyboardFrag) and, for an AP camera, its Wi-Fi password
 * (ModifyApWifiFrag).
 */
public class MainControlActivity extends BaseActivity implements View.OnClickListener {
	private Contact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jw_activity_main_control);
		contact = (Contact) getIntent().getSerializableExtra("contact");
		((TextView) findViewById(R.id.tv_title)).setText(
				getString(R.string.cam_settings_of, contact.getContactName(), contact.contactId));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.alarm_records).setOnClickListener(this);
		findViewById(R.id.wifi_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.alarm_records:
			showSetting(new KeyboardFrag());
			break;
		case R.id.wifi_pwd:
			showSetting(new ModifyApWifiFrag());
			break;
		}
	}

	private void showSetting(Fragment fragment) {
		Bundle args = new Bundle();
		args.putSerializable("contact", contact);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, fragment).commit();
	}

	@Override
	public int getActivityId() {
		return 57;
	}
}
