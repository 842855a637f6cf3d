/*
 * Shows and edits the settings of one device: name, password, battery, firmware version and the
 * gas threshold. The threshold can be set with a seek bar, with plus and minus buttons or by
 * typing a number. On create it requests status once and schedules retries and a failure message
 * on the handler. A matching report replaces the inherited cache and cancels them, and RECEIVED
 * then fills the views through updateDeviceInfo. Edits go straight to the device with sendCommand.
 * A name change goes through setCustomInfo and appears only when onDeviceCustomInfoSet reports
 * success.
 */
package com.selbenix.moudle.gd13.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself, used inside dialog callbacks to show toasts.
     */
    private Context context;
    private ImageView backButton;
    private TextView deviceNameView;
    private TextView passwordView;
    private TextView powerView;
    private TextView versionView;
    private Button maxButton;
    private Button minusButton;
    private Button plusButton;
    private Button languageButton;
    private SeekBar seekBar;
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private RelativeLayout deviceNameLayout;
    private RelativeLayout passwordLayout;
    private Dialog deviceNameDialog;
    private Dialog passwordDialog;
    private Dialog thresholdDialog;
    /**
     * Holds the name typed in the dialog until onDeviceCustomInfoSet reports the outcome; only
     * success copies it to the view.
     */
    private String pendingName;
    /**
     * Retry counter for the log only; as a byte it wraps after 127.
     */
    private byte statusCount;
    private boolean isPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ActivityUtil.setupActivity(this);

        context = this;
        device = getIntent().getParcelableExtra("GizWifiDevice");
        // initViews must run first because requestDeviceStatus shows the progress dialog it
        // creates.
        initViews();
        // Called once here, not on resume, so coming back to this screen does not request status
        // again.
        requestDeviceStatus();
        bindListeners();
    }

    protected void updateDeviceInfo() {
        try {
            if (StringUtil.isEmpty(device.getRemark()))
                deviceNameView.setText(device.getProductName());
            else
                deviceNameView.setText(device.getRemark());
            // Password bytes are shown as hex text, the same form the password dialog sends back
            // through hexStringToBytes.
            String value = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
            passwordView.setText(value);
            // A raw value of 128 is shown as 100%; other values are shown as given, e.g. 75 as
            // 75%. Any failing step ends the whole update, so later fields keep their old text.
            int power = Integer.parseInt(cache.get("Battery") + "");
            powerView.setText(power == 128 ? "100%" : power + "%");

            int threhold = Integer.parseInt(cache.get("Threhold") + "");
            maxButton.setText(threhold + "");
            // Progress is the threshold minus 1000, so a threshold of 2500 sets progress 1500.
            seekBar.setProgress(threhold - 1000);
            String version = cache.get("Version") + "";
            // The first character becomes the major number and the rest the minor, so "12" shows
            // V1.2 and "105" shows V1.05. An empty value throws and is caught below.
            versionView.setText("V" + version.substring(0, 1) + "." + version.substring(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
        deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_deviceName);
        maxButton = (Button) findViewById(R.id.btn_max);
        minusButton = (Button) findViewById(R.id.btn_minus);
        plusButton = (Button) findViewById(R.id.btn_plus);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        deviceNameView = (TextView) findViewById(R.id.tv_deviceName);
        passwordView = (TextView) findViewById(R.id.tv_password);
        powerView = (TextView) findViewById(R.id.tv_power);
        versionView = (TextView) findViewById(R.id.tv_version);
        languageButton = (Button) findViewById(R.id.btn_language);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    private void requestDeviceStatus() {
        // Without a device only a toast shows; no listener, retries or progress dialog are set up.
        if (device == null) {
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        device.setListener(deviceListener);
        gizManager.requestDeviceStatus(device);
        // Retries at 2, 4 and 7 seconds, with failure at 10. A report accepted by
        // onDeviceDataReceived removes all that are still pending.
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
        DialogHelper.showDialogIfNeeded(this, progressDialog);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        deviceNameLayout.setOnClickListener(this);
        maxButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int threhold = seekBar.getProgress();
                // Adds back the 1000 offset, so progress 0 sends 1000. The button text changes at
                // once, before any report confirms it.
                maxButton.setText((threhold + 1000) + "");
                gizManager.sendCommand(device, "Threhold", threhold + 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_pwd:
                passwordDialog = DialogHelper.showPasswordDialog(this,
                        getResources().getString(R.string.change_password),
                        new DialogCallback() {
                            @Override
                            public void onConfirm(String content, DialogInterface dialog) {
                                // Exactly six characters are required; the text is then turned
                                // into bytes with hexStringToBytes and sent as Password.
                                if (content.length() != 6) {
                                    Toast.makeText(context, getString(R.string.pwd_nums),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                gizManager.sendCommand(device, "Password", gizManager.hexStringToBytes(content));
                                // Storing the same text under the device ID lets the checkPassword
                                // step in DeviceControlActivity_GD13 accept the new password when
                                // it is reported.
                                cloudConfig.setDevicePassword(device.getDid(), content);
                            }
                        }, 6);
                passwordDialog.show();
                break;
            case R.id.rl_deviceName:
                deviceNameDialog = DialogHelper.showTextInputDialog(this, getString(R.string.ple_device_name),
                        getString(R.string.device_name), deviceNameView.getText()
                                .toString(), new DialogCallback() {
                            @Override
                            public void onConfirm(String content, DialogInterface dialog) {
                                // Kept so the MODIFY_SUCCESS message can show the new name.
                                pendingName = content;
                                // The same text is passed as both values; the outcome arrives
                                // later in onDeviceCustomInfoSet.
                                device.setCustomInfo(content, content);
                            }
                        }
                );
                deviceNameDialog.show();
                break;
            case R.id.btn_max:
                thresholdDialog = DialogHelper.showNumericInputDialog(this, getResources().getString(R.string.Threhold),
                        "1000 - 9999", maxButton.getText().toString(), new DialogCallback() {
                            @Override
                            public void onConfirm(String content, DialogInterface dialog) {
                                // Input that is not four digits shows the range toast (the dialog answers no empty input).
                                int threhold = content.length() == 4 ? Integer.parseInt(content) : 0;
                                // Four-digit text below 1000 is rejected too, e.g. 0999 parses to
                                // 999; 2500 is sent as is.
                                if (content.length() != 4 || threhold < 1000 || threhold > 9999) {
                                    Toast.makeText(context, context.getResources().getString(R.string.Threhold_must_between_1000_9999),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                gizManager.sendCommand(device, "Threhold", Integer.parseInt(content));
                            }
                        }, 4
                );
                thresholdDialog.show();
                break;
            case R.id.btn_minus:
                // At progress 0 (threshold 1000) nothing is sent; otherwise the value is one less,
                // e.g. progress 1500 sends 2499. The seek bar is not moved here; updateDeviceInfo
                // sets it when a report arrives.
                if (seekBar.getProgress() > 0) {
                    gizManager.sendCommand(device, "Threhold", seekBar.getProgress() - 1 + 1000);
                }
                break;
            case R.id.btn_plus:
                // Progress 8999 stands for the highest threshold, 9999.
                if (seekBar.getProgress() < 8999) {
                    // Example: progress 1500 sends 2501.
                    gizManager.sendCommand(device, "Threhold", seekBar.getProgress() + 1 + 1000);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause, so reports that come while another screen covers this one are dropped.
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four dialogs are dismissed and pending handler messages removed, so no retry or
        // failure toast fires after destroy.
        DialogHelper.dismissDialogs(progressDialog, deviceNameDialog, passwordDialog, thresholdDialog);
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
        // Only GIZ_SDK_SUCCESS counts as success; any other code leads to the failure toast.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
        }
    }

    /**
     * Ordinals serve as Message.what and index values() in handleMessage, so a what outside 0 to 4
     * throws.
     */
    private enum Handler_key {GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED}

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message item) {
            Handler_key type = Handler_key.values()[item.what];
            switch (type) {
                case RECEIVED:
                    // The progress dialog closes here, on the first accepted report, not in
                    // onDeviceDataReceived.
                    DialogHelper.dismissDialogs(progressDialog);
                    updateDeviceInfo();
                    break;
                case GET_STATU:
                    if (device != null) {
                        Logger.info("TAG_DeviceInfoActivity", "延时获取数据次数" + ++statusCount);
                        // Each retry asks the device for its status again; with no device nothing
                        // is sent.
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case GET_STATU_FAILED:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(DeviceInfoActivity.this, R.string.no_data_response);
                    break;
                case MODIFY_SUCCESS:
                    // Shows the name saved by the dialog callback, not one read back from the
                    // device.
                    deviceNameView.setText(pendingName);
                    Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_success), Toast.LENGTH_SHORT).show();
                    break;
                case MODIFY_FAILED:
                    Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 处理订阅设备返回事件
     *
     * @param device  返回订阅成功的设备
     * @param dataMap 接收到的设备状态上报数据
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Reports while paused or with no data are dropped before the cache is touched.
        if (isPaused || dataMap.isEmpty()) {
            return;
        }
        // Another device's report is ignored; IDs compare without regard to case.
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        try {
            // The cache is replaced whole, so fields absent from this report are gone until the
            // next one.
            cache.clear();
            cache.putAll(dataMap);
            // Cancels the failure message and the remaining retries before posting RECEIVED.
            handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
            handler.removeMessages(Handler_key.GET_STATU.ordinal());
            handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
