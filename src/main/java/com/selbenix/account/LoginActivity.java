package com.selbenix.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.wechat.WeChatAuth;

/**
 * 功能：登录、注册（手机验证码或邮箱）、重置密码、微信登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** 保存的登录类型，与LoginTypeResolver读取的编号一致：0 机智云账号，2 微信 */
	private static final int LOGIN_TYPE_GIZ = 0;
	private static final int LOGIN_TYPE_WECHAT = 2;

	private EditText usernameEt;
	private EditText passwordEt;
	private EditText codeEt;
	private int loginType = LOGIN_TYPE_GIZ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameEt = (EditText) findViewById(R.id.et_username);
		passwordEt = (EditText) findViewById(R.id.et_password);
		codeEt = (EditText) findViewById(R.id.et_code);
		usernameEt.setText(cloudConfig.getUsername());
		int[] buttons = { R.id.btn_login, R.id.btn_register, R.id.btn_get_code, R.id.btn_reset, R.id.btn_wechat };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		IntentFilter filter = new IntentFilter("com.selbenix.gplay.w2.ACTION_GET_CODE_OK");
		filter.addAction("com.selbenix.gplay.w2.ACTION_GET_TOKEN_OK");
		registerReceiver(weChatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(weChatReceiver);
	}

	@Override
	public void onClick(View v) {
		String username = usernameEt.getText().toString().trim();
		String password = passwordEt.getText().toString();
		String code = codeEt.getText().toString().trim();
		if (v.getId() == R.id.btn_wechat) {
			WeChatAuth.getInstance(this).login();
			return;
		}
		if (StringUtil.isEmpty(username)) {
			ToastUtil.showShort(this, R.string.username_error);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_get_code:
			gizManager.requestPhoneSmsCode(username);
			return;
		case R.id.btn_reset:
			// An e-mail account gets a mail to reset its password; a phone account a texted code.
			if (username.contains("@")) {
				gizManager.changePasswordByEmail(username);
			} else if (StringUtil.isEmpty(code)) {
				ToastUtil.showShort(this, R.string.code_empty);
			} else if (checkPassword(password)) {
				gizManager.resetPasswordByPhone(username, code, password);
			}
			return;
		}
		if (!checkPassword(password)) {
			return;
		}
		loginType = LOGIN_TYPE_GIZ;
		if (v.getId() == R.id.btn_login) {
			gizManager.loginUser(username, password);
		} else if (username.contains("@")) {
			gizManager.registerEmailUser(username, password);
		} else if (StringUtil.isEmpty(code)) {
			ToastUtil.showShort(this, R.string.code_empty);
		} else {
			gizManager.registerPhoneUser(username, password, code);
		}
	}

	private boolean checkPassword(String password) {
		if (password.length() < 6) {
			ToastUtil.showShort(this, R.string.password_too_short);
			return false;
		}
		return true;
	}

	@Override
	protected void onUserLogin(GizWifiErrorCode result, String uid, String token) {
		if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			ToastUtil.showShort(this, getString(R.string.login_failed, result.name()));
			return;
		}
		if (loginType == LOGIN_TYPE_GIZ) {
			cloudConfig.setUsername(usernameEt.getText().toString().trim());
			cloudConfig.setPassword(passwordEt.getText().toString());
		}
		cloudConfig.setUid(uid);
		cloudConfig.setToken(token);
		cloudConfig.setLoginType(loginType);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onUserRegistered(GizWifiErrorCode result, String uid, String token) {
		onUserLogin(result, uid, token);
	}

	@Override
	protected void onSmsCodeRequested(GizWifiErrorCode result, String token) {
		ToastUtil.showShort(this, result == GizWifiErrorCode.GIZ_SDK_SUCCESS ? getString(R.string.code_sent)
				: getString(R.string.login_failed, result.name()));
	}

	@Override
	protected void onPasswordChanged(GizWifiErrorCode result) {
		// For an e-mail account, success means the reset mail was sent.
		int done = usernameEt.getText().toString().contains("@") ? R.string.reset_mail_sent
				: R.string.password_reset;
		ToastUtil.showShort(this, result == GizWifiErrorCode.GIZ_SDK_SUCCESS ? getString(done)
				: getString(R.string.login_failed, result.name()));
	}

	/** 微信授权码与令牌：换取令牌后以微信账号登录 */
	private BroadcastReceiver weChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.selbenix.gplay.w2.ACTION_GET_CODE_OK")) {
				String code = intent.getStringExtra("code");
				if (!code.equals("-2") && !code.equals("-4")) {
					WeChatAuth.getInstance(LoginActivity.this).requestAccessToken(code);
				}
			} else {
				loginType = LOGIN_TYPE_WECHAT;
				GizWifiSDK.sharedInstance().loginWithThirdAccount(GizThirdAccountType.GizThirdWeChat,
						cloudConfig.getWxOpenId(), cloudConfig.getWxToken());
			}
		}
	};
}
