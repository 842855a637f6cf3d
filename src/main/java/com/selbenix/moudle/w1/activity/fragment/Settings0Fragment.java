/*
 * First page of a device settings screen hosted by SettingsActivity, showing the device name,
 * password and key-sound state and letting the user change them. Every click goes through one
 * onClick switch, which opens an input dialog, starts a timing screen for the device, sends a
 * command through the activity, or moves to another tab. Device status arrives as a map through
 * updateView, which also runs once when the views are built. The two dialogs are kept in fields so
 * onPause can close them.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.codec.encoder.ByteEncoder;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.moudle.w1.activity.device.TimingBuCheFangActivity;
import com.selbenix.moudle.w1.activity.device.TimingSocketActivity;

import java.util.concurrent.ConcurrentHashMap;

public class Settings0Fragment extends Fragment implements View.OnClickListener {

    private SettingsActivity settingsActivity;
    private TextView deviceNameView;
    private TextView pwdView;
    private ToggleButton soundToggle;
    private Dialog pwdDialog;
    private Dialog nameDialog;
    /**
     * Last name confirmed in the name dialog, shown by refreshDeviceName; it stays empty until a
     * name is confirmed.
     */
    private String deviceName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings0_w1, null);
        settingsActivity = (SettingsActivity) getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        deviceNameView = (TextView) view.findViewById(R.id.tv_deviceName);
        pwdView = (TextView) view.findViewById(R.id.tv_pwd);
        soundToggle = (ToggleButton) view.findViewById(R.id.tb_sound_onoff);
        RelativeLayout rlDeviceName = (RelativeLayout) view.findViewById(R.id.rl_device_name);
        RelativeLayout rlDevicePwd = (RelativeLayout) view.findViewById(R.id.rl_device_pwd);
        RelativeLayout rlTimingBuChe = (RelativeLayout) view.findViewById(R.id.rl_timing_bcf);
        RelativeLayout rlTimingSocket = (RelativeLayout) view.findViewById(R.id.rl_timing_socket);
        ImageButton ibRight = (ImageButton) view.findViewById(R.id.ib_right);
        soundToggle.setOnClickListener(this);
        rlDeviceName.setOnClickListener(this);
        rlDevicePwd.setOnClickListener(this);
        rlTimingBuChe.setOnClickListener(this);
        rlTimingSocket.setOnClickListener(this);
        ibRight.setOnClickListener(this);
        // Fills the views from the activity's current status map at once, so it has to follow the
        // findViewById calls above.
        updateView(settingsActivity.getStatusMap());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the name and password dialogs when the fragment pauses. Either field stays null
        // until its dialog has been opened.
        DialogHelper.dismissDialogs(pwdDialog, nameDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right:
                //切换到下一个页面
                if (settingsActivity.getDevice().getProductName().equals("W10")) {
                    settingsActivity.showTab(1);
                } else {
                    settingsActivity.showTab(2);
                }
                break;
            case R.id.rl_device_name:
                // 修改设备名称
                nameDialog = DialogHelper.showTextInputDialog(settingsActivity, getString(R.string.ple_device_name),
                        getString(R.string.device_name), deviceNameView.getText().toString(), new DialogCallback() {
                            @Override
                            public void onConfirm(String value, DialogInterface dialog) {
                                // The name is kept locally for refreshDeviceName and passed as
                                // both custom-info values on the device object. The label itself
                                // is not changed here.
                                deviceName = value;
                                settingsActivity.getDevice().setCustomInfo(value, value);
                            }
                        });
                nameDialog.show();
                break;
            case R.id.rl_device_pwd:
                pwdDialog = DialogHelper.showPasswordDialog(settingsActivity, getString(R.string.ple_device_pawd),
                        new DialogCallback() {
                            @Override
                            public void onConfirm(String value, DialogInterface dialog) {
                                //修改设备密码
                                if (value.length() != 6) {
                                    Toast.makeText(settingsActivity,
                                            getResources().getString(R.string.pwd_nums),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Only a 6-character value reaches this point. It is turned into
                                // bytes by HexUtil, encoded and sent as Password, then stored in
                                // the name store under the device id.
                                byte[] pwd = HexUtil.hexToBytes(value);
                                String encode = ByteEncoder.encode(pwd);
                                settingsActivity.sendCommand("Password", encode);
                                String did = settingsActivity.getDid();
                                settingsActivity.getNameStore().setDevicePassword(did, value);
                            }
                        }, 6);
                pwdDialog.show();
                break;
            case R.id.rl_timing_bcf:
                // 定时布撤防界面
                Intent intent = new Intent(settingsActivity, TimingBuCheFangActivity.class);
                intent.putExtra("GizWifiDevice", settingsActivity.getDevice());
                startActivity(intent);
                break;
            case R.id.rl_timing_socket:
                // 定时控制插座
                Intent intent2 = new Intent(settingsActivity, TimingSocketActivity.class);
                intent2.putExtra("GizWifiDevice", settingsActivity.getDevice());
                startActivity(intent2);
                break;
            case R.id.tb_sound_onoff:
                // 按键音提示开关
                settingsActivity.sendCommand("KeySound", soundToggle.isChecked());
                break;
        }
    }

    /**
     * 界面刷新方法
     *
     * @param statusMap 包含设备返回的所有信息的map集合
     */
    public void updateView(ConcurrentHashMap<String, Object> statusMap) {
        // A null or empty map leaves every view unchanged.
        if (statusMap != null && statusMap.size() > 0) {
            if (settingsActivity.getDevice() != null) {
                // Shows the user's remark when one is set, otherwise the product name.
                if (StringUtil.isEmpty(settingsActivity.getDevice().getRemark())) {
                    deviceNameView.setText(settingsActivity.getDevice().getProductName());
                } else {
                    deviceNameView.setText(settingsActivity.getDevice().getRemark());
                }
            }
            // Password must be a byte array in the map and is shown as its hex string; KeySound
            // must be a Boolean, or the cast fails.
            pwdView.setText(GizWifiManager.bytesToHexString((byte[]) statusMap.get("Password")));
            soundToggle.setChecked((boolean) statusMap.get("KeySound"));
        }
    }

    /**
     * Shows the name last confirmed in the name dialog; until one is confirmed, this sets empty
     * text.
     */
    public void refreshDeviceName() {
        deviceNameView.setText(deviceName);
    }

}
