/*
 * Collects user name, password, repeated password and host number, showing a checked or unchecked
 * icon beside each field as the user types. On confirm, it saves a new BaseSet through AreaStore.
 * Confirmation requires the two passwords to match and the password to be exactly 4 characters;
 * the user name and host number are not checked before saving. A save result of -1 is shown as an
 * existing user, and any other result broadcasts action and closes the screen.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.database.AreaStore;

public class RegistActivity extends Activity {
	/**
	 * Broadcast after a successful save; public and static so other classes can filter on it.
	 */
	public static String action = "RegistActivity.action";
	private EditText usernameEdit, passwordEdit, hostNumEdit, repeatEdit;
	private ImageButton backButton;
	private Button okButton;
	private ImageView usernameImage, hostNumImage, passwordImage, repeatImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_g18);
		usernameEdit = (EditText) findViewById(R.id.regist_username);
		passwordEdit = (EditText) findViewById(R.id.regist_password);
		hostNumEdit = (EditText) findViewById(R.id.regist_hostnum);
		repeatEdit = (EditText) findViewById(R.id.regist_repeat);
		backButton = (ImageButton) findViewById(R.id.regist_back);
		okButton = (Button) findViewById(R.id.regist_ok);
		usernameImage = (ImageView) findViewById(R.id.usernameimage);
		hostNumImage = (ImageView) findViewById(R.id.hostnumimage);
		passwordImage = (ImageView) findViewById(R.id.passwordimage);
		repeatImage = (ImageView) findViewById(R.id.repasswordimage);
		// Icon rule for user name, host number and password: checked when the field has at least
		// one character, unchecked when it is empty.
		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					usernameImage.setImageResource(R.drawable.icon_checked_g18);
				} else {
					usernameImage
							.setImageResource(R.drawable.icon_uncheck_g18);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		hostNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					hostNumImage.setImageResource(R.drawable.icon_checked_g18);
				} else {
					hostNumImage.setImageResource(R.drawable.icon_uncheck_g18);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					passwordImage.setImageResource(R.drawable.icon_checked_g18);
				} else {
					passwordImage.setImageResource(R.drawable.icon_uncheck_g18);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Checked only when the repeat text is non-empty and equals the password at that moment.
		// The icon is recomputed only when this field changes, so a later password edit leaves it
		// as it was.
		repeatEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 && s.toString().equals(passwordEdit.getText().toString())) {
					repeatImage.setImageResource(R.drawable.icon_checked_g18);
				} else {
					repeatImage.setImageResource(R.drawable.icon_uncheck_g18);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, mismatch first and then length. For example, "123" typed in
				// both fields passes the first check and fails the second.
				if (!passwordEdit.getText().toString()
						.equals(repeatEdit.getText().toString())) {
					Toast.makeText(getApplication(),
							getResources().getString(R.string.pwd_not_same),
							Toast.LENGTH_SHORT).show();
				} else if (passwordEdit.getText().toString().length()!=4) {
					Toast.makeText(getApplication(),
							getResources().getString(R.string.pwd_must_be_4),
							Toast.LENGTH_SHORT).show();
				} else {
					BaseSet baseSet = new BaseSet();
					baseSet.setUsername(usernameEdit.getText().toString());
					baseSet.setHostpass(passwordEdit.getText().toString());
					baseSet.setHostnum(hostNumEdit.getText().toString());
					// New users start with fixed default values for the delay and CID fields.
					baseSet.setDelaycall("00");
					baseSet.setDelayarm("00");
					baseSet.setCID("0000");
					// The second argument is passed as "1"; a return of -1 is reported as a
					// duplicate user name.
					long isSuccess = AreaStore
							.getInstance(RegistActivity.this).saveBaseSet(
									baseSet, "1");
					if (isSuccess == -1L) {
						Toast.makeText(
								RegistActivity.this,
								getResources().getString(R.string.user_exists),
								Toast.LENGTH_SHORT).show();
					} else {
						// The broadcast goes out before finish so that listeners learn of the new
						// user.
						Intent intent = new Intent(action);
						sendBroadcast(intent);
						finish();
					}
				}
			}
		});

	}
}
