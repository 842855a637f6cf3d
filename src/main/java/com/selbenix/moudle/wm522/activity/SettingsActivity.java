/*
 * Shows and edits the settings of one device passed in the launching intent: name, four-character
 * password, language, test push flag, timezone, clock and firmware version. On resume it registers
 * the shared device listener, shows a loading dialog and polls for status at 0, 2, 4 and 7
 * seconds, with a timeout at 10 seconds. Matching replies are copied into the inherited cache and
 * posted as UPDATE_UI, where the handler cancels the outstanding polls and fills the views. User
 * edits go out as device commands, and the rename result returns through onDeviceCustomInfoSet as
 * a handler message.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView backButton;
    private RelativeLayout alarmSettingsLayout, muteSettingsLayout, deviceNameLayout, passwordLayout, languageLayout;
    private Dialog deviceNameDialog, passwordDialog, languageDialog;
    private TextView deviceNameView, passwordView, hostTimeView, hostVersionView, timezoneView, languageView;
    private ToggleButton pushTestToggle;
    private GizWifiDevice device;
    private ProgressDialog loadingDialog;
    private String newDeviceName = "";
    private int languageIndex;
    private String[] languageNames;
    /**
     * Local offset from UTC in milliseconds, fixed when the activity is created: getTimezoneOffset
     * returns UTC minus local in minutes, so it is negated and scaled, e.g. UTC+8 gives -(-480) *
     * 60000 = 28,800,000.
     */
    private long timezoneOffsetMillis = -new Date().getTimezoneOffset() * 60000L;
    /**
     * Each message posted in this class carries a Handler_key ordinal as what, which values()
     * turns back into the key; any other what value would throw here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                // Both the 10-second poll timeout and a failed rename end here, closing the
                // loading dialog and showing the no-response toast.
                case GET_STATUE_TIMEOUT:
                case MODIFY_FAILED:
                    DialogHelper.dismissDialogs(loadingDialog);
                    ToastUtil.showShort(SettingsActivity.this, R.string.no_data_response);
                    break;
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(loadingDialog);
                    if (cache != null && cache.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                        // All field reads share one try block, so a missing key or bad value, such
                        // as a null APPTestPush failing the boolean unboxing, skips every later
                        // update, including the timezone correction, and is only logged.
                        try {
                            if (StringUtil.isEmpty(device.getRemark())) {
                                deviceNameView.setText(device.getProductName());
                            } else {
                                deviceNameView.setText(device.getRemark());
                            }
                            String pwd = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
                            passwordView.setText(pwd);
                            // Language 0 shows Chinese and any other value English; the index is
                            // also kept as the picker's initial selection.
                            languageIndex = Integer.parseInt("" + cache.get("Language"));
                            if (languageIndex == 0) {
                                languageView.setText(getString(R.string.chinese));
                            } else {
                                languageView.setText(getString(R.string.english));
                            }
                            pushTestToggle.setChecked((boolean) cache.get("APPTestPush"));
                            int timezone = Integer.parseInt("" + cache.get("TimeZone"));
                            timezoneView.setText(formatTimezone(timezone));
                            // Device timezone code: quarter hours from UTC, offset by 48
                            long offsetTime = timezoneOffsetMillis / (15 * 60 * 1000) + 48;
                            // Example in UTC+8: 28,800,000 / 900,000 + 48 = 80; whenever the
                            // reported code differs, 80 is sent, so the correction repeats on each
                            // update until the device reports it.
                            if (timezone != offsetTime) {
                                gizManager.sendCommand(device, "TimeZone", offsetTime);
                            }
                            // Realtime is split into hex byte fields; the first six are read as
                            // year, month, day, hour, minute and second, each converted with
                            // hexToDecimalText, and the year gets a 20 prefix.
                            String[] times = HexUtil.bytesToHex((byte[]) cache.get("Realtime")).split(" ");
                            hostTimeView.setText("20" + HexUtil.hexToDecimalText(times[0]) + "-" + HexUtil.hexToDecimalText(times[1]) + "-" + HexUtil.hexToDecimalText(times[2]) + "\n" + HexUtil.hexToDecimalText(times[3]) + ":" + HexUtil.hexToDecimalText(times[4]) + ":" + HexUtil.hexToDecimalText(times[5]));
                            // The version bytes are read as one hexadecimal number and printed in
                            // decimal; one digit gives V0.d, longer values use only the first two
                            // digits, e.g. 5 gives V0.5 and 12 gives V1.2.
                            String version = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("Version")), 16) + "";
                            if (version.length() == 1) {
                                hostVersionView.setText("V0." + version);
                            } else {
                                hostVersionView.setText("V" + version.charAt(0) + "." + version.charAt(1));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                // Posted after a successful rename; newDeviceName still holds the text confirmed
                // in the name dialog.
                case MODIFY_SUCCESS:
                    deviceNameView.setText(newDeviceName);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_wm522);
        ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).keyboardEnable(true).init();
        // When this extra is absent, device stays null and onResume skips polling, so the screen
        // is never filled.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        languageNames = new String[]{getString(R.string.chinese), getString(R.string.english)};
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_device_name);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_device_pwd);
        languageLayout = (RelativeLayout) findViewById(R.id.rl_language);
        alarmSettingsLayout = (RelativeLayout) findViewById(R.id.rl_alarm_settings);
        muteSettingsLayout = (RelativeLayout) findViewById(R.id.rl_mute_settings);
        deviceNameView = (TextView) findViewById(R.id.tv_deviceName);
        passwordView = (TextView) findViewById(R.id.tv_pwd);
        languageView = (TextView) findViewById(R.id.tv_language);
        hostTimeView = (TextView) findViewById(R.id.tv_hostTime);
        pushTestToggle = (ToggleButton) findViewById(R.id.tb_push_test);
        timezoneView = (TextView) findViewById(R.id.tv_timezone);
        hostVersionView = (TextView) findViewById(R.id.tv_hostVersion);
        backButton.setOnClickListener(this);
        deviceNameLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        alarmSettingsLayout.setOnClickListener(this);
        muteSettingsLayout.setOnClickListener(this);
        pushTestToggle.setOnCheckedChangeListener(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_alarm_settings:
                Intent intentAlarmSettings = new Intent(this, AlarmSettingsActivity.class);
                intentAlarmSettings.putExtra("GizWifiDevice", device);
                startActivity(intentAlarmSettings);
                break;
            case R.id.rl_device_name:
                // The dialog is prefilled with the current label; confirming stores the text in
                // newDeviceName and sets it as both custom-info values, whose outcome arrives in
                // onDeviceCustomInfoSet.
                deviceNameDialog = DialogHelper.showTextInputDialog(this, getString(R.string.ple_device_name), getString(R.string.device_name), deviceNameView.getText().toString(), new DialogCallback() {
                    @Override
                    public void onConfirm(String inputValue, DialogInterface dialog) {
                        newDeviceName = inputValue;
                        device.setCustomInfo(newDeviceName, newDeviceName);
                    }
                });
                deviceNameDialog.show();
                break;
            case R.id.rl_device_pwd:
                passwordDialog = DialogHelper.showPasswordDialog(this, getString(R.string.ple_device_pawd), new DialogCallback() {
                    @Override
                    public void onConfirm(String inputValue, DialogInterface dialog) {
                        // An entry that is not exactly four characters only shows a toast; nothing
                        // is sent or stored.
                        if (inputValue.length() != 4) {
                            Toast.makeText(SettingsActivity.this, SettingsActivity.this.getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The entry goes through hexToBytes and ByteEncoder.encode before being
                        // sent as Password, and the plain entry is also saved in cloudConfig under
                        // the device id.
                        String cmd = ByteEncoder.encode(HexUtil.hexToBytes(inputValue));
                        gizManager.sendCommand(device, "Password", cmd);
                        cloudConfig.setDevicePassword(device.getDid(), inputValue);
                    }
                }, 4);
                passwordDialog.show();
                break;
            case R.id.rl_language:
                // The picker starts at languageIndex from the last status and reports the chosen
                // label, which getLanguageIndex maps back to 0 or 1 for the Language command.
                languageDialog = DialogHelper.showLanguagePickerDialog(this, getString(R.string.language), languageNames, languageIndex, new DialogHelper.PickerListener() {
                    @Override
                    public void onValueSelected(String value) {
                        gizManager.sendCommand(device, "Language", getLanguageIndex(value));
                    }
                });
                languageDialog.show();
                break;
            case R.id.rl_mute_settings:
                Intent intentMuteSettings = new Intent(this, MuteActivity.class);
                intentMuteSettings.putExtra("GizWifiDevice", device);
                startActivity(intentMuteSettings);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked in UPDATE_UI also fires this listener; the isPressed check sends only changes
        // made by touch, so a refresh does not echo the value back to the device.
        if (!buttonView.isPressed()) {
            return;
        }
        gizManager.sendCommand(device, "APPTestPush", isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, loadingDialog);
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            // If no data has arrived by 10 seconds the timeout reports no response; the 7-second
            // poll is the last retry.
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(loadingDialog, deviceNameDialog, passwordDialog, languageDialog);
        // Removing all messages keeps delayed polls and the timeout from reaching a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Replies that are empty or come from another device are dropped; the device id comparison
        // ignores case.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())){
            return;
        }
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    @Override
    public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result){
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
        } else {
            Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
        }
    }

    /**
     * Maps a picker label back to the device code: only the Chinese label gives 0, any other text
     * gives 1.
     */
    private int getLanguageIndex(String language) {
        if(language.equals(getString(R.string.chinese))) {
            return 0;
        }
        return 1;
    }

    // Converts a device timezone code (quarter hours, offset by 48) to "GMT+hh:mm"
    private String formatTimezone(int tzCode){
        int tzCodeFormat = tzCode - 48;
        // Example: code 34 gives -14 quarter hours; -14 / 4 truncates to -3, the sign is split off
        // to give GMT-03:, and |-14 % 4| = 2 adds 30, giving GMT-03:30.
        int timezone = tzCodeFormat / 4;
        String result;
        if(timezone < 0){
            result = "GMT" + "-";
            timezone = timezone * -1;
        }else{
            result = "GMT" + "+";
        }
        if(Integer.toString(timezone).length() == 1){
            result += "0" + timezone + ":";
        }else{
            result += timezone + ":";
        }
        // A Java remainder keeps the sign of the dividend, so its absolute value is taken before
        // mapping 1, 2 and 3 quarters to 15, 30 and 45 minutes.
        tzCodeFormat = Math.abs(tzCodeFormat % 4);
        if(tzCodeFormat == 3){
            result += "45";
        }else if(tzCodeFormat == 2){
            result += "30";
        }else if(tzCodeFormat == 1){
            result += "15";
        }else{
            result += "00";
        }
        return result;
    }

    /**
     * Handler message codes, sent and decoded by ordinal, so senders and the handler must use this
     * same enum.
     */
    private enum Handler_key {
        MODIFY_SUCCESS,
        MODIFY_FAILED,
        UPDATE_UI,
        GET_STATUE,
        GET_STATUE_TIMEOUT
    }

}
