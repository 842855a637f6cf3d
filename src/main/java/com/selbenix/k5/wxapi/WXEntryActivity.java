/*
 * Callback activity for the WeChat SDK. It passes the launching intent, and any later one, to
 * IWXAPI.handleIntent, which calls back onReq or onResp. onReq only logs. onResp turns the auth
 * result into a code string, sends it to this app in a package-limited broadcast, and then closes
 * the activity.
 */
package com.selbenix.k5.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private final String TAG = "TAG_WXEntryActivity";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "", true);// 开发者appid，这里没有填充
		api.handleIntent(getIntent(), this);
	}

	// 如果用户宁愿让存在的activity直接处理传入的intent，就可以添加 onNewIntent()回调，
	// 这个回调就可以提供新的intent。添加这个新的intent后，当activity收到这个intent，
	// 它应该调用 setIntent()来覆盖原来的intent。添加setIntent(getIntent())来保存新的intent，
	// 以便在随后有对getIntent()的调用时，检索的是新的intent。
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// handleIntent gets the new intent, and setIntent makes later getIntent() calls return it
		// as well.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "onReq...");
		// No request type is handled; every request is only logged.
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Stays empty for any error code other than the three handled below.
		String code = "";
		Log.i(TAG, "resp.errCode=" + resp.errCode);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Log.e(TAG, "onResp...用户同意授权OK");
				// On success the response is treated as a SendAuth.Resp, so this path assumes an
				// auth request.
				code = ((SendAuth.Resp) resp).code;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.e(TAG, "onResp...用户取消授权");
				code = "-2";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.e(TAG, "onResp...用户拒绝授权");
				code = "-4";
				break;
		}
		//用Intend传送初始化一个Action字段
		Intent intent = new Intent("com.selbenix.gplay.w2.ACTION_GET_CODE_OK");
		// 放入授权结果
		intent.putExtra("code", code);
		// Limiting the broadcast to this package means only this app's receivers get the code.
		intent.setPackage(getPackageName());
		// 发送广播
		sendBroadcast(intent);
		// The activity has no UI of its own and closes once the result is sent.
		finish();
	}
}
