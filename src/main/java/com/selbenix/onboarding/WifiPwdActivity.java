/*
 * Lets the user confirm the phone's current Wi-Fi network and enter its password before device
 * setup continues. The handler re-reads the connected SSID whenever the activity resumes or a
 * connectivity broadcast arrives with Wi-Fi up. It scans for that network to set isEncrypted,
 * encryptionState and securityType, then refills the password field. The Next button checks those
 * fields and hands SSID, password, type and position to SmartLinkActivity, while back returns to
 * DevicePosActivity with the same position.
 */
package com.selbenix.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.NetworkUtils;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.f.net.WifiHelper;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.List;

public class WifiPwdActivity extends BaseActivity implements View.OnClickListener {
	private TextView ssidView;
	private EditText passwordInput;
	private ToggleButton passwordToggle;
	private Button nextButton;
	private ImageView backButton;
	
	/**
	 * Registered in onResume and unregistered in onPause; each connectivity change that leaves
	 * Wi-Fi up re-runs the CHANGE_WIFI refresh.
	 */
	ConnecteChangeBroadcast connectChangeReceiver = new ConnecteChangeBroadcast();
	private String ssid;
	/**
	 * position comes from the launching intent and is passed on unchanged to whichever screen
	 * follows; encryptionState is 0 when WifiHelper reports security type 1, otherwise 1, and
	 * keeps its default 0 if no scan result matches.
	 */
	private int position, encryptionState;
	private String password;
	private boolean isEncrypted = false;
	
	/**
	 * Candidate values for securityType, picked by the capability checks in the handler and sent
	 * as the "type" extra.
	 */
	private final byte typeCode0 = 0x00;
	private final byte typeCode1 = 0x01;
	private final byte typeCode2 = 0x02;
	private final byte typeCode3 = 0x03;
	private final byte typeCode4 = 0x04;
	private final byte typeCode5 = 0x05;
	private final byte typeCode6 = 0x06;
	private final byte typeCode7 = 0x07;
	private final byte typeCode8 = 0x08;
	private final byte typeCode9 = 0x09;
	private byte securityType;

	private enum handler_key {
		CHANGE_WIFI
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what must be an ordinal of handler_key; any other value would index past
			// values() and throw.
			switch (handler_key.values()[msg.what]) {
				case CHANGE_WIFI:
					ssid = NetworkUtils.getCurrentSsid(WifiPwdActivity.this);
					WifiManager wifiManager = (WifiManager) WifiPwdActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					List<ScanResult> wifiList = new ArrayList<ScanResult>();
					// With Wi-Fi off the method returns before touching the views, so the label
					// and password field keep their previous contents.
					if(!wifiManager.isWifiEnabled())
						return;
					wifiManager.startScan();
					// Results are read right after requesting a scan, so they can come from an
					// earlier scan; an SSID absent from them leaves the security fields unchanged.
					wifiList = wifiManager.getScanResults();	
					for (int i = 0; i < wifiList.size(); i++) {
						ScanResult scanResult = wifiList.get(i);
						if(scanResult.SSID.equals(ssid)){
							if (WifiHelper.getInstance(WifiPwdActivity.this).getSecurityType(scanResult) == 1) {
								encryptionState = 0;
								isEncrypted = true;
							} else {
								encryptionState = 1;
								isEncrypted = false;
							}
							// The flags are tested in a fixed order: both PSK variants give
							// typeCode9, then WPA2-PSK 7, WPA-PSK 4, both EAP 8, WPA2-EAP 6,
							// WPA-EAP 3; for example capabilities "[WPA2-PSK-CCMP][ESS]" yield
							// typeCode7.
							boolean isWPA = scanResult.capabilities.contains("WPA-PSK");
							boolean isWPA2 = scanResult.capabilities.contains("WPA2-PSK");
							boolean entWPA = scanResult.capabilities.contains("WPA-EAP");
							boolean entWPA2 = scanResult.capabilities.contains("WPA2-EAP");
							// Any WPA match below overrides this; with none of the four flags the
							// else branch ends the loop, so a WEP-only network keeps typeCode0 and
							// an open one keeps whatever securityType held before.
							if (scanResult.capabilities.contains("WEP")) {
						          securityType = typeCode0;
						    }
							if (isWPA && isWPA2)
							    securityType = typeCode9;
						    else if (isWPA2)
						    	securityType = typeCode7;
						    else if (isWPA)
						    	securityType = typeCode4;	
						    else if (entWPA && entWPA2)
						    	securityType = typeCode8;
						    else if (entWPA2)
						    	securityType = typeCode6;	
						    else if (entWPA)
						    	securityType = typeCode3;
						    else
						    	break;
						}
					}				
					ssidView.setText(getString(R.string.wifi_name) + " " + ssid);
					// Prefills the value cloudConfig returns for this SSID and puts the cursor
					// after its last character.
					passwordInput.setText(cloudConfig.getWifiPassword(ssid));
					passwordInput.setSelection(cloudConfig.getWifiPassword(ssid).length());
				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoconfig);
		if (getIntent() != null)
			position = getIntent().getIntExtra("position", 0);
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		ssidView = (TextView) findViewById(R.id.tvSsid);
		passwordInput = (EditText) findViewById(R.id.etInputPsw);
		passwordToggle = (ToggleButton) findViewById(R.id.tbPswFlag);
		nextButton = (Button) findViewById(R.id.btnNext);
		backButton = (ImageView) findViewById(R.id.ivBack);
	}

