/*
 * Keeps the P2P client and the signed-in account running for the app. The constructor starts the
 * client, then takes one of two paths: with no usable stored account it hands off to
 * MonitorAccountManager for a login, and otherwise it sets up NpcCommon, registers a broadcast
 * receiver and fetches fresh account details in the background. The receiver writes connectivity
 * into NpcCommon's static network fields. On a user switch or session error it logs the old
 * account out with AccountSyncTask, blanks the stored account, stops N62ConnectService and asks
 * for a new login. AccountFetchTask closes that loop by broadcasting SESSION_ID_ERROR when the
 * server reports an expired session, and the owner must call unregister() to release the receiver
 * held on the given context.
 */
package com.selbenix.moudle.n62biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.f.net.Logger;
import com.landalia.P2PCallback;
import com.landalia.P2PListener;
import com.landalia.data.ApContactDao;
import com.landalia.entity.Account;
import com.landalia.global.AccountHolder;
import com.landalia.global.DeviceManager;
import com.landalia.global.NpcCommon;
import com.landalia.util.ApConfigSender;
import com.landalia.util.ClickGuard;
import com.p2p.core.P2PClient;
import com.p2p.core.network.ApiClient;
import com.p2p.core.network.NetworkResult;
import com.selbenix.MyApplication;

import org.json.JSONObject;

/**
 * N62服务类
 *
 */
public class N62Service2 {

    /**
     * Set only by registerActions() and cleared by unregister(). A repeated unregister() call, or
     * one made when the saved-account path never ran, therefore skips unregisterReceiver, which
     * throws for a receiver that is not registered.
     */
    boolean registered = false;
    private Context context;

    public N62Service2(Context context) {
        this.context = context;

        // Runs on both paths below, before any login or account fetch begins.
        P2PClient.getInstance().init(context, new P2PListener(), new P2PCallback());

        // hasSavedAccount() also copies the stored user ID into NpcCommon.userId, so it is already
        // set before NpcCommon.init runs and before the check below.
        if (!hasSavedAccount()) {
            MonitorAccountManager.getInstance().login(context);
        } else {
            new DeviceManager();
            NpcCommon.init(context);
            registerActions();
            // The account fetch is skipped for the user ID "0517401", the same value that
            // hasSavedAccount() treats as no account.
            if (!NpcCommon.userId.equals("0517401")) {
                new AccountFetchTask().execute();
            }
        }
    }

    /**
     * 读取已保存的账户，存在时记录其用户ID
     */
    private boolean hasSavedAccount() {
        // Returns false both for a missing account and for one whose user ID is "0517401";
        // NpcCommon.userId is written only on the true path.
        Account account = AccountHolder.getInstance().getAccount(context);
        if (account != null && !account.userId.equals("0517401")) {
            NpcCommon.userId = account.userId;
            return true;
        } else {
            return false;
        }
    }

