/*
 * Shows the current user name, host number and password, and offers changing the host number,
 * switching user, or returning to a login path. The host number and password views start from the
 * "user_message" preferences and are rewritten from the stored BaseSet when a change broadcast
 * arrives. Switching user, or the Wi-Fi option, starts another activity, finishes the tab host
 * through TabMainActivity.instance and then finishes this screen.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.f.net.LoginTypeResolver;
import com.selbenix.activity.MainActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.dialog.ChangeHostNumDialog;
import com.selbenix.moudle.g18.dialog.PasswordDialog;

public class OtherActivity extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	/**
	 * Needed after onCreate both by the host-number dialog and by receiver's BaseSet lookup.
	 */
	private String userName;
	private TextView hostNumView, passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_g18);
		prefs = getSharedPreferences("user_message", 0);
		userName = prefs.getString("name", "");
		String password = prefs.getString("password", "");
		String hostNum = prefs.getString("hostnum", "");
		Button otherChangeUser = (Button) findViewById(R.id.other_changeuser);
		Button otherChangeHostNum = (Button) findViewById(R.id.other_changehostnum);
		Button otherChangeWifi = (Button) findViewById(R.id.other_changeWifi);
		TextView username = (TextView) findViewById(R.id.other_username);
		hostNumView = (TextView) findViewById(R.id.other_hostnum);
		passwordView = (TextView) findViewById(R.id.other_password);
		username.setText(userName);
		hostNumView.setText(hostNum);
		passwordView.setText(password);
		otherChangeUser.setOnClickListener(this);
		otherChangeHostNum.setOnClickListener(this);
		otherChangeWifi.setOnClickListener(this);
		// The one receiver is registered twice, each time with a single action, so both kinds of
		// change reach the same onReceive.
		IntentFilter hostNumfilter = new IntentFilter(ChangeHostNumDialog.action);
		registerReceiver(receiver, hostNumfilter);
		IntentFilter passwordfilter = new IntentFilter(PasswordDialog.passwordAction);
		registerReceiver(receiver, passwordfilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_changehostnum:
			ChangeHostNumDialog chd = new ChangeHostNumDialog();
			chd.show7(this, userName);
			break;
		case R.id.other_changeuser:
			Intent intent = new Intent(OtherActivity.this, LoginActivity.class);
			startActivity(intent);
			// Relies on TabMainActivity.instance being set. The tab host is finished along with
			// this screen so that back does not return to either.
			TabMainActivity.instance.finish();
			finish();
			break;
		case R.id.other_changeWifi:
			// A positive login type opens MainActivity with NeedLogin true; zero or negative opens
			// the account LoginActivity instead.
			if (LoginTypeResolver.getLoginType(this) > 0) {
				Intent intent1 = new Intent(this, MainActivity.class);
				intent1.putExtra("NeedLogin", true);
				startActivity(intent1);
			} else {
				startActivity(new Intent(this,
						com.selbenix.account.LoginActivity.class));
			}
			TabMainActivity.instance.finish();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread for either broadcast and rewrites both views from the BaseSet stored
	 * for userName, whichever value changed.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseSet bs = AreaStore.getInstance(getApplicationContext())
					.getBaseSet(userName);
			hostNumView.setText(bs.getHostnum());
			passwordView.setText(bs.getHostpass());
		}
	};

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, and a failure to unregister is
		// ignored.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
