package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landalia.data.Contact;
import com.landalia.fragment.AddAPDeviceFrag;
import com.landalia.global.DeviceManager;
import com.selbenix.gplay.w2.R;

/**
 * Adds a camera in access-point mode (extra "contact"; "isAPModeConnect" 1 when the phone joined
 * it before, its password then in the contact): AddAPDeviceFrag joins the camera's Wi-Fi and
 * keeps it as an AP camera; once joined (or at once when joined before), the camera is saved
 * among the user's cameras, with its Wi-Fi password as its password, and its video opens.
 */
public class AddApDeviceActivity extends BaseActivity {
	private Contact mContact;
	ImageView back_btn;
	boolean isRegFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jw_activity_add_ap_device);
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getIntExtra("isAPModeConnect", 0) == 1) {
			watch(mContact.contactPassword);
			return;
		}
		if (savedInstanceState == null) {
			AddAPDeviceFrag frag = new AddAPDeviceFrag();
			Bundle args = new Bundle();
			args.putSerializable("contact", mContact);
			frag.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragContainer, frag).commit();
		}
		IntentFilter filter = new IntentFilter("com.selbenix.gplay.w2.SEARCH_AP_APMODE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(joinedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(joinedReceiver, filter);
		}
		isRegFilter = true;
	}

	private BroadcastReceiver joinedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			watch(intent.getStringExtra("pwd"));
		}
	};

	/** Saves the camera with its Wi-Fi password and opens its video in this screen's place. */
	private void watch(String pwd) {
		mContact.contactPassword = pwd;
		mContact.wifiPassword = pwd;
		DeviceManager.getInstance().saveContact(mContact);
		startActivity(new Intent(this, ApMonitorActivity.class).putExtra("contact", mContact)
				.putExtra("connectType", 0));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (isRegFilter) {
			unregisterReceiver(joinedReceiver);
			isRegFilter = false;
		}
		super.onDestroy();
	}

	/**
	 * Id 64 identifies this screen to BaseActivity.
	 */
	@Override
	public int getActivityId() {
		return 64;
	}
}
