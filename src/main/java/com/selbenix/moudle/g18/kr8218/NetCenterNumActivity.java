/*
 * Lets the user set, clear or query two numbers for the current user, stored in slots 0 and 1,
 * both on the remote unit at hostNum by SMS and in the local AreaStore. onCreate reads the user
 * name, password and host number from the "user_message" preferences before calling initViews,
 * because initViews needs userName to load or seed the two rows. Each press handled in onClick
 * sends one SMS whose text starts with the stored password and ends with '#'. Set and delete
 * presses then apply the same change to the local row for their slot; search presses only send the
 * SMS.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.NetCenterNum;
import com.selbenix.moudle.g18.database.AreaStore;

import java.util.List;

public class NetCenterNumActivity extends Activity implements View.OnClickListener {
	private EditText netCenter1Edit, netCenter2Edit;
	private ImageButton netCenter1SetButton, netCenter1DeleteButton,
			netCenter1SearchButton, netCenter2SetButton,
			netCenter2DeleteButton, netCenter2SearchButton, backButton;
	/**
	 * Copied once from preferences in onCreate and not refreshed while this screen stays open.
	 */
	private String userName, password, hostNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netcenternum_g18);
		SharedPreferences prefs = getSharedPreferences("user_message", 0);
		userName = prefs.getString("name", "");
		password = prefs.getString("password", "");
		hostNum = prefs.getString("hostnum", "");
		initViews();
	}

	private void initViews() {
		netCenter1Edit = (EditText) findViewById(R.id.netcenter1_edit);
		netCenter1SetButton = (ImageButton) findViewById(R.id.netcenter1_set);
		netCenter1DeleteButton = (ImageButton) findViewById(R.id.netcenter1_delete);
		netCenter1SearchButton = (ImageButton) findViewById(R.id.netcenter1_search);
		netCenter2Edit = (EditText) findViewById(R.id.netcenter2_edit);
		netCenter2SetButton = (ImageButton) findViewById(R.id.netcenter2_set);
		netCenter2DeleteButton = (ImageButton) findViewById(R.id.netcenter2_del);
		netCenter2SearchButton = (ImageButton) findViewById(R.id.netcenter2_search);
		backButton = (ImageButton) findViewById(R.id.netcenternum_back);

		// A non-null result is read as holding both slots: index 0 fills the first field and index
		// 1 fills the second.
		List<NetCenterNum> netCenterNums = AreaStore.getInstance(this)
				.findNetCenterNums(userName);
		if (netCenterNums != null) {
			netCenter1Edit.setText(netCenterNums.get(0).getTelephone());
			netCenter2Edit.setText(netCenterNums.get(1).getTelephone());
		} else {
			netCenter1Edit.setText("");
			netCenter2Edit.setText("");
			NetCenterNum netCenterNum = new NetCenterNum();
			netCenterNum.setNum(0);
			netCenterNum.setUsername(userName);
			netCenterNum.setTelephone("");
			AreaStore.getInstance(this).saveNetCenterNum(netCenterNum);
			// The same object is saved twice, with only num changed to 1 before the second save.
			netCenterNum.setNum(1);
			netCenterNum.setUsername(userName);
			netCenterNum.setTelephone("");
			AreaStore.getInstance(this).saveNetCenterNum(netCenterNum);
		}

		netCenter1SetButton.setOnClickListener(this);
		netCenter1DeleteButton.setOnClickListener(this);
		netCenter1SearchButton.setOnClickListener(this);
		netCenter2SetButton.setOnClickListener(this);
		netCenter2DeleteButton.setOnClickListener(this);
		netCenter2SearchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String netCenter1 = netCenter1Edit.getText().toString();
		String netCenter2 = netCenter2Edit.getText().toString();
		// A fresh object for each click; each case fills only the username, the slot number and,
		// for set, the telephone it needs.
		NetCenterNum netCenterNum = new NetCenterNum();
		switch (v.getId()) {
		case R.id.netcenter1_delete:
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			// The command is the password followed by a fixed code and '#'. With password "1234",
			// this sends "123447#" to hostNum after the toast is shown.
			SmsSender.sendSms(password + "47#", hostNum);
			netCenterNum.setUsername(userName);
			netCenterNum.setNum(0);
			// The local delete is keyed on username and slot 0, and the field is then cleared so
			// the screen matches the store.
			AreaStore.getInstance(this).deleteNetCenterNum(netCenterNum);
			netCenter1Edit.setText("");
			break;
		case R.id.netcenter1_search:
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			// Query only: sends the command and changes neither the field nor the local row.
			SmsSender.sendSms(password + "4007#", hostNum);
			break;
		case R.id.netcenter1_set:
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			// The typed text goes between the code and '#'. With password "1234" and field
			// "5551234", this sends "1234475551234#".
			SmsSender.sendSms(password + "47" + netCenter1 + "#", hostNum);
			netCenterNum.setTelephone(netCenter1);
			netCenterNum.setUsername(userName);
			netCenterNum.setNum(0);
			// The local row for slot 0 is updated right after the send call, with no reply awaited
			// here.
			AreaStore.getInstance(this).updateNetCenterNum(netCenterNum);
			break;
		case R.id.netcenter2_del:
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			// Slot 1 mirrors slot 0 with its own code. With password "1234", this sends "123448#"
			// and then deletes the slot 1 row.
			SmsSender.sendSms(password + "48#", hostNum);
			netCenterNum.setUsername(userName);
			netCenterNum.setNum(1);
			AreaStore.getInstance(this).deleteNetCenterNum(netCenterNum);
			netCenter2Edit.setText("");
			break;
		case R.id.netcenter2_search:
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			SmsSender.sendSms(password + "4008#", hostNum);
			break;
		case R.id.netcenter2_set:
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
			// With password "1234" and field "555", this sends "123448555#" before slot 1 is
			// updated locally.
			SmsSender.sendSms(password + "48" + netCenter2 + "#", hostNum);
			netCenterNum.setTelephone(netCenter2);
			netCenterNum.setUsername(userName);
			netCenterNum.setNum(1);
			AreaStore.getInstance(this).updateNetCenterNum(netCenterNum);
			break;
		case R.id.netcenternum_back:
			finish();
			break;
		default:
			break;
		}
	}
}
