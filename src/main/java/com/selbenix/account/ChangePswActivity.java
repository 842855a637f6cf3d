package com.selbenix.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

/**
 * 功能：修改账号密码
 */
public class ChangePswActivity extends BaseActivity {

	private EditText oldPasswordEt;
	private EditText newPasswordEt;
	private EditText confirmEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		oldPasswordEt = (EditText) findViewById(R.id.et_old_password);
		newPasswordEt = (EditText) findViewById(R.id.et_new_password);
		confirmEt = (EditText) findViewById(R.id.et_confirm_password);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPassword = newPasswordEt.getText().toString();
				if (newPassword.length() < 6) {
					ToastUtil.showShort(ChangePswActivity.this, R.string.password_too_short);
				} else if (!newPassword.equals(confirmEt.getText().toString())) {
					ToastUtil.showShort(ChangePswActivity.this, R.string.password_not_same);
				} else {
					gizManager.changePassword(cloudConfig.getToken(), oldPasswordEt.getText().toString(), newPassword);
				}
			}
		});
	}

	@Override
	protected void onPasswordChanged(GizWifiErrorCode result) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			// 自动登录使用新密码
			cloudConfig.setPassword(newPasswordEt.getText().toString());
			ToastUtil.showShort(this, R.string.password_changed);
			finish();
		} else {
			ToastUtil.showShort(this, getString(R.string.login_failed, result.name()));
		}
	}
}