	private void setupListeners() {
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		passwordToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as plain text, unchecked masks it.
						if (isChecked)
							passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						else
							passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						// Changing the input type resets the cursor, so it is moved back to the
						// end of the text.
						passwordInput.setSelection(passwordInput.getText().toString().length());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// trim() never returns null, so the null check below always passes for this value.
			password = passwordInput.getText().toString().trim();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null)
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
			// A lost Wi-Fi link and an SSID not yet filled by the handler show the same prompt.
			if(!NetworkUtils.isWifiConnected(this))
				ToastUtil.showShort(this, getString(R.string.wifi_first));
			else if(StringUtil.isEmpty(ssid))
				ToastUtil.showShort(this, getString(R.string.wifi_first));
			else {
				// Proceeds when the network counts as encrypted, a password was typed, or
				// encryptionState is neither 1 nor 2; e.g. isEncrypted false, encryptionState 1
				// and an empty field shows the prompt, while encryptionState left at 0 because no
				// scan result matched lets an empty password through.
				if(isEncrypted || (password != null && (password.length() > 0 || (encryptionState != 1 && encryptionState != 2)))){
					Intent intent = new Intent(this,SmartLinkActivity.class);
			        intent.putExtra("position", position);
			        intent.putExtra("ssid", ssid);
			        intent.putExtra("pwd", password);
			        // securityType is a byte, so the extra is stored as a byte value.
			        intent.putExtra("type", securityType);
			        intent.putExtra("isNeedSendWifi", true);
			        startActivity(intent);
					finish();	
					// finish() only schedules the activity's destruction, so this save still runs.
					cloudConfig.saveWifiPassword(ssid,password);
				} else
					ToastUtil.showShort(this, R.string.please_input_wifi_password);
			}
			break;
		case R.id.ivBack:
			// Returns to the previous step explicitly, carrying position back.
			Intent backIntent = new Intent(this, DevicePosActivity.class);
			backIntent.putExtra("position", position);
			startActivity(backIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Paired with unregisterReceiver in onPause; the check below refreshes at once instead of
		// waiting for a broadcast.
		registerReceiver(connectChangeReceiver, intentFilter);
		if (NetworkUtils.isWifiConnected(this))
			handler.sendEmptyMessage(handler_key.CHANGE_WIFI.ordinal());
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(connectChangeReceiver);
	}

	@Override
	public void onBackPressed() {
		// Routes system back through the same path as the on-screen back arrow.
		backButton.performClick();
	}

	public class ConnecteChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Disconnects are ignored; only a change that leaves Wi-Fi connected triggers the
			// refresh.
			if (NetworkUtils.isWifiConnected(context))
				handler.sendEmptyMessage(handler_key.CHANGE_WIFI.ordinal());
		}
	}

}
