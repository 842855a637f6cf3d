/*
 * Shows the device list screen, keeps it in step with device broadcasts and drives
 * pull-to-refresh. onCreate registers stateReceiver, reloads and saves contacts through
 * DeviceManager, then wires the views and sets the local-device bar from the contact count.
 * Broadcasts handled on the main thread update the list, the bar, the empty-device placeholder and
 * the network bar. While resumed, they also turn password-check replies into opening
 * MainControlActivity or a toast. Pull-to-refresh and every resume after the first start
 * StateRefreshTask, whose background wait shares the volatile friendsStateReceived flag with the
 * receiver. onDestroy unregisters the helper and then the receiver.
 */
package com.selbenix.moudle.n62biz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.Logger;
import com.landalia.activity.LocalDeviceListActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.activity.RadarAddFirstActivity;
import com.landalia.util.ClickGuard;
import com.landalia.util.ToastUtil;
import com.landalia.data.Contact;
import com.landalia.data.ApContactDao;
import com.landalia.global.DeviceManager;
import com.landalia.global.NpcCommon;
import com.landalia.poll.StatusPoller;
import com.landalia.widget.LoadingDialog;
import com.lib.pullToRefresh.PullToRefreshBase;
import com.lib.pullToRefresh.PullToRefreshListView;
import com.p2p.core.P2PClient;
import com.selbenix.gplay.w2.R;

import java.util.List;

public class MonitorListActivity extends Activity {

    private Context context;
    private ListView listView;
    private MonitorAdapter adapter;
    private LinearLayout netStatusBar;
    private Button addButton;
    private PullToRefreshListView pullRefreshListView;
    RelativeLayout noDeviceLayout;
    private RelativeLayout localDeviceBar;

