/*
 * Shows and edits the network parameters stored for one named user, and pushes them to that user's
 * host number as a text message. onCreate reads the name from the launching intent. It loads the
 * user record for its password and host number, loads the matching network settings, and fills the
 * four fields and the checkbox from those settings. Confirming validates the fields and sends the
 * comma-separated command by SMS. Only then does it write the edited settings back through
 * AppDatabase.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.NetworkSettings;
import com.selbenix.moudle.g19.model.UserSettings;

public class NetworkActivity extends Activity {

    /**
     * Loaded in onCreate; it supplies the password and host number used in each SMS.
     */
    UserSettings user;

    /**
     * Network settings row for this user; the confirm button edits it in place and
     * updateNetworkConfig persists it.
     */
    NetworkSettings config;

	private EditText accessPointInput;
	
	private EditText ipInput;
	
	private EditText portInput;
	
	private EditText accountNumInput;
	
	private CheckBox illegalCheckBox;

	private TextView switchText;

	private String password;
	
	private String hostNum;

	AppDatabase database = new AppDatabase(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.g19_network);

        String name = getIntent().getStringExtra("name");
        user = new UserSettings(name);
        // Replaces the object built from the name alone with the stored record. Its password and
        // host number are copied into fields for the confirm handler.
        user = database.queryUser(user);
        password = user.getPassword();
        hostNum = user.getHostNum();

        config = database.queryNetworkConfig(name);

		accessPointInput = (EditText)this.findViewById(R.id.access_point);
		ipInput = (EditText)this.findViewById(R.id.IP);
		portInput = (EditText) this.findViewById(R.id.port);
		accountNumInput = (EditText)this.findViewById(R.id.account_num);
		illegalCheckBox = (CheckBox)this.findViewById(R.id.illegal_check);
		switchText = (TextView)this.findViewById(R.id.network_switch);

		accessPointInput.setText(config.getNetworkPoint());
		ipInput.setText(config.getNetworkIp());
		portInput.setText(config.getNetworkPort());
		accountNumInput.setText(config.getNetworkAccount());
		// The switch is stored as the string "1" for on; any other value shows as off in both the
		// checkbox and the label.
		illegalCheckBox.setChecked(config.getNetworkSwitch().equals("1"));
		switchText.setText(config.getNetworkSwitch().equals("1") ? getResources().getString(R.string.open) : getResources().getString(R.string.close));
		
		ImageButton btnSure = (ImageButton)this.findViewById(R.id.networksure);
		ImageButton btnBack = (ImageButton)this.findViewById(R.id.networkBack);
		
		illegalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					switchText.setText(getResources().getString(R.string.open));
				}else{
					switchText.setText(getResources().getString(R.string.close));
				}
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String accountnum = accountNumInput.getText().toString();
				String port = portInput.getText().toString();
				String ip = ipInput.getText().toString();
				String accessPoint = accessPointInput.getText().toString();

                // These setters run before validation, so an invalid entry still changes the
                // in-memory config. It only reaches the database on the valid branch below.
                config.setNetworkAccount(accountnum);
                config.setNetworkIp(ip);
                config.setNetworkPoint(accessPoint);
                config.setNetworkPort(port);

				if(accountnum.length() == 0 || port.length() == 0 || ip.length() == 0
						|| accessPoint.length() == 0){
					Toast.makeText(NetworkActivity.this.getApplication(),
							getResources().getString(R.string.input_exit_null),
							Toast.LENGTH_SHORT).show();
				}else if(accountnum.length() != 6){
					Toast.makeText(NetworkActivity.this.getApplication(),
							getResources().getString(R.string.accountnum_length_error),
							Toast.LENGTH_SHORT).show();
				}else{
					
					if(illegalCheckBox.isChecked()){
						SmsSender.sendSms(""+password+"321,"+accessPoint+",,,"+ip+","+port+","+accountnum, hostNum);
						config.setNetworkSwitch("1");
					}else{
						SmsSender.sendSms(""+password+"320,"+accessPoint+",,,"+ip+","+port+","+accountnum, hostNum);
						config.setNetworkSwitch("0");
					}
					// Saved after the SMS call, with the switch value matching the prefix that was
					// just sent.
					database.updateNetworkConfig(config);
					
					Toast.makeText(NetworkActivity.this.getApplication(),
							getResources().getString(R.string.sending_mess),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NetworkActivity.this.finish();
			}
		});
	}
}
