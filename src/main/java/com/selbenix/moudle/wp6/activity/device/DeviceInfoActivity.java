/*
 * Shows and edits the settings of one device passed in the launching intent. On creation it binds
 * views, registers itself as the device's listener, and queues repeated status requests plus a
 * delayed failure message on a Handler. The first non-empty status reply for this device arrives
 * through onDeviceDataReceived, is copied into deviceStatus, and is replayed as a RECEIVED message
 * that fills the views and cancels the remaining requests. User edits go out as separate
 * sendCommand calls keyed by attribute name. The packed push and sensor switch fields are rebuilt
 * from bit strings cached from the last reply, so those toggles send nothing until a reply has
 * arrived.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.ActivityUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.common.GizWifiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every click in the screen, including the two language items in the popup, is routed to onClick
 * by view id.
 */
public class DeviceInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout nameLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout alarmToneLayout;
    private RelativeLayout alarmTimeLayout;
    private ToggleButton infraredSwitch;
    private ToggleButton infraredPush;

    private ToggleButton ledSwitch;
    private ToggleButton acOnSwitch;
    private ToggleButton acOffSwitch;
    private ToggleButton lowBatterySwitch;
    private ToggleButton armSwitch;
    private ToggleButton disarmSwitch;
    private ToggleButton remoteSwitch;
    private ToggleButton appPushSwitch;

    private TextView nameText;
    private TextView passwordText;
    private SeekBar volumeSeekBar;
    private TextView volumeText;
    private TextView alarmToneText;
    private TextView alarmTimeText;
    private TextView languageText;
    private TextView powerText;
    private TextView versionText;

    private ProgressDialog loadingDialog;
    private Dialog pickerDialog;
    private Dialog spareDialog;
    private Dialog nameDialog;
    private Dialog passwordDialog;

    private PopupWindow languagePopup;
    private Context context;
    /**
     * Kept in a field because the rename result arrives later through onDeviceCustomInfoSet, and
     * MODIFY_SUCCESS then shows this text.
     */
    private String newDeviceName;// 用于设备名称修改记录
    private String[] alarmToneNames;
    /**
     * Last alarm tone index read from the device; it is also the initial selection of the tone
     * picker.
     */
    private int alarmToneIndex;
    /**
     * Last alarm duration read from the device in decimal; it doubles as the picker's start index
     * because option i has the text i.
     */
    private int alarmTimerValue;
    /**
     * Filled in initData with "0" to "300", so the text of each option equals its index.
     */
    private String[] alarmTimerOptions = new String[301];

    private GizWifiDevice device;
    /**
     * Holds the latest attribute map from the device; each reply replaces its whole content rather
     * than merging into it.
     */
    private ConcurrentHashMap<String, Object> deviceStatus = new ConcurrentHashMap<String, Object>();

    /**
     * Used only in the log line of GET_STATU and reset in onStop.
     */
    private byte statusQueryCount;
    /**
     * Binary text of the PushSwitch bytes, eight characters per byte, rebuilt on each reply; the
     * push toggles need at least 24 characters to write back three bytes.
     */
    private StringBuilder pushSwitchBits;
    /**
     * Binary text of the SensorSwitch bytes; the infrared toggle needs at least 16 characters to
     * write back two bytes.
     */
    private StringBuilder sensorSwitchBits;

    private ImageView backButton;
    private ImageView refreshTimeButton;
    private TextView hostTimeText;
    private RelativeLayout hostTimeLayout;
    private LinearLayout infraredLayout;

    private SimpleDateFormat dateFormat;
    /**
     * Date.getTimezoneOffset returns minutes west of UTC, so negating it gives a positive offset
     * east of UTC; for UTC+8 this is -(-480) * 60000 = 28,800,000 ms. It is computed once, when
     * the activity object is built.
     */
    private long timezoneOffsetMillis = -new Date().getTimezoneOffset() * 60000L;
    /**
     * Set in onCreate and cleared after the first successful reply, so the time zone is sent at
     * most once per activity instance.
     */
    private boolean timeZonePending;

    /**
     * Each constant's ordinal is used as the message what value, so reordering or inserting
     * constants changes which case a queued message reaches.
     */
    private enum Handler_key {
        GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A what value outside the enum range would throw here, so only ordinals of
            // Handler_key may be posted to this handler.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATU:
                    // Skips the request when no device came in the intent.
                    if (device != null) {
                        Log.i("lisi_wp6设备属性", "获取数据次数" + ++statusQueryCount);
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case GET_STATU_FAILED:
                    DialogHelper.dismissDialogs(loadingDialog);
                    ToastUtil.showShort(DeviceInfoActivity.this, R.string.no_data_response);
                    break;
                case RECEIVED:

                    DialogHelper.dismissDialogs(loadingDialog);

                    try {

                        // Returning here leaves the loading dialog dismissed but keeps the queued
                        // GET_STATU and GET_STATU_FAILED messages, so polling and the timeout
                        // continue.
                        if (null == deviceStatus || deviceStatus.size() <= 0)
                            return;
                        // Cancelling the pending retries and the timeout stops a late failure
                        // toast from appearing after data has been shown.
                        handler.removeMessages(Handler_key.GET_STATU_FAILED
                                .ordinal());
                        handler.removeMessages(Handler_key.GET_STATU.ordinal());
                        // 设备备注
                        if (StringUtil.isEmpty(device.getRemark())) {
                            nameText.setText(device.getProductName());
                        } else {
                            nameText.setText(device.getRemark());
                        }

                        String password = GizWifiManager.bytesToHexString((byte[]) deviceStatus
                                .get("Password"));
                        passwordText.setText(password);

                        // 语言
                        String languageBits = "" + deviceStatus.get("Language");
                        // Code 0 shows Chinese and any other value shows English, matching the 0
                        // and 1 sent by the tv_chinese and tv_english clicks.
                        int languageCode = Integer.parseInt(languageBits);
                        if (languageCode == 0) {
                            languageText.setText(getResources().getString(
                                    R.string.chinese));
                        } else {
                            languageText.setText(getResources().getString(
                                    R.string.english));
                        }

                        // 音量
                        String volume = "" + deviceStatus.get("Volume");
                        int volumeCode = Integer.parseInt(volume);
                        volumeSeekBar.setProgress(volumeCode);
                        volumeText.setText("" + volumeCode);

                        // 警报音类型
                        String alarmToneBits = "" + deviceStatus.get("AlarmTone");
                        // Any index above 3 displays the fifth tone, which matches
                        // alarmToneToIndex returning 4 for unmatched text.
                        alarmToneIndex = Integer.parseInt(alarmToneBits);
                        if (alarmToneIndex == 0) {
                            alarmToneText.setText(getString(R.string.alarm_tone_1));
                        } else if (alarmToneIndex == 1) {
                            alarmToneText.setText(getString(R.string.alarm_tone_2));
                        } else if (alarmToneIndex == 2) {
                            alarmToneText.setText(getString(R.string.alarm_tone_3));
                        } else if (alarmToneIndex == 3) {
                            alarmToneText.setText(getString(R.string.alarm_tone_4));
                        } else {
                            alarmToneText.setText(getString(R.string.alarm_tone_5));
                        }

                        // 警报时长
                        String alarmTimerBits = GizWifiManager.bytesToHexString((byte[]) deviceStatus
                                        .get("AlarmTimer"));
                        // The bytes are read as one hexadecimal number; for example hex text 00b4
                        // parses to 180.
                        alarmTimerValue = Integer.parseInt(alarmTimerBits, 16);
                        alarmTimeText.setText("" + alarmTimerValue);

                        // LED
                        boolean ledBits = (Boolean) deviceStatus.get("LEDSwitch");
                        ledSwitch.setChecked(ledBits);

                        // 消息推送开关
                        String[] pushSwitchHexs = HexUtil.bytesToHex(
                                (byte[]) deviceStatus.get("PushSwitch")).split(" ");
                        pushSwitchBits.delete(0, pushSwitchBits.length());
                        for (int i = 0; i < pushSwitchHexs.length; i++) {
                            pushSwitchBits.append(HexUtil.hexToBinaryText(pushSwitchHexs[i]));
                        }
                        // Positions 3 to 11 of the concatenated bit string drive the eight push
                        // toggles; position 10 and positions 0 to 2 and 12 to 23 are not shown,
                        // but the click handlers write them back unchanged.
                        infraredPush.setChecked(pushSwitchBits.charAt(11) == '1');
                        acOnSwitch.setChecked(pushSwitchBits.charAt(9) == '1');
                        acOffSwitch.setChecked(pushSwitchBits.charAt(8) == '1');
                        armSwitch.setChecked(pushSwitchBits.charAt(7) == '1');
                        disarmSwitch.setChecked(pushSwitchBits.charAt(6) == '1');
                        remoteSwitch.setChecked(pushSwitchBits.charAt(5) == '1');
                        lowBatterySwitch.setChecked(pushSwitchBits.charAt(4) == '1');
                        appPushSwitch.setChecked(pushSwitchBits.charAt(3) == '1');

                        // 传感器开关
                        String[] sensorSwitchHexs = HexUtil.bytesToHex(
                                (byte[]) deviceStatus
                                        .get("SensorSwitch")).split(" ");
                        sensorSwitchBits.delete(0, sensorSwitchBits.length());
                        for (int i = 0; i < sensorSwitchHexs.length; i++) {
                            sensorSwitchBits.append(HexUtil.hexToBinaryText(sensorSwitchHexs[i]));
                        }
                        // Position 3 of the sensor bit string drives the infrared switch and also
                        // shows or hides the infrared section.
                        if (sensorSwitchBits.charAt(3) == '1') {
                            infraredSwitch.setChecked(true);
                            infraredLayout.setVisibility(View.VISIBLE);
                        } else {
                            infraredSwitch.setChecked(false);
                            infraredLayout.setVisibility(View.GONE);
                        }

                        // 电量
                        String powerBits = GizWifiManager.bytesToHexString(
                                (byte[]) deviceStatus.get("BattertVol"));

                        // The battery byte is read as hex; for example 0x50 gives 80, shown as
                        // "80%", while exactly 128 is treated as USB charging.
                        int battery = Integer.parseInt(powerBits, 16);
                        boolean charging = battery == 128;
                        if (charging) {
                            powerText.setText(getString(R.string.usb_charge));
                        } else {
                            powerText.setText(battery + "%");
                        }

                        // host time
                        hostTimeText.setText(dateFormat.format(new Date()));

                        // 设置时区
                        if (timeZonePending) {
                            // The offset is counted in quarter hours and shifted by 48; UTC+8
                            // gives 28,800,000 / 900,000 = 32, so 80 is sent, UTC gives 48, and
                            // UTC-5 gives -20, so 28.
                            long val = 48 + timezoneOffsetMillis / (15 * 60 * 1000);
                            gizManager.sendCommand(device,
                                    "TimeZone", val);
                            timeZonePending = false;
                        }

                        // VERSION
                        String versionBits = ""
                                + Integer.parseInt(GizWifiManager.bytesToHexString(
                                (byte[]) deviceStatus
                                        .get("Version")), 16);
                        // The version byte is read as hex and printed in decimal; 0x05 gives
                        // "V0.5", 0x0C gives "12" and so "V1.2", and three or more digits leave
                        // the text unchanged.
                        if (versionBits.length() == 1) {
                            versionText.setText("V0." + versionBits.substring(0, 1));
                        } else if (versionBits.length() == 2) {
                            versionText.setText("V" + versionBits.substring(0, 1)
                                    + "." + versionBits.substring(1));
                        }

                    } catch (Exception e) {
                        // Any parse or cast failure lands here, so the fields after the failing
                        // one keep their previous text.
                        e.printStackTrace();
                    }

                    break;

                case MODIFY_FAILED:
                    Toast.makeText(
                            DeviceInfoActivity.this,
                            getResources()
                                    .getString(R.string.device_name_modify_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MODIFY_SUCCESS:
                    nameText.setText(newDeviceName);
                    Toast.makeText(
                            DeviceInfoActivity.this,
                            getResources().getString(
                                    R.string.device_name_modify_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_wp6);
        ActivityUtil.setupActivity(this);

        context = this;

        // Needed before initData, which sends the first status request through gizManager.
        gizManager = GizWifiManager.getInstance(getApplicationContext());

        timeZonePending = true;

        Intent intent = getIntent();
        if (intent != null) {
            // The device can be null here; initData checks for that before registering listeners
            // or sending requests.
            device = intent.getParcelableExtra("currentDevice");
        }

        // Locale.US keeps the digits and separators of the host time independent of the phone's
        // language.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        pushSwitchBits = new StringBuilder();
        sensorSwitchBits = new StringBuilder();

        // bindViews must run before initData because initData shows loadingDialog, which bindViews
        // creates; listeners are attached last.
        bindViews();
        initData();
        bindListeners();
    }

    private void bindViews() {

        backButton = (ImageView) findViewById(R.id.iv_back);

        refreshTimeButton = (ImageView) findViewById(R.id.iv_refreshTime);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_deviceName);
        nameText = (TextView) findViewById(R.id.tv_deviceName);
        passwordText = (TextView) findViewById(R.id.tv_password);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        volumeText = (TextView) findViewById(R.id.tv_volume);
        alarmToneLayout = (RelativeLayout) findViewById(R.id.rl_alarmTone);
        alarmToneText = (TextView) findViewById(R.id.tv_alarmTone);
        alarmTimeLayout = (RelativeLayout) findViewById(R.id.rl_alarmTime);
        alarmTimeText = (TextView) findViewById(R.id.tv_alarmTime);
        infraredSwitch = (ToggleButton) findViewById(R.id.tb_infrared_switch);
        infraredPush = (ToggleButton) findViewById(R.id.tb_infrared_push);
        infraredLayout = (LinearLayout) findViewById(R.id.ll_infrared);
        ledSwitch = (ToggleButton) findViewById(R.id.tb_led_switch);
        acOnSwitch = (ToggleButton) findViewById(R.id.tb_ac_on);
        acOffSwitch = (ToggleButton) findViewById(R.id.tb_ac_off);
        lowBatterySwitch = (ToggleButton) findViewById(R.id.tb_low_battery);
        armSwitch = (ToggleButton) findViewById(R.id.tb_arm);
        disarmSwitch = (ToggleButton) findViewById(R.id.tb_disarm);
        remoteSwitch = (ToggleButton) findViewById(R.id.tb_remote);
        appPushSwitch = (ToggleButton) findViewById(R.id.tb_app_push);
        hostTimeLayout = (RelativeLayout) findViewById(R.id.rl_hostTime);
        hostTimeText = (TextView) findViewById(R.id.tv_hostTime);
        languageLayout = (RelativeLayout) findViewById(R.id.rl_language);
        languageText = (TextView) findViewById(R.id.tv_language);
        powerText = (TextView) findViewById(R.id.tv_power);
        versionText = (TextView) findViewById(R.id.tv_version);

        // Created once here and only shown by the rl_pwd click, so the same dialog instance is
        // reused on every tap.
        passwordDialog = DialogHelper.showPasswordDialog(this, getResources().getString(R.string.ple_device_pawd), new DialogCallback() {
            @Override
            public void onConfirm(String text, DialogInterface dialog) {
                // Exactly four characters are required; any other length shows a toast and sends
                // nothing.
                if (text.length() != 4) {
                    Toast.makeText(context, context.getResources().getString(R.string.password_length_must_be_4), Toast.LENGTH_SHORT).show();
                } else {
                    gizManager.sendCommand(device, "Password", gizManager.hexStringToBytes(text));
                    // The password is saved locally for this device id right after the command is
                    // sent, without waiting for a device reply.
                    cloudConfig.setDevicePassword(device.getDid(), text);
                }
            }
        }, 4);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loging));

    }

    private void initData() {
        // With no device, nothing is registered or requested and the loading dialog is never
        // shown; alarmToneNames also stays null.
        if (device == null) {
            Toast.makeText(this,
                    getResources().getString(R.string.xpgDevice_is_null),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        alarmToneNames = new String[]{
                getString(R.string.alarm_tone_1),
                getString(R.string.alarm_tone_2),
                getString(R.string.alarm_tone_3),
                getString(R.string.alarm_tone_4),
                getString(R.string.alarm_tone_5)
        };

        for (int i = 0; i < alarmTimerOptions.length; i++) {
            alarmTimerOptions[i] = i + "";
        }

        // The listener must be set before the first request so that replies reach
        // onDeviceDataReceived.
        device.setListener(deviceListener);

        // 设备基本信息获取：请求三次，7秒内无响应则提示失败
        handler.sendEmptyMessage(Handler_key.GET_STATU.ordinal());

        // Retries at 2 s and 4 s; the first reply to arrive cancels whichever retries are still
        // queued.
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);

        // Fires only if no reply has cancelled it by the 7 s mark, dismissing the loading dialog
        // and showing a no-data toast.
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 7000);

        loadingDialog.show();
    }

    private void bindListeners() {

        backButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        alarmToneLayout.setOnClickListener(this);
        alarmTimeLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        hostTimeLayout.setOnClickListener(this);
        // Volume is sent once, when the user releases the thumb, rather than on every progress
        // change.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                gizManager.sendCommand(device, "Volume", progress + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        infraredSwitch.setOnClickListener(this);
        infraredPush.setOnClickListener(this);
        ledSwitch.setOnClickListener(this);
        acOnSwitch.setOnClickListener(this);
        acOffSwitch.setOnClickListener(this);
        lowBatterySwitch.setOnClickListener(this);
        armSwitch.setOnClickListener(this);
        disarmSwitch.setOnClickListener(this);
        remoteSwitch.setOnClickListener(this);
        appPushSwitch.setOnClickListener(this);
        hostTimeText.setOnClickListener(this);
        refreshTimeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case here fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_language:
                showLanguagePopup();
                break;
            case R.id.rl_alarmTone:
                // A new picker is built on each tap, starting at the last tone read; the chosen
                // text is mapped back to its index before sending.
                pickerDialog = DialogHelper.showPickerDialog(this, null, alarmToneNames, alarmToneIndex, new DialogHelper.PickerListener() {
                    @Override
                    public void onValueSelected(String text) {
                        gizManager.sendCommand(device, "AlarmTone", "" + alarmToneToIndex(text));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.rl_alarmTime:
                // The picker starts at the last read duration, which works because option index
                // and value are the same number.
                pickerDialog = DialogHelper.showPickerDialog(this, null, alarmTimerOptions, alarmTimerValue, new DialogHelper.PickerListener() {
                    @Override
                    public void onValueSelected(String text) {
                        // The chosen number is sent as four hex digits, that is two bytes; for
                        // example 180 becomes "b4" and is padded to "00b4".
                        String hexString = Integer.toHexString(Integer.parseInt(text));
                        int length = hexString.length();
                        for (int i = 0; i < 4 - length; i++) {
                            hexString = "0" + hexString;
                        }
                        gizManager.sendCommand(device, "AlarmTimer", HexUtil.hexToBytes(hexString));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.tb_infrared_push: {
                // Writes the toggled bit into the cached bit string, then sends all three bytes
                // back so the other push flags keep their last known values. This requires a
                // status reply to have filled pushSwitchBits with at least 24 bits; otherwise
                // the tap sends nothing.
                if (pushSwitchBits.length() < 24) break;
                // replace mutates the cached bit string itself, so a later toggle starts from this
                // change until the next reply rebuilds the string.
                String replace = pushSwitchBits.replace(11, 12, infraredPush.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                // Each eight-character group becomes hex text, and the three are joined so that
                // hexToBytes yields the three PushSwitch bytes.
                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            // Same read, modify and write as the infrared push case, on position 9.
            case R.id.tb_ac_on: {
                if (pushSwitchBits.length() < 24) break;
                String replace = pushSwitchBits.replace(9, 10, acOnSwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            // Same pattern, on position 8.
            case R.id.tb_ac_off: {
                if (pushSwitchBits.length() < 24) break;
                String replace = pushSwitchBits.replace(8, 9, acOffSwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            // Same pattern, on position 7.
            case R.id.tb_arm: {
                if (pushSwitchBits.length() < 24) break;
                String replace = pushSwitchBits.replace(7, 8, armSwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            // Same pattern, on position 6.
            case R.id.tb_disarm: {
                if (pushSwitchBits.length() < 24) break;
                String replace = pushSwitchBits.replace(6, 7, disarmSwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            // Same pattern, on position 5.
            case R.id.tb_remote: {
                if (pushSwitchBits.length() < 24) break;
                String replace = pushSwitchBits.replace(5, 6, remoteSwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            // Same pattern, on position 4.
            case R.id.tb_low_battery: {
                if (pushSwitchBits.length() < 24) break;
                String replace = pushSwitchBits.replace(4, 5, lowBatterySwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            // Same pattern, on position 3.
            case R.id.tb_app_push: {
                if (pushSwitchBits.length() < 24) break;
                String replace = pushSwitchBits.replace(3, 4, appPushSwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                String s3 = replace.substring(16, 24);

                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                s3 = HexUtil.binaryToHex(s3);
                String hexString = s1 + s2 + s3;
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            case R.id.tb_infrared_switch: {
                // The section's visibility follows the switch at once, even when no reply has
                // arrived yet and no command is sent.
                if (infraredSwitch.isChecked()) {
                    infraredLayout.setVisibility(View.VISIBLE);
                } else {
                    infraredLayout.setVisibility(View.GONE);
                }
                if (sensorSwitchBits.length() < 16) break;
                // Same read, modify and write on position 3 of the sensor bits, rebuilt into the
                // two SensorSwitch bytes.
                String replace = sensorSwitchBits.replace(3, 4, infraredSwitch.isChecked() ? "1" : "0").toString();
                String s1 = replace.substring(0, 8);
                String s2 = replace.substring(8, 16);
                s1 = HexUtil.binaryToHex(s1);
                s2 = HexUtil.binaryToHex(s2);
                String hexString = s1 + s2;
                gizManager.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hexString));
                break;
            }
            case R.id.tb_led_switch:
                gizManager.sendCommand(device, "LEDSwitch", ledSwitch.isChecked());
                break;
            case R.id.rl_deviceName:
                // The dialog is prefilled with the name currently shown, which is either the
                // remark or the product name.
                nameDialog = DialogHelper.showTextInputDialog(this, getString(R.string.ple_device_name), getString(R.string.device_name), nameText.getText().toString(), new DialogCallback() {
                    @Override
                    public void onConfirm(String text, DialogInterface dialog) {
                        newDeviceName = text;
                        // Empty names and names containing a dot, hyphen, exclamation mark or
                        // either parenthesis are rejected with a toast.
                        if ("".equals(newDeviceName) || newDeviceName.contains(".") || newDeviceName.contains("-") || newDeviceName.contains("!") || newDeviceName.contains("(") || newDeviceName.contains(")")) {
                            Toast.makeText(context, context.getResources().getString(R.string.device_name_illegal), Toast.LENGTH_SHORT).show();
                        } else {
                            if (null != device) {
                                // The same text is passed for both custom fields; the outcome
                                // arrives asynchronously through onDeviceCustomInfoSet.
                                device.setCustomInfo(newDeviceName, newDeviceName);
                                Logger.info("TAG", "设置remark=" + newDeviceName);
                            } else {
                                Toast.makeText(context, getString(R.string.operator_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                nameDialog.show();
                break;
            case R.id.rl_pwd:
                passwordDialog.show();
                break;
            case R.id.tv_chinese:
                languagePopup.dismiss();
                // The codes 0 and 1 match how the RECEIVED case reads Language back.
                gizManager.sendCommand(device, "Language", 0);
                break;

            case R.id.tv_english:
                languagePopup.dismiss();
                gizManager.sendCommand(device, "Language", 1);
                break;
        }

    }

    private void showLanguagePopup() {
        // An open popup is dismissed and a fresh one is inflated on every tap.
        if (languagePopup != null && languagePopup.isShowing()) {
            languagePopup.dismiss();
            languagePopup = null;
        }

        View layout = View.inflate(context, R.layout.popup_language_wp6, null);
        languagePopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setBackgroundDrawable(new ColorDrawable(0x4BB19A));// 显示背景
        // The popup is shifted left by the text's measured width plus 150 px and up by its
        // measured height plus 30 px, relative to the drop-down position under languageText.
        languagePopup.showAsDropDown(languageText, -languageText.getMeasuredWidth()
                - 150, -languageText
                .getMeasuredHeight() - 30);

        // 在弹出框的空白处，隐藏popupWindow
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (languagePopup != null && languagePopup.isShowing()) {
                    languagePopup.dismiss();
                    languagePopup = null;
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
        TextView chinese = (TextView) layout.findViewById(R.id.tv_chinese);
        TextView english = (TextView) layout.findViewById(R.id.tv_english);

        // The two items route to this activity's onClick, where tv_chinese and tv_english dismiss
        // the popup and send the language.
        chinese.setOnClickListener(this);
        english.setOnClickListener(this);
    }

    /**
     * Compares against the same localized strings shown in the picker; any text that matches none
     * of the first four returns 4.
     */
    private int alarmToneToIndex(String tone) {
        if (tone.equals(getString(com.selbenix.gplay.w2.R.string.alarm_tone_1))) {
            return 0;
        } else if (tone.equals(getString(com.selbenix.gplay.w2.R.string.alarm_tone_2))) {
            return 1;
        } else if (tone.equals(getString(com.selbenix.gplay.w2.R.string.alarm_tone_3))) {
            return 2;
        } else if (tone.equals(getString(com.selbenix.gplay.w2.R.string.alarm_tone_4))) {
            return 3;
        } else {
            return 4;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        statusQueryCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadingDialog is set to null here, so the bulk dismiss below receives null in its first
        // position.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        DialogHelper.dismissDialogs(loadingDialog, nameDialog, passwordDialog, pickerDialog, spareDialog);
        // Clearing every pending message stops queued status requests or the timeout toast from
        // running after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceCustomInfoSet(GizWifiDevice device,
                                      GizWifiErrorCode result) {
        // The result is posted to the handler so that the toast and the name update run on the
        // handler's thread.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps are ignored, and so are replies for other devices; device ids are compared
        // case-insensitively.
        if (!dataMap.isEmpty()) {
            String did = device.getDid();
            if (did.equalsIgnoreCase(this.device.getDid())) {
                // Clearing before putAll means attributes missing from this reply do not keep
                // values from an earlier one.
                deviceStatus.clear();
                deviceStatus.putAll(dataMap);
                handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
            }
        }
    }
}
