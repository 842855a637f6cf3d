/*
 * Shows the status of one alarm host and sends it arm, disarm, stay and timing commands. On each
 * resume, refreshStatus attaches the inherited listener and subscribes. It then asks for the
 * status at 0, 2, 4 and 7 s, and schedules a 10 s timeout. onDeviceDataReceived copies matching
 * data into the inherited cache and posts RECEIVED. The handler parses the cache into the views,
 * cancels the pending polls and may start a one-second COUNTDOWN loop. Clicks either send commands
 * through gizManager or open sub-screens, passing the device as "currentDevice".
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.device.AlarmNumActivity;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.moudle.k5.device.TimingBCFActivity;
import com.selbenix.moudle.k5.device.TimingSwitchActivity;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainControlActivity_W20 extends BaseActivity implements
        View.OnClickListener {

    private TextView tvPower, tvAlarmTime, tvDelay, tvDelayAlarm, tvTitle, tvDelayStatus;
    private RadioButton rbArm, rbDisarm, rbStay;

    /**
     * Hex string of the device's "Password" bytes from the latest status. It stays empty until a
     * status arrives, and promptSavePassword does nothing while it is empty.
     */
    private String adminPassword = "";
    /**
     * Picker choices filled in onCreate, where each index equals its value, so a stored number can
     * serve as the initial index.
     */
    private String[] intervals, alarmTimes;
    private Dialog passwordDialog, pickerDialog, alert;
    private LinearLayout ll_status, ll_alarmNum, ll_outlet, ll_autoArm, ll_autoSwitch, ll_delay, ll_ringTime, ll_alarmTime, ll_delayAlarm;
    private ProgressDialog progressDialog;

    /**
     * The values below were last read from the device. They give the pickers their initial
     * selection and the countdown its start.
     */
    private int armDelayTime;
    private int openZone;
    private int delayTime;
    private int delayAlarmTime;
    /**
     * Seconds still shown in the arm-delay countdown; each COUNTDOWN tick lowers it by one.
     */
    private int armDelayRemaining;
    /**
     * True while the countdown loop runs. It stops a RECEIVED status from restarting the countdown
     * on every poll.
     */
    private boolean armDelaying;
    private GizWifiDevice device;
    /**
     * The handler is created on the UI thread, so all parsing and view updates run there. msg.what
     * is always a handler_key ordinal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only ordinals of handler_key may be posted; any other what would index past
            // values().
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case COUNTDOWN:
                    // Starting from 3, the ticks show 3, 2 and 1 one second apart. The fourth tick
                    // takes the else branch, which hides the text and clears the flag.
                    if (armDelayRemaining > 0) {
                        armDelaying = true;
                        if (tvDelayStatus.getVisibility() != View.VISIBLE) {
                            tvDelayStatus.setVisibility(View.VISIBLE);
                        }
                        tvDelayStatus.setText(String.format(getString(R.string.will_arm), armDelayRemaining));
                        armDelayRemaining--;
                        // Each tick reposts itself, which drives the loop; the else branch removes
                        // any tick still queued.
                        handler.sendEmptyMessageDelayed(handler_key.COUNTDOWN.ordinal(), 1000);
                    } else {
                        handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                        tvDelayStatus.setVisibility(View.INVISIBLE);
                        armDelaying = false;
                    }
                    // 每次倒计时也会请求一次设备状态
                    if (device != null)
                        gizManager.requestDeviceStatus(device);
                    break;
                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);
                    // With an empty cache the scheduled polls and the timeout stay queued.
                    if (cache == null || cache.size() <= 0)
                        break;
                    // A real status arrived, so cancel the remaining polls and the 10 s "no data"
                    // toast.
                    handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
                            .ordinal());
                    handler.removeMessages(handler_key.GET_STATUE.ordinal());
                    try {
                        adminPassword = GizWifiManager
                                .bytesToHexString((byte[]) cache.get("Password"));
                        promptSavePassword();
                        // Status 0 is armed and 1 is disarmed, and any other value shows stay.
                        // These match the values that onClick sends.
                        int status = (Integer) cache.get("Status");
                        openZone = (Integer) cache.get("OpenZone");
                        if (status == 0) {
                            rbArm.setChecked(true);
                        } else if (status == 1) {
                            rbDisarm.setChecked(true);
                        } else {
                            rbStay.setChecked(true);
                        }

                        // 布防延时时间
                        String hex = HexUtil.bytesToHex((byte[]) cache
                                .get("ArmDelay")).trim();
                        int time = Integer.parseInt(hex, 16);
                        armDelayTime = time;
                        tvDelay.setText(String.valueOf(time + "s"));

                        // 报警延时时间
                        hex = HexUtil.bytesToHex((byte[]) cache
                                .get("AlarmDelay")).trim();
                        delayTime = Integer.parseInt(hex, 16);
                        tvDelayAlarm.setText(String.valueOf(delayTime + "s"));

                        // 报警输出时间
                        hex = HexUtil.bytesToHex((byte[]) cache
                                .get("AlarmTime")).trim();
                        time = Integer.parseInt(hex, 16);
                        delayAlarmTime = time;
                        tvAlarmTime.setText(String.valueOf(time + "m"));

                        // 电量
                        hex = HexUtil.bytesToHex((byte[]) cache
                                .get("Battery")).trim();
                        int power = Integer.parseInt(hex, 16);
                        // A value of 128 shows the USB-charge text instead of a percentage.
                        if (power == 128) {
                            tvPower.setText(getString(R.string.usb_charge));
                        } else {
                            tvPower.setText(power + "%");
                        }

                        // This local shadows the field, so the field is reached through
                        // MainControlActivity_W20.this below.
                        int armDelaying = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache
                                .get("ArmDelaying")), 16);
                        // A remaining delay of 0 stops any countdown at once.
                        if (armDelaying == 0) {//布防剩余延时时间为0
                            armDelayRemaining = 0;
                            MainControlActivity_W20.this.armDelaying = false;
                            tvDelayStatus.setVisibility(View.INVISIBLE);
                            handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                        } else {//接收到布防剩余延时时间不为0
                            //如果不处在倒计时状态
                            if (!MainControlActivity_W20.this.armDelaying) {
                                armDelayRemaining = armDelaying;

                                handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                                handler.sendEmptyMessage(handler_key.COUNTDOWN.ordinal());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    if (device != null)
                        gizManager.requestDeviceStatus(device);
                    break;
                // Fires 10 s after refreshStatus unless a non-empty status removed it first.
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(MainControlActivity_W20.this,
                            R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_w20);
        ActivityUtil.setupActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        if (intent != null) {
            // finish() does not end onCreate, so the views are still bound when no device was
            // passed.
            device = intent.getParcelableExtra("GizWifiDevice");
            if (device == null) {
                finish();
            }
        }

        bindViews();
        bindListeners();

        // 256 entries cover every one-byte value, 0 to 255. alarmTimes covers 0 to 20, which is
        // shown in minutes.
        intervals = new String[256];
        alarmTimes = new String[21];
        for (int i = 0; i < 256; i++) {
            intervals[i] = "" + i;
        }
        for (int i = 0; i < 21; i++) {
            alarmTimes[i] = "" + i;
        }
    }

    private void bindViews() {
        ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
        ImageView ivConfig = (ImageView) findViewById(R.id.tv_bianji);
        ivMenu.setOnClickListener(this);
        ivConfig.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle_name);
        tvPower = (TextView) findViewById(R.id.tv_power);
        tvDelay = (TextView) findViewById(R.id.tv_delay);
        tvAlarmTime = (TextView) findViewById(R.id.tv_alarmTime);
        tvDelayAlarm = (TextView) findViewById(R.id.tv_delayAlarm);
        tvDelayStatus = (TextView) findViewById(R.id.tv_status_delay);

        // Created once here and reused by every refreshStatus.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));

        rbArm = (RadioButton) findViewById(R.id.rb_arm);
        rbDisarm = (RadioButton) findViewById(R.id.rb_disarm);
        rbStay = (RadioButton) findViewById(R.id.rb_stay);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_alarmNum = (LinearLayout) findViewById(R.id.ll_alarmNum);
        ll_outlet = (LinearLayout) findViewById(R.id.ll_outlet);
        ll_autoSwitch = (LinearLayout) findViewById(R.id.ll_autoSwitch);
        ll_autoArm = (LinearLayout) findViewById(R.id.ll_autoArm);
        ll_delay = (LinearLayout) findViewById(R.id.ll_delay);
        ll_ringTime = (LinearLayout) findViewById(R.id.ll_ringTime);
        ll_alarmTime = (LinearLayout) findViewById(R.id.ll_alarmTime);
        ll_delayAlarm = (LinearLayout) findViewById(R.id.ll_delayAlarm);

    }

    private void bindListeners() {
        rbArm.setOnClickListener(this);
        rbDisarm.setOnClickListener(this);
        rbStay.setOnClickListener(this);
        ll_status.setOnClickListener(this);
        ll_alarmNum.setOnClickListener(this);
        ll_outlet.setOnClickListener(this);
        ll_autoSwitch.setOnClickListener(this);
        ll_autoArm.setOnClickListener(this);
        ll_delay.setOnClickListener(this);
        ll_ringTime.setOnClickListener(this);
        ll_alarmTime.setOnClickListener(this);
        ll_delayAlarm.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribe and detach the listener so no more data is delivered to this screen.
        DialogHelper.dismissDialogs(progressDialog, passwordDialog, pickerDialog, alert);
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
        handler.removeCallbacksAndMessages(null);
        // After this, refreshStatus returns early because handler is null.
        handler = null;
    }

    private void refreshStatus() {
        if (handler == null)
            return;
        if (device == null)
            return;
        // The listener is attached and the device subscribed before any status request is queued.
        if (deviceListener != null) {
            device.setListener(deviceListener);
            device.setSubscribe(true);
        }
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        // This is one immediate request plus retries at 2, 4 and 7 s, then a timeout at 10 s. Each
        // resume queues a fresh set.
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

        if (device != null) {
            if (!StringUtil.isEmpty(device.getRemark())) {
                tvTitle.setText(device.getRemark());
            } else {
                tvTitle.setText(device.getProductName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        // Each click builds a fresh object, so fields from one command never carry into the next.
        JSONObject jsonObject = new JSONObject();
        switch (v.getId()) {
            // 菜单
            case R.id.ivMenu:
                finish();
                break;
            case R.id.tv_bianji:// 编辑主机信息
                intent = new Intent(this, DeviceInfoActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("currentDevice", device);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_status:// 布撤防
                break;
            case R.id.rb_arm:// 布防
                //如果是局部防区布防，提示强制布防的防区
                if (openZone != 0) {
                    alert = DialogHelper.showContextConfirmDialog(this, getString(R.string.warm), String.format(getString(R.string.zone_force_arm), openZone), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                try {
                    jsonObject.put("Status", 0);
                    // getBytes() uses the platform default charset.
                    jsonObject.put("APPPetName", cloudConfig.getAppPetName().getBytes());
                    gizManager.sendRawJsonCommand(device, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_disarm:// 撤防
                try {
                    jsonObject.put("Status", 1);
                    jsonObject.put("APPPetName", cloudConfig.getAppPetName().getBytes());
                    gizManager.sendRawJsonCommand(device, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_stay:// 在家
                if (openZone != 0) {
                    alert = DialogHelper.showContextConfirmDialog(this, getString(R.string.warm), String.format(getString(R.string.zone_force_arm), openZone), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                try {
                    jsonObject.put("Status", 2);
                    jsonObject.put("APPPetName", cloudConfig.getAppPetName().getBytes());
                    gizManager.sendRawJsonCommand(device, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_alarmNum:// 报警号码
                if (device == null)
                    return;
                intent = new Intent(this, AlarmNumActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
                break;
            case R.id.ll_outlet:// 智能插座
                if (device == null)
                    return;
                intent = new Intent(this, RelayActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
                break;
            case R.id.ll_autoSwitch:// 自动开关
                if (device == null)
                    return;
                intent = new Intent(this, TimingSwitchActivity.class);
                intent.putExtra("currentDevice", device);
                intent.putExtra("timingType", 0);
                startActivity(intent);
                break;
            case R.id.ll_autoArm:// 自动布撤
                if (device == null)
                    return;
                intent = new Intent(this, TimingBCFActivity.class);
                intent.putExtra("currentDevice", device);
                intent.putExtra("timingType", 2);
                startActivity(intent);
                break;
            case R.id.ll_delay:// 布防延时时间
                // armDelayTime is used directly as the initial index, which works because each
                // intervals index equals its value.
                pickerDialog = DialogHelper.showPickerDialog(this, getString(R.string.yanshi_bufang_time), intervals, armDelayTime, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String value) {
                                // The choice is left-padded to two hex digits and sent as one
                                // byte. For example, "10" becomes "a", then "0a", which is byte
                                // 0x0A, and 255 becomes "ff".
                                String str = Integer.toHexString(Integer.parseInt(value));
                                int len = str.length();
                                for (int j = 0; j < 2 - len; j++) {
                                    str = "0" + str;
                                }
                                gizManager.sendCommand(device, "ArmDelay", HexUtil.hexToBytes(str));
                            }
                        });
                pickerDialog.show();
                break;
            case R.id.ll_delayAlarm:// 报警延时时间
                // Same one-byte encoding as ArmDelay, starting from the last read alarm delay.
                pickerDialog = DialogHelper.showPickerDialog(this, getString(R.string.yanshi_baojing_time), intervals, delayTime, new DialogHelper.PickerListener() {
                    @Override
                    public void onValueSelected(String value) {
                        String str = Integer.toHexString(Integer.parseInt(value));
                        int len = str.length();
                        for (int j = 0; j < 2 - len; j++) {
                            str = "0" + str;
                        }
                        gizManager.sendCommand(device, "AlarmDelay", HexUtil.hexToBytes(str));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.ll_ringTime:// 推送时段
                if (device == null)
                    return;
                intent = new Intent(this, PushSetActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
                break;
            case R.id.ll_alarmTime:// 报警时间
                // With choices limited to 0 to 20, the encoded byte is at most "14" (0x14).
                pickerDialog = DialogHelper.showPickerDialog(this, getString(R.string.mingjing_time), alarmTimes, delayAlarmTime, new DialogHelper.PickerListener() {
                    @Override
                    public void onValueSelected(String value) {
                        String str = Integer.toHexString(Integer.parseInt(value));
                        int len = str.length();
                        for (int j = 0; j < 2 - len; j++) {
                            str = String.format("0%s", str);
                        }
                        gizManager.sendCommand(device, "AlarmTime", HexUtil.hexToBytes(str));
                    }
                });
                pickerDialog.show();
                break;
        }
    }

    /**
     * Senders and the receiver both go through ordinal(), so reordering the constants keeps them
     * in step.
     */
    private enum handler_key {
        RECEIVED,
        GET_STATUE,
        GET_STATUE_TIMEOUT,
        COUNTDOWN,
    }

    /**
     * Compares the device's current admin password with the one saved for its did. If they differ,
     * it offers to save the device's value. The isShowing check keeps repeated statuses from
     * stacking dialogs, and confirming stores the entered pwd under the did.
     */
    protected void promptSavePassword() {
        if (StringUtil.isEmpty(adminPassword)) {
            return;
        }
        final String did = device.getDid();
        String psd = cloudConfig.getDevicePassword(did);
        Logger.info("TAG", "保存密码与设备实时管理员密码一致 = " + adminPassword.equals(psd));
        if (!psd.equals(adminPassword)) {
            if (passwordDialog == null || !passwordDialog.isShowing()) {
                passwordDialog = DialogHelper.showNewPasswordDialog(this, adminPassword,
                        new DialogCallback() {
                            @Override
                            public void onConfirm(String pwd,
                                                  DialogInterface dialog) {
                                cloudConfig.setDevicePassword(did, pwd);
                            }
                        }, 6);
                DialogHelper.showDialogIfNeeded(this, passwordDialog);
            }
        }
    }

    /**
     * Drops empty maps and data for other devices, matched by did ignoring case. It then replaces
     * the cache as a whole and hands parsing to the handler.
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.isEmpty())
            return;
        if (!device.getDid().equalsIgnoreCase(this.device.getDid()))
            return;
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }
}