    private void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.selbenix.gplay.w2.ACTION_SWITCH_USER");
        intentFilter.addAction("com.selbenix.gplay.w2.ACTION_EXIT");
        intentFilter.addAction("com.selbenix.gplay.w2.RECEIVE_MSG");
        intentFilter.addAction("com.selbenix.gplay.w2.RECEIVE_SYS_MSG");
        // 切换语言
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction("com.selbenix.gplay.w2.ACTION_UPDATE");
        intentFilter.addAction("com.selbenix.gplay.w2.SESSION_ID_ERROR");
        intentFilter.addAction("com.selbenix.gplay.w2.EXITE_AP_MODE");
        intentFilter.addAction("DISCONNECT");
        // The registerReceiver overload that takes a flag exists only from API 33.
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps reaching this receiver, while
        // system broadcasts such as connectivity and locale changes still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        registered = true;
    }

    /**
     * 外部注销接收器
     */
    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册监听器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread for each registered action, but only connectivity, user switch,
        // session error and message results have a branch here. All work goes through the outer
        // context, not the context argument.
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) N62Service2.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Stays false when there is no active network or it is not yet connected, and that
                // value is what setNetworkState receives at the end.
                boolean isNetworkValidate = false;
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {// 判断是否真正可用才发命令
                        isNetworkValidate = true;
                        // 网络连接成功，发送网络变化广播
                        Intent changeIntent = new Intent();
                        changeIntent.setAction("com.selbenix.gplay.w2.NET_WORK_TYPE_CHANGE");
                        N62Service2.this.context.sendBroadcast(changeIntent);

                        ApConfigSender.getInstance().onNetworkConnected();
                    }
                    // The type is recorded even when a network is present but not connected; any
                    // type other than Wi-Fi is filed as NETWORK_2GOR3G.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        NpcCommon.networkType = NpcCommon.NETWORK_TYPE.NETWORK_WIFI;
                    } else {
                        NpcCommon.networkType = NpcCommon.NETWORK_TYPE.NETWORK_2GOR3G;
                    }
                } else {
                    Logger.info("TAG N62Service", "网络未连接");
                }
                NpcCommon.setNetworkState(isNetworkValidate);
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.ACTION_SWITCH_USER")) {// 接收到切换新的用户的广播信号
                // The account is read before it is blanked so the logout task receives the old
                // user ID and session ID. The task keeps its own reference, and setAccount stores
                // a new Account object rather than changing this one.
                Account account = AccountHolder.getInstance().getAccount(N62Service2.this.context);
                if (!account.userId.equals("0517401")) { // 不是0517401才调用注销接口
                    new AccountSyncTask(account).execute();
                }
                // Blanking the stored account and NpcCommon.userId before stopping the service and
                // logging in means the next login starts with no previous identity.
                AccountHolder.getInstance().setAccount(N62Service2.this.context, new Account());
                NpcCommon.userId = "";

                // 置空当前用户，切换用户，停止服务，再重新登录
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("com.selbenix.gplay.w2.N62ConnectService");
                // setPackage makes the service intent explicit, which Android requires for service
                // intents from 5.0 onward; stopService throws for an implicit one.
                serviceIntent.setPackage(N62Service2.this.context.getPackageName());
                N62Service2.this.context.stopService(serviceIntent);
                MonitorAccountManager.getInstance().login(N62Service2.this.context);

                Logger.info("TAG N62Service", "退出当前账户，切换用户，停止服务,再重新登录");
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.SESSION_ID_ERROR")) {// 接收到会话过期
                // Unlike the user-switch branch, this one logs out any account, including
                // "0517401", and leaves NpcCommon.userId as it is.
                Account account = AccountHolder.getInstance().getAccount(N62Service2.this.context);
                new AccountSyncTask(account).execute();
                AccountHolder.getInstance().setAccount(N62Service2.this.context, new Account());

                // 置空当前用户，停止服务，再重新登录
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("com.selbenix.gplay.w2.N62ConnectService");
                serviceIntent.setPackage(N62Service2.this.context.getPackageName());
                N62Service2.this.context.stopService(serviceIntent);
                MonitorAccountManager.getInstance().login(N62Service2.this.context);

                Logger.info("TAG N62Service", "会话过期，退出当前账户，停止服务，重新登录");
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.RECEIVE_MSG")) {
                // A missing result extra defaults to -1 and falls into the else branch. Only 9997
                // sets the contact state for msgFlag to 0; every other value sets 2.
                int result = intent.getIntExtra("result", -1);
                String msgFlag = intent.getStringExtra("msgFlag");
                if (result == 9997) {
                    ApContactDao.updateState(N62Service2.this.context, msgFlag, 0);
                } else {
                    ApContactDao.updateState(N62Service2.this.context, msgFlag, 2);
                }
            }
        }
    };


    /**
     * Fetches account details for NpcCommon.userId with the stored session ID off the main thread,
     * then acts on the result on the main thread. The constructor starts it, and it restarts
     * itself on code 998.
     */
    class AccountFetchTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Waits one second through ClickGuard.sleep before reading the account and calling the
            // server.
            ClickGuard.sleep(1000);
            Account account = AccountHolder.getInstance().getAccount(N62Service2.this.context);
            return ApiClient.getInstance(N62Service2.this.context).getAccountInfo(NpcCommon.userId, account.sessionId);
        }

        @Override
        protected void onPostExecute(Object result) {
            NetworkResult networkResult = ApiClient.parseAccountInfo((JSONObject) result);
            // resultCode arrives as a string and is parsed here, outside the try below. Codes
            // other than 0, 23 and 998 fall through with no action.
            int resultCode = Integer.parseInt(networkResult.resultCode);
            switch (resultCode) {
                case 0:
                    try {
                        String email = networkResult.email;
                        String sessionId = networkResult.sessionId;

                        Logger.info("TAG N62Service", "获取账户成功email=" + email);
                        // Only email and sessionId are merged into the stored account, so the user
                        // ID and login codes stay as they were.
                        Account account = AccountHolder.getInstance().getAccount(N62Service2.this.context);
                        if (account == null)
                            account = new Account();
                        account.email = email;
                        account.sessionId = sessionId;
                        AccountHolder.getInstance().setAccount(N62Service2.this.context, account);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 23 is treated as an expired session and produces SESSION_ID_ERROR, the action
                // that the receiver above handles by logging out and logging in again.
                case 23:
                    Intent intent = new Intent();
                    intent.setAction("com.selbenix.gplay.w2.SESSION_ID_ERROR");
                    MyApplication.requestQueue.sendBroadcast(intent);
                    Logger.info("TAG N62Service", "会话已过期");
                    break;
                // Starts a fresh fetch, including the same one-second wait, and this repeats for
                // as long as the server keeps answering 998.
                case 998:
                    new AccountFetchTask().execute();
                    break;
            }
        }

    }


    /**
     * Logs the given account out on a background thread. It holds its own account reference, so it
     * still uses the old IDs after the stored account has been blanked.
     */
    class AccountSyncTask extends AsyncTask<Object, Void, Object> {

        Account account;

        public AccountSyncTask(Account account) {
            this.account = account;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return ApiClient.getInstance(N62Service2.this.context).logout(account.userId, account.sessionId);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is cast straight to Integer. Only 998 acts, retrying with the same
            // account; any other code ends the task.
            int resultCode = (Integer) result;
            switch (resultCode) {
                case 998:
                    new AccountSyncTask(account).execute();
                    break;
            }
        }

    }
}