    private TextView localDeviceCount;
    private boolean receiverRegistered = false;
    /**
     * Written by the receiver on the main thread and polled by StateRefreshTask on its background
     * thread, so volatile is needed for the loop to see the change without caching a stale false.
     */
    volatile boolean friendsStateReceived = false;
    /**
     * Device used by the password-check branch: it is passed to MainControlActivity on success and
     * its id and password are resent on a retry reply.
     */
    Contact contact;
    Animation scaleUpAnim;
    Animation scaleDownAnim;
    LoadingDialog loadingDialog;
    private ImageView backButton;
    /**
     * An instance field that starts true, so the reload-and-save in onCreate runs once for each
     * new instance of this activity.
     */
    boolean firstCreate = true;
    /**
     * Lets the first onResume after onCreate skip the refresh task, because onCreate has just
     * loaded the contacts.
     */
    boolean firstResume = true;
    public static boolean firstRun = true;
    /**
     * Set in onResume and cleared in onPause; password-check replies that arrive while it is false
     * are dropped.
     */
    boolean resumed;
    boolean refreshPending = false;
    /**
     * While true, ACK_RET_CHECK_PASSWORD replies are read but none of their result branches run.
     */
    boolean checkingPassword;
    private N62Service2 monitorHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.jw_activity_monitor);
        context = this;
        // Created here and released by monitorHelper.unregister() in onDestroy.
        monitorHelper = new N62Service2(context);
        // A receiver registered without a handler is called on the main thread, so no broadcast
        // reaches it before onCreate returns and the views below are looked up.
        registerStateReceiver();

        // Reload before save, so what is saved is the freshly loaded contact list.
        if (firstCreate) {
            firstCreate = false;
            DeviceManager service = DeviceManager.getInstance();
            service.reloadContacts();
            service.save();
        }

        findViews();
        setupViews();

        // For example, with three contacts the bar is shown with the text "3"; with none it is
        // hidden.
        List<Contact> contacts = DeviceManager.getInstance().getContacts();
        if (contacts.size() > 0) {
            localDeviceBar.setVisibility(View.VISIBLE);
            localDeviceCount.setText("" + contacts.size());
        } else {
            localDeviceBar.setVisibility(View.GONE);
        }
    }

    private void setupViews() {

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RadarAddFirstActivity.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出activity
                finish();
            }
        });

        localDeviceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LocalDeviceListActivity.class);
                startActivity(intent);
            }
        });

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.c<ListView>() {

            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
                // The label is the current date and time, abbreviated, set as the last-updated
                // text before the refresh task starts.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new StateRefreshTask().execute();
            }
        });

        pullRefreshListView.setShowIndicator(false);
        // The adapter goes on the inner ListView returned by getRefreshableView, not on the
        // pull-to-refresh wrapper.
        listView = pullRefreshListView.getRefreshableView();
        adapter = new MonitorAdapter(context);
        listView.setAdapter(adapter);
        List<Contact> contacts = DeviceManager.getInstance().getContacts();



        if (contacts.size() > 0) {
            localDeviceBar.setVisibility(View.VISIBLE);
            localDeviceCount.setText("" + contacts.size());
        } else {
            localDeviceBar.setVisibility(View.GONE);
        }
        // The placeholder follows ApContactDao's list for NpcCommon.userId, while the bar follows
        // DeviceManager's contacts. With two DeviceManager contacts and no AP contacts, the bar
        // shows "2" and the placeholder is also visible.
        List<?> apContacts = ApContactDao.getContacts(context, NpcCommon.userId);
        if (apContacts.size() > 0) {
            noDeviceLayout.setVisibility(View.GONE);
            pullRefreshListView.setVisibility(View.VISIBLE);
        } else {
            noDeviceLayout.setVisibility(View.VISIBLE);
            pullRefreshListView.setVisibility(View.GONE);
        }

        scaleUpAnim = AnimationUtils.loadAnimation(context, R.anim.jw_scale_amplify_ys);
        scaleDownAnim = AnimationUtils.loadAnimation(context, R.anim.jw_scale_narrow_ys);
    }

    private void findViews() {
        netStatusBar = (LinearLayout) findViewById(R.id.net_status_bar_top);
        localDeviceBar = (RelativeLayout) findViewById(R.id.local_device_bar_top);
        localDeviceCount = (TextView) findViewById(R.id.text_local_device_count);
        backButton = (ImageView)findViewById(R.id.iv_list_back);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_monitor);
        noDeviceLayout = (RelativeLayout)findViewById(R.id.layout_no_device);
        addButton = (Button)findViewById(R.id.add_noDevice);
    }

    public void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selbenix.gplay.w2.refresh.contants");
        filter.addAction("com.selbenix.gplay.w2.GET_FRIENDS_STATE");
        filter.addAction("com.selbenix.gplay.w2.LOCAL_DEVICE_SEARCH_END");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.selbenix.gplay.w2.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.selbenix.gplay.w2.RET_GET_REMOTE_DEFENCE");
        filter.addAction("com.selbenix.gplay.w2.SETTING_WIFI_SUCCESS");
        filter.addAction("com.selbenix.gplay.w2.DIAPPEAR_ADD");
        filter.addAction("com.selbenix.gplay.w2.ADD_CONTACT_SUCCESS");
        filter.addAction("com.selbenix.gplay.w2.DELETE_DEVICE_ALL");
        filter.addAction("com.selbenix.gplay.w2.RET_GET_BIND_ALARM_ID");
        filter.addAction("com.selbenix.gplay.w2.RET_SET_BIND_ALARM_ID");
        filter.addAction("com.selbenix.gplay.w2.ACK_RET_SET_BIND_ALARM_ID");
        filter.addAction("com.selbenix.gplay.w2.ACK_RET_GET_BIND_ALARM_ID");
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // are not delivered to it; system broadcasts such as connectivity changes still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
        // Checked in onDestroy so that unregisterReceiver is only called after a registration.
        receiverRegistered = true;
    }

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // After a contacts refresh, a visible placeholder is swapped for the list. This branch
            // never switches back to the placeholder, even if the reloaded list is empty.
            if (intent.getAction().equals("com.selbenix.gplay.w2.refresh.contants")) {
                DeviceManager serv = DeviceManager.getInstance();
                serv.reloadContacts();
                if (noDeviceLayout.getVisibility() == View.VISIBLE) {
                    noDeviceLayout.setVisibility(View.GONE);
                    pullRefreshListView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                List<Contact> contacts = DeviceManager.getInstance().getContacts();
                if (contacts.size() > 0) {
                    localDeviceBar.setVisibility(View.VISIBLE);
                    localDeviceCount.setText("" + contacts.size());
                } else {
                    localDeviceBar.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.GET_FRIENDS_STATE")) {
                // Setting the flag ends StateRefreshTask's wait early.
                adapter.notifyDataSetChanged();
                friendsStateReceived = true;
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.LOCAL_DEVICE_SEARCH_END")) {
                List<Contact> localContacts = DeviceManager.getInstance().getContacts();
                if (localContacts.size() > 0) {
                    localDeviceBar.setVisibility(View.VISIBLE);
                    localDeviceCount.setText("" + localContacts.size());
                } else {
                    localDeviceBar.setVisibility(View.GONE);
                }
                Logger.info("N62 设备搜索完毕，本地设备数量：", localContacts.size() + "");
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network means no network at all, which gives the plain error
                // toast. A network that exists but is not connected adds its type name to the
                // toast.
                NetworkInfo activeInfo = cm.getActiveNetworkInfo();
                if (activeInfo != null) {
                    if (!activeInfo.isConnected()) {
                        ToastUtil
                                .show(context, getString(R.string.network_error) + " " + activeInfo.getTypeName());
                        netStatusBar.setVisibility(View.VISIBLE);
                    } else {
                        netStatusBar.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(context, R.string.network_error);
                    netStatusBar.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.ACK_RET_CHECK_PASSWORD")) {
                // Replies are dropped while paused, so no control screen is launched and no toast
                // is shown from the background.
                if (!resumed) {
                    return;
                }
                // A missing extra yields -1, which matches none of the branches below, so nothing
                // happens.
                int result = intent.getIntExtra("result", -1);
                if (!checkingPassword) {
                    if (result == 9997) {  //密码正确
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        Intent controlIntent = new Intent();
                        controlIntent.setClass(context, MainControlActivity.class);
                        controlIntent.putExtra("contact", contact);
                        controlIntent.putExtra("type", 2);
                        context.startActivity(controlIntent);
                    } else if (result == 9999) {  //密码错误
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(context, R.string.password_error);
                    } else if (result == 9998) {  //重新检查密码
                        // The loading dialog stays up here; the reply to this second check decides
                        // what happens next.
                        P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword);
                    } else if (result == 9996) {  //权限不足
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        ToastUtil.show(context, R.string.insufficient_permissions);
                    }
                }
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.RET_GET_REMOTE_DEFENCE")) {

                // A missing state extra gives -1, so the list is only redrawn. Toasts for states 4
                // and 3 appear only when the device's isClickGetDefenceState is set. The local
                // contact here hides the field of the same name.
                int state = intent.getIntExtra("state", -1);
                String id = intent.getStringExtra("contactId");
                Contact contact = DeviceManager.getInstance().findContact(id);
                if (state == 4) {  //表示超时
                    if (contact != null && contact.isClickGetDefenceState) {
                        ToastUtil.show(context, R.string.net_error);
                    }
                } else if (state == 3) {  //密码错误
                    if (contact != null && contact.isClickGetDefenceState) {
                        ToastUtil.show(context, R.string.password_error);
                    }
                }

                // Clearing the flag means later defence replies for this device update the list
                // silently.
                if (contact != null && contact.isClickGetDefenceState) {
                    DeviceManager.getInstance().setClickGetDefenceState(id, false);
                }
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.SETTING_WIFI_SUCCESS")) {
                // Reload before save, so the saved list includes the device that was just set up
                // on Wi-Fi.
                DeviceManager device = DeviceManager.getInstance();
                device.reloadContacts();
                device.save();
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.DIAPPEAR_ADD")) {

            } else if (intent.getAction().equals("com.selbenix.gplay.w2.ADD_CONTACT_SUCCESS")) {
                List<Contact> localContacts = DeviceManager.getInstance().getContacts();
                if (localContacts.size() > 0) {
                    localDeviceBar.setVisibility(View.VISIBLE);
                    localDeviceCount.setText("" + localContacts.size());
                } else {
                    localDeviceBar.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.DELETE_DEVICE_ALL")) {
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Tells StatusPoller the screen is in the foreground; onPause sets this back to false.
        StatusPoller.setForeground(true);
        resumed = true;
        if (!firstResume) {
            new StateRefreshTask().execute();
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        StatusPoller.setForeground(false);
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released before the receiver, and the receiver is only unregistered when
        // the registration flag is set.
        monitorHelper.unregister();
        if (receiverRegistered) {
            context.unregisterReceiver(stateReceiver);
        }
    }




    /**
     * Both paths of the background work return null, so finishRefresh always receives null.
     */
    private class StateRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... args) {
            return waitForFriendsState();
        }

        protected String[] waitForFriendsState(Void... args) {
            // Contacts are saved before the count check. With zero contacts the task returns at
            // once and does not wait.
            DeviceManager device = DeviceManager.getInstance();
            device.save();
            if (device.getContactCount() == 0) {
                return null;
            }
            // The flag is reset before reloadContacts, so a state broadcast from an earlier round
            // cannot end this wait early.
            friendsStateReceived = false;
            device.reloadContacts();
            // This loop ends when a GET_FRIENDS_STATE broadcast sets friendsStateReceived, or after
            // ten seconds without one. It runs on the task's background thread and checks once per
            // second.
            for (int second = 0; !friendsStateReceived && second < 10; second++) {
                ClickGuard.sleep(1000L);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            finishRefresh(result);
        }

        /**
         * Runs on the main thread through onPostExecute: it calls the list's j(), then the base
         * onPostExecute.
         */
        protected void finishRefresh(String[] result) {
            pullRefreshListView.j();
            super.onPostExecute(result);
        }
    }
}
