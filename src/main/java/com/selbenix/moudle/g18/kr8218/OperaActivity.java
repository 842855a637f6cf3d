/*
 * Main control screen that sends arm, disarm and stay commands to the unit at hostNum by SMS and
 * opens the alarm-number and alarm-message screens. Password and host number start from the
 * "user_message" preferences in onCreate. The receiver then replaces them from the stored BaseSet
 * whenever a host-number or password change is broadcast, so later clicks use the updated values.
 * The receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.dialog.ChangeHostNumDialog;
import com.selbenix.moudle.g18.dialog.PasswordDialog;

public class OperaActivity extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	/**
	 * Set in onCreate; hostNum and password can later be overwritten by receiver.
	 */
	private String userName, password, hostNum;
	/**
	 * Reloads host number and password from the stored BaseSet when a dialog broadcasts a change,
	 * so later commands use the new values without reopening the screen. This assumes getBaseSet
	 * returns a row for userName.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseSet bs = AreaStore.getInstance(getApplicationContext())
					.getBaseSet(userName);
			hostNum = bs.getHostnum();
			password = bs.getHostpass();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opera_g18);
		prefs = getSharedPreferences("user_message", 0);
		userName = prefs.getString("name", "");
		password = prefs.getString("password", "");
		hostNum = prefs.getString("hostnum", "");

		TextView alarmNum = (TextView) findViewById(R.id.tv_alarmNum);
		TextView alarmSms = (TextView) findViewById(R.id.tv_alarmSms);
		ImageView homeMonitor = (ImageView) findViewById(R.id.home_monitor);
		ImageView arm = (ImageView) findViewById(R.id.arm);
		ImageView disarm = (ImageView) findViewById(R.id.disarm);
		ImageView stay = (ImageView) findViewById(R.id.stay);
		homeMonitor.setOnClickListener(this);
		alarmNum.setOnClickListener(this);
		alarmSms.setOnClickListener(this);
		arm.setOnClickListener(this);
		disarm.setOnClickListener(this);
		stay.setOnClickListener(this);
		// One filter carries both actions, so a single registration covers host-number and
		// password changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ChangeHostNumDialog.action);
		filter.addAction(PasswordDialog.passwordAction);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any exception here is ignored.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These two entries open other screens and send no SMS.
		case R.id.tv_alarmNum:
			startActivity(new Intent(this, CallNumActivity.class));
			break;
		case R.id.tv_alarmSms:
			startActivity(new Intent(this, CallMessActivity.class));
			break;
		case R.id.home_monitor:

			break;
		case R.id.arm:
			// Each command is the password plus a one-digit code and '#'. Password "1234" gives
			// "12341#" here, "12340#" for disarm and "12342#" for stay, and the SMS call comes
			// before the toast.
			SmsSender.sendSms(password + "1#", hostNum);
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.disarm:
			SmsSender.sendSms(password + "0#", hostNum);
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.stay:
			SmsSender.sendSms(password + "2#", hostNum);
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
