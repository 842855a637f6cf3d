/*
 * Main control screen for the device passed in the intent. It polls the device for status and
 * shows the arm state, the alarm delay, the battery level and, on WP7, an arm-delay countdown, and
 * it sends commands when tiles are tapped. Status replies come in through onDeviceDataReceived,
 * are copied into the shared cache and are parsed in the handler's RECEIVED branch, which also
 * checks the device password and restarts the countdown. refreshStatus runs on every resume and
 * queues several status requests plus a timeout, and the first reply with data cancels the rest.
 * Other tiles open sub-screens with the device under the key currentDevice, and onDestroy nulls
 * the handler so later refreshes do nothing.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_WP6 extends BaseActivity implements View.OnClickListener {

    /**
     * Mirrors the last digit of statusBits, true when it is 0; flipped by the status icon and
     * reset from each reply.
     */
    private boolean isArmed = true;//是否已经布防
    /**
     * Set in initViews; only when true is the battery level parsed and the battery tile clickable.
     */
    private boolean useChineseLayout;

    /**
     * Counts status requests for the log only; it is a byte, so it wraps past 127, and onStop
     * resets it.
     */
    private byte requestCount; //获取数据次数

    private TextView countText;
    private TextView powerText;
    private TextView delayText;
    private ImageView statusIcon;
    private ImageView batteryIcon;
    private ImageView sosIcon;
    private TextView titleText;

    private LinearLayout sensorLayout;
    private LinearLayout remoteLayout;
    private LinearLayout clockLayout;
    private LinearLayout timingLayout;
    private LinearLayout delayLayout;

    private GizWifiDevice device;
    /**
     * Last Status value as eight binary digits. Index 7 is the arm bit, and the other digits are
     * sent back unchanged when arming is toggled.
     */
    private StringBuilder statusBits = new StringBuilder("00000000");
    /**
     * Picker labels "0" to "255", one for each one-byte delay value, filled in onCreate only when
     * a device is present.
     */
    private String[] delayOptions = new String[256];
    /**
     * Current alarm delay in seconds from the last reply, also used as the picker's starting
     * index.
     */
    private int delayArm;
    private ProgressDialog progressDialog;
    private AlertDialog passwordDialog;
    private Dialog delayDialog;
    private TextView statusDelayText;
    /**
     * Seconds left on the WP7 countdown, decremented once per COUNTDOWN tick.
     */
    private int countdownSeconds;
    /**
     * True while a COUNTDOWN chain is running, so later replies do not reset the remaining
     * seconds.
     */
    private boolean isCountingDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wp6);
        ActivityUtil.setupActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra key here is the class's simple name, unlike the currentDevice key this
            // screen passes on to sub-screens.
            device = intent.getParcelableExtra(GizWifiDevice.class.getSimpleName());
        }

        // initViews runs before the null check below and tolerates a missing device.
        initViews();
        bindClickListeners();

        if (device == null) {
            return;
        }

        for (int i = 0; i < 256; i++) {
            delayOptions[i] = i + "";
        }

    }

    /**
     * Message codes are these ordinals, turned back by values()[msg.what], so they follow the
     * declaration order.
     */
    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT, REFRESH_LOG_COUNT, COUNTDOWN
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];

            switch (key) {
                case GET_STATUE:
                    if (device != null) {
                        // Pre-increment, so the first request is logged as 1.
                        Logger.info("TAG", "获取数据次数" + ++requestCount);
                        gizManager.requestDeviceStatus(device);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    // Reached 7 s after refreshStatus if no reply with data cancelled it.
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(DeviceControlActivity_WP6.this, R.string.no_data_response);
                    break;

                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);
                    try {
                        // Returning here leaves handleMessage with the retries and timeout still
                        // queued, so polling goes on.
                        if (cache == null || cache.size() <= 0) {
                            return;
                        }
                        // A reply with data cancels any pending retries and the timeout.
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());

                        // Password bytes as hex text, checked before the other fields are read.
                        String pwd = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
                        checkPassword(pwd);

                        //设置报警延时
                        delayArm = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("DelayArm")), 16);
                        // DelayArm's hex text is read as base 16, so 1e becomes 30 and is shown as
                        // "30s"; zero shows nothing.
                        if (delayArm == 0) {
                            delayText.setText("");
                        } else {
                            delayText.setText(delayArm + "s");
                        }

                        //电池电量
                        if (useChineseLayout) {
                            // 128 means charging and gives level 7. Any other value is a percent
                            // bucketed in steps of 20, e.g. 45 gives level 3 and 100 gives 6.
                            // Values above 100 other than 128 leave the level unchanged.
                            int battery = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("BattertVol")), 16);

                            boolean isChargeState = battery == 128;
                            batteryIcon.setImageResource(R.drawable.battery_signal_wp6);
                            if (isChargeState) {
                                powerText.setText(getString(R.string.usb_charge));
                                //充电状态
                                batteryIcon.setImageLevel(7);
                            } else {
                                powerText.setText(battery + "%");
                                if (battery < 20) {
                                    batteryIcon.setImageLevel(1);
                                } else if (battery < 40) {
                                    batteryIcon.setImageLevel(2);
                                } else if (battery < 60) {
                                    batteryIcon.setImageLevel(3);
                                } else if (battery < 80) {
                                    batteryIcon.setImageLevel(4);
                                } else if (battery < 100) {
                                    batteryIcon.setImageLevel(5);
                                } else if (battery == 100) {
                                    batteryIcon.setImageLevel(6);
                                }
                            }
                        }

                        //报警状态
                        int temp = Integer.parseInt(cache.get("Status") + "");
                        // Rebuilt from each reply, so the toggle in onClick starts from the
                        // device's current bits.
                        statusBits.delete(0, statusBits.length());
                        statusBits.append(HexUtil.toBinaryByte(temp));
                        // The last digit is the arm bit, 0 for armed and 1 for disarmed. Example:
                        // a binary text of 00000101 ends in 1, so the disarm icon is shown.
                        if (statusBits.charAt(7) == '0') {//已经布防
                            statusIcon.setImageResource(R.drawable.icon_arm);
                            isArmed = true;

                        } else {
                            statusIcon.setImageResource(R.drawable.icon_disarm);
                            isArmed = false;
                        }


                        // Only WP7 replies are read for Delaying, the remaining arm delay in
                        // seconds.
                        if (device.getProductName().equals("WP7")) {
                            int delay_temp = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("Delaying")), 16);
                            Logger.error("delay", "delay = " + countdownSeconds + "; delay_temp = " + delay_temp + "; isArm = " + isArmed);
                            // Zero ends any running countdown and hides its text.
                            if (delay_temp == 0) {
                                countdownSeconds = 0;
                                isCountingDown = false;
                                statusDelayText.setVisibility(View.INVISIBLE);
                                handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                            } else {

                                // A running countdown keeps its own value so replies do not reset
                                // it; only a new countdown takes the device's number.
                                if (!isCountingDown) {
                                    countdownSeconds = delay_temp;
                                }
                            }
                            // Removing before sending keeps a single COUNTDOWN chain; with zero
                            // seconds the tick only hides the text.
                            handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                            handler.sendEmptyMessage(handler_key.COUNTDOWN.ordinal());
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case COUNTDOWN:
                    // Each tick shows the value, decrements it and reposts after one second, so 3
                    // shows 3s, 2s and 1s, then the text hides.
                    if (countdownSeconds > 0) {
                        isCountingDown = true;
                        if (statusDelayText.getVisibility() != View.VISIBLE) {
                            statusDelayText.setVisibility(View.VISIBLE);
                        }
                        statusDelayText.setText(countdownSeconds + "s");
                        countdownSeconds--;
                        handler.sendEmptyMessageDelayed(handler_key.COUNTDOWN.ordinal(), 1000);
                    } else {
                        // At zero the chain stops and the flag clears, so the next nonzero reply
                        // is taken as a new countdown.
                        handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                        statusDelayText.setVisibility(View.INVISIBLE);
                        isCountingDown = false;
                    }

                    break;

            }
        }

    };


    private void initViews() {

        ImageView backIcon = (ImageView) findViewById(R.id.ivMenu);
        ImageView editIcon = (ImageView) findViewById(R.id.tv_bianji);
        backIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tvTitle_name);
        countText = (TextView) findViewById(R.id.tv_count);
        powerText = (TextView) findViewById(R.id.tv_power);
        delayText = (TextView) findViewById(R.id.tv_delay);
        statusDelayText = (TextView) findViewById(R.id.tv_status_delay);

        progressDialog = new ProgressDialog(DeviceControlActivity_WP6.this);
        progressDialog.setMessage(getResources().getString(R.string.loging));

        statusIcon = (ImageView) findViewById(R.id.ib_status);
        sosIcon = (ImageView) findViewById(R.id.iv_sos);
        batteryIcon = (ImageView) findViewById(R.id.ib_log);

        LinearLayout batteryLayout = (LinearLayout) findViewById(R.id.ll_log);
        LinearLayout sosLayout = (LinearLayout) findViewById(R.id.ll_sos);
        sensorLayout = (LinearLayout) findViewById(R.id.ll_sensor);
        remoteLayout = (LinearLayout) findViewById(R.id.ll_remote);
        clockLayout = (LinearLayout) findViewById(R.id.ll_clock);
        timingLayout = (LinearLayout) findViewById(R.id.ll_timing);
        delayLayout = (LinearLayout) findViewById(R.id.ll_delay);
        ImageView wp6_icon = (ImageView) findViewById(R.id.iv_wp6);


        // This runs before onCreate checks device for null, so it checks device itself.
        if (device != null && device.getProductName().equals("WP7")) {
            wp6_icon.setImageResource(R.drawable.img_wp7);
            sosLayout.setVisibility(View.VISIBLE);
        }


        // Chinese UI on the non-overseas build gets the live battery level and a clickable battery
        // tile. Otherwise the tile shows a fixed icon and the USB-charge text, and it does nothing
        // on click.
        if (getResources().getConfiguration().locale.getLanguage().equals("zh") && !MyApplication.isOverseasVersion()) {//判定语言是否是中文
            useChineseLayout = true;
            batteryLayout.setOnClickListener(this);
        } else {
            useChineseLayout = false;
            batteryIcon.setImageResource(R.drawable.icon_battery7);
            powerText.setText(getString(R.string.usb_charge));
            batteryLayout.setOnClickListener(null);
        }
    }

    private void bindClickListeners() {
        statusIcon.setOnClickListener(this);
        sensorLayout.setOnClickListener(this);
        remoteLayout.setOnClickListener(this);
        clockLayout.setOnClickListener(this);
        timingLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        sosIcon.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restarts the logged request count for the next time the screen is shown.
        requestCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the subscription and listener and drops pending messages; nulling handler makes
        // any later refreshStatus return at once.
        DialogHelper.dismissDialogs(progressDialog, passwordDialog, delayDialog);
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void refreshStatus() {
        // Returns early after onDestroy has nulled the handler, or when no device was passed.
        if (handler == null) return;
        if (device == null) return;
        if (deviceListener != null) device.setListener(deviceListener);

        DialogHelper.showDialogIfNeeded(DeviceControlActivity_WP6.this, progressDialog);
        // Requests at 0, 2 and 4 s, then a timeout at 7 s; the first reply with data cancels
        // whatever is still queued.
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 7000);

        if (device != null) {
            // A user remark, when set, is shown as the title in place of the product name.
            if (StringUtil.isEmpty(device.getRemark())) {
                titleText.setText(device.getProductName());
            } else {
                titleText.setText(device.getRemark());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sensor:
                if (device == null) {
                    return;
                }

                Intent intent;

                // WP7 devices open the sensor screen from the wp7 package.
                if (device.getProductName().equals("WP7")) {
                    intent = new Intent(this, com.selbenix.moudle.wp7.activity.SensorActivity.class);
                } else {
                    intent = new Intent(this, SensorActivity.class);
                }

                intent.putExtra("currentDevice", device);
                startActivity(intent);

                break;

            case R.id.ll_remote:
                if (device == null) {
                    return;
                }
                intent = new Intent(this, RemoteActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);

                break;

            case R.id.ll_clock:
                if (device == null) {
                    return;
                }
                intent = new Intent(this, ClockActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);

                break;

            case R.id.ll_timing:
                if (device == null) {
                    return;
                }
                intent = new Intent(this, TimingActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);

                break;

            case R.id.ll_delay:
                delayDialog =
                        DialogHelper.showPickerDialog(
                                this, null, delayOptions, delayArm,
                                new DialogHelper.PickerListener() {
                                    @Override
                                    public void onValueSelected(String value) {
                                        // Pads the hex text to two digits so each 0-255 value
                                        // becomes one byte. Example: "30" gives "1e", and "5"
                                        // gives "5", padded to "05".
                                        String temp = Integer.toHexString(Integer.parseInt(value));
                                        int length = temp.length();
                                        for (int i = 0; i < 2 - length; i++) {
                                            temp = "0" + temp;
                                        }
                                        gizManager.sendCommand(device, "DelayArm", HexUtil.hexToBytes(temp));
                                    }
                                }
                        );
                delayDialog.show();

                break;

            case R.id.ivMenu:
                finish();
                break;

            case R.id.tv_bianji:
                intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
                break;

            // Only reachable in the Chinese layout, the only case where the battery tile gets this
            // listener.
            case R.id.ll_log:
                if (device == null) {
                    return;
                }
                intent = new Intent(this, SceneActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);

                break;

            case R.id.ib_status:
                // Flips only the arm bit and sends the whole status byte as an int. Example:
                // 00000100 (4, armed) becomes 00000101 and is sent as 5. isArmed changes at once,
                // and the next reply overwrites it with the device's value.
                if (isArmed) {//切换撤防，并且发命令；
                    isArmed = false;
                    statusBits.replace(7, 8, "1");
                    gizManager.sendCommand(device, "Status", Integer.parseInt(statusBits.toString(), 2));
                } else {//切换布防,并且发命令
                    isArmed = true;
                    statusBits.replace(7, 8, "0");
                    gizManager.sendCommand(device, "Status", Integer.parseInt(statusBits.toString(), 2));
                }
                break;

            case R.id.iv_sos:
                // The SOS icon sits in sosLayout, which is made visible only for WP7.
                gizManager.sendCommand(device, "SOSAlarm", true);
                break;
        }
    }

    /**
     * Accepts the device password if it equals "1234" or the first four characters stored for this
     * device ID; otherwise prompts for a new one. An empty value skips the check.
     */
    protected void checkPassword(String pwd) {
        if (StringUtil.isEmpty(pwd)) {
            return;
        }
        final String did = device.getDid();
        String storedPwd = cloudConfig.getDevicePassword(did).substring(0, 4);
        Logger.info("TAG", "保存密码mac:=****;设备实时密码 = ****");

        if (!pwd.equals("1234") && !pwd.equals(storedPwd)) {
            // Keeps to one password dialog at a time, since every status reply calls this again.
            if (passwordDialog == null || !passwordDialog.isShowing()) {
                passwordDialog = DialogHelper.showNewPasswordDialog(
                        this, pwd,
                        new DialogCallback() {
                            @Override
                            public void onConfirm(String password, DialogInterface p2) {
                                // Stores the entered password in cloudConfig under this device ID.
                                cloudConfig.setDevicePassword(did, password);
                            }
                        },
                        4
                );
                DialogHelper.showDialogIfNeeded(this, passwordDialog);
            }
        }
    }

    //设备状态改变回调，解析报警推送数据
    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> map) {
        // Only non-empty updates from this screen's device are handled.
        if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        // Replaces the shared cache, and the RECEIVED branch then parses it on the handler's
        // thread.
        cache.clear();
        cache.putAll(map);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        return;
    }

}
