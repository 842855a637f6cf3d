/*
 * Shows one gas-detector device: its gas reading as a wave level against the device threshold, an
 * alarm animation when the reading is above it, and a relay switch. It also sends Relay and Test
 * commands back to the device. On each resume it asks for the device status and schedules three
 * retries and a timeout on the handler. The first matching data report cancels them, fills the
 * inherited cache and posts RECEIVED, whose handler reads Password, GasDensity, Threhold, Relay
 * and Test from the cache. isStopped keeps reports from being applied while the activity is not
 * visible.
 */
package com.selbenix.moudle.gd13.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.gd13.widget.WaterWaveView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备控制页面 提供控制设备<br>
 * 发送命令，收取回调
 */
public class DeviceControlActivity_GD13 extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private ImageView menuView, editView, waveImage;
    private TextView titleView;
    private CheckBox relaySwitch;
    private RelativeLayout ringLayout;
    private WaterWaveView waterWaveView;
    /**
     * Comes from the "GizWifiDevice" extra and may be null; refreshDeviceState then returns at
     * once and nothing is requested.
     */
    private GizWifiDevice device;
    /**
     * Set in onStop and cleared in onStart; onDeviceDataReceived drops reports while it is true.
     */
    private boolean isStopped;
    /**
     * Hex text of the last reported Password bytes, written by the RECEIVED handler before
     * checkPassword reads it.
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gd13);
        ActivityUtil.setupActivity(this);
        device = getIntent().getParcelableExtra("GizWifiDevice");

        // 添加软键盘隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
    }

    private void initViews() {
        menuView = (ImageView) findViewById(R.id.ivMenu);
        editView = (ImageView) findViewById(R.id.tv_bianji);

        menuView.setOnClickListener(this);
        editView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle_name);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        waterWaveView = (WaterWaveView) findViewById(R.id.wave_view);
        // Starts at a tenth full until the first reading sets the real level.
        waterWaveView.setmWaterLevel(0.1f);
        waterWaveView.start();
        ((ImageButton) findViewById(R.id.ib_test)).setOnClickListener(this);
        relaySwitch = (CheckBox) findViewById(R.id.cb_switch);
        // Fires whenever the checked state changes, including when updateRelayState sets it from
        // device data, and sends the box's current state as the Relay value.
        relaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                gizManager.sendCommand(device, "Relay", relaySwitch.isChecked());
            }
        });
        ringLayout = (RelativeLayout) findViewById(R.id.rl_ring);
        waveImage = (ImageView) findViewById(R.id.iv_wave1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from DeviceInfoActivity requests fresh status and
        // restarts the retry schedule.
        refreshDeviceState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        waterWaveView.stop();
        hideAlarm();
        DialogHelper.dismissDialogs(progressDialog, alertDialog);
        // Drops pending retries and the timeout so none fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Skipped if the activity started without a device.
        if (device != null) {
            // Unsubscribes and clears the listener so the device no longer holds this activity's
            // callbacks.
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    /**
     * 刷新设备状态
     */
    private void refreshDeviceState() {
        if (device == null) {
            return;
        }
        device.setListener(deviceListener);
        // 去设备轮询时 发送一次
        gizManager.requestDeviceStatus(device);
        DialogHelper.dismissDialogs(alertDialog);
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        // 发送命令 获取数据
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        if (StringUtil.isEmpty(device.getRemark()))
            titleView.setText(device.getProductName());
        else
            titleView.setText(device.getRemark());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.ib_test:
                gizManager.sendCommand(device, "Test", true);
                break;
            case R.id.tv_bianji:
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 刷新界面
     */
    public void updateGasDensity(String gasDensity, String threhold) {
        if (gasDensity == null || threhold == null) {
            return;
        }
        // Both values must be decimal integer text; anything else throws NumberFormatException
        // back to the RECEIVED handler, which catches it.
        int gas = Integer.parseInt(gasDensity);
        int thre = Integer.parseInt(threhold);
        // A zero reading gives a small wave amplitude of 1.0, any other reading 6.0.
        if (gas == 0) {
            waterWaveView.setAmplitude(1.0f);
        } else {
            waterWaveView.setAmplitude(6.0f);
        }
        // A reading equal to the threshold still counts as normal. Example: gas 300 with threshold
        // 1000 gives level 0.3, green, alarm hidden; gas 1200 gives level 1.0, red, alarm shown.
        if (gas > thre) {
            waterWaveView.setmWaterLevel(1.0f);
            waterWaveView.setWaveColor(Color.RED);
            showAlarm();
        } else {
            float perlevel = gas * 1.0f / thre;
            waterWaveView.setmWaterLevel(perlevel);
            waterWaveView.setWaveColor(Color.GREEN);
            hideAlarm();
        }
        waterWaveView.setTexts("", gasDensity);
    }

    protected void updateRelayState(boolean test, boolean currentStatus) {
        relaySwitch.setChecked(currentStatus);
    }

    /*** 启动警报动画*/
    private void showAlarm() {
        ringLayout.setVisibility(View.VISIBLE);
        // Restarted on every report above the threshold.
        waveImage.startAnimation(AnimationFactory.createFadeScaleAnimation());
    }

    /*** 停止警报动画*/
    private void hideAlarm() {
        ringLayout.setVisibility(View.GONE);
        waveImage.clearAnimation();
    }

    protected void checkPassword() {
        final String did = device.getDid();
        String devicePassword = cloudConfig.getDevicePassword(did);
        // The prompt appears only when the reported password is neither the literal 123456 nor the
        // one stored for this device ID, and no prompt is already showing, so repeated reports do
        // not stack dialogs.
        if (!password.equals("123456")
                && !password.equals(devicePassword)
                && (alertDialog == null || !alertDialog.isShowing())) {
            alertDialog = DialogHelper.showNewPasswordDialog(this, password,
                    new DialogCallback() {
                        @Override
                        public void onConfirm(String password, DialogInterface dialog) {
                            // Saving under the device ID makes later reports carrying this
                            // password pass the check.
                            cloudConfig.setDevicePassword(did, password);
                        }
                    }, 6);
            DialogHelper.showDialogIfNeeded(this, alertDialog);
        }
    }

    /**
     * 处理订阅设备返回事件
     *
     * @param device 返回订阅成功的设备
     * @param dataMap 接收到的设备状态上报数据
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty reports and reports while stopped are dropped before the cache is touched.
        if (isStopped || dataMap.isEmpty()) {
            return;
        }
        // Device IDs compare without regard to case; another device's report is ignored.
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        // The cache is replaced, not merged, so keys absent from this report are gone afterward.
        cache.clear();
        cache.putAll(dataMap);
        if (handler != null) {
            DialogHelper.dismissDialogs(progressDialog);
            handler.removeMessages(handler_key.GET_STATUE.ordinal());
            handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
            // UI work is posted to the handler rather than done inside this callback.
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
            Logger.info("TAG_GD13", "主控收到数据");
        } else {
            Logger.info("TAG_GD13", "主控 handler = null 收到数据");
        }

    }

    /**
     * Counts retries for the log only; as a byte it wraps from 127 to -128.
     */
    private byte statueCount;

    /**
     * Ordinals serve as Message.what, and handleMessage indexes values() with it, so a what
     * outside 0 to 2 throws.
     */
    private enum handler_key {RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT}

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (handler_key.values()[msg.what]) {
                case RECEIVED:
                    try {
                        // An empty password ends this message early, skipping the password check,
                        // the gas display and the relay update.
                        password = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
                        if (StringUtil.isEmpty(password))
                            return;
                        checkPassword();
                        // Concatenation turns an absent key into the text "null", which parseInt
                        // rejects; the exception then skips the relay update too.
                        String gasDensity = "" + cache.get("GasDensity");
                        String threhold = "" + cache.get("Threhold");
                        updateGasDensity(gasDensity, threhold);
                        // Unboxing an absent Relay or Test value throws, which is caught below.
                        boolean currentStatus = (Boolean) cache.get("Relay");
                        boolean test = (Boolean) cache.get("Test");
                        updateRelayState(test, currentStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        Logger.info("TAG_DeviceControl", "延时获取数据次数" + ++statueCount);
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Reached only when no report arrived within 10 seconds, since an accepted
                    // report removes this message.
                    DialogHelper.dismissDialogs(progressDialog, alertDialog);
                    ToastUtil.showShort(DeviceControlActivity_GD13.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };
}
