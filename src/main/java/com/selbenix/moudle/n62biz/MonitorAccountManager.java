package com.selbenix.moudle.n62biz;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.f.net.Logger;
import com.f.net.StringUtil;
import com.landalia.data.PreferenceStore;
import com.landalia.entity.Account;
import com.landalia.global.AccountHolder;
import com.landalia.global.NpcCommon;
import com.landalia.util.ClickGuard;
import com.p2p.core.network.ApiClient;
import com.p2p.core.network.LoginResult;
import com.selbenix.MyApplication;

import org.json.JSONObject;

public class MonitorAccountManager {
	private String serverKey;
	private String serverToken;
	private static MonitorAccountManager instance;

	private MonitorAccountManager() {

	}

	public static MonitorAccountManager getInstance() {
		if (instance == null) {
			instance = new MonitorAccountManager();
		}
		return instance;
	}

	// The account name is always derived from the SIM serial; the second argument is not used.
	public void register(Context context, String simserialnumber) {
		String serial = StringUtil.getSimserialnumber(context);
		String username = "acct" + (serial == null ? "0415" : serial) + "@accounts.example";
		String password = "PASSWORD_PLACEHOLDER";
		String confirmPassword = password;
		int type = 1;
		String key = serverKey;
		String mode = "1";
		String extra = "";

		try {
			new MonitorRegisterTask(String.valueOf(type), username, key, extra,
					password, confirmPassword, serverToken, mode, context).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void login(Context context) {
		String username;
		String simserialnumber = StringUtil.getSimserialnumber(context);
		username = "acct" + (simserialnumber == null ? "0415" : simserialnumber) + "@accounts.example";
		try {
			new MonitorLoginTask(username,context).execute();
		} catch (Exception e) {
			
			Logger.info("TAG N62 登录失败", "N62账户：" +username);
			
			e.printStackTrace();
		}
	}
	class MonitorLoginTask extends AsyncTask<Object, Void, Object> {
		String username = "acct0415@accounts.example";
		String password = "PASSWORD_PLACEHOLDER";
		int flag = 1;
		Context context;
		public MonitorLoginTask(String username,Context context) {
			this.username = username;
			this.context = context;
			this.flag = 1;
		}
		@Override
		protected Object doInBackground(Object... args) {
			ClickGuard.sleep(1000L);
			return ApiClient.getInstance(context).login(username, password);
		}
		@Override
		protected void onPostExecute(Object result) {
			JSONObject data = (JSONObject) result;
			LoginResult loginResult = ApiClient.parseLoginResult(data);
			int error_code = Integer.parseInt(loginResult.error_code);
			switch (error_code) {
			case 0: {
				PreferenceStore.getInstance().putString(context, "gwell", "recentName_email", username);
				PreferenceStore.getInstance().putString(context, "gwell", "recentPass_email",password);
				PreferenceStore.getInstance().putLoginType(context, 1);
				String code1 = "" + Long.parseLong(loginResult.rCode1);
				String code2 = "" + Long.parseLong(loginResult.rCode2);
				Account account = AccountHolder.getInstance().getAccount(context);
				if (account == null) {
					account = new Account();
				}
				account.userId = loginResult.contactId;
				account.phone = loginResult.phone;
				account.email = loginResult.email;
				account.sessionId = loginResult.sessionId;
				account.loginCode1 = code1;
				account.loginCode2 = code2;
				account.countryCode = loginResult.countryCode;
				AccountHolder.getInstance().setAccount(context, account);
				NpcCommon.userId = AccountHolder.getInstance().getAccount(context).userId;
				Logger.info("TAG N62 BIZ", "监控登陆成功：username=" + username +"   NpcCommon.three_number="+ NpcCommon.userId);

				Intent intent = new Intent();
				intent.setAction("com.selbenix.gplay.w2.N62ConnectService");
				intent.setPackage(context.getPackageName());
				context.startService(intent);
			}
				break;
			case 23:
				Logger.info("TAG N62 BIZ", "session id error 重新登陆");
				Intent intent = new Intent();
				intent.setAction("com.selbenix.gplay.w2.SESSION_ID_ERROR");
				intent.putExtra("username", username);
				MyApplication.requestQueue.sendBroadcast(intent);
				// falls through: log in again
			case 998: {
				new MonitorLoginTask(username,context).execute();
				break;
			}

			case 2: {
				Logger.info("TAG N62 BIZ", "监控账户不存在：username=" + username);
				// 用这个账号注册，因为在
				// 当前服务器上没有这个用户
				MonitorAccountManager.getInstance().register(context, username);
			}
			
				break;
			case 3: {
				Logger.info("TAG N62 BIZ", "监控账户密码被修改了？");
			}
				break;
			default:
				Logger.info("TAG N62 BIZ", "监控账户登录失败");
				break;
			}
		}
	}

	class MonitorRegisterTask extends AsyncTask<Object, Void, Object> {
		String type;
		String username;
		String key;
		String extra;
		String password;
		String confirmPassword;
		String token;
		String mode;
		Context context;

		public MonitorRegisterTask(String type, String username, String key,
				String extra, String password, String confirmPassword,
				String token, String mode, Context context) {
			this.type = type;
			this.username = username;
			this.key = key;
			this.extra = extra;
			this.password = password;
			this.confirmPassword = confirmPassword;
			this.token = token;
			this.mode = mode;
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... args) {
			ClickGuard.sleep(1000L);
			return ApiClient.getInstance(context).register(type,
					username, key, extra, password, confirmPassword,
					token, mode);
		}

		@Override
		protected void onPostExecute(Object result) {
			JSONObject data = (JSONObject) result;

			int flag = Integer.parseInt(ApiClient.parseRegisterResult(data).errorCode);
			switch (flag) {
			case 0:// 注册帐号成功
				Logger.info("TAG N62 BIZ","监控账户注册账户成功,去登陆：username="+username);
				MonitorAccountManager.getInstance().login(context);

				break;
			case 10:
				Logger.info("TAG N62 BIZ","监控账户密码错误");
				break;
			case 7:// 该帐号已注册
				Logger.info("TAG N62 BIZ","监控账户注册账户已存在，就去登陆");
				MonitorAccountManager.getInstance().login(context);
				break;
			case 998:
				new MonitorRegisterTask(type, username, key, extra, password,
						confirmPassword, token, mode, context).execute();
				break;
			case 4:
				Logger.info("TAG N62 BIZ","监控账户格式错误");
				break;
			case 23:
				Intent intent = new Intent();
				intent.setAction("com.selbenix.gplay.w2.SESSION_ID_ERROR");
				intent.putExtra("username", username);
				MyApplication.requestQueue.sendBroadcast(intent);
				break;
			default:
				Logger.info("TAG N62 BIZ","监控账户注册失败，网络或者服务器问题");
				break;
			}

		}

	}

}
