package com.selbenix.wechat;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.selbenix.account.LoginActivity;
import com.selbenix.activity.FlushActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.gplay.w2.wxapi.WXEntryActivity;
import com.selbenix.testing.Cloud;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/** WeChat login: without the WeChat app, and WeChat's answer reaching the splash. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

	@After
	public void clearProxy() {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void withoutWeChatATipCancelAndFailedTokenReturnToLogin() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_wechat).performClick();
		assertEquals(login.getString(R.string.wx_tips), ShadowToast.getTextOfLatestToast());

		assertEquals(LoginActivity.class.getName(), afterWeChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL));
		// WeChat's token service is unreachable from here: the token request fails
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		assertEquals(LoginActivity.class.getName(), afterWeChatAnswers(BaseResp.ErrCode.ERR_OK));
	}

	/** The screen the splash opens, within its 3 s, after WeChat answered the authorization. */
	private static String afterWeChatAnswers(int errCode) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FlushActivity splash = Robolectric.setupActivity(FlushActivity.class);
		long start = SystemClock.uptimeMillis();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = "wx-code-1";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXEntryActivity.class.getName();
		args.content = "weixin://sendresp";
		args.token = "com.tencent.mm.openapi.token";
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		Intent fromWeChat = shadowOf(app).getNextStartedActivity();
		fromWeChat.putExtra("wx_token_key", args.token);
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
		Cloud.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(SystemClock.uptimeMillis() - start < 3000);
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
