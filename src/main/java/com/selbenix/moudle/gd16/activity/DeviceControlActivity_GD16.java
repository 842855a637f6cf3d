/*
 * Shows one device's state: gas density against its threshold on a wave gauge, plus the valve and
 * fan switches as toggle icons. Each onResume attaches deviceListener, requests status, and
 * schedules retries at 2, 4 and 7 s plus a 10 s timeout on handler. onDeviceDataReceived copies
 * matching data into cache, cancels those messages and posts RECEIVED, whose handling checks the
 * device password and updates the views. Clicks send commands through gizManager; the icons change
 * only when the device reports back.
 */
package com.selbenix.moudle.gd16.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.ActivityUtil;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.gd16.customView.WaveView;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_GD16 extends BaseActivity implements View.OnClickListener {


    private GizWifiDevice device;
    /**
     * True between onStop and onStart; data that arrives then is dropped.
     */
    private boolean stopped;
    private ImageView menuButton;
    private ImageView editButton;
    private TextView titleText;
    private RelativeLayout ringLayout;
    private ImageView waveImage;
    private WaveView waveView;

    private AlertDialog pwdDialog;
    private ProgressDialog loadingDialog;
    private CheckBox valveCheckBox;
    /**
     * Last valve state the device reported. Clicks send its negation, not the CheckBox's own
     * checked state.
     */
    private boolean valveOn;
    /**
     * Used only in the retry log; as a byte it wraps after 127.
     */
    private byte requestCount;
    private CheckBox fanCheckBox;
    private boolean fanOn;

    /**
     * Device password as a hex string, rebuilt from the raw Password bytes on each RECEIVED.
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gd16);
        ActivityUtil.setupActivity(this);
        // This may be null, and startRequests and onDestroy guard against that.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
    }

    private void initViews() {
        menuButton = (ImageView) findViewById(R.id.ivMenu);
        editButton = (ImageView) findViewById(R.id.tv_bianji);
        menuButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tvTitle_name);

        valveCheckBox = (CheckBox) findViewById(R.id.cb_valve);

        fanCheckBox = (CheckBox) findViewById(R.id.cb_fan);


        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loging));

        waveView = (WaveView) findViewById(R.id.wave_view);
        waveView.setDefaultText("");

        ImageButton test = (ImageButton) findViewById(R.id.ib_test);
        test.setOnClickListener(this);

        valveCheckBox.setOnClickListener(this);
        fanCheckBox.setOnClickListener(this);

        ringLayout = (RelativeLayout) findViewById(R.id.rl_ring);
        waveImage = (ImageView) findViewById(R.id.iv_wave1);

    }

    @Override
    public void onResume() {
        super.onResume();
        startRequests();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideWave();
        DialogHelper.dismissDialogs(loadingDialog, pwdDialog);
        // Removing every message keeps pending retries and the timeout from touching dialogs or
        // the device after destruction.
        handler.removeCallbacksAndMessages(null);
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    /**
     * Runs on every onResume, so coming back shows the loading dialog again and schedules a new
     * retry series.
     */
    private void startRequests() {
        if (device == null) {
            return;
        }
        device.setListener(deviceListener);
        gizManager.requestDeviceStatus(device);

        DialogHelper.dismissDialogs(pwdDialog);
        DialogHelper.showDialogIfNeeded(this, loadingDialog);

        // 分次重试获取状态，10 秒后仍无数据则超时
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

        // The title prefers the user's remark and falls back to the product name.
        if (StringUtil.isEmpty(device.getRemark())) {
            titleText.setText(device.getProductName());
        } else {
            titleText.setText(device.getRemark());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.tv_bianji:
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            case R.id.cb_valve:
                // Sends the opposite of the last reported state; the icon only changes when new
                // data reaches RECEIVED.
                gizManager.sendCommand(device, "ValveSwitch", !valveOn);
                break;
            case R.id.cb_fan:
                gizManager.sendCommand(device, "FanSwitch", !fanOn);
                break;
            case R.id.ib_test:
                gizManager.sendCommand(device, "Test", true);
                break;
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> data) {

        // Ignores updates while stopped, empty ones, and those for another device, compared by did
        // without regard to case.
        if (stopped || data.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }

        // cache is replaced, not merged, so it holds only the latest report.
        cache.clear();
        cache.putAll(data);

        if (handler != null) {
            DialogHelper.dismissDialogs(loadingDialog);
            // The first data cancels the remaining retries and the timeout; later reports just
            // post RECEIVED again.
            handler.removeMessages(handler_key.GET_STATUE.ordinal());
            handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
            Logger.info("TAG_GD16", "主控收到数据");
        } else {
            Logger.info("TAG_GD16", "主控 handler = null 收到数据");
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a handler_key ordinal, because any other value indexes past the
            // values() array.
            handler_key[] keys = handler_key.values();
            switch (keys[msg.what]) {
                case RECEIVED:
                    try {
                        // An empty password ends handling here, leaving the gauge and switch icons
                        // unchanged.
                        password = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
                        if (StringUtil.isEmpty(password)) {
                            return;
                        }
                        checkPassword();

                        String valueStr = cache.get("GasDensity") + "";
                        String maxStr = cache.get("Threshold") + "";
                        setWaveLevels(valueStr, maxStr);
                        // The Boolean casts throw if a key is missing or has another type. The
                        // catch below then skips the rest of this update.
                        valveOn = (boolean) cache.get("ValveSwitch");
                        valveCheckBox.setBackgroundResource(valveOn ? R.drawable.icon_socket_on : R.drawable.icon_socket_off);
                        fanOn = (boolean) cache.get("FanSwitch");
                        fanCheckBox.setBackgroundResource(fanOn ? R.drawable.icon_socket_on : R.drawable.icon_socket_off);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case GET_STATUE:
                    if (device != null) {
                        requestCount++;
                        Logger.info("TAG_DeviceControl", "延时获取数据次数" + requestCount);
                        gizManager.requestDeviceStatus(device);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    // Reached 10 s after startRequests only if no data came first, since
                    // onDeviceDataReceived removes this message.
                    DialogHelper.dismissDialogs(loadingDialog, pwdDialog);
                    ToastUtil.showShort(DeviceControlActivity_GD16.this, R.string.no_data_response);
                    break;
            }
        }
    };

    /**
     * Each constant is sent as its ordinal() and read back through values()[what].
     */
    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
    }

    /**
     * Values are whole percentages: "35" becomes 0.35. A missing cache key arrives as the text
     * "null" from the + "" in the handler, so parseInt throws NumberFormatException, which the
     * RECEIVED catch handles. The danger level is set before the current one.
     */
    public void setWaveLevels(String currentLevel, String dangerLevel) {
        if (currentLevel == null || dangerLevel == null) {
            return;
        }
        int current = Integer.parseInt(currentLevel);
        int danger = Integer.parseInt(dangerLevel);
        waveView.setDangerWaterPercent(danger / 100f);
        waveView.setCurrentWaterPercent(current / 100f);
    }

    private void hideWave() {
        ringLayout.setVisibility(View.GONE);
        waveImage.clearAnimation();
    }


    /**
     * Compares against the first four characters of the saved password for this did. substring
     * throws if it is shorter, and that exception lands in the RECEIVED catch, skipping the gauge
     * and switch updates.
     */
    protected void checkPassword() {
        final String did = device.getDid();
        String pwd = cloudConfig.getDevicePassword(did).substring(0, 4);
        Logger.info("TAG_CheckPwd", "checkPwd");

        // 设备密码既不是默认密码也不是已保存的密码时，弹窗要求输入
        if (!password.equals("1234") && !password.equals(pwd) && (pwdDialog == null || !pwdDialog.isShowing())) {
            // The isShowing check stops repeated reports from stacking dialogs. Confirming stores
            // the typed password for this did, so later reports can match it.
            pwdDialog = DialogHelper.showNewPasswordDialog(this, password, new DialogCallback() {
                @Override
                public void onConfirm(String pwd, DialogInterface dialog) {
                    cloudConfig.setDevicePassword(did, pwd);
                }
            }, 4);
            DialogHelper.showDialogIfNeeded(this, pwdDialog);
        }
    }
}
