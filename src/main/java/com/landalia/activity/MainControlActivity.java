package com.landalia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.selbenix.gplay.w2.R;

/**
 * A camera's settings, opened with the camera as extra "contact" once its password check
 * succeeded; so far it names the camera.
 */
public class MainControlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contact contact = (Contact) getIntent().getSerializableExtra("contact");
		TextView title = new TextView(this);
		if (contact != null) {
			title.setText(getString(R.string.cam_settings_of, contact.getContactName(), contact.contactId));
		}
		setContentView(title);
	}

	@Override
	public int getActivityId() {
		return 57;
	}
}
