package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landalia.util.ToastUtil;
import com.selbenix.gplay.w2.R;

/**
 * Takes the code the registration's SMS brought to the phone (extras "phone" and "count", its
 * country code) and goes on to the password with it.
 */
public class VerifyPhoneActivity extends BaseActivity {
	EditText codeInput;
	Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jw_activity_verify_phone);
		codeInput = (EditText) findViewById(R.id.verify_code);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeInput.getText().toString().trim();
				if (code.length() == 0) {
					ToastUtil.show(VerifyPhoneActivity.this, R.string.input_verify_code);
					return;
				}
				Intent intent = new Intent(VerifyPhoneActivity.this, RegisterActivity2.class);
				intent.putExtra("phone", getIntent().getStringExtra("phone"));
				intent.putExtra("count", getIntent().getStringExtra("count"));
				intent.putExtra("code", code);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Id 66 identifies this screen to BaseActivity.
	 */
	@Override
	public int getActivityId() {
		return 66;
	}
}
