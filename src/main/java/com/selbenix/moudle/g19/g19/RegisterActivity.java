/*
 * Creates a new local user account from four text fields and seeds a default network settings row
 * for it. The confirm handler rejects empty fields, a password that is not six characters long,
 * and a confirmation that does not match. It also rejects a user that queryUser already finds, and
 * otherwise inserts the user and the default settings. It then sets the "newrun" preference and,
 * like the back button and the hardware back key, replaces this screen with loginActivity.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.NetworkSettings;
import com.selbenix.moudle.g19.model.UserSettings;

public class RegisterActivity extends Activity {

	private EditText telephoneInput;

	private EditText usernameInput;
	
	private EditText passwordInput;
	
	private EditText ensurePasswordInput;

	private AppDatabase database;

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.g19_regist);

		// Private preference file opened by name; only the "newrun" key is written here.
		preferences = getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		database = new AppDatabase(this);

		telephoneInput = (EditText)this.findViewById(R.id.telephoneNum);
		usernameInput = (EditText)this.findViewById(R.id.username);
		passwordInput = (EditText)this.findViewById(R.id.password);
		ensurePasswordInput = (EditText)this.findViewById(R.id.ensurepassword);

		ImageButton btnBack = (ImageButton)this.findViewById(R.id.registback);
		ImageButton btnSure = (ImageButton)this.findViewById(R.id.registsure);
	
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(usernameInput.getText().toString().equals("") || telephoneInput.getText().toString().equals("")
						|| passwordInput.getText().toString().equals("") || ensurePasswordInput.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this,
							getResources().getString(R.string.input_exit_null),
							Toast.LENGTH_SHORT).show();
				}
				else if(passwordInput.getText().toString().length() != 6){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.password_length_error), Toast.LENGTH_SHORT).show();
				}else if(!passwordInput.getText().toString().equals(ensurePasswordInput.getText().toString())){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
				}else{
					UserSettings user = new UserSettings(usernameInput.getText().toString(),
							telephoneInput.getText().toString(),
							passwordInput.getText().toString());
					// A non-null result means a matching record already exists, so nothing is
					// inserted and the screen stays open.
					if(database.queryUser(user) != null){
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.name_occupation), Toast.LENGTH_SHORT).show();
					}else{
						long row = database.insertUser(user);
						// Default settings keyed by the user name. They are inserted whether or
						// not the user insert succeeded, because row is only checked afterwards.
						NetworkSettings networkConfig = new NetworkSettings(usernameInput.getText().toString(),
								"0",
								"",
								"",
								"",
								"",
								"0",
								"1","1");
						database.insertNetworkConfig(networkConfig);
						// A row id of 0 or below is reported as failure, but the flow still sets
						// the preference and moves on to login.
						if(row > 0){
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.regist_succ), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.regist_fail), Toast.LENGTH_SHORT).show();
						}
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("newrun", "1");
						// commit writes synchronously, so the flag is stored before the login
						// screen is started.
						editor.commit();
						Intent intent = new Intent(RegisterActivity.this,loginActivity.class);
						RegisterActivity.this.startActivity(intent);
						RegisterActivity.this.finish();
					}				
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this,loginActivity.class);
                RegisterActivity.this.startActivity(intent);
                RegisterActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back opens loginActivity and finishes this screen instead of just closing it;
		// returning true consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent it = new Intent(this, loginActivity.class);
			startActivity(it);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
