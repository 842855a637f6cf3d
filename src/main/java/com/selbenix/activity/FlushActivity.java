/*
 * Implements the launch screen. It reads an optional OpenPageIndex extra, starts the
 * monitor-account login, and after a 3-second delay routes by stored login type to MainActivity
 * with NeedLogin or to LoginActivity. Delayed timers, broadcast results and the SDK login callback
 * all feed one Handler keyed by Handler_key ordinals, so navigation is decided in a single switch.
 * The WeChat path goes code, then access token, then loginWithThirdAccount, then onUserLogin,
 * which saves uid and token, binds the push ID and opens MainActivity, or else falls back to
 * login.
 */
package com.selbenix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.f.net.ActivityUtil;
import com.f.net.Logger;
import com.f.net.LoginTypeResolver;
import com.f.net.Navigator;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.account.LoginActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n62biz.MonitorAccountManager;
import com.selbenix.wechat.WeChatAuth;

public class FlushActivity extends BaseActivity {

	private boolean receiverRegistered;
	private ActionReceiver receiver;

	/**
	 * Stays 0 when the extra is missing and is forwarded unchanged to MainActivity.
	 */
	private int openPageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flush);
		ActivityUtil.setupActivity(this);

		Intent data = getIntent();
		if (data != null) {
			Bundle bundle = data.getExtras();
			if ((bundle != null) && bundle.containsKey("OpenPageIndex")) {
				openPageIndex = bundle.getInt("OpenPageIndex");
			}
		}
		Logger.error("huyu_FlushActivity", "OpenPageIndex = " + openPageIndex);

		// The flag pairs registration with the unregister in onDestroy. RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		if (!receiverRegistered) {
			receiver = new ActionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.selbenix.gplay.w2.ACTION_GET_CODE_OK");
			filter.addAction("com.selbenix.gplay.w2.ACTION_GET_TOKEN_OK");
			filter.addAction("com.selbenix.gplay.w2.ACTION_GET_TOKEN_FAILED");
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			receiverRegistered = true;
		}

		MonitorAccountManager.getInstance().login(getApplicationContext());

		// 1 maps to LOGIN_GIZ, 2 to LOGIN_QQ, 3 to LOGIN_WX, and any other value to GO_TO_LOGIN,
		// each after 3000 ms.
		int loginType = LoginTypeResolver.getLoginType(this);
		if (loginType == 1) {
			handler.sendEmptyMessageDelayed(Handler_key.LOGIN_GIZ.ordinal(), 3000);
		} else if (loginType == 2) {
			handler.sendEmptyMessageDelayed(Handler_key.LOGIN_QQ.ordinal(), 3000);
		} else if (loginType == 3) {
			handler.sendEmptyMessageDelayed(Handler_key.LOGIN_WX.ordinal(), 3000);
		} else {
			handler.sendEmptyMessageDelayed(Handler_key.GO_TO_LOGIN.ordinal(), 3000);
		}

		// 获取屏幕分辨率方法
		DisplayMetrics dm = ActivityUtil.getDisplayMetrics(this);
		Logger.error("screen", "Screen: density = " + dm.density + "; densityDpi = " + dm.densityDpi + "; size = "
				+ dm.widthPixels + " * " + dm.heightPixels);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		// Dropping all pending messages keeps a delayed navigation from starting an activity after
		// this one is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onUserLogin(GizWifiErrorCode result, String uid, String token) {
		// Cancels a pending GO_TO_LOGIN so the login result decides where to go; pending LOGIN_*
		// messages are left in place.
		handler.removeMessages(Handler_key.GO_TO_LOGIN.ordinal());
		// 登录成功
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			cloudConfig.setUid(uid);
			cloudConfig.setToken(token);

			// 上传推送CID
			if (MyApplication.appType == 1) {
				String cid = JPushInterface.getRegistrationID(this);
				if (StringUtil.isEmpty(cid)) {
					JPushInterface.init(getApplicationContext());
				} else {
					cloudConfig.setJPushCid(cid);
					GizWifiSDK.sharedInstance().channelIDBind(
							cloudConfig.getToken(), cid,
							GizPushType.GizPushJiGuang);
				}
			}

			handler.sendEmptyMessageDelayed(Handler_key.GO_TO_CONTROL.ordinal(), 1000);
		} else {
			handler.sendEmptyMessageDelayed(Handler_key.GO_TO_LOGIN.ordinal(), 1000);
		}
	}

	/**
	 * Turns the three registered actions into handler messages, with the code broadcast's "code"
	 * extra carried in msg.obj.
	 */
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.selbenix.gplay.w2.ACTION_GET_CODE_OK")) {
				String code = intent.getStringExtra("code");
				Message msg = new Message();
				msg.what = Handler_key.GET_WECHAT_CODE.ordinal();
				msg.obj = code;
				handler.sendMessage(msg);
			} else if (action.equals("com.selbenix.gplay.w2.ACTION_GET_TOKEN_OK")) {
				handler.sendEmptyMessage(Handler_key.GET_WECHAT_TOKEN.ordinal());
			} else if (action.equals("com.selbenix.gplay.w2.ACTION_GET_TOKEN_FAILED")) {
				handler.sendEmptyMessage(Handler_key.GET_WECHAT_TOKEN_FAILED.ordinal());
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what must be a Handler_key ordinal, or values()[] throws. Example:
			// GO_TO_CONTROL.ordinal() is 4, and values()[4] is GO_TO_CONTROL.
			Handler_key message = Handler_key.values()[msg.what];
			Intent intent;
			switch (message) {
			case GO_TO_LOGIN:
				Navigator.getInstance().startActivity(FlushActivity.this, LoginActivity.class);
				finish();
				break;
			case GO_TO_CONTROL:
				intent = new Intent(FlushActivity.this, MainActivity.class);
				intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(intent);
				finish();
				break;
			// LOGIN_GIZ, LOGIN_WX and LOGIN_QQ behave identically: each opens MainActivity with
			// NeedLogin true and the page index.
			case LOGIN_GIZ:
				intent = new Intent(FlushActivity.this, MainActivity.class);
				intent.putExtra("NeedLogin", true);
				intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(intent);
				finish();
				break;
			case LOGIN_WX:
				intent = new Intent(FlushActivity.this, MainActivity.class);
				intent.putExtra("NeedLogin", true);
				intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(intent);
				finish();
				break;
			case LOGIN_QQ:
				intent = new Intent(FlushActivity.this, MainActivity.class);
				intent.putExtra("NeedLogin", true);
				intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(intent);
				finish();
				break;

			case GET_WECHAT_CODE:
				String code = (String) msg.obj;
				// Codes "-2" and "-4" return to the login screen; any other code is exchanged
				// through requestAccessToken. code must be non-null because equals is called on
				// it.
				if (code.equals("-2") || code.equals("-4")) {
					// 授权未成功，返回登录页
					Navigator.getInstance().startActivity(FlushActivity.this, LoginActivity.class);
					finish();
				} else {
					WeChatAuth auth = WeChatAuth.getInstance(FlushActivity.this);
					auth.requestAccessToken(code);
				}
				break;

			case GET_WECHAT_TOKEN:
				// The open ID and access token come from cloudConfig, not the broadcast. The login
				// result arrives through onUserLogin.
				String openId = cloudConfig.getWxOpenId();
				String wxAccessToken = cloudConfig.getWxToken();
				GizWifiSDK.sharedInstance().loginWithThirdAccount(GizThirdAccountType.GizThirdWeChat, openId,
						wxAccessToken);
				break;

			case GET_WECHAT_TOKEN_FAILED:
				Navigator.getInstance().startActivity(FlushActivity.this, LoginActivity.class);
				finish();
				break;
			}
		}
	};

	/**
	 * Message ids are the ordinals, which exist only inside this process, so both sides always
	 * agree even if the order changes.
	 */
	private enum Handler_key {
		GET_WECHAT_CODE,
		GET_WECHAT_TOKEN,
		GET_WECHAT_TOKEN_FAILED,
		GO_TO_LOGIN,
		GO_TO_CONTROL,
		LOGIN_WX,
		LOGIN_QQ,
		LOGIN_GIZ
	}

}
