/*
 * Lets the user set a new Wi‑Fi password on the device whose access point the phone is joined to,
 * then waits for the result. A button click reads the current SSID and the typed password into
 * fields, shows a loading dialog and sends a UDP packet. A broadcast receiver, registered only
 * between onResume and onPause, gets the outcome. On success it writes the password into both
 * stored records for the contact, saves the SSID and password, and returns to MainActivity.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.f.net.Logger;
import com.selbenix.activity.MainActivity;
import com.landalia.util.ApConfigSender;
import com.landalia.util.ClickGuard;
import com.landalia.util.PwdTextWatcher;
import com.landalia.util.ToastUtil;
import com.landalia.util.UdpSender;
import com.selbenix.common.HostSetting;
import com.landalia.data.APContact;
import com.landalia.data.Contact;
import com.landalia.data.ApContactDao;
import com.landalia.global.NpcCommon;
import com.landalia.global.DeviceManager;
import com.landalia.widget.LoadingDialog;
import com.selbenix.gplay.w2.R;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ModifyApWifiFrag extends BaseFragment {


    Button nextButton;
    EditText pwdEditText;
    private Context context;
    /**
     * Set on each valid click and read later by the receiver, so a result is applied to the values
     * from the most recent click.
     */
    String apSsid;
    String newPwd;
    /**
     * A new dialog is made on each click, and only the latest one is dismissed when a result
     * arrives.
     */
    LoadingDialog loadingDialog;
    /**
     * Guards onPause so the receiver is unregistered once per registration; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    boolean registered = false;
    /**
     * Read from the fragment arguments; its contactId is the key for both stored records updated
     * on success.
     */
    private Contact contact;

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selbenix.gplay.w2.SET_AP_DEVICE_WIFI_PWD")) {
                // A broadcast with no "result" extra gives -1 and is treated as failure; only 0
                // counts as success.
                int result = intent.getIntExtra("result", -1);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (result == 0) {
                    ToastUtil.show(ModifyApWifiFrag.this.context, ModifyApWifiFrag.this.getResources().getString(R.string.set_wifi_pwd_success));
                    // Each of the two stored records is updated on its own and is skipped if it is
                    // not found for the current user and contactId.
                    APContact contact = ApContactDao.findApContact(ModifyApWifiFrag.this.context, NpcCommon.userId, ModifyApWifiFrag.this.contact.contactId);
                    if (contact != null) {
                        contact.Pwd = ModifyApWifiFrag.this.newPwd;
                        Logger.error("pwd","pwd=******");
                        ApContactDao.updateApContact(ModifyApWifiFrag.this.context, contact);
                    }
                    Contact contact1 = ApContactDao.findContact(ModifyApWifiFrag.this.context, NpcCommon.userId, ModifyApWifiFrag.this.contact.contactId);
                    if (contact1 != null) {
                        contact1.wifiPassword = ModifyApWifiFrag.this.newPwd;
                        // an AP camera's password is its Wi-Fi's, as its video and settings ask for it
                        contact1.contactPassword = ModifyApWifiFrag.this.newPwd;
                        ApContactDao.updateContact(ModifyApWifiFrag.this.context, contact1);
                    }
                    // The SSID and new password are also stored through ApConfigSender, together
                    // with the flag value 1.
                    ApConfigSender.getInstance().saveWifi(ModifyApWifiFrag.this.apSsid, ModifyApWifiFrag.this.newPwd, 1);
                    Intent intent1 = new Intent();
                    // If MainActivity is already in the task, the activities above it are finished
                    // and it is brought to the front instead of a new copy being stacked.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.setClass(ModifyApWifiFrag.this.context, MainActivity.class);
                    ModifyApWifiFrag.this.context.startActivity(intent1);
                } else {
                    ToastUtil.show(ModifyApWifiFrag.this.context, ModifyApWifiFrag.this.getResources().getString(R.string.set_wifi_pwd_fail));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The fragment must be created with a Serializable Contact under "contact"; without
        // arguments, getArguments() returns null and this line throws.
        contact=(Contact)getArguments().getSerializable("contact");
        View view = inflater.inflate(R.layout.jw_activity_modify_apwifi_pwd, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // The receiver is live only while the fragment is resumed, so a result that arrives while
        // it is paused is not seen.
        registerResultReceiver();
        super.onResume();
    }

    public void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selbenix.gplay.w2.SET_AP_DEVICE_WIFI_PWD");
        // On API 33 and later the receiver is registered as not exported, so broadcasts sent by
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, filter);
        }
        registered = true;

    }


    public void initView(View view) {
        nextButton = (Button) view.findViewById(R.id.next);
        pwdEditText = (EditText) view.findViewById(R.id.modify_pwd);
        pwdEditText.addTextChangedListener(new PwdTextWatcher(pwdEditText));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // strip the surrounding quotes of the SSID
                apSsid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                newPwd = pwdEditText.getText().toString().trim();
                // The length is checked after trimming and must be 8 to 16 inclusive; for example,
                // a 7-character entry shows the limit toast and sends nothing.
                if (newPwd.length() < 8 || newPwd.length() > 16) {
                    ToastUtil.show(context, R.string.wifi_password_limit);
                    return;
                }
                // The dialog stays up until the receiver gets a result broadcast.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setStyle(2);
                loadingDialog.setTitle(R.string.verification);
                loadingDialog.show();
                // send the new password to the device's access point
                UdpSender sender = new UdpSender(ClickGuard.buildPwdPacket(newPwd));
                try {
                    sender.setAddress(InetAddress.getByName(HostSetting.address("192.168.1.1")));
                    sender.setPort(DeviceManager.devicePort);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                sender.send();
            }
        });
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard for the password field before the fragment leaves the screen.
        ClickGuard.hideKeyboard(pwdEditText);
        if (registered) {
            // Pairs with registerResultReceiver in onResume, so each registration is undone once.
            context.unregisterReceiver(resultReceiver);
            registered = false;
        }
        super.onPause();
    }
}
